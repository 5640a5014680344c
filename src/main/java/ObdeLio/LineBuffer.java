package ObdeLio;

/**
 * Collects a tunnel reply line that arrives in pieces; mode is the number of bytes collected.
 */
public class LineBuffer extends ByteBuilder {
   public int mode;

   public void reset() {
      clear();
      this.mode = 0;
   }

   public LineBuffer filter(byte[] piece) {
      return extract(piece, 0, piece.length);
   }

   public LineBuffer extract(byte[] piece, int offset, int count) {
      append(piece, offset, count);
      this.mode = this.length;
      return this;
   }
}
