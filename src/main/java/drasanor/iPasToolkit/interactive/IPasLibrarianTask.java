/*
 * Describes one unit of work for a Librarian queue: a task type code plus the local and remote
 * paths, flags and display message that the work needs. Static factory methods build each kind of
 * task, trimming and lowercasing every path they store, and several reuse the generic download or
 * open-account factory and then overwrite the type code. Tasks that wait for server replies carry
 * a reply prefix and a repeat count, and checkCompletion counts matching replies down until the
 * task is done.
 */
package drasanor.iPasToolkit.interactive;

/**
 * A task object assigned to a Librarian for execution.
 *
 * <p>
 * Use the factory methods here to create objects of different types and
 * parameters.
 * </p>
 */
public class IPasLibrarianTask {
	// Major Task Types
	static public int DO_NOTHING = 0;
	static public int OPEN_HEADQUARTERS = 1;
	static public int OPEN_ACCOUNT = 2;
	static public int UPLOAD = 3;
	static public int DOWNLOAD = 4;
	static public int RENAME_LOCAL = 5;
	static public int COPY_LOCAL = 6;

	// Major Tasks with Co-tasks
	static public int DOWNLOAD_STUDENT_ASSIGNMENT = 7;
	static public int DOWNLOAD_STUDENT_ROSTER = 8;
	static public int DOWNLOAD_ALL_LOGS = 9;
	static public int DOWNLOAD_STUDENT_ANNOUNCEMENTS = 10;
	static public int DOWNLOAD_SYSTEM_PREFS = 11;
	static public int DOWNLOAD_ACCOUNT_PREFS = 12;
	static public int DOWNLOAD_CUSTOM_LESSONS = 13;
	static public int DELETE_FROM_SERVER = 14;
	static public int DELETE_EXPIRED_ATTACHMENTS_FROM_SERVER = 15;
	static public int CHECK_FILE_EXIST = 16;
	static public int PAUSE = 17;

	/**
	 * Flag values for the taskResult bit field; nothing in this class sets them.
	 */
	static public int ONLINE_WAS_NEWER = 0x1;
	static public int ONLINE_NOT_NEWER = 0x2;
	
	/**
	 * Values for transferDirection; 0 marks a task with no transfer, as the constructor and
	 * createDownloadAllLogsTask leave it.
	 */
	static public int DOWNLOAD_DIRECTION = 0x1;
	static public int UPLOAD_DIRECTION = 0x2;

	String localPath;
	String remotePath;
	String remoteFile;
	/**
	 * Holds different data per task type: the copy target, the new name for a rename, the student
	 * login for assignment and announcement downloads, or the caller's display message for a
	 * file-exists check.
	 */
	String altPath;
	boolean leaveOnSource;
	/**
	 * These flags default to true in the no-argument constructor, and factories clear them per
	 * task.
	 */
	boolean ifNewer;
	boolean mustExist;
	boolean canOverwrite;

	String message;

	int taskType = DO_NOTHING;
	int taskResult;		// bit-fields
	
	int transferDirection;

	/**
	 * Ends up holding hashCode() widened to long, since the constructor assigns it last.
	 */
	long id;
	int taskStage; // execution stage when the task has alternative actions

	/**
	 * Prefix that a server reply must start with to count toward completion; while null,
	 * checkCompletion never reports done.
	 */
	String completionCode;

	/**
	 * Number of matching replies still needed; checkCompletion decrements it on each match.
	 */
	int completionRepeat;

	// Public

	public IPasLibrarianTask(int type, String display) {
		// Runs the no-argument constructor first so all defaults are in place before type and
		// message are replaced.
		this();
		this.taskType = type;
		this.message = display;
	}

	public IPasLibrarianTask() {
		this.localPath = null;
		this.remotePath = null;
		this.remoteFile = null;
		this.altPath = null;

		this.leaveOnSource = true;
		this.ifNewer = true;
		this.mustExist = true;
		this.canOverwrite = true;
		this.message = null;

		this.taskResult = 0;
		this.transferDirection = 0;

		this.id = System.currentTimeMillis();
		this.taskStage = 0;

		this.completionCode = null;
		this.completionRepeat = 0;

		this.id = this.hashCode();
	}

	/**
	 * With completionCode "226" and completionRepeat 1, a reply "226 ok" drops the count to 0 and
	 * returns true, and later matches keep returning true as the count goes negative. A reply that
	 * does not match returns false and leaves the count alone. Once completionCode is set,
	 * resultCode must be non-null or startsWith throws.
	 */
	public boolean checkCompletion(String resultCode) {
		if (completionCode == null) return false;
		if (resultCode.startsWith(completionCode)) {
			completionRepeat--;
			return completionRepeat <= 0;
		} else return false;
	}

	static public IPasLibrarianTask createCheckFileExists(boolean onRemote, boolean mustExist, String path, String displayMessage) {
		IPasLibrarianTask task = new IPasLibrarianTask(CHECK_FILE_EXIST, null);
		// The onRemote flag picks which field gets the path. The caller's displayMessage goes to
		// altPath, while message gets generated text built from the untrimmed path.
		if (onRemote) task.remoteFile = normalizePath(path);
		else task.localPath = normalizePath(path);
		task.message = "Checking for existing file: " + path;
		task.altPath = displayMessage;
		task.mustExist = mustExist;
		return task;
	}

	static public IPasLibrarianTask createDeleteExpiredAttachmentsFromServer() {
		IPasLibrarianTask task = new IPasLibrarianTask(DELETE_EXPIRED_ATTACHMENTS_FROM_SERVER, null);
		task.message = "Checking account for expired recordings and graphs.";
		task.mustExist = false;
		// Done after one reply starting with "250".
		task.completionCode = "250";
		task.completionRepeat = 1;
		return task;
	}

	static public IPasLibrarianTask createDeleteFromServer(String path, boolean mustExist, String displayMessage) {
		IPasLibrarianTask item = new IPasLibrarianTask(DELETE_FROM_SERVER, displayMessage);
		item.remoteFile = normalizePath(path);
		item.mustExist = mustExist;
		return item;
	}

	static public IPasLibrarianTask createDownloadAccountPrefsTask(String path) {
		// The path is treated as a folder: "temp/" is appended, and because the result ends with
		// "/" createDownloadTask adds the file name, so "Data/" gives "data/temp/prefs.txt".
		IPasLibrarianTask item = createDownloadTask("prefs.txt", path + "temp/", true, "Downloading account settings.");
		item.taskType = DOWNLOAD_ACCOUNT_PREFS;
		return item;
	}

	static public IPasLibrarianTask createDownloadAllLogsTask() {
		IPasLibrarianTask item = new IPasLibrarianTask(DOWNLOAD_ALL_LOGS, "Downloading student results.");
		// No paths or completion code are set, so checkCompletion always returns false for this
		// task.
		item.transferDirection = 0;
		return item;
	}

	static public IPasLibrarianTask createDownloadAnnouncementsTask(String path, String studentID, String password) {
		// A null remote name keeps localPath as given apart from normalizing, and remoteFile stays
		// null.
		IPasLibrarianTask item = createDownloadTask(null, path, true, "Downloading class announcements.");
		item.taskType = DOWNLOAD_STUDENT_ANNOUNCEMENTS;
		item.altPath = composeLogin(studentID, password);
		item.mustExist = false;
		return item;
	}

	static public IPasLibrarianTask createDownloadAssignmentTask(String path, String studentID, String password) {
		IPasLibrarianTask item = createDownloadTask(null, path, true, "Downloading student assignments.");
		item.taskType = DOWNLOAD_STUDENT_ASSIGNMENT;
		item.altPath = composeLogin(studentID, password);
		return item;
	}

	static public IPasLibrarianTask createDownloadCustomLessonsTask(String path) {
		IPasLibrarianTask item = createDownloadTask("lessons.pkg", path, true, "Downloading custom lessons.");
		item.taskType = DOWNLOAD_CUSTOM_LESSONS;
		item.mustExist = false;
		return item;
	}

	static public IPasLibrarianTask createDownloadRosterTask(String path) {
		IPasLibrarianTask item = createDownloadTask("students.lst", path, true, "Downloading student roster.");
		item.taskType = DOWNLOAD_STUDENT_ROSTER;
		return item;
	}

	static public IPasLibrarianTask createDownloadSystemPrefsTask(String path) {
		IPasLibrarianTask item = createDownloadTask("system.prefs.txt", path + "temp/", true, "Downloading system settings.");
		item.taskType = DOWNLOAD_SYSTEM_PREFS;
		return item;
	}

	/** Produces a file downloading task. */
	static public IPasLibrarianTask createDownloadTask(String remoteFilename, String localPath, boolean onlyIfNewer, String message) {
		
		// reconstruct the correct full local path if the remote file is known
		if ( (remoteFilename != null) && (localPath.endsWith("/") 
				| localPath.endsWith("\\")) )
			localPath = localPath + remoteFilename;
		
		// create a task 
		IPasLibrarianTask task = new IPasLibrarianTask(DOWNLOAD, message);
		// When a remote name is given and localPath ends with a slash or backslash, the name is
		// appended before normalizing, so "C:\Logs\" with "Students.lst" becomes
		// "c:\logs\students.lst". A null localPath throws when a remote name is given.
		task.localPath = normalizePath(localPath);
		task.remoteFile = normalizePath(remoteFilename);
		task.ifNewer = onlyIfNewer;
		task.transferDirection = DOWNLOAD_DIRECTION;
		// Done after one reply starting with "226".
		task.completionCode = "226";
		task.completionRepeat = 1;
		return task;
	}

	/**
	 * Produces a file duplication task, which is done on the local side.
	 */
	static public IPasLibrarianTask createLocalCopyTask(String sourcePath, String targetPath, String message) {
		IPasLibrarianTask task = new IPasLibrarianTask(COPY_LOCAL, message);
		task.localPath = normalizePath(sourcePath);
		task.altPath = normalizePath(targetPath);
		return task;
	}

	/**
	 * Produces a local file or folder renaming task.
	 */
	static public IPasLibrarianTask createLocalRenameTask(String path, String newName, String message) {
		IPasLibrarianTask task = new IPasLibrarianTask(RENAME_LOCAL, message);
		task.localPath = normalizePath(path);
		task.altPath = normalizePath(newName);
		return task;
	}

	/** Opens an account directory on the server. */
	static public IPasLibrarianTask createOpenAccountTask(String path, boolean mustExist, String message) {
		IPasLibrarianTask task = new IPasLibrarianTask(OPEN_ACCOUNT, message);
		task.remotePath = normalizePath(path);
		// An account that must exist waits for two replies starting with "200"; otherwise one
		// reply starting with "250" completes the task.
		if (mustExist) {
			task.completionCode = "200";
			task.completionRepeat = 2;
		}
		else {
			task.completionCode = "250";
			task.completionRepeat = 1;
		}
		task.mustExist = mustExist;
		return task;
	}

	/** Shortcut to go to the default path (the current account). */
	static public IPasLibrarianTask createOpenAccountTask(String message) {
		// A null path leaves remotePath null and requires the account to exist.
		return createOpenAccountTask(null, true, message);
	}

	/** Opens the headquarters account. */
	static public IPasLibrarianTask createOpenHeadquarters(boolean mustExist) {
		// Reuses the open-account setup, including its completion rule, and then retags the type.
		IPasLibrarianTask task = createOpenAccountTask("headquarters", mustExist, "Accessing Example Corp Headquarters.");
		task.taskType = OPEN_HEADQUARTERS;
		return task;
	}

	/** Shortcut to go to the root directory. */
	static public IPasLibrarianTask createOpenRootDirectory(String message) {
		// The marker "<root>" passes through normalizePath unchanged, since it has no outer spaces
		// or capitals.
		return createOpenAccountTask("<root>", false, message);
	}
	
	/** Creates a task that only delays the queue. */
	static public IPasLibrarianTask createPauseTask(String message) {
		// No paths or completion code are set, so checkCompletion returns false for this task.
		return new IPasLibrarianTask(PAUSE, message);
	}

	/** Produces a file uploading task. */
	static public IPasLibrarianTask createUploadTask(String localPath, String remoteFilename, boolean leaveOnSource, boolean overwriteExisting, String message) {
		IPasLibrarianTask task = new IPasLibrarianTask(UPLOAD, message);
		task.localPath = normalizePath(localPath);
		task.remoteFile = normalizePath(remoteFilename);
		task.leaveOnSource = leaveOnSource;
		task.canOverwrite = overwriteExisting;
		task.transferDirection = UPLOAD_DIRECTION;
		// Done after one reply starting with "250".
		task.completionCode = "250";
		task.completionRepeat = 1;
		return task;
	}

	public int getTaskResult() {
		return taskResult;
	}

	public int getTaskType() {
		return taskType;
	}

	/** A compact version of getting the task type. */
	public boolean isType(int testType) {
		return testType == taskType;
	}

	// Private

	static private String composeLogin(String studentID, String password) {
		// A null or empty password yields just the ID; otherwise the two are joined with a dot, so
		// "s12" and "pw" give "s12.pw".
		if (password == null) return studentID;
		if (password.length() == 0) return studentID;
		return studentID + '.' + password;
	}

	static private String normalizePath(String path) {
		if (path == null) return null;
		// Trims outer whitespace and lowercases, so "  Lessons.PKG " becomes "lessons.pkg"; a null
		// path comes back as null.
		path = path.trim().toLowerCase();
		return path; // may be a file name or a folder path
	}

}
