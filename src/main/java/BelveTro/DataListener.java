package BelveTro;

/**
 * DataTransfer uses this only when its owner implements it.
 */
public interface DataListener {
	void appendLine(String s);
	void matchResponse(byte[] data, String name, String value, String params, boolean[] done); 
}
