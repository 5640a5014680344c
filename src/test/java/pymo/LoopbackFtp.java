package pymo;

import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * An Apache FtpServer on a free loopback port whose one user's home is the given folder, and the
 * laid-out program's lib/settings/dat2.cmp with its [FTP] section pointing there.
 */
public final class LoopbackFtp implements AutoCloseable {

  public static final String HOST = InetAddress.getLoopbackAddress().getHostAddress();

  private final FtpServer server;
  public final int port;

  public LoopbackFtp(Path home) throws Exception {
    FtpServerFactory factory = new FtpServerFactory();
    ListenerFactory listener = new ListenerFactory();
    listener.setServerAddress(HOST);
    listener.setPort(0);
    factory.addListener("default", listener.createListener());
    BaseUser user = new BaseUser();
    user.setName("school");
    user.setPassword("secret");
    user.setHomeDirectory(home.toString());
    user.setAuthorities(List.of(new WritePermission()));
    UserManager users = new PropertiesUserManagerFactory().createUserManager();
    users.save(user);
    factory.setUserManager(users);
    server = factory.createServer();
    server.start();
    port = factory.getListener("default").getPort();
    Files.writeString(Path.of("lib/settings/dat2.cmp"), "[FTP]\nH=" + HOST + ":" + port + "\nU=school\nP=secret\nR=/\n");
  }

  public void close() {
    server.stop();
  }
}
