/*
 * Callbacks a connection raises: status changes, connect and disconnect with a code and text,
 * incoming data with its end-of-line flag, errors, and readiness to send.
 */
package ObdeLio;

public interface ConnectionListener {
   public abstract void fireConnectionStatus(String connectionEvent, int statusCode, String description);

   public abstract void fireConnected(int statusCode, String description);

   public abstract void fireDisconnected(int statusCode, String description);

   public abstract void fireDataIn(byte[] dataIn, boolean endOfLine);

   public abstract void fireError(int errorCode, String description);

   public abstract void fireReadyToSend();
}
