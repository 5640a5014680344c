/*
 * Drives one FtpClient through a whole session against a LoopbackFtp server whose only user,
 * teacher, has a fresh home folder in the test's temp directory, and checks the results both
 * through the client's LIST callback and on the server's disk. A new server is started before each
 * test and closed after it. The client helper wires a listener that only records LIST entries into
 * the listing map, then sets host, port, credentials and passive mode. The other two tests check
 * that a rejected password and a failing HTTP tunnel proxy both end logon with a
 * ProtocolException.
 */
package BelveTro;

import static org.junit.jupiter.api.Assertions.*;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import pymo.LoopbackFtp;

/** FtpClient against an Apache FtpServer on a free loopback port. */
class FtpClientTest {
	private static final String LOOPBACK = LoopbackFtp.HOST;
	@TempDir
	Path tmp;
	private LoopbackFtp server;
	private int port;
	/** File name to "size date" of each LIST entry. */
	private final Map<String, String> listing = new HashMap<>();

	@BeforeEach
	void startServer() throws Exception {
		// The home folder is created inside this test's temp directory, so every test starts with
		// an empty server tree.
		server = new LoopbackFtp().user("teacher", "secret", Files.createDirectory(tmp.resolve("home")));
		port = server.port;
	}

	@AfterEach
	void stopServer() {
		server.close();
	}

	private FtpClient client(String password) throws ProtocolException {
		FtpClient ftp = new FtpClient(new FtpEventListener() {
			public void fireDirList(String line, String name, boolean isFolder, long size, String date) {
				// JUnit makes a new test instance for each test, so this map only ever holds
				// entries from the current test's LIST.
				listing.put(name, size + " " + date);
			}
			public void firePITrail(int direction, String message) {}
			public void fireTransfer(long bytesTransferred, byte[] text) {}
			public void fireError(int errorCode, String description) {}
			public void fireConnectionStatus(String connectionEvent, int statusCode, String description) {}
			public void fireStartTransfer() {}
			public void fireEndTransfer() {}
		}, new Object());
		ftp.setRemoteHost(LOOPBACK);
		ftp.setRemotePort(port);
		ftp.setFtpUserName("teacher");
		ftp.setFtpPassword(password);
		ftp.setTransferType(2);
		ftp.passiveMode = true; // PASV data connections
		return ftp;
	}

	private void upload(FtpClient ftp, String name, byte[] content) throws Exception {
		// The content is first written to a local file of the same name in the temp directory,
		// which is then stored remotely under that name.
		ftp.setFileName(Files.write(tmp.resolve(name), content).toString());
		ftp.setRemoteFile(name);
		ftp.upload(); // STOR
	}

	@Test
	void sessionStoresListsFetchesRenamesAndDeletes() throws Exception {
		// The roster mixes CRLF and LF endings and is 9 bytes long; the listed size of 9 and the
		// byte comparison at the end show that the upload stored it unchanged. The seeded Random
		// makes the 200000-byte lesson the same on every run.
		byte[] lesson = new byte[200000], roster = "Ann\r\nBob\n".getBytes();
		new Random(7).nextBytes(lesson);
		FtpClient ftp = client("secret");
		ftp.logon();
		ftp.makeDirectory("lessons");
		ftp.changeDirectory("lessons");
		upload(ftp, "lesson.bin", lesson);
		upload(ftp, "roster.txt", roster);

		// With an empty remote file name, LIST covers the current directory, lessons, as the check
		// for exactly the two uploaded names shows.
		ftp.setRemoteFile("");
		ftp.listDirectory(); // LIST
		assertEquals(Set.of("lesson.bin", "roster.txt"), listing.keySet());
		// Each entry was stored as size, a space and the date, so the expected form is, for
		// example, "200000 Jan  5 10:42".
		assertTrue(listing.get("lesson.bin").matches("200000 \\w+ +\\d+ [\\d:]+"), listing.get("lesson.bin"));
		assertTrue(listing.get("roster.txt").matches("9 \\w+ +\\d+ [\\d:]+"), listing.get("roster.txt"));

		// Turning passive mode off within the same logged-on session makes the following download
		// use an active data connection, so one session covers both modes.
		ftp.passiveMode = false;
		Path fetched = tmp.resolve("fetched.bin");
		ftp.setFileName(fetched.toString());
		ftp.setRemoteFile("lesson.bin");
		ftp.download(); // RETR over an active (PORT) data connection
		assertArrayEquals(lesson, Files.readAllBytes(fetched));

		ftp.setRemoteFile("roster.txt");
		// rename takes its source from the remote file name set just before it, so roster.txt
		// becomes class.txt.
		ftp.rename("class.txt");
		ftp.deleteFile("lesson.bin"); // DELE
		ftp.logoff(); // QUIT
		assertFalse(ftp.isConnected());
		Path folder = tmp.resolve("home/lessons");
		// After the rename and the delete, the server's lessons folder must hold class.txt and
		// nothing else.
		assertEquals(List.of(folder.resolve("class.txt")), Files.list(folder).toList());
		assertArrayEquals(roster, Files.readAllBytes(folder.resolve("class.txt")));
	}

	@Test
	void wrongPasswordIsReported() throws Exception {
		FtpClient ftp = client("wrong");
		ProtocolException e = assertThrows(ProtocolException.class, ftp::logon);
		assertEquals(FtpException.PROTOCOL_ERROR, e.code);
		// The message carries the server's 530 reply after the client's own prefix.
		assertTrue(e.getMessage().startsWith("FTP protocol error. 530"), e.getMessage());
	}

	@Test
	void aTunnelProxyAnsweringWithAServerErrorIsReported() throws Exception {
		ServerSocket proxy = LoopbackFtp.badGatewayProxy();
		FtpClient ftp = client("secret");
		ftp.setFirewallType(FtpClient.FIREWALL_HTTP);
		ftp.setFirewallHost(LOOPBACK);
		ftp.setFirewallPort(proxy.getLocalPort());
		// The preemptive timeout fails the test after 10 seconds instead of letting a logon that
		// hangs on the proxy block the run.
		ProtocolException e = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> assertThrows(ProtocolException.class, ftp::logon));
		assertEquals(118, e.code);
		proxy.close();
	}
}
