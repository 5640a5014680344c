package ObdeLio;

public interface SslListener {
   public abstract void fireSSLStatus(String message);

   /**
    * accept[0] holds the verdict so far; the listener may change it.
    */
   public abstract void fireSSLServerAuthentication(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept);
}
