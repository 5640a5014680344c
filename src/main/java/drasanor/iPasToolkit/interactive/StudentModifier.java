package drasanor.iPasToolkit.interactive;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Written into report data file for lock student grades and any extensions
 * for the particular student
 */
class StudentModifier{
  /**
   * Field order here must match read and write order: gradeLock first, then extension.
   */
  byte extension = 0;
  /**
   * Nonzero if the student's grade is locked.
   */
  byte gradeLock = 0;

  /**
   * Reads exactly two bytes, so the stream is left positioned at the next record.
   */
  public StudentModifier(DataInputStream is) throws IOException {
    gradeLock = is.readByte();
    extension = is.readByte();
  }

  public StudentModifier() {
  }

  public boolean isLocked(){
    return gradeLock!=0;
  }

  public void setValues(StudentModifier item){
    gradeLock = item.gradeLock;
    extension = item.extension;
  }

  /**
   * Same two-byte layout the stream constructor reads.
   */
  public void write(DataOutputStream os) throws IOException{
    os.writeByte(gradeLock);
    os.writeByte(extension);
  }
}
