/*
 * Callback contract for socket events: connection status changes, connect and disconnect, incoming
 * data flagged with whether it ends a packet, errors, and readiness to send.
 */
package BelveTro;

public interface SocketEventListener
{
	public abstract void fireConnectionStatus(String connectionEvent, int statusCode, String description);
	
	public abstract void fireConnected(int statusCode, String description);
	
	public abstract void fireDisconnected(int statusCode, String description);

	public abstract void fireDataIn(byte[] dataIn, boolean endOfPacket);
	
 	public abstract void fireError(int errorCode, String description);
 	
 	public abstract void fireReadyToSend();
}
