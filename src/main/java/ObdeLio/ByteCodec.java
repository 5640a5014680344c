package ObdeLio;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;

/**
 * Conversions between bytes and text. Text is ISO-8859-1, so every byte maps to one char and back.
 * Copies turn null into the empty array; null strings become "".
 */
public class ByteCodec {
   public static byte[] toBytes(String s) {
      // Null gives an empty array; chars above 255 become '?'.
      return normalize(s).getBytes(StandardCharsets.ISO_8859_1);
   }

   public static String bytesToString(byte[] data) {
      return data == null ? "" : rangeToText(data, 0, data.length);
   }

   public static String rangeToText(byte[] data, int offset, int length) {
      return new String(data, offset, length, StandardCharsets.ISO_8859_1);
   }

   /**
    * Only converts: the bytes already hold base64 text.
    */
   public static String toBase64(byte[] data) {
      return bytesToString(data);
   }

   public static String normalize(String s) {
      return s == null ? "" : s;
   }

   // printable form for error texts: control and non-ASCII bytes show as '.'
   public static String bytesToText(byte[] data) {
      StringBuilder text = new StringBuilder();
      // Null gives "".
      for (byte b : data == null ? SharedConstants.EMPTY_BYTES : data) {
         // Bytes are signed, so bytes 128 to 255 are negative and show as '.'.
         text.append(b >= 32 && b < 127 ? (char)b : '.');
      }
      return text.toString();
   }

   public static String byteToHex(byte b) {
      // Two lowercase digits, negative bytes included.
      return HexFormat.of().toHexDigits(b);
   }

   public static boolean bytesEqual(byte[] a, byte[] b) {
      return Arrays.equals(a, b);
   }

   public static byte[] copy(byte[] data) {
      return data == null ? SharedConstants.EMPTY_BYTES : data.clone();
   }

   public static byte[] copyBytes(byte[] data) {
      return copy(data);
   }

   public static byte[] encodeBytes(byte[] data) {
      return copy(data);
   }

   public static byte[] copyRange(byte[] data, int offset, int length) {
      // A range past the end is padded with zero bytes.
      return data == null ? SharedConstants.EMPTY_BYTES : Arrays.copyOfRange(data, offset, offset + length);
   }

   public static byte[] sliceBytes(byte[] data, int start, int end) {
      // end is exclusive; start 2 and end 5 give 3 bytes.
      return copyRange(data, start, end - start);
   }

   /**
    * Kind 6 is MD5 and 8 is SHA-1; the digest comes back as lowercase hex text.
    */
   public static byte[] hexDigest(int kind, byte[] data) {
      try {
         // Any kind other than 6 gives SHA-1.
         byte[] digest = MessageDigest.getInstance(kind == 6 ? "MD5" : "SHA-1").digest(data);
         return toBytes(HexFormat.of().formatHex(digest));
      } catch (Exception e) {
         // A failure is rethrown unchecked rather than returned as an empty array.
         throw new IllegalStateException(e);
      }
   }

   public static String hexDigest(int kind, String s) {
      // The text goes through ISO-8859-1 bytes; SHA-1 gives 40 hex chars.
      return bytesToString(hexDigest(kind, toBytes(s)));
   }

   public static byte[] encodePem(byte[] der, String label) {
      // Lines of 64 chars joined by CRLF.
      String body = Base64.getMimeEncoder(64, SharedConstants.CRLF).encodeToString(der);
      return toBytes("-----BEGIN " + label + "-----\r\n" + body + "\r\n-----END " + label + "-----\r\n");
   }

   /**
    * Data without a PEM block of the label comes back unchanged.
    */
   public static byte[] decodePem(byte[] data, String label) {
      String text = bytesToString(data);
      int begin = text.indexOf("-----BEGIN " + label + "-----");
      // Decodes from BEGIN onward; a block without END runs to the end of the text, and bad Base64
      // throws IllegalArgumentException.
      return begin < 0 ? data : decodeBase64(text.substring(begin));
   }

   /**
    * DER (which starts with a SEQUENCE tag) comes back unchanged; PEM or bare base64 is decoded.
    */
   public static byte[] decodeBytes(byte[] data) {
      // Empty input comes back unchanged.
      return data.length == 0 || data[0] == 0x30 ? data : decodeBase64(bytesToString(data));
   }

   // the base64 body of the first PEM block, or of the whole text when it has no armour
   private static byte[] decodeBase64(String text) {
      int begin = text.indexOf("-----BEGIN");
      if (begin >= 0) {
         // Skips to just after the closing dashes of the BEGIN line.
         text = text.substring(text.indexOf("-----", begin + 10) + 5);
      }
      int end = text.indexOf("-----END");
      // The MIME decoder skips the line breaks of the body.
      return Base64.getMimeDecoder().decode(end < 0 ? text : text.substring(0, end));
   }
}
