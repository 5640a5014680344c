/*
 * Implements SocketOps directly on the java.net and AWT classes. Buffer-size setters ignore values
 * of 2048 or less, socket creation ignores the reuse flag, and events are dispatched at once on
 * the calling thread instead of being queued. It also creates temporary files.
 */
package ObdeLio;

import java.awt.AWTEvent;
import java.awt.ActiveEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.MenuComponent;
import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.net.SocketException;

public class DefaultSocketFactory implements SocketOps {
   public boolean isReuseAddress(DatagramSocket socket) {
      return false;
   }

   public void setSocketReceiveBufferSize(Socket socket, int value) throws SocketException {
      // Values of 2048 or less leave the socket unchanged. Larger ones set the receive buffer
      // size, which getSocketReceiveBufferSize returns.
      if (value > 2048) {
         socket.setReceiveBufferSize(value);
      }
   }

   public int getSocketReceiveBufferSize(Socket socket) throws SocketException {
      return socket.getReceiveBufferSize();
   }

   /**
    * Same 2048 threshold as the receive buffer setter; smaller values leave the system default.
    */
   public void setSocketSendBufferSize(Socket socket, int value) throws SocketException {
      if (value > 2048) {
         socket.setSendBufferSize(value);
      }
   }

   public int getSocketSendBufferSize(Socket socket) throws SocketException {
      return socket.getSendBufferSize();
   }

   public DatagramSocket createDatagramSocket(InetAddress boundIpAddress, int boundPort, boolean reuse) throws IOException {
      // The reuse flag is ignored and the socket is bound at construction.
      return new DatagramSocket(boundPort, boundIpAddress);
   }

   public void connectDatagramSocket(DatagramSocket socket, InetAddress host, int port) throws SecurityException, IllegalArgumentException {
      socket.connect(host, port);
   }

   public void setDatagramReceiveBufferSize(DatagramSocket socket, int value) throws SocketException {
      if (value > 2048) {
         socket.setReceiveBufferSize(value);
      }
   }

   public int getDatagramReceiveBufferSize(DatagramSocket socket) throws SocketException {
      return socket.getReceiveBufferSize();
   }

   public void setDatagramSendBufferSize(DatagramSocket socket, int value) throws SocketException {
      if (value > 2048) {
         socket.setSendBufferSize(value);
      }
   }

   public int getDatagramSendBufferSize(DatagramSocket socket) throws SocketException {
      return socket.getSendBufferSize();
   }

   public MulticastSocket createMulticastSocket(InetAddress boundIpAddress, int boundPort, boolean reuse) throws IOException {
      // Binds the port on every local address; both the address and the reuse flag are ignored.
      return new MulticastSocket(boundPort);
   }

   public void setMulticastTtl(MulticastSocket socket, int ttl) throws IOException {
      socket.setTimeToLive(ttl);
   }

   public int getMulticastTtl(MulticastSocket socket) throws IOException {
      return socket.getTimeToLive();
   }

   public void fillPacket(DatagramPacket packet, byte[] buffer, int bufferOffset, int bufferLength) {
      packet.setData(buffer, bufferOffset, bufferLength);
   }

   /**
    * Runs the event synchronously on the caller's thread: an ActiveEvent dispatches itself, which
    * for ActiveRunnableEvent does nothing. Otherwise the source component or menu component
    * handles it, and any other source is only reported on standard error.
    */
   public void postEvent(AWTEvent event) {
      Object src = event.getSource();
      if (event instanceof ActiveEvent) {
         DebugLog.log("Active event");
         ((ActiveEvent)event).dispatch();
      } else if (src instanceof Component) {
         ((Component)src).dispatchEvent(event);
      } else if (src instanceof MenuComponent) {
         ((MenuComponent)src).dispatchEvent(event);
      } else {
         System.err.println("unable to dispatch event: " + event);
      }

   }

   public AWTEvent createEvent(Object target) {
      return new ActiveRunnableEvent(target);
   }

   public boolean isDispatchThread() {
      return EventQueue.isDispatchThread();
   }

   public void swapEventQueue(EventQueue waitingList, EventQueue activeList) {
      // EventQueue.push makes activeList replace waitingList, and events still pending on
      // waitingList move to it.
      waitingList.push(activeList);
   }

   public File createTempFile() throws ServiceException {
      return this.createTempFileIn(null);
   }

   /**
    * An empty or nonexistent directory falls back to the system temporary directory; the name
    * starts with ipw and, with no suffix given, ends in .tmp. An IOException becomes 285.
    */
   public File createTempFileIn(String path) throws ServiceException {
      try {
         File parent = null;
         if (path != null && path.length() > 0) {
            parent = new File(path);
            if (!parent.exists()) {
               parent = null;
            }
         }

         return File.createTempFile("ipw", null, parent);
      } catch (IOException e) {
         throw new ServiceException(285);
      }
   }
}
