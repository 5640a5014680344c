package ObdeLio;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A read-only file whose reads double every dot that starts a line (SMTP dot-stuffing).
 */
public class BufferedRandomFile extends RandomAccessFile {
   /**
    * Starts true, so a dot in the first byte of the file is doubled too; the state carries over
    * between reads.
    */
   private boolean lineStart = true;

   public BufferedRandomFile(String path) throws FileNotFoundException {
      super(path, "r");
   }

   // RandomAccessFile.read(byte[]) would bypass the stuffing below
   public int read(byte[] b) throws IOException {
      return read(b, 0, b.length);
   }

   /**
    * Takes at most len / 2 bytes from the file, so the doubled dots fit; len must be at least 2.
    */
   public int read(byte[] b, int off, int len) throws IOException {
      // Each raw byte yields at most two, so len / 2 raw bytes fit in len; e.g. len 8 reads 4
      // bytes, and ".\n.\n" becomes "..\n..\n".
      byte[] raw = new byte[Math.max(1, len / 2)];
      int n = super.read(raw, 0, raw.length);
      int out = off;
      for (int i = 0; i < n; i++) {
         if (raw[i] == '.' && this.lineStart) {
            b[out++] = '.';
         }
         // Only '\n' starts a line; a lone '\r' does not.
         this.lineStart = raw[i] == '\n';
         b[out++] = raw[i];
      }
      // At the end of the file super.read gives -1 and the loop does not run.
      return n < 0 ? n : out - off;
   }
}
