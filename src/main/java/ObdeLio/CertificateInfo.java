/*
 * Gathers SSL status text line by line and, on each server authentication, parses the certificate,
 * records its SHA-1 fingerprint, hex serial, hex public key and signature algorithm, then checks
 * it against the wanted fields; reset clears only the status text.
 */
package ObdeLio;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HexFormat;

/**
 * Keeps the SSL status lines and the last server certificate of a connection. A certificate is
 * accepted when subject, issuer, validFrom and validTo, those set non-empty, equal its own.
 */
public class CertificateInfo {
   public String subject = "";
   public String issuer = "";
   public String validFrom = "";
   public String validTo = "";
   public byte[] hash = SharedConstants.EMPTY_BYTES;
   public String serial = "";
   public String fingerprint = "";
   public String publicKey = "";
   public String signature = "";
   private final StringBuilder text = new StringBuilder();

   public String getText() {
      return this.text.toString();
   }

   public void reset() {
      this.text.setLength(0);
   }

   public void fireSSLStatus(String message) {
      // Each status message becomes one CRLF-ended line of getText.
      this.text.append(message).append("\r\n");
   }

   public void fireSSLServerAuthentication(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept) {
      fireSSLStatus(status);
      try {
         X509Certificate cert = (X509Certificate)CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(certEncoded));
         // Kind 8 gives SHA-1 as lowercase hex text, so hash and fingerprint hold the same hex.
         this.hash = ByteCodec.hexDigest(8, certEncoded);
         this.fingerprint = ByteCodec.bytesToString(this.hash);
         this.serial = cert.getSerialNumber().toString(16);
         this.publicKey = HexFormat.of().formatHex(cert.getPublicKey().getEncoded());
         this.signature = cert.getSigAlgName();
         String[] own = {certSubject, certIssuer, cert.getNotBefore().toString(), cert.getNotAfter().toString()};
         String[] wanted = {this.subject, this.issuer, this.validFrom, this.validTo};
         // Stays false when no wanted field is set, so an empty filter leaves accept unchanged
         // rather than setting it.
         boolean match = false;
         for (int i = 0; i < own.length; i++) {
            if (wanted[i].length() > 0) {
               match = wanted[i].equals(own[i]);
               if (!match) {
                  // The first mismatch leaves accept as the caller passed it.
                  return;
               }
            }
         }
         // OR keeps a true that the caller already put in accept[0].
         accept[0] |= match;
      } catch (Exception e) {
         // Bytes that are not an X.509 certificate only add the error message to the status text;
         // accept stays as passed.
         fireSSLStatus(e.getMessage());
      }
   }
}
