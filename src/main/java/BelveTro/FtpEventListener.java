/*
 * Callback contract through which FTP activity is reported to a listener: the command trail,
 * transfer progress and its start and end, errors, connection status, and one call per directory
 * entry.
 */
package BelveTro;

public interface FtpEventListener
{
	public abstract void firePITrail(int direction, String message);

	public abstract void fireTransfer(long bytesTransferred, byte[] text);

	public abstract void fireError(int errorCode, String description);
	
	public abstract void fireConnectionStatus(String connectionEvent, int statusCode, String description);
	
	public abstract void fireStartTransfer();
	
	public abstract void fireEndTransfer();
	
	public abstract void fireDirList(String name, String extra, boolean isFolder, long size, String modDate);
}
