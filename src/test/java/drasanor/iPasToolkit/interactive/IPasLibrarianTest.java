/*
 * Runs the librarian's task lists against one LoopbackFtp server shared by all tests, and once
 * offline against a local mirror folder. setUp gives each test its own server root, named after
 * its temp directory, with an account folder acct. It also writes a parameters file that points
 * the FTP section at that root and a settings file with the local path, the offline mirror and the
 * licensing data, and registers a Recorder. Each test builds a list with createNewTaskList and
 * addTask, starts it with executeTaskList, and then waits on the Recorder for the list's end
 * before checking the files on both sides. Two tests check that a blocked serial number or an
 * expired account aborts the list.
 */
package drasanor.iPasToolkit.interactive;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import drasanor.toolkit.Decoder;
import drasanor.toolkit.IniFile;
import pymo.LoopbackFtp;

/** The librarian's task lists against Apache FtpServer on a loopback port, and offline. */
class IPasLibrarianTest {
	/**
	 * Static, so one server and one user home serve every test; the per-test roots inside
	 * serverHome keep their files apart.
	 */
	static LoopbackFtp server;
	static int port;
	@TempDir static Path serverHome;
	@TempDir Path base;
	Path root, account, local, mirror;
	/**
	 * A new librarian and recorder for each test, since JUnit makes a new test instance for each
	 * one.
	 */
	IPasLibrarian librarian = new IPasLibrarian(null);
	Recorder events = new Recorder();

	@BeforeAll
	static void startServer() throws Exception {
		server = new LoopbackFtp().user("teacher", "secret", serverHome);
		port = server.port;
	}

	@AfterAll
	static void stopServer() {
		server.close();
	}

	/** A server root of its own for each test, with the account "acct", and the settings files. */
	@BeforeEach
	void setUp() throws Exception {
		// base is a per-test temp directory, so using its name as a folder under the shared server
		// home gives each test a distinct remote root.
		root = Files.createDirectories(serverHome.resolve(base.getFileName()));
		account = Files.createDirectories(root.resolve("acct"));
		local = base.resolve("local");
		mirror = Files.createDirectories(base.resolve("mirror"));
		// H holds host and port together, U and P hold the login, and R holds the remote root as
		// an absolute path to this test's folder.
		Path params = write(base.resolve("dat2.cmp"), "[FTP]\nH=" + LoopbackFtp.HOST + ":" + port + "\nU=teacher\nP=secret\nR=/" + root.getFileName() + "\n");
		// The serial number prefix IPSM and number 1234 are what the log names below carry in
		// lower case, as in s1.ipsm-1234.log.
		Path settings = write(base.resolve("settings.txt"), "[FTP]\nLocalPath=" + local + "\nOfflineMirror=" + mirror
			+ "\n[Licensing]\nSNPrefix=IPSM\nSN=1234\nComputerID=000\n");
		librarian.initialize(new IniFile(params.toString()), "FTP", new IniFile(settings.toString()), new Decoder());
		librarian.setOnlineAccountDir("acct");
		librarian.addListener(events);
	}

	@Test
	void runsAListOnTheServerAndReportsEachTask() throws Exception {
		write(account.resolve("s1.ipsm-1234.log"), "log one");
		write(account.resolve("s2.ipsm-1234.log"), "log two");
		write(account.resolve("7.anc"), "old news");
		// getLocalPath is joined by plain concatenation, so it already ends with a separator; it
		// names the LocalPath folder from the settings.
		write(Path.of(librarian.getLocalPath() + "students.lst"), "roster");

		librarian.createNewTaskList(7);
		librarian.addTask(IPasLibrarianTask.createOpenRootDirectory("root"));
		librarian.addTask(IPasLibrarianTask.createOpenAccountTask("account"));
		librarian.addTask(IPasLibrarianTask.createUploadTask(librarian.getLocalPath() + "students.lst", "students.lst", true, true, "up"));
		librarian.addTask(IPasLibrarianTask.createDownloadAllLogsTask());
		librarian.addTask(IPasLibrarianTask.createDeleteFromServer("7.anc", true, "delete"));
		librarian.executeTaskList();

		// The Recorder logs the task type at each start and end, so this string fixes the order:
		// the list starts, each task starts and ends in the order added, and the list finishes.
		assertEquals("list 7; start 2; end 2; start 2; end 2; start 3; end 3; start 9; end 9; start 14; end 14; finished 7", events.await());
		// The events come from another thread than the test's, so executeTaskList returns before
		// the tasks have run and the test must wait on the latch.
		assertNotSame(Thread.currentThread(), events.thread);
		assertEquals("roster", Files.readString(account.resolve("students.lst")));
		// The upload may not leave a .tmp copy behind in the account folder.
		assertFalse(Files.exists(account.resolve("students.lst.tmp")));
		assertEquals("log one", Files.readString(local.resolve("s1.ipsm-1234.log")));
		assertEquals("log two", Files.readString(local.resolve("s2.ipsm-1234.log")));
		assertFalse(Files.exists(account.resolve("7.anc")));
		// A list that finishes online marks the online check as done; the expired-account test
		// shows that an aborted list does not.
		assertTrue(librarian.isOnlineChecked());
	}

	@Test
	void pausesUntilResumedAndRunsTheTasksAddedMeanwhile() throws Exception {
		write(Path.of(librarian.getLocalPath() + "3.asn.tmp"), "assignments");
		librarian.createNewTaskList(8);
		librarian.addTask(IPasLibrarianTask.createOpenRootDirectory("root"));
		librarian.addTask(IPasLibrarianTask.createOpenAccountTask("account"));
		// addTask returns the new task's ID, which the listener below compares with the event's ID
		// to react only to the pause.
		long pause = librarian.addTask(IPasLibrarianTask.createPauseTask("pause"));
		// This listener runs on the librarian's thread as the pause starts. It appends an upload
		// and a local rename and then resumes, and the expected log shows both running after the
		// pause.
		librarian.addListener(new IPasLibrarianListener() {
			public void taskStarted(IPasLibrarianEvent event) {
				if (event.getTaskID() != pause) return;
				String tmp = librarian.getLocalPath() + "3.asn.tmp";
				librarian.addTask(IPasLibrarianTask.createUploadTask(tmp, "3.asn", true, true, "up"));
				// The local rename runs after the upload has read the .tmp file, so afterwards
				// both the account and the local folder hold 3.asn.
				librarian.addTask(IPasLibrarianTask.createLocalRenameTask(tmp, librarian.getLocalPath() + "3.asn", "copy"));
				librarian.resumeTasks();
			}
		});
		librarian.executeTaskList();

		assertEquals("list 8; start 2; end 2; start 2; end 2; start 17; end 17; start 3; end 3; start 5; end 5; finished 8", events.await());
		assertEquals("assignments", Files.readString(account.resolve("3.asn")));
		assertEquals("assignments", Files.readString(local.resolve("3.asn")));
	}

	@Test
	void worksOfflineThroughTheMirror() throws Exception {
		write(mirror.resolve("s1.ipsm-1234.log"), "log one");
		write(mirror.resolve("ipsmupdates.ini"), "[Update]");
		write(Path.of(librarian.getLocalPath() + "students.lst"), "roster");
		// Offline, the mirror folder stands for the server: the upload lands in the mirror, logs
		// are taken from it, and the account folder on the server stays empty.
		librarian.setWorkingOffline(true);
		IPasLibrarianTask first = IPasLibrarianTask.createDownloadTask("ipsmupdates.ini", "ipsmupdates.ini", true, "get");
		// Two separate task objects for the same file, so each keeps its own result: the first
		// fetch finds the mirror copy newer, while the repeat finds nothing newer than what the
		// first one fetched.
		IPasLibrarianTask again = IPasLibrarianTask.createDownloadTask("ipsmupdates.ini", "ipsmupdates.ini", true, "get");

		librarian.createNewTaskList(9);
		librarian.addTask(IPasLibrarianTask.createOpenRootDirectory("root"));
		librarian.addTask(IPasLibrarianTask.createOpenAccountTask("account"));
		librarian.addTask(IPasLibrarianTask.createUploadTask(librarian.getLocalPath() + "students.lst", "students.lst", true, true, "up"));
		librarian.addTask(IPasLibrarianTask.createDownloadAllLogsTask());
		librarian.addTask(first);
		librarian.addTask(again);
		librarian.executeTaskList();

		assertTrue(events.await().endsWith("finished 9"));
		assertEquals("roster", Files.readString(mirror.resolve("students.lst")));
		assertEquals("log one", Files.readString(local.resolve("s1.ipsm-1234.log")));
		// A download task puts the fetched file under a temp folder in the local path, not next to
		// the logs.
		assertEquals("[Update]", Files.readString(local.resolve("temp/ipsmupdates.ini")));
		assertEquals(IPasLibrarianTask.ONLINE_WAS_NEWER, first.getTaskResult());
		assertEquals(IPasLibrarianTask.ONLINE_NOT_NEWER, again.getTaskResult());
		assertArrayEquals(new String[0], account.toFile().list());
	}

	@Test
	void refusesABlockedSerialNumber() throws Exception {
		// The blocked section maps the serial number IPSM-1234 to the reference *r1, whose text in
		// the messages section is the abort message expected below.
		write(root.resolve("system.prefs.txt"), "[Blocked SN]\nIPSM-1234=*r1\n[Blocked SN Messages]\n*r1=This serial number is blocked.\n");
		librarian.createNewTaskList(10);
		librarian.addTask(IPasLibrarianTask.createOpenRootDirectory("root"));
		librarian.addTask(IPasLibrarianTask.createDownloadSystemPrefsTask(librarian.getLocalPath()));
		librarian.addTask(IPasLibrarianTask.createOpenAccountTask("account"));
		librarian.executeTaskList();

		// The list stops during the system preferences download, so the account is never opened
		// and the blocked message arrives with the abort.
		assertEquals("list 10; start 2; end 2; start 11; aborted " + IPasLibrarianException.ACCOUNT_ACCESS_DENIED
			+ " This serial number is blocked.", events.await());
	}

	@Test
	void refusesAnExpiredAccount() throws Exception {
		// The account was created 40 days ago against an AccountExpire limit of 30 days: 40 is
		// greater than 30, so it has expired. The serial number, status and ValidCIDs are set to
		// match the settings file.
		long created = System.currentTimeMillis() - 40 * OnlineFileInfo.MILLIS_PER_DAY;
		write(account.resolve("prefs.txt"), "[Account]\nSN=IPSM-1234\nStatus=good\nCreated=" + created
			+ "\n[Limits]\nAccountExpire=30\n[Install]\nValidCIDs=000\n");
		librarian.createNewTaskList(11);
		librarian.addTask(IPasLibrarianTask.createOpenAccountTask("account"));
		librarian.addTask(IPasLibrarianTask.createDownloadAccountPrefsTask(librarian.getLocalPath()));
		librarian.addTask(IPasLibrarianTask.createDownloadAllLogsTask());
		librarian.executeTaskList();

		assertEquals("list 11; start 2; end 2; start 12; aborted " + IPasLibrarianException.ACCOUNT_EXPIRED
			+ " The iPAS Online account has expired.", events.await());
		// The abort leaves the online check not done.
		assertFalse(librarian.isOnlineChecked());
	}

	static Path write(Path file, String text) throws Exception {
		// Parent folders are created first, so the helper also works for paths under folders that
		// do not exist yet, such as the local path.
		Files.createDirectories(file.getParent());
		return Files.writeString(file, text);
	}

	/** Writes down the events of one list, and waits for its end. */
	static class Recorder extends IPasLibrarianListener {
		/**
		 * Appended on the librarian's thread and read on the test thread; the latch makes the
		 * final text visible to the reader.
		 */
		final StringBuffer log = new StringBuffer();
		/**
		 * Counted down once, by either the finished or the aborted event, so await returns at the
		 * end of the list whichever way it ends.
		 */
		final CountDownLatch done = new CountDownLatch(1);
		Thread thread;

		public void taskListStarted(IPasLibrarianEvent e) {
			thread = Thread.currentThread();
			log.append("list ").append(e.getTaskListID());
		}
		public void taskStarted(IPasLibrarianEvent e) {
			log.append("; start ").append(e.getTask().getTaskType());
		}
		public void taskFinished(IPasLibrarianEvent e) {
			log.append("; end ").append(e.getTask().getTaskType());
		}
		public void taskListFinished(IPasLibrarianEvent e) {
			log.append("; finished ").append(e.getTaskListID());
			done.countDown();
		}
		public void taskListAborted(IPasLibrarianEvent e) {
			log.append("; aborted ").append(e.getErrorID()).append(' ').append(e.getErrorMessage());
			done.countDown();
		}

		String await() throws InterruptedException {
			// Waits at most 30 seconds; on a timeout the failure message shows the events logged
			// so far.
			assertTrue(done.await(30, TimeUnit.SECONDS), log.toString());
			return log.toString();
		}
	}
}
