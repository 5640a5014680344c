package pymo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/** An Apache FtpServer on a free loopback port, for the tests of every part that talks FTP; and a refusing tunnel proxy. */
public final class LoopbackFtp implements AutoCloseable {

  public static final String HOST = InetAddress.getLoopbackAddress().getHostAddress();

  private final FtpServer server;
  /**
   * The user manager is kept, so users can still be added after the server has started.
   */
  private final UserManager users = new PropertiesUserManagerFactory().createUserManager();
  public final int port;

  /** A server with no users yet. */
  public LoopbackFtp() throws FtpException {
    FtpServerFactory factory = new FtpServerFactory();
    ListenerFactory listener = new ListenerFactory();
    listener.setServerAddress(HOST);
    // Port 0 lets the system choose a free port. The real port can be read only after start has
    // bound it.
    listener.setPort(0);
    factory.addListener("default", listener.createListener());
    factory.setUserManager(users);
    server = factory.createServer();
    server.start();
    port = factory.getListener("default").getPort();
  }

  /**
   * The program's server: one user, "school", whose home is the folder, and the laid-out
   * program's lib/settings/dat2.cmp with its [FTP] section pointing there.
   */
  public LoopbackFtp(Path home) throws Exception {
    this();
    user("school", "secret", home);
    // The path is relative to the working directory, and lib/settings must already exist (layOut
    // copies it). Any earlier file is replaced, so this must follow layOut.
    Files.writeString(Path.of("lib/settings/dat2.cmp"), "[FTP]\nH=" + HOST + ":" + port + "\nU=school\nP=secret\nR=/\n");
  }

  /** Adds a user who may write in the home folder. */
  public LoopbackFtp user(String name, String password, Path home) throws FtpException {
    BaseUser user = new BaseUser();
    user.setName(name);
    user.setPassword(password);
    user.setHomeDirectory(home.toString());
    // Without WritePermission the user could only read, and uploads to the home folder would fail.
    user.setAuthorities(List.of(new WritePermission()));
    users.save(user);
    return this;
  }

  public void close() {
    server.stop();
  }

  /**
   * A tunnel proxy on a free loopback port: it answers the first client's request with
   * "HTTP/1.0 502 Bad Gateway" and keeps that connection open.
   */
  public static ServerSocket badGatewayProxy() throws IOException {
    // Backlog 1, bound to loopback only. Only one client is ever accepted.
    ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    Thread thread = new Thread(() -> {
      try (Socket client = proxy.accept()) {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
        // Reads up to the blank line that ends the request headers. If the client closes first,
        // readLine gives null and the thrown exception ends the thread quietly.
        while (!in.readLine().isEmpty()) {}
        client.getOutputStream().write("HTTP/1.0 502 Bad Gateway\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
        // Keeps the connection open after the reply, so the client sees the 502 and no end of
        // stream.
        Thread.sleep(30000);
      } catch (Exception e) {
      }
    });
    thread.setDaemon(true);
    thread.start();
    return proxy;
  }
}
