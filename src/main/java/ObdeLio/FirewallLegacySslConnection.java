/*
 * Fallback SSL helper, built by ensureSslHelper only when FirewallSslConnection cannot be made. It
 * passes its certificate, log and handshake callbacks to the owning FirewallControl while holding
 * the shared lock, which the owner's pumpEvents needs when it waits for the worker thread. Server
 * certificates are passed on only while the owner is connecting or connected.
 */
package ObdeLio;

public class FirewallLegacySslConnection extends LegacySslConnection
   {
      private final FirewallControl owner;

      public FirewallLegacySslConnection(FirewallControl owner, EventCallback callback, Object lock) throws Exception {
          super(callback, lock);
          this.owner = owner;
      }


      public void onServerCertificate(byte[] cert_bytes, String cert_subject, String cert_issuer, String cert_fingerprint, boolean[] flags)
      {
         synchronized(lock)
         {
            // only while connecting or connected
            if(FirewallControl.getStateOf(owner) == 1 || FirewallControl.getStateOf(owner) == 2)
            {
               owner.onServerAuth(cert_bytes, cert_subject, cert_issuer, cert_fingerprint, flags);
            }
         }
      }


      public void debugLog(String text)
      {
         synchronized(lock)
         {
            owner.onSslStatus(text);
         }
      }

      public void onHandshakeDone(ServiceException service_exception, Object socket_handle, Object ssl_socket)
      {
         synchronized(lock)
         {
            owner.onSslHandshakeDone(service_exception, socket_handle, ssl_socket);
         }
      }

   }
