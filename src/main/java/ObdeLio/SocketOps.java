/*
 * Declares one interface for platform-level operations: stream, datagram and multicast socket
 * setup and tuning, AWT event posting and event queue handling, and temporary file creation. Both
 * file operations declare their failures as ServiceException.
 */
package ObdeLio;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.net.SocketException;

public interface SocketOps 
{
  //socket methods
  public boolean isReuseAddress(DatagramSocket datagramSocket);

  /**
   * Buffer sizes come in set and get pairs for Socket here and for DatagramSocket below; each
   * declares SocketException, matching the java.net calls on those types.
   */
  public void setSocketReceiveBufferSize(Socket sock, int size) throws SocketException;

  public int getSocketReceiveBufferSize(Socket sock) throws SocketException;

  public void setSocketSendBufferSize(Socket sock, int size) throws SocketException;

  public int getSocketSendBufferSize(Socket sock) throws SocketException;
  //datagram methods
  public DatagramSocket createDatagramSocket(InetAddress serverIp, int port, boolean reuseAddr) throws IOException; 

  /**
   * Unlike the other socket methods, it declares only unchecked exceptions, so callers need no
   * catch for it.
   */
  public void connectDatagramSocket(DatagramSocket sock, InetAddress serverIp, int port) throws SecurityException, IllegalArgumentException; 

  public void setDatagramReceiveBufferSize(DatagramSocket sock, int size) throws SocketException;

  public int getDatagramReceiveBufferSize(DatagramSocket sock) throws SocketException;

  public void setDatagramSendBufferSize(DatagramSocket sock, int size) throws SocketException;

  public int getDatagramSendBufferSize(DatagramSocket sock) throws SocketException;
  //multicast socket methods
  public MulticastSocket createMulticastSocket(InetAddress serverIp, int port, boolean reuseAddr) throws IOException;

  /**
   * The TTL setter and getter declare IOException, as MulticastSocket's own TTL methods do.
   */
  public void setMulticastTtl(MulticastSocket sock, int value) throws IOException;

  public int getMulticastTtl(MulticastSocket sock) throws IOException;

  /**
   * The packet covers length bytes of buffer from offset on.
   */
  public void fillPacket(DatagramPacket packet, byte[] buffer, int offset, int length);
  //awt methods
  public void postEvent(AWTEvent evt);

  public AWTEvent createEvent(Object eventType);

  public boolean isDispatchThread();

  public void swapEventQueue(EventQueue currentQueue, EventQueue newQueue);
  //io methods
  public File createTempFile() throws ServiceException;

  public File createTempFileIn(String directory) throws ServiceException;
}
