/*
 * Prints numbered debug lines to standard output, each prefixed by a shared counter, the current
 * time in milliseconds and the thread name.
 */
package ObdeLio;

public class DebugLog {
   public static int counter = 0;
   public static long lastTime = 0L;

   public static void log(String what) {
      System.out.println(counter++ + " " + System.currentTimeMillis() + " " + Thread.currentThread().getName() + " " + what);
   }

   public static void dump(byte[] data) {
      System.out.println(counter++ + " " + System.currentTimeMillis() + " " + Thread.currentThread().getName() + "----------------");
      if (data == null) {
         System.out.println(data);
      } else {
         boolean newline = false;

         for(int i = 0; i < data.length; ++i) {
            // Bytes are sign-extended, so -128 gives ffffff80 and only the last two digits, 80,
            // are kept; values below 16 get a leading zero.
            String hex = Integer.toHexString(data[i]).toUpperCase();
            if (hex.length() == 1) {
               hex = "0" + hex;
            } else if (hex.length() > 2) {
               hex = hex.substring(hex.length() - 2);
            }

            if (newline) {
               System.out.println();
            }

            System.out.print(hex + " ");
            // Breaks the line before every seventeenth byte, giving 16 per row.
            newline = i % 16 == 15;
         }

         System.out.println();
      }

      System.out.println("----------------");
   }
}
