package ObdeLio;

/**
 * Collects a tunnel reply line that arrives in pieces; collected is the number of bytes so far.
 */
public class LineBuffer extends ByteBuilder {
   public int collected;

   public void reset() {
      clear();
      this.collected = 0;
   }

   public LineBuffer collect(byte[] piece) {
      return collect(piece, 0, piece.length);
   }

   public LineBuffer collect(byte[] piece, int offset, int count) {
      append(piece, offset, count);
      // collected follows length after every append, and reset sets both back to 0.
      this.collected = this.length;
      return this;
   }
}
