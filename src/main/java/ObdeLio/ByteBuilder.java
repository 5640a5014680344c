/*
 * Holds length bytes at the start of data and grows the array when an append would overflow it;
 * callers search it for a pattern, cut ranges out and copy the content.
 */
package ObdeLio;

import java.util.Arrays;

/**
 * A growing byte buffer: data holds length bytes.
 */
public class ByteBuilder {
   public byte[] data = new byte[256];
   public int length;

   public void clear() {
      this.length = 0;
   }

   public void append(byte[] bytes) {
      append(bytes, 0, bytes.length);
   }

   // TransferClient puts the line end back with this
   public void appendEnd(byte[] bytes) {
      append(bytes);
   }

   public void append(byte[] bytes, int offset, int count) {
      if (this.length + count > this.data.length) {
         // Grows to double the size or to the exact need, whichever is larger: 200 bytes held in
         // 256 plus 300 appended gives max(512, 500) = 512.
         this.data = Arrays.copyOf(this.data, Math.max(this.data.length * 2, this.length + count));
      }
      System.arraycopy(bytes, offset, this.data, this.length, count);
      this.length += count;
   }

   public int indexOf(byte[] pattern) {
      for (int i = 0; i + pattern.length <= this.length; i++) {
         if (Arrays.equals(this.data, i, i + pattern.length, pattern, 0, pattern.length)) {
            return i;
         }
      }
      return -1;
   }

   public void remove(int offset, int count) {
      // Shifts the tail down over the removed range; offset plus count must not pass length.
      System.arraycopy(this.data, offset + count, this.data, offset, this.length - offset - count);
      this.length -= count;
   }

   public byte[] getBytes() {
      return Arrays.copyOf(this.data, this.length);
   }
}
