package ObdeLio;

/**
 * The waiting side of a connection. Blocking calls wait on lock, which is released while waiting,
 * so callbacks from other threads can run; every callback ends with lock.notifyAll.
 */
public class EventCallback {
   // a wait step is at most this long, so a deadline is noticed in time
   private static final int SLICE_MS = 100;
   public Object lock;
   /**
    * The timeout in seconds. Above 0, connect and disconnect wait for their result.
    */
   public int timeoutSeconds;
   /**
    * When the current blocking call times out, in epoch milliseconds; 0 for never.
    */
   public long deadline;
   public ServiceException lastError;
   public Thread workerThread;
   public boolean sslDisabled;

   public EventCallback(Object lock) {
      this.lock = lock != null ? lock : new Object();
   }

   /**
    * Starts a blocking call: clears the error and sets the deadline from the timeout.
    */
   public void resetState() {
      this.lastError = null;
      // The 1000L keeps the product in long; for example, 30 seconds puts the deadline 30000 ms
      // ahead.
      this.deadline = this.timeoutSeconds > 0 ? System.currentTimeMillis() + this.timeoutSeconds * 1000L : 0L;
   }

   /**
    * Keeps the first error; null clears it.
    */
   public void recordError(ServiceException error) {
      // A later error never replaces the first, so the error reported is the one that ended the
      // call.
      if (error == null || this.lastError == null) {
         this.lastError = error;
      }
   }

   public void setWorkerThread(Thread thread) {
      this.workerThread = thread;
   }

   /**
    * Ends a blocking call; it does not disconnect.
    */
   public void endBlockingCall() {
      this.workerThread = null;
      this.deadline = 0L;
   }

   /**
    * One wait step; the caller holds lock.
    */
   public void dispatchNextEvent() throws ServiceException {
      // Without a deadline each step lasts SLICE_MS. Otherwise the time left is clamped to
      // 1..SLICE_MS, because wait(0) would wait forever.
      long left = this.deadline == 0L ? SLICE_MS : this.deadline - System.currentTimeMillis();
      waitForEvents((int)Math.max(1L, Math.min(SLICE_MS, left)));
   }

   public void processEvents() throws ServiceException {
      dispatchNextEvent();
   }

   /**
    * Fails with 201 once the deadline has passed, and with 301 when the thread is interrupted.
    */
   public void waitForEvents(int duration) throws ServiceException {
      // The deadline is checked before waiting, so a passed deadline fails even while
      // notifications keep arriving.
      if (this.deadline != 0L && System.currentTimeMillis() >= this.deadline) {
         throw new ServiceException(201);
      }
      try {
         this.lock.wait(duration);
      } catch (InterruptedException e) {
         throw new ServiceException(301);
      }
   }

   /**
    * Makes a waiting blocking call fail with 301.
    */
   public void abort() {
      synchronized (this.lock) {
         // recordError keeps an earlier error, so abort makes the call fail with 301 only if
         // nothing failed first.
         recordError(new ServiceException(301));
         this.lock.notifyAll();
      }
   }

   public String applyProperty(Property property) throws ServiceException {
      // No property is known here, so every name fails with code -1.
      throw new ServiceException("Unknown property: " + property.name + ".");
   }
}
