/*
 * Describes one file that may exist in a local folder, online, or both, and derives its type,
 * student ID and attachment ID from the file name. Assessment files carry a hexadecimal attachment
 * ID before the first dot and a student ID between the first and second dots; the constructor
 * parses both only for log, wav and png files. A download counts as current when the stored
 * download time string equals the online time string, so setFileDownloaded, which copies one into
 * the other, is what makes isDownloadCurrent true.
 */
package drasanor.iPasToolkit.interactive;

public class OnlineFileInfo {
  private long attachmentID = 0;
  private boolean localCopy = false;
  private boolean onlineCopy = false;
  private String fileName = null;
  private String onlineTime = null;
  private long onlineSize = 0;
  private String downloadTime = null;
  /**
   * Used by getAge to turn elapsed milliseconds into whole days.
   */
  public static long MILLIS_PER_HOUR = (60L * 60L * 1000L);
  public static long MILLIS_PER_DAY = MILLIS_PER_HOUR * 24L;
  private int fileType = UNKNOWN;
  private String studentID = null;

  public static int UNKNOWN = 0;
  public static int STUDENT_ASSESSMENT_LOG = 2;
  public static int STUDENT_ASSESSMENT_WAV = 3;
  public static int STUDENT_ASSESSMENT_PNG = 4;
  public static int STUDENT_ROSTER = 5;
  public static int ASSIGNMENT_LIST = 6;
  public static int ANNOUNCEMENT = 7;

  public OnlineFileInfo() {}

  public static OnlineFileInfo createLocalFileInfo(String fileName) {
    return new OnlineFileInfo(fileName, null, true, false, 0);
  }

  public static OnlineFileInfo createOnlineFileInfo(String fileName, String fileTime, long fileSize) {
    return new OnlineFileInfo(fileName, fileTime, false, true, fileSize);
  }

  public OnlineFileInfo(String fileName, String fileTime, boolean localCopy, boolean onlineCopy, long onlineSize) {
    this.fileName = fileName;
    this.onlineTime = fileTime;
    this.localCopy = localCopy;
    this.onlineCopy = onlineCopy;
    this.onlineSize = onlineSize;
    fileType = extractFileType(fileName);
    // Only the three assessment types get IDs; every other file keeps a null student ID and
    // attachment ID 0, which both matches methods rely on.
    if (fileType == STUDENT_ASSESSMENT_LOG | fileType == STUDENT_ASSESSMENT_WAV | fileType == STUDENT_ASSESSMENT_PNG) {
      studentID = extractStudentID(fileName);
      attachmentID = extractAttachmentID(fileName);
    }
  }

  /**
   * Parses the text before the first dot as hexadecimal, so "ff.s1.wav" gives 255; a name with no
   * dot or a non-hex prefix gives 0.
   */
  public static long extractAttachmentID(String fileName) {
    int pos = fileName.indexOf('.');
    long aID = 0;
    if (pos != -1) {
      String sub = fileName.substring(0, pos);
      try {
        aID = Long.parseLong(sub, 16);
      }
      catch (NumberFormatException e1) {}
    }
    return aID;
  }

  /**
   * Treats the attachment ID as a millisecond timestamp and returns whole elapsed days, truncated,
   * so 36 hours ago gives 1; an ID of 0 counts from the epoch.
   */
  public int getAge() {
    long id = extractAttachmentID(fileName);
    long msec = System.currentTimeMillis() - id;
    return new Long(msec / MILLIS_PER_DAY).intValue();
  }

  /**
   * Suffixes are matched case-sensitively, so "A.LOG" is UNKNOWN.
   */
  public static int extractFileType(String fileName) {
    if(fileName.endsWith(".lst")){ return STUDENT_ROSTER; }
    if(fileName.endsWith(".asn")){ return ASSIGNMENT_LIST; }
    if(fileName.endsWith(".anc")){ return ANNOUNCEMENT; }
    if(fileName.endsWith(".log")){ return STUDENT_ASSESSMENT_LOG; }
    if(fileName.endsWith(".png")){ return STUDENT_ASSESSMENT_PNG; }
    if(fileName.endsWith(".wav")){ return STUDENT_ASSESSMENT_WAV; }
    return UNKNOWN;
  }

  /**
   * For "ff.s1.wav" the first dot is at 2, so pos1 is 3, the next dot is found at 5 and "s1" is
   * returned; with no second dot the result is empty.
   */
  public static String extractStudentID(String fileName) {
    int pos1 = fileName.indexOf('.') + 1;
    int pos2 = fileName.indexOf('.', pos1 + 1);
    if (pos2 == -1) {
      return "";
    }
    return fileName.substring(pos1, pos2);
  }

  public long getAttachmentID() {
    return attachmentID;
  }

  public String getDownloadTime() {
    return downloadTime;
  }

  public String getFileName() {
    return fileName;
  }

  public int getFileType() {
    return fileType;
  }

  public long getOnlineFileSize() {
    return onlineSize;
  }

  public String getStudentID() {
    return studentID;
  }

  /**
   * Returns true when local copy of file is current [same date as online]
   */
  public boolean isDownloadCurrent() {
    if (downloadTime == null) return false;
    if (onlineTime == null) return false;
    if (localCopy == false) return false;
    // Both times are plain strings compared without regard to case, not parsed dates.
    return downloadTime.equalsIgnoreCase(onlineTime);
  }

  public boolean isLocal() {
    return localCopy;
  }

  public boolean isOnline() {
    return onlineCopy;
  }

  public boolean matches(OnlineFileInfo item) {
    return ((studentID.compareToIgnoreCase(item.studentID) == 0) && (attachmentID == item.attachmentID)
        && (fileType == item.fileType));
  }

  public boolean matches(String aStudentID, long aAttachmentID, int aFileType) {
    if(studentID == null && aStudentID != null) return false;
    if(studentID != null && aStudentID == null) return false;
    // Two null student IDs count as equal, so non-assessment files can still be matched by
    // attachment ID and type.
    if(studentID == null && aStudentID == null) return (attachmentID == aAttachmentID && aFileType == fileType);
    return ((studentID.compareToIgnoreCase(aStudentID) == 0) && (attachmentID == aAttachmentID)
        && (aFileType == fileType));
  }

  public void setFileDownloaded() {
    if (onlineTime == null) {
      setLastDownloadTime(null);
    }
    else {
      // Copying the online time makes isDownloadCurrent true until setOnlineTime records a
      // different time.
      setLastDownloadTime(new String(onlineTime));
    }
    setHasLocalCopy();
  }

  public void setHasLocalCopy() {
    localCopy = true;
  }

  public void setLastDownloadTime(String time) {
    downloadTime = time;
  }

  /**
   * Being told of an online time is taken as proof that the file exists online.
   */
  public void setOnlineTime(String fileTime) {
    this.onlineTime = fileTime;
    this.onlineCopy = true;
  }

  public String toString() {
    return fileName;
  }
}
