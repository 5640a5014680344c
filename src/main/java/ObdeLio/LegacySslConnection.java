package ObdeLio;

/**
 * The fallback FirewallControl tries when FirewallSslConnection cannot be made; it works the same
 * way.
 */
public class LegacySslConnection extends SslConnection {
   /**
    * All behaviour comes from SslConnection; only the type differs.
    */
   public LegacySslConnection(EventCallback callback, Object lock) throws Exception {
      super(callback, lock);
   }
}
