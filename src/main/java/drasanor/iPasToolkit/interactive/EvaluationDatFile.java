/*
 * Reads and writes one evaluation record as a binary file through DataInputStream and
 * DataOutputStream. load reads a leading short version. Version 1 holds only the base block:
 * performer, instrument, creation time, script, grade, accuracies and grading settings. Later
 * versions up to VERSION add a trailing block with sn, timer, instrumentID, bonus, the valid flag
 * and two reserved longs. save always writes VERSION with both blocks, so a version 1 file that is
 * loaded and saved again comes back in the newer layout. lessonID is never stored; it is derived
 * from scriptID after each read.
 */
package drasanor.iPasToolkit.interactive;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import drasanor.toolkit.Utils;

public class EvaluationDatFile
{
  String performer;
  /**
   * Starts as an empty string so save can write it after a version 1 load, which never sets it;
   * writeUTF throws on null.
   */
  String sn = "";

  String instrument;
  double noteAccuracy;
  double rhythmAccuracy;
  double pitchAccuracy;
  int pitchTendency;
  int totalNotes;
  long creationDate;
  String scriptTitle;
  int grade;
  String scriptID;
  float tempoFactor; // 1.0 = 100%
  int timer = 0;

  // Grading-related

  int gradeMethod;
  int gradeWeightIntonation;
  int gradeWeightRhythm;
  int gradeAttackTolerance;
  int gradeReleaseTolerance;
  double gradeIntonationTolerance;

  /**
   * This field, bonus, valid and the reserved fields exist only in the extended layout, so a
   * version 1 load keeps these initial values.
   */
  long instrumentID = 0;
  int bonus = 0;
  boolean valid = true;

  long fill1 = 0; // reserved
  long fill2 = 0; // reserved

  /**
   * Version written by save; load accepts any version number up to this value.
   */
  static int VERSION = 2;

  /**
   * Set only by the loading constructor; save() and getFileName rely on it, so objects built with
   * the no-argument constructor must use save(String).
   */
  String fullFileName = null;
  long lessonID;

  /**
   * Loads at once, so an unreadable file or an unsupported version makes construction throw the
   * exception from load.
   */
  public EvaluationDatFile(String filename) throws Exception
  {
    fullFileName = filename;
    load(fullFileName);
  }

  public EvaluationDatFile()
  {
  }

  /**
   * Truncates creation date to just the date (no time).
   * 
   * @return long
   */
  public long getCreationDate()
  {
    return Utils.truncateDate(creationDate);
  }

  /**
   * Unlike getCreationDate, returns the stored timestamp with its time of day.
   */
  public long getCreationTime()
  {
    return creationDate;
  }

  public String getFileName()
  {
    return new File(fullFileName).getName();
  }

  public int getGrade()
  {
    return grade;
  }

  public long getLessonID()
  {
    return lessonID;
  }

  public boolean isValid()
  {
    return valid;
  }

  /**
   * Fields must be read in exactly the order save writes them; any change to one side without the
   * other misreads every later field.
   */
  public void load(String fullFileName) throws Exception
  {
    DataInputStream in = new DataInputStream(new FileInputStream(fullFileName));

    int ver = in.readShort();

    // Version 1 files end after the base block, so reading the extended block would run past the
    // end of the file.
    if (ver == 1)
      readBaseFields(in);
    else if (ver <= VERSION)
      readExtendedFields(in);
    else
      throw new Exception(
          "Incompatible version of student assessment dat file.");

    in.close();
  }

  private void readBaseFields(DataInputStream in) throws Exception
  {
    performer = in.readUTF();
    instrument = in.readUTF();
    creationDate = in.readLong();
    scriptTitle = in.readUTF();
    scriptID = in.readUTF();
    grade = in.readInt();

    rhythmAccuracy = in.readDouble();
    noteAccuracy = in.readDouble();
    pitchAccuracy = in.readDouble();
    totalNotes = in.readInt();
    pitchTendency = in.readInt();

    gradeMethod = in.readInt();
    tempoFactor = in.readFloat();
    gradeWeightIntonation = in.readInt();
    gradeWeightRhythm = in.readInt();
    gradeAttackTolerance = in.readInt();
    gradeReleaseTolerance = in.readInt();
    gradeIntonationTolerance = in.readDouble();
    // Recomputed here so that both layouts get a lessonID.
    lessonID = parseLessonId(scriptID);
  }

  /**
   * The extended block directly follows the base block, in the same order save writes it.
   */
  private void readExtendedFields(DataInputStream in) throws Exception
  {
    readBaseFields(in);
    sn = in.readUTF();
    timer = in.readInt();
    instrumentID = in.readLong();
    bonus = in.readInt();
    valid = in.readBoolean();
    fill1 = in.readLong();
    fill2 = in.readLong();
  }

  /**
   * Writes VERSION, then the base block in readBaseFields order, then the extended block;
   * performer, instrument, scriptTitle and scriptID must be non-null for writeUTF.
   */
  public void save(String fullFileName) throws Exception
  {
    DataOutputStream out = new DataOutputStream(new FileOutputStream(
        fullFileName));

    out.writeShort(VERSION);
    out.writeUTF(performer);
    out.writeUTF(instrument);
    out.writeLong(creationDate);
    out.writeUTF(scriptTitle);
    out.writeUTF(scriptID);
    out.writeInt(grade);

    out.writeDouble(rhythmAccuracy);
    out.writeDouble(noteAccuracy);
    out.writeDouble(pitchAccuracy);
    out.writeInt(totalNotes);
    out.writeInt(pitchTendency);

    out.writeInt(gradeMethod);
    out.writeFloat(tempoFactor);
    out.writeInt(gradeWeightIntonation);
    out.writeInt(gradeWeightRhythm);
    out.writeInt(gradeAttackTolerance);
    out.writeInt(gradeReleaseTolerance);
    out.writeDouble(gradeIntonationTolerance);

    out.writeUTF(sn);
    out.writeInt(timer);
    out.writeLong(instrumentID);
    out.writeInt(bonus);
    out.writeBoolean(valid);
    out.writeLong(fill1);
    out.writeLong(fill2);

    out.close();
  }

  public void save() throws Exception
  {
    save(fullFileName);
  }

  public void setValid(boolean value)
  {
    valid = value;
  }

  /**
   * First tries the whole id as hexadecimal, so "1A" gives 26. Otherwise an id starting with
   * "SOE1." uses the four characters after the prefix as a decimal number, so "SOE1.0042" gives
   * 42. The prefix "SOE2." adds 1000, giving 1042. Any other id gives 0.
   */
  private long parseLessonId(String strID)
  {
    long lessonID = 0;

    try
    {
      lessonID = Long.parseLong(strID, 16); // iPAS
    }
    catch(Exception e)
    {
      if (strID.startsWith("SOE1."))
      {
        String strPart = strID.substring(5, 9);
        lessonID = Long.parseLong(strPart); // iPAS SOE
      }

      if (strID.startsWith("SOE2."))
      {
        String strPart = strID.substring(5, 9);
        lessonID = Long.parseLong(strPart) + 1000; // iPAS SOE
      }
    }

    return lessonID;
  }

}
