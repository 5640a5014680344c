package drasanor.iPasToolkit.interactive;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Vector;
import java.util.function.Consumer;

import BelveTro.FtpClient;
import BelveTro.FtpEventListener;
import BelveTro.FtpException;
import drasanor.toolkit.Decoder;
import drasanor.toolkit.IniFile;

/**
 * Runs lists of IPasLibrarianTasks against the iPAS Online FTP server, or against the local
 * offline mirror, and keeps the student roster, the lesson list and the list of online files.
 *
 * <p>executeTaskList returns at once; the tasks run on a thread of the librarian, and the
 * listeners are called on that thread. Tasks may be added while a list runs.</p>
 */
public class IPasLibrarian implements FtpEventListener {
	public static int TRACE_VERBOSE = 1;

	/** The error ID of a failed task, by task type. */
	private static final int[] TASK_ERRORS = {
		0, IPasLibrarianException.ACCOUNT_NOT_FOUND_ERROR, IPasLibrarianException.ACCOUNT_NOT_FOUND_ERROR,
		IPasLibrarianException.FILE_UPLOAD_ERROR, IPasLibrarianException.FILE_DOWNLOAD_ERROR,
		IPasLibrarianException.LOCAL_FILE_RENAME_ERROR, IPasLibrarianException.LOCAL_FILE_RENAME_ERROR,
		IPasLibrarianException.FTP_SETUP_ERROR, IPasLibrarianException.FTP_SETUP_ERROR,
		IPasLibrarianException.FILE_DOWNLOAD_ERROR, IPasLibrarianException.FTP_SETUP_ERROR,
		IPasLibrarianException.FILE_DOWNLOAD_ERROR, IPasLibrarianException.FILE_DOWNLOAD_ERROR,
		IPasLibrarianException.FTP_SETUP_ERROR, IPasLibrarianException.DELETE_REMOTE_FILE_ERROR,
		IPasLibrarianException.DELETE_EXPIRED_ATTACHMENTS_ERROR, IPasLibrarianException.FTP_SETUP_ERROR, 0 };

	private final Vector listeners = new Vector();
	private final Object runLock = new Object();
	private Vector tasks = new Vector();
	private long taskListID;
	private boolean resumed;

	private FtpClient ftp;
	private IniFile settings;
	private String root;
	private String accountDir;
	private String localPath;
	private String mirrorPath;
	private volatile boolean offline;
	private int traceLevel;

	private final StudentRoster roster = new StudentRoster();
	private final LessonList lessonList = new LessonList();
	private String[] lessonPaths;
	private OnlineFileList onlineFiles = new OnlineFileList(null);
	private boolean onlineChecked;
	private int unusedFileExpiration;

	// the task being run, its server confirmation, and the file a listing looks for
	private IPasLibrarianTask current;
	private boolean confirmed;
	private String wantedFile, wantedTime;

	/** The owner is the frame of the calling program; this librarian opens no window of its own. */
	public IPasLibrarian(Frame owner) {
	}

	/**
	 * Reads the connection values of one section (FTP or HEAD) of the parameters file, through
	 * the decoder, and the local folders, bridged lesson paths and firewall from the settings. May
	 * be called again to switch sections; listeners, roster and lesson list are kept.
	 */
	public void initialize(IniFile ftpParams, String section, IniFile settings, Decoder decoder) throws IPasLibrarianException {
		// Closes the connection of an earlier section before the client is replaced below.
		logoff();
		this.settings = settings;
		String host = ftpParams.getLine(section, "H", null);
		if (host == null) {
			throw new IPasLibrarianException("No [" + section + "] section in the connection parameters.", IPasLibrarianException.FTP_SETUP_ERROR);
		}
		host = decoder.decode(host).trim();
		root = decoder.decode(ftpParams.getLine(section, "R", "/")).trim();
		// The task factories lower-case every path, local ones too, so the local folders are
		// lower-cased as well for the names callers build from them to match. "temp" is the
		// default the settings give the offline mirror, which is the local folder.
		localPath = folder(settings.getLine("FTP", "LocalPath", "temp"));
		mirrorPath = folder(settings.getLine("FTP", "OfflineMirror", localPath));
		new File(localPath + "temp/").mkdirs();
		// A new list drops the listing of the earlier section, so the account counts as unchecked
		// again.
		onlineFiles = new OnlineFileList(localPath);
		onlineChecked = false;
		String bridged = settings.getLine("FTP", "iPASBridge", "");	// the lesson paths the bridge saved
		// Bridged paths are used only when setLessonListPaths has not set paths already.
		if (lessonPaths == null && bridged.length() > 0) lessonPaths = bridged.split("\\|");
		lessonList.initialize(lessonPaths, localPath);
		try {
			ftp = new FtpClient(this, new Object());
			// "host:2121" gives port 2121 and host "host". A port that is not a number throws here
			// and is reported as FTP_SETUP_ERROR.
			int colon = host.lastIndexOf(':');
			if (colon != -1) {
				ftp.setRemotePort(Integer.parseInt(host.substring(colon + 1).trim()));
				host = host.substring(0, colon);
			}
			ftp.setRemoteHost(host);
			ftp.setFtpUserName(decoder.decode(ftpParams.getLine(section, "U", "")));
			ftp.setFtpPassword(decoder.decode(ftpParams.getLine(section, "P", "")));
			ftp.passiveMode = true;
			ftp.setTransferType(2);
			if (settings.getBoolLine("Firewall", "Enable", false)) {
				String type = settings.getEncodedLine("Firewall", "Type", "Tunnel");
				// Any type other than SOCKS5 or SOCKS4, ignoring case, selects HTTP, the default
				// "Tunnel" included.
				ftp.setFirewallType(type.equalsIgnoreCase("SOCKS5") ? FtpClient.FIREWALL_SOCKS5 : type.equalsIgnoreCase("SOCKS4") ? FtpClient.FIREWALL_SOCKS4 : FtpClient.FIREWALL_HTTP);
				ftp.setFirewallHost(settings.getEncodedLine("Firewall", "Host", ""));
				int port = Integer.parseInt(settings.getEncodedLine("Firewall", "Port", "0").trim());
				if (port != 0) ftp.setFirewallPort(port);		// 0 = the type's default port
				ftp.setFirewallUserName(settings.getEncodedLine("Firewall", "User", ""));
				ftp.setFirewallPassword(settings.getEncodedLine("Firewall", "Password", ""));
			}
		}
		catch (Exception ex) {
			throw new IPasLibrarianException("Problem with the connection settings: " + ex.getMessage(), IPasLibrarianException.FTP_SETUP_ERROR);
		}
	}

	public void setTraceLevel(int level) {
		traceLevel = level;
	}

	public void setWorkingOffline(boolean offline) {
		this.offline = offline;
	}

	public boolean isWorkingOffline() {
		return offline;
	}

	/** The account folder below the root; null before the program is activated. */
	public void setOnlineAccountDir(String dir) {
		accountDir = dir;
	}

	/** The local working folder, lower-case and ending with '/'. */
	public String getLocalPath() {
		return localPath;
	}

	// Task lists

	public void addListener(IPasLibrarianListener listener) {
		listeners.add(listener);
	}

	public void removeListener(IPasLibrarianListener listener) {
		listeners.remove(listener);
	}

	/** Drops the tasks not yet run and starts an empty list. */
	public synchronized void createNewTaskList(long id) {
		// Clearing the old Vector also empties a list a worker is running, since the worker holds
		// the same Vector. It stops after its current task.
		tasks.clear();
		tasks = new Vector();
		taskListID = id;
	}

	public long getTaskListID() {
		return taskListID;
	}

	/** Appends a task to the current list, also while it runs; returns the task's id. */
	public synchronized long addTask(IPasLibrarianTask task) {
		tasks.add(task);
		return task.id;
	}

	/** Starts the current list on the librarian's thread and returns at once. */
	public synchronized void executeTaskList() {
		// Tasks added later go into this same Vector and are picked up by the running loop.
		final Vector list = tasks;
		Thread worker = new Thread(new Runnable() {
			public void run() {
				runTaskList(list);
			}
		}, "iPAS Librarian");
		worker.setDaemon(true);
		worker.start();
	}

	/** Lets a paused list go on; may come before the pause starts waiting. */
	public synchronized void resumeTasks() {
		resumed = true;
		notifyAll();
	}

	/** Drops the waiting tasks, logs off and saves the download stamps. */
	public void cleanup() {
		synchronized (this) {
			tasks.clear();
			// Ends a waiting PAUSE, so the now empty list finishes.
			resumeTasks();
		}
		logoff();
		onlineFiles.saveDownloadTimes();
	}

	private void runTaskList(Vector list) {
		// runLock makes lists started one after another run in turn, never interleaved.
		synchronized (runLock) {
			fire(l -> l.taskListStarted(new IPasLibrarianEvent(this)));
			while (!list.isEmpty()) {
				IPasLibrarianTask task = (IPasLibrarianTask) list.remove(0);
				IPasLibrarianEvent event = new IPasLibrarianEvent(this, task);
				synchronized (this) {
					// Reset before every task, so only a resume given after this task started lets
					// a PAUSE pass.
					resumed = false;
				}
				fire(l -> l.taskStarted(event));
				try {
					perform(task);
				}
				catch (Exception ex) {
					IPasLibrarianException error = ex instanceof IPasLibrarianException ? (IPasLibrarianException) ex
						: new IPasLibrarianException(String.valueOf(ex.getMessage()), TASK_ERRORS[task.taskType]);
					fire(l -> l.taskListAborted(new IPasLibrarianEvent(this, task, error)));
					// The tasks after the failed one are not run.
					return;
				}
				fire(l -> l.taskFinished(event));
			}
			fire(l -> l.taskListFinished(new IPasLibrarianEvent(this)));
		}
	}

	private void fire(Consumer<IPasLibrarianListener> call) {
		// a copy, as listeners remove themselves from inside their callbacks
		Object[] list = listeners.toArray();
		for (int i = 0; i < list.length; i++) {
			call.accept((IPasLibrarianListener) list[i]);
		}
	}

	/**
	 * Does a task's work. A task with a completion code is done when the server's replies
	 * confirm it (checkCompletion), or when there was nothing to transfer.
	 */
	private void perform(IPasLibrarianTask task) throws Exception {
		// Server replies seen while this task is current can confirm it, through firePITrail.
		current = task;
		confirmed = false;
		boolean transferred = true;
		int type = task.taskType;
		try {
			if (type == IPasLibrarianTask.OPEN_ACCOUNT || type == IPasLibrarianTask.OPEN_HEADQUARTERS) {
				open(task);
			}
			else if (type == IPasLibrarianTask.UPLOAD) {
				transferred = upload(task);
			}
			else if (type == IPasLibrarianTask.DOWNLOAD) {
				transferred = download(task);
			}
			else if (type == IPasLibrarianTask.DOWNLOAD_SYSTEM_PREFS) {
				transferred = download(task);
				// download has rewritten task.localPath to the resolved file, so the check reads
				// the downloaded copy.
				checkSystemPrefs(task.localPath);
			}
			else if (type == IPasLibrarianTask.DOWNLOAD_ACCOUNT_PREFS) {
				transferred = download(task);
				checkAccountPrefs(task.localPath);
			}
			else if (type == IPasLibrarianTask.DOWNLOAD_ALL_LOGS) {
				downloadAllLogs();
			}
			else if (type == IPasLibrarianTask.DELETE_FROM_SERVER) {
				delete(task.remoteFile, task.mustExist);
			}
			else if (type == IPasLibrarianTask.DELETE_EXPIRED_ATTACHMENTS_FROM_SERVER) {
				transferred = deleteExpired();
			}
			else if (type == IPasLibrarianTask.RENAME_LOCAL) {
				Files.move(new File(task.localPath).toPath(), new File(task.altPath).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			else if (type == IPasLibrarianTask.COPY_LOCAL) {
				copy(task.localPath, task.altPath);
			}
			else if (type == IPasLibrarianTask.PAUSE) {
				synchronized (this) {
					while (!resumed) wait();
				}
			}
			else if (type != IPasLibrarianTask.DO_NOTHING) {
				throw new IPasLibrarianException("This task is not done by the teacher's librarian.", IPasLibrarianException.FTP_SETUP_ERROR);
			}
			// Offline work and tasks that transferred nothing need no confirmation.
			if (!offline && transferred && task.completionCode != null && !confirmed) {
				throw new IPasLibrarianException("The server did not confirm: " + task.message, TASK_ERRORS[type]);
			}
		}
		finally {
			// Cleared so replies after the task cannot confirm the next one.
			current = null;
		}
	}

	// Task types

	private void open(IPasLibrarianTask task) throws Exception {
		if (offline) {
			// the mirror folder stands for the root and the account alike
			File dir = new File(mirrorPath);
			// A missing folder is an error when the task requires it, or when it cannot be
			// created.
			if (!dir.isDirectory() && (task.mustExist || !dir.mkdirs())) {
				throw new IPasLibrarianException("The offline folder " + mirrorPath + " is missing.", IPasLibrarianException.ACCOUNT_NOT_FOUND_ERROR);
			}
			return;
		}
		String dir = root;
		// "<root>" opens the root itself; a null path falls back to the account folder.
		if (!"<root>".equals(task.remotePath)) {
			String name = task.remotePath != null ? task.remotePath : accountDir;
			if (name == null) {
				throw new IPasLibrarianException("No online account is set up.", IPasLibrarianException.ACCOUNT_NOT_FOUND_ERROR);
			}
			// Root "/ipas" and name "abc" give "/ipas/abc"; root "/" gives "/abc".
			dir = (root.endsWith("/") ? root : root + "/") + name;
		}
		if (!ftp.isConnected()) {
			try {
				ftp.logon();
			}
			catch (Exception ex) {
				throw new IPasLibrarianException("Unable to log on to iPAS Online: " + ex.getMessage(), IPasLibrarianException.FTP_LOGON_ERROR);
			}
		}
		try {
			ftp.changeDirectory(dir);
		}
		catch (FtpException ex) {
			if (task.mustExist) {
				throw new IPasLibrarianException("The online account " + dir + " was not found.", IPasLibrarianException.ACCOUNT_NOT_FOUND_ERROR);
			}
			// Created only when the task allows a missing folder.
			ftp.makeDirectory(dir);
			ftp.changeDirectory(dir);
		}
		if (task.mustExist) {
			// An existing account is made ready for binary stream transfers, each answered 200.
			ftp.setTransferType(2);
			ftp.sendCustomCommand("MODE S");
		}
	}

	private boolean upload(IPasLibrarianTask task) throws Exception {
		// An existing file is kept and the source is not deleted; false spares the task the
		// confirmation check.
		if (!task.canOverwrite && list(task.remoteFile) != null) return false;
		if (offline) {
			copy(task.localPath, mirrorPath + task.remoteFile);
			// When the mirror is the local folder the copy is the source itself, so it must not be
			// deleted below.
			if (Files.isSameFile(new File(task.localPath).toPath(), new File(mirrorPath + task.remoteFile).toPath())) return true;
		}
		else {
			// stored under a temporary name, then renamed, so no one downloads a partial file
			ftp.setFileName(task.localPath);
			ftp.setRemoteFile(task.remoteFile + ".tmp");
			ftp.upload();		// STOR
			ftp.rename(task.remoteFile);
		}
		if (!task.leaveOnSource) new File(task.localPath).delete();
		return true;
	}

	/** Downloads a file, only if it changed since the last download when the task says so. */
	private boolean download(IPasLibrarianTask task) throws Exception {
		String name = task.remoteFile;
		// a bare local name goes to the temp folder
		String local = task.localPath.indexOf('/') == -1 && task.localPath.indexOf('\\') == -1 ? localPath + "temp/" + task.localPath : task.localPath;
		// Stored back so perform and the listeners see the path actually written.
		task.localPath = local;
		if (list(name) == null) {
			if (task.mustExist) {
				throw new IPasLibrarianException("The file " + name + " is not online.", IPasLibrarianException.FILE_NOT_FOUND);
			}
			return false;
		}
		// Skipped only when the stamp is current and the local copy still exists.
		if (task.ifNewer && onlineFiles.find(name).isDownloadCurrent() && new File(local).exists()) {
			task.taskResult |= IPasLibrarianTask.ONLINE_NOT_NEWER;
			return false;
		}
		fetch(name, local);
		task.taskResult |= IPasLibrarianTask.ONLINE_WAS_NEWER;
		return true;
	}

	/** Lists the account into the online file list, and downloads every new or changed log. */
	private void downloadAllLogs() throws Exception {
		// A failed listing of the whole folder throws and aborts the task.
		list("");
		onlineChecked = true;
		OnlineFileInfo[] logs = onlineFiles.findOnlyOnline(OnlineFileInfo.STUDENT_ASSESSMENT_LOG);
		for (int i = 0; i < logs.length; i++) {
			// Logs go to the local folder itself, not to its temp folder.
			fetch(logs[i].getFileName(), localPath + logs[i].getFileName());
		}
	}

	/** Deletes the recordings and graphs older than the account's limit; 0 days keeps them. */
	private boolean deleteExpired() throws Exception {
		// unusedFileExpiration is 0 until checkAccountPrefs has read the account prefs. This works
		// from the last listing of online files.
		if (unusedFileExpiration <= 0) return false;
		OnlineFileInfo[] expired = onlineFiles.findOnlineExpired(unusedFileExpiration);
		for (int i = 0; i < expired.length; i++) {
			delete(expired[i].getFileName(), false);
		}
		// False when nothing was deleted, so no confirmation is required.
		return expired.length > 0;
	}

	// The account checks: licence checks, they refuse an account that does not pass them.

	private void checkSystemPrefs(String file) throws IPasLibrarianException {
		IPASOnlineSystemPrefs prefs = new IPASOnlineSystemPrefs(file);
		String sn = serialNumber();
		if (prefs.isSerialNumberBlocked(sn)) {
			throw new IPasLibrarianException(prefs.getBlockedMessage(sn), IPasLibrarianException.ACCOUNT_ACCESS_DENIED);
		}
	}

	private void checkAccountPrefs(String file) throws IPasLibrarianException {
		IPASOnlineAccountPrefs prefs = new IPASOnlineAccountPrefs(file);
		// Expiry is checked first, so an expired account reports ACCOUNT_EXPIRED rather than
		// ACCOUNT_ACCESS_DENIED.
		if (prefs.isAccountExpired() || prefs.isAccountStatusExpired()) {
			throw new IPasLibrarianException("The iPAS Online account has expired.", IPasLibrarianException.ACCOUNT_EXPIRED);
		}
		if (!prefs.isAccountStatusGood() || !prefs.isSNValid(serialNumber())) {
			throw new IPasLibrarianException("Access to the iPAS Online account is denied.", IPasLibrarianException.ACCOUNT_ACCESS_DENIED);
		}
		if (!prefs.isCIDValid(settings.getLine("Licensing", "ComputerID", "xxx"))) {
			throw new IPasLibrarianException("The iPAS Online account is not valid on this computer.", IPasLibrarianException.ACCOUNT_ACCESS_DENIED_CID);
		}
		unusedFileExpiration = prefs.getUnusedFileExpiration();
	}

	private String serialNumber() {
		// Prefix "AB" and SN "123" give "AB-123". With neither set the result is "-".
		return settings.getLine("Licensing", "SNPrefix", "") + "-" + settings.getLine("Licensing", "SN", "");
	}

	// Transfers, over FTP or with the offline mirror

	/**
	 * Lists one file, or the whole current folder for "", into the online file list; returns the
	 * file's time, or null if it is not there.
	 */
	private String list(String name) throws Exception {
		IPasLibrarianTask task = current;
		// Restored in finally, even when the listing throws.
		current = null;		// the listing's replies do not complete the task
		wantedFile = name;
		wantedTime = null;
		try {
			if (offline) {
				// Offline times are lastModified milliseconds as a decimal string, not the
				// server's time format. A missing single file is simply not listed.
				File[] files = name.length() == 0 ? new File(mirrorPath).listFiles() : new File[] { new File(mirrorPath + name) };
				for (int i = 0; files != null && i < files.length; i++) {
					if (files[i].isFile()) listed(files[i].getName(), Long.toString(files[i].lastModified()), files[i].length());
				}
			}
			else {
				ftp.setRemoteFile(name);
				ftp.listDirectory();		// LIST
			}
		}
		catch (FtpException ex) {
			if (name.length() == 0) throw ex;		// a server may refuse to list a missing file
		}
		finally {
			current = task;
		}
		return wantedTime;
	}

	private void listed(String name, String time, long size) {
		onlineFiles.updateOnlineFileInfo(name, time, size);
		// Names match ignoring case, as task paths are lower-cased.
		if (name.equalsIgnoreCase(wantedFile)) wantedTime = time;
	}

	private void fetch(String name, String local) throws Exception {
		File parent = new File(local).getAbsoluteFile().getParentFile();
		// Creates any missing folders of the local name before the transfer writes it.
		parent.mkdirs();
		if (offline) {
			copy(mirrorPath + name, local);
		}
		else {
			ftp.setFileName(local);
			ftp.setRemoteFile(name);
			ftp.download();		// RETR
		}
		// Stamped only after the transfer succeeded, so a failed download is fetched again next
		// time.
		onlineFiles.markFileDownloaded(name);
	}

	private void delete(String name, boolean mustExist) throws Exception {
		try {
			if (offline) {
				Files.delete(new File(mirrorPath + name).toPath());
			}
			else {
				ftp.deleteFile(name);		// DELE
			}
		}
		catch (Exception ex) {
			// Without mustExist every failure is ignored, a missing file included.
			if (mustExist) throw ex;
		}
	}

	private static void copy(String from, String to) throws IOException {
		// nothing is copied when both name the same file, as when the mirror is the local folder
		Files.copy(new File(from).toPath(), new File(to).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	private static String folder(String path) {
		// " Temp\Data " becomes "temp/data/". An empty path stays empty, so names resolve against
		// the working folder.
		path = path.trim().replace('\\', '/').toLowerCase();
		return path.length() == 0 || path.endsWith("/") ? path : path + "/";
	}

	private void logoff() {
		try {
			// Failures are ignored so initialize and cleanup always go on.
			if (ftp != null && ftp.isConnected()) ftp.logoff();		// QUIT
		}
		catch (Exception ex) {
		}
	}

	// FTP events, on the thread that runs the command

	public void firePITrail(int direction, String message) {
		if (traceLevel >= TRACE_VERBOSE) System.out.println(message);
		IPasLibrarianTask task = current;
		// Only messages of direction 1 are checked against the current task's completion code.
		if (direction == 1 && task != null && task.checkCompletion(message)) confirmed = true;
	}

	public void fireDirList(String line, String name, boolean isFolder, long size, String time) {
		// Folders and entries without a name are not recorded.
		if (!isFolder && name.length() > 0) listed(name, time, size);
	}

	public void fireTransfer(long bytesTransferred, byte[] text) {
	}

	public void fireError(int errorCode, String description) {
	}

	public void fireConnectionStatus(String connectionEvent, int statusCode, String description) {
	}

	public void fireStartTransfer() {
	}

	public void fireEndTransfer() {
	}

	// Roster, lessons and online files

	public void clearRoster() {
		roster.removeAll();
	}

	public void addStudent(String firstName, String lastName, String studentID, String password, long dbID) {
		roster.addStudent(firstName, lastName, studentID, password, dbID);
	}

	public StudentRosterItem findStudent(String studentID) {
		return roster.findStudent(studentID);
	}

	public StudentRosterItem[] getIPasIDDuplicates() {
		return roster.findDuplicates();
	}

	public StudentRoster getStudentRoster() {
		return roster;
	}

	/** Saves the roster grouped by database, as its file format needs. */
	public void saveRoster(String path) throws Exception {
		roster.sortByDBID();
		roster.save(path);
	}

	public LessonList getLessonList() {
		return lessonList;
	}

	public void setLessonListPaths(String[] paths) {
		// Kept so a later initialize uses these paths instead of the bridged ones.
		lessonPaths = paths;
		lessonList.initialize(paths, localPath);
	}

	public OnlineFileInfo[] getOnlineOnlyFileList(int fileType) {
		return onlineFiles.findOnlyOnline(fileType);
	}

	public boolean isLocalAssessmentAvailable(String studentID, int fileType, long attachmentID) {
		return onlineFiles.isLocalFileAvailable(studentID, fileType, attachmentID);
	}

	public boolean isOnlineAssessmentAvailable(String studentID, int fileType, long attachmentID) {
		return onlineFiles.isOnlineFileAvailable(studentID, fileType, attachmentID);
	}

	/** True once the account's folder was listed in this session. */
	public boolean isOnlineChecked() {
		return onlineChecked;
	}
}
