/*
 * Callback interface: one call per listed certificate, or per certificate of a chain with its
 * position.
 */
package ObdeLio;

/**
 * Receives the certificates CertStore lists.
 */
public interface PrinterSession {
   public abstract void fireCertList(byte[] certEncoded, String certSubject, String certIssuer, String certSerial, boolean hasPrivateKey);

   public abstract void fireCertChain(byte[] certEncoded, String certSubject, String certIssuer, String certSerial, int positionInChain, int chainLength);
}
