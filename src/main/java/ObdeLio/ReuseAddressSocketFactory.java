/*
 * Adds address reuse to socket creation and falls back to the parent's plain sockets when that
 * fails.
 */
package ObdeLio;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketAddress;

public class ReuseAddressSocketFactory extends DefaultSocketFactory implements SocketOps {
   public boolean isReuseAddress(DatagramSocket socket) {
      boolean reuse;
      try {
         // Reads the option from the socket; any failure reports false.
         reuse = socket.getReuseAddress();
      } catch (Throwable e) {
         reuse = false;
      }

      return reuse;
   }

   public DatagramSocket createDatagramSocket(InetAddress boundIpAddress, int boundPort, boolean reuse) throws IOException {
      try {
         // Created unbound so SO_REUSEADDR can be set before bind; any Throwable, including a bind
         // failure, retries through the parent, which ignores the reuse flag.
         DatagramSocket socket = new DatagramSocket((SocketAddress)null);
         socket.setReuseAddress(reuse);
         socket.bind(new InetSocketAddress(boundIpAddress, boundPort));
         return socket;
      } catch (Throwable e) {
         return super.createDatagramSocket(boundIpAddress, boundPort, reuse);
      }
   }

   public MulticastSocket createMulticastSocket(InetAddress boundIpAddress, int boundPort, boolean reuse) throws IOException {
      try {
         // Same unbound-then-bind order; the fallback binds the port on all addresses.
         MulticastSocket socket = new MulticastSocket((SocketAddress)null);
         socket.setReuseAddress(reuse);
         socket.bind(new InetSocketAddress(boundIpAddress, boundPort));
         return socket;
      } catch (Throwable e) {
         return super.createMulticastSocket(boundIpAddress, boundPort, reuse);
      }
   }
}
