/*
 * Tests FirewallControl as a line-based client against small servers on loopback. serve starts a
 * daemon thread that greets each client, echoes each line back as a two-line reply and ends the
 * session on QUIT; the socket it is given is kept in server so that stopServer can close it.
 * control builds a client with a 10-second timeout, CRLF line ends and, optionally, one server
 * certificate to accept. exchange runs the same dialogue for both the plain and the implicit TLS
 * server. Further tests cover a certificate that does not match, no accepted certificate, a
 * failing tunnel proxy and a refused connection.
 */
package ObdeLio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import pymo.LoopbackFtp;

/**
 * FirewallControl against line servers on loopback: plain, and implicit TLS with the self-signed
 * certificates of src/test/resources/ObdeLio/loopback.p12 ("server" and "other").
 */
@Timeout(30)
class FirewallControlTest {
   private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
   private static final char[] PASSWORD = "loopback".toCharArray();
   /**
    * Set by serve, or directly by the proxy test, so that stopServer has one socket to close in
    * every test.
    */
   private ServerSocket server;

   @AfterEach
   void stopServer() throws IOException {
      server.close();
   }

   // Greets each client, answers a line with two reply lines, and closes after answering QUIT.
   private int serve(ServerSocket listening) {
      // Closing this socket in stopServer makes accept throw, and since isClosed is then true, the
      // loop below ends and the thread stops.
      server = listening;
      Thread thread = new Thread(() -> {
         while (!listening.isClosed()) {
            // Clients are served one at a time; try-with-resources closes each connection after
            // QUIT or end of stream, before the next accept.
            try (Socket client = listening.accept()) {
               OutputStream out = client.getOutputStream();
               BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
               out.write("220 ready\r\n".getBytes(StandardCharsets.ISO_8859_1));
               // readLine accepts both CRLF and LF line ends, so the client's CRLF terminator
               // arrives as a bare line, and "QUIT" is matched exactly.
               for (String line; (line = in.readLine()) != null && !line.equals("QUIT"); ) {
                  out.write(("250-" + line + "\r\n250 done\r\n").getBytes(StandardCharsets.ISO_8859_1));
               }
               // The goodbye is also sent when the client closes without QUIT; writing to a closed
               // peer then ends up in the catch below.
               out.write("221 bye\r\n".getBytes(StandardCharsets.ISO_8859_1));
            } catch (IOException e) {
               // a refused handshake or the server closing
            }
         }
      });
      // As a daemon, the serving thread cannot keep the JVM alive if a test fails before
      // stopServer runs.
      thread.setDaemon(true);
      thread.start();
      // Port 0 asks the system for a free port, so the real port is only known here after binding.
      return listening.getLocalPort();
   }

   private static FirewallControl control(Object consumer, byte[] acceptedCert) throws ServiceException {
      FirewallControl control = new FirewallControl(consumer, null);
      control.setTimeoutSeconds(10);
      control.setAutoFlush(false);
      control.setLineTerminator(SharedConstants.CRLF);
      // Without an accepted certificate, no SSL setting is made at all, as the last case of the
      // TLS test relies on.
      if (acceptedCert != null) {
         control.setSslAcceptServerCert(acceptedCert);
      }
      return control;
   }

   // The reply to QUIT is read after the server has closed, so it must have been kept.
   private static void exchange(FirewallControl control, int port) throws Exception {
      control.connect(LOOPBACK.getHostAddress(), port);
      assertTrue(control.isConnected());
      assertEquals("220 ready", control.readResponse());
      control.sendLine("EHLO test");
      assertEquals("250-EHLO test", control.readResponse());
      assertEquals("250 done", control.readResponse());
      control.sendLine("QUIT");
      // The pause gives the server time to send 221 and close the socket. The read after it then
      // meets end of stream, which readResponse must report as a ServiceException, after which
      // isConnected is false.
      Thread.sleep(300);
      assertEquals("221 bye", control.readResponse());
      assertThrows(ServiceException.class, control::readResponse);
      assertFalse(control.isConnected());
      control.disconnect();
   }

   @Test
   void plainConnectionExchangesLines() throws Exception {
      exchange(control(null, null), serve(new ServerSocket(0, 5, LOOPBACK)));
   }

   @Test
   void implicitTlsTrustsOnlyTheAcceptedServerCertificate() throws Exception {
      KeyStore keys = KeyStore.getInstance("PKCS12");
      // getResourceAsStream resolves the name against this class's package, ObdeLio, on the test
      // classpath.
      keys.load(getClass().getResourceAsStream("loopback.p12"), PASSWORD);
      KeyStore serverKey = KeyStore.getInstance("PKCS12");
      serverKey.load(null, null);
      // Only the "server" entry is copied into the new key store, so the key manager can only
      // present that certificate and never "other".
      serverKey.setKeyEntry("server", keys.getKey("server", PASSWORD), PASSWORD, keys.getCertificateChain("server"));
      KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      factory.init(serverKey, PASSWORD);
      SSLContext context = SSLContext.getInstance("TLS");
      context.init(factory.getKeyManagers(), null, null);
      // The server socket speaks TLS from its first byte, so the client must handshake as soon as
      // it connects and before any greeting.
      int port = serve(context.getServerSocketFactory().createServerSocket(0, 5, LOOPBACK));
      // A one-element array, because the anonymous listener can only write to an effectively final
      // local through its contents.
      String[] status = new String[1];
      SslListener consumer = new SslListener() {
         public void fireSSLStatus(String message) {
         }

         public void fireSSLServerAuthentication(byte[] cert, String subject, String issuer, String verdict, boolean[] accept) {
            status[0] = verdict;
         }
      };

      // The accepted certificate is given as PEM text here. The listener's verdict is then
      // expected to say that the user trusts it.
      exchange(control(consumer, ByteCodec.encodePem(keys.getCertificate("server").getEncoded(), "CERTIFICATE")), port);
      assertEquals("Certificate is trusted by the user", status[0]);

      // This client accepts only the other certificate's DER bytes, which do not match what the
      // server presents, so its handshake must fail.
      FirewallControl refused = control(consumer, keys.getCertificate("other").getEncoded());
      ServiceException error = assertThrows(ServiceException.class, () -> refused.connect(LOOPBACK.getHostAddress(), port));
      assertEquals(13003, error.code);
      assertTrue(error.getMessage().startsWith("Cannot conclude ssl handshake."), error.getMessage());
      // The authentication callback still runs for the refused certificate and hands it a negative
      // verdict.
      assertTrue(status[0].startsWith("Certificate is not trusted"), status[0]);
      assertFalse(refused.isConnected());

      // no SSL setting before connecting: the helper is made at the handshake, which refuses
      FirewallControl unset = control(consumer, null);
      assertEquals(13003, assertThrows(ServiceException.class, () -> unset.connect(LOOPBACK.getHostAddress(), port)).code);
   }

   @Test
   void aTunnelProxyAnsweringWithAServerErrorIsReported() throws Exception {
      server = LoopbackFtp.badGatewayProxy();
      FirewallControl control = control(null, null);
      // The same proxy stub as in the FTP client test, reached through the control connection
      // instead.
      control.setFirewallType(1);   // tunnel
      control.setFirewallHost(LOOPBACK.getHostAddress());
      control.setFirewallPort(server.getLocalPort());
      assertEquals(118, assertThrows(ServiceException.class, () -> control.connect("mail.example", 465)).code);
   }

   @Test
   void refusedConnectionIsAnErrorWithAMessage() throws Exception {
      int port = serve(new ServerSocket(0, 5, LOOPBACK));
      // Closing the socket right after binding leaves a port known to have no listener, so connect
      // is refused. stopServer closes it again, which ServerSocket allows.
      server.close();
      FirewallControl control = control(null, null);
      ServiceException error = assertThrows(ServiceException.class, () -> control.connect(LOOPBACK.getHostAddress(), port));
      assertFalse(error.getMessage().isBlank());
      assertFalse(control.isConnected());
   }
}
