/*
 * Holds a list of roster entries and reads and writes them in a compact binary file: a version
 * short, a count short, then for each student an optional "~" marker with a database ID, followed
 * by ID, first name, last name and password strings. The database ID is written only when it
 * differs from the previous student's and is carried forward on load, so sorting by database ID
 * first keeps the markers few. Lookups, the duplicate search and both sorts are linear or
 * quadratic scans over the list.
 */
package drasanor.iPasToolkit.interactive;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Vector;

public class StudentRoster{
  public static int STUDENT_ROSTER_VERSION = 1;
  Vector list = new Vector();

  public StudentRoster(String fileName) throws Exception{
    load( fileName);
  }

  public StudentRoster(){
  }

  public void addStudent(String firstName, String lastName, String studentID, String password, long dbID){
    addStudent( new StudentRosterItem( firstName, lastName, studentID, password, dbID));
  }

  public void addStudent(StudentRosterItem item){
    list.add(item);
  }

  public StudentRosterItem[] findDuplicates(){
    Vector dups = new Vector();
    for(int i=0; i<list.size(); i++){
      StudentRosterItem student1 = studentAt(i);
      for(int j=i+1; j<list.size(); j++){
        StudentRosterItem student2 = studentAt(j);
        // After the first later match the inner loop ends, so with equal IDs at 0, 1 and 2 the
        // result holds 0, 1, 1, 2.
        if(student1.sameIDas(student2)){
          dups.addElement(student1);
          dups.addElement(student2);
          j = list.size();
        }
      }
    }
    StudentRosterItem[] rslt = new StudentRosterItem[dups.size()];
    for(int i=0; i<rslt.length; i++){
      rslt[i] = (StudentRosterItem)dups.elementAt(i);
    }
    return rslt;
  }

  public StudentRosterItem findStudent(String iPasStudentID){
    int len = list.size();
    for(int i=0; i<len; i++){
      if(iPasStudentID.compareToIgnoreCase(studentAt(i).iPasID) == 0) return studentAt(i);
    }
    return null;
  }

  public long getDataBaseID(String iPasStudentID){
    try{
      // A missing student makes findStudent return null, and the exception that follows yields 0.
      return findStudent( iPasStudentID).dbID;
    }
    catch(Exception e){
      return 0;
    }
  }

  public int getStudentCount(){
    return list.size();
  }

  public void load(String fileName) throws Exception{
    list.removeAllElements();
    DataInputStream is = new DataInputStream(new FileInputStream(fileName));
    int version = is.readShort();
    // Older or equal versions are accepted; only newer files are rejected.
    if(version > STUDENT_ROSTER_VERSION) throw new Exception("Incompatible version of downloaded student roster file.");
    int len = is.readShort();
    // Starts at -1 to mirror save, which writes no marker while the first student's ID is also -1.
    long dbID = -1;
    for(int i=0; i<len; i++){
      StudentRosterItem info = new StudentRosterItem();
      info.iPasID = readString( is);
      //*** Did database ID change? ***
      if(info.iPasID.equalsIgnoreCase("~")){
        dbID = is.readLong();
        info.iPasID = readString( is);
      }
      info.dbID = dbID;
      info.firstName = readString( is);
      info.lastName = readString( is);
      info.password = readString( is);
      list.add( info);
    }
    is.close();
  }

  private static String readString(DataInputStream is) throws Exception {
    // The length is a signed byte, so lengths of 128 or more read as negative and produce an empty
    // string. The bytes are decoded with the platform charset that writeString encodes with.
    int len = is.readByte();
    byte[] bytes = new byte[Math.max(len, 0)];
    is.readFully( bytes);
    return new String( bytes);
  }

  public void removeAll(){
    list.removeAllElements();
  }

  public void save(String fileName) throws Exception{
    DataOutputStream os = new DataOutputStream(new FileOutputStream(fileName));
    os.writeShort(STUDENT_ROSTER_VERSION);
    int len = list.size();
    // Starting at -1 forces a marker for the first student unless its ID is -1, which load assumes
    // by default.
    long lastDbID = -1;
    os.writeShort(len);
    for(int i=0; i<len; i++){
      StudentRosterItem student = studentAt(i);
      long dbID = student.dbID;
      if(dbID != lastDbID){
        writeString("~", os);
        os.writeLong( dbID);
        lastDbID = dbID;
      }
      writeString( student.iPasID, os);
      writeString( student.firstName, os);
      writeString( student.lastName, os);
      writeString( student.password, os);
    }
    os.close();
  }

  public void sortByDBID(){
    int len = getStudentCount();
    for(int a=0; a<len; a++){
      for(int b=a+1; b<len; b++){
        // The key is the ID's decimal text followed by the name, compared as strings, so ID 10
        // sorts before ID 9.
        String s1 = studentAt(a).dbID + studentAt(a).getFullNameLastFirst();
        String s2 = studentAt(b).dbID + studentAt(b).getFullNameLastFirst();
        // Swaps whenever a later item has a smaller key, an exchange sort that leaves the list
        // ascending.
        if(s1.compareToIgnoreCase(s2) > 0){
          Object objA = list.elementAt(a);
          Object objB = list.elementAt(b);
          list.setElementAt(objA, b);
          list.setElementAt(objB, a);
        }
      }
    }
  }

  public void sortByName(){
    int len = getStudentCount();
    for(int a=0; a<len; a++){
      for(int b=a+1; b<len; b++){
        String s1 = studentAt(a).getFullNameLastFirst();
        String s2 = studentAt(b).getFullNameLastFirst();
        // The same exchange sort, keyed on the last-name-first full name and ignoring case.
        if(s1.compareToIgnoreCase(s2) > 0){
          Object objA = list.elementAt(a);
          Object objB = list.elementAt(b);
          list.setElementAt(objA, b);
          list.setElementAt(objB, a);
        }
      }
    }
  }

  public StudentRosterItem studentAt(int index){
    return (StudentRosterItem)list.elementAt(index);
  }

  private void writeString(String value, DataOutputStream os) throws Exception{
    // Writes the encoded byte count as one byte, then the platform-encoded bytes.
    byte[] bytes = value.getBytes();
    os.write((byte)( bytes.length));
    os.write( bytes);
  }
}
