/*
 * Callbacks for received text lines and for server certificate checks.
 */
package BelveTro;

public interface DataListener {
	void appendLine(String s);
	void checkServerCertificate(byte[] certificate, String subject, String issuer, String status, boolean[] accept); 
}
