/*
 * Keeps a list of OnlineFileInfo entries for one local folder, merging what the folder holds with
 * what is reported online, and keeps download times in a stamps file in that folder. initialize
 * clears the list, scans the folder, then reads the stamps, in that order because a stored time is
 * applied only to an entry already listed. Callers feed online listings through
 * updateOnlineFileInfo, record downloads with markFileDownloaded, which rewrites the stamps file,
 * and query the files still needing download or past an age limit. Lookups are linear scans that
 * match names case-insensitively.
 */
package drasanor.iPasToolkit.interactive;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Vector;

import drasanor.toolkit.FileUtils;

public class OnlineFileList{
  /**
   * Joined to file names without a separator, so it must already end with one.
   */
  String localPath = null;
  Vector list = new Vector();

  public OnlineFileList(String localPath){
    this.localPath = localPath;
    initialize();
  }

  public void initialize(){
    list.removeAllElements();
    if(localPath == null) return;
    rescanForLocal();
    loadDownloadTimes();
  }

  /**
   * The stamps file holds a short count followed by that many name/time pairs written with
   * writeUTF; pairs for names not in the list are skipped.
   */
  private void loadDownloadTimes(){
    File file = new File(localPath + "download.stamps");
    if(file.exists() == false) return;
    try{
      DataInputStream is = new DataInputStream(new FileInputStream(file));
      int len = is.readShort();
      for(int i=0; i<len; i++){
        String fileName = is.readUTF();
        String fileDate = is.readUTF();
        OnlineFileInfo info = find(fileName);
        if(info != null){
          info.setLastDownloadTime(fileDate);
        }
      }
      is.close();
    }
    catch(Exception e){
      e.printStackTrace();
    }
  }

  public void saveDownloadTimes(){
    try{
      DataOutputStream os = new DataOutputStream(new FileOutputStream(localPath + "download.stamps"));
      // Entries without a download time are left out, so the count is taken in a first pass to
      // match what the second pass writes.
      int len = list.size();
      int count = 0;
      for(int i=0; i<len; i++){
        OnlineFileInfo item = infoAt(i);
        if(item.getDownloadTime() != null) count++;
      }
      os.writeShort(count);
      for(int i=0; i<len; i++){
        OnlineFileInfo item = infoAt(i);
        if(item.getDownloadTime() != null){
          os.writeUTF(item.getFileName());
          os.writeUTF(item.getDownloadTime());
        }
      }
      os.close();
    }
    catch(Exception e){
      e.printStackTrace();
    }
  }

  private OnlineFileInfo infoAt(int index){
    return(OnlineFileInfo)list.elementAt(index);
  }

  public boolean isLocalFileAvailable(String studentID, int fileType, long attachmentID){
    for(int i=0; i<list.size(); i++){
      OnlineFileInfo item = infoAt(i);
      // matches takes the attachment ID before the file type, the reverse of this method's
      // parameter order.
      if(item.matches(studentID, attachmentID, fileType)){
        if(item.isLocal() == true) return true;
      }
    }
    return false;
  }

  public boolean isOnlineFileAvailable(String studentID, int fileType, long attachmentID){
    for(int i=0; i<list.size(); i++){
      OnlineFileInfo item = infoAt(i);
      if(item.matches(studentID, attachmentID, fileType)){
        if(item.isOnline() == true) return true;
      }
    }
    return false;
  }

  public void updateOnlineFileInfo(String fileName, String fileTime, long fileSize){
    OnlineFileInfo match = find(fileName);
    if(match == null){
      // An existing entry, such as a local file, only gains the online time and flag; its online
      // size stays as it was created.
      list.add(OnlineFileInfo.createOnlineFileInfo(fileName, fileTime, fileSize));
      return;
    }
    match.setOnlineTime(fileTime);
  }

  /**
   * Marks as downloaded as if onlineTime and download time are the same.  If
   * just plain downloaded use setHasLocalCopy() in OnlineFileInfo.  This is for
   * updates when you know the file is current as of the online date.
   */
  public void markFileDownloaded(String fileName){
    OnlineFileInfo match = find(fileName);
    if(match == null) return;
    match.setFileDownloaded();
    saveDownloadTimes();
  }

  public OnlineFileInfo find(String fileName){
    for(int i=0; i<list.size(); i++){
      OnlineFileInfo item = infoAt(i);
      if(item.getFileName().equalsIgnoreCase(fileName)) return item;
    }
    return null;
  }

  public OnlineFileInfo find(OnlineFileInfo info){
    return find(info.getFileName());
  }

  public OnlineFileInfo[] findOnlyOnline(int fileType){
    Vector rslt = new Vector();
    int len = list.size();
    for(int i=0; i<len; i++){
      OnlineFileInfo info = infoAt(i);
      if(info.getFileType() == fileType){
        // The two tests exclude each other, so an entry is added at most once: online files with
        // no local copy, or whose local copy is not current.
        if(info.isOnline() == true && info.isLocal() == false) rslt.addElement(info);
        if(info.isOnline() == true && info.isLocal() == true && info.isDownloadCurrent() == false){
          rslt.addElement(info);
        }
      }
    }
    OnlineFileInfo[] rsltArray = new OnlineFileInfo[rslt.size()];
    rslt.copyInto(rsltArray);
    return rsltArray;
  }

  public OnlineFileInfo[] findOnlineExpired(int maxAge){
    Vector result = new Vector();

    //*** Find all expired audio files ***
    OnlineFileInfo[] list = findOnlyOnline(OnlineFileInfo.STUDENT_ASSESSMENT_WAV);
    for(int i=0; i<list.length; i++){
      // Strictly greater, so with maxAge 30 a file aged 30 days is kept back and one aged 31 is
      // returned; only wav and png files needing download are checked.
      if(list[i].getAge() > maxAge){
        result.add( list[i]);
      }
    }
    list = findOnlyOnline(OnlineFileInfo.STUDENT_ASSESSMENT_PNG);
    for(int i=0; i<list.length; i++){
      if(list[i].getAge() > maxAge){
        result.add( list[i]);
      }
    }

    list = new OnlineFileInfo[result.size()];
    result.copyInto(list);
    return list;
  }

  public void rescanForLocal(){
    String[] fileNames = FileUtils.getFileList(localPath);
    for(int i=0; i<fileNames.length; i++){
      OnlineFileInfo fileInfo = find(fileNames[i]);
      // Names already known, such as online entries, are flagged local; new names become
      // local-only entries.
      if(fileInfo != null) fileInfo.setHasLocalCopy();
      else{
        list.add(OnlineFileInfo.createLocalFileInfo(fileNames[i]));
      }
    }
  }
}
