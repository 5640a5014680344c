package ObdeLio;

import java.util.ArrayDeque;

/**
 * Holds callbacks that arrive on other threads while a worker thread waits, and replays them in
 * order when the worker dispatches. The owner's lock is held throughout.
 */
public class EventDispatcher {
   private final FirewallControl owner;
   private final ArrayDeque<Runnable> queue = new ArrayDeque<>();

   public EventDispatcher(FirewallControl owner) {
      this.owner = owner;
   }

   public void queueSslStatus(String message) {
      this.queue.add(() -> this.owner.fireSSLStatus(message));
   }

   /**
    * accept is passed as the same array, so the caller sees the listener's verdict in accept[0]
    * after dispatch.
    */
   public void queueServerAuth(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept) {
      this.queue.add(() -> this.owner.fireSSLServerAuthentication(certEncoded, certSubject, certIssuer, status, accept));
   }

   public void queueSslHandshakeDone(ServiceException error, Object socket, Object sslSocket) {
      this.queue.add(() -> this.owner.onSslHandshakeDone(error, socket, sslSocket));
   }

   public void queueConnectResult(ServiceException error) {
      this.queue.add(() -> this.owner.setConnectResult(error));
   }

   public void queueClose(ServiceException error) {
      this.queue.add(() -> this.owner.setDisconnected(error));
   }

   /**
    * poll runs until the queue is empty, so events queued by a running event are also run in this
    * pass.
    */
   public void dispatchAll() {
      for (Runnable event; (event = this.queue.poll()) != null; ) {
         event.run();
      }
   }

   public boolean isIdle() {
      return this.queue.isEmpty();
   }
}
