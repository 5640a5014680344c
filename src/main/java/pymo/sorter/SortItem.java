/*
 * Represents one sort key, a field descriptor ID plus a direction index, that can be written to
 * and read from a file. It can also render itself as readable text.
 */
package pymo.sorter;

import java.io.IOException;

import pymo.descriptors.AbstractFieldDescriptor;
import pymo.descriptors.DescriptorList;
import pymo.io.MOFileReader;
import pymo.io.MOFileWriter;

public class SortItem {
  //direction type should always be the 'index' to directionStr
  private long descriptorID;
  /**
   * A value of -1 means no direction and is shown as "?".
   */
  private short direction = -1;
  public static String []directionStr = {"ascending", "descending"};


  public SortItem(SortItem si) {
    this.descriptorID = si.descriptorID;
    this.direction = si.direction;
  }

  public SortItem(long aDescriptorID, short aDirection) {
    descriptorID = aDescriptorID;
    direction = aDirection;
  }

  /**
   * Reads the fields in the order write() emits them: the long ID first, then the short direction.
   */
  public SortItem(MOFileReader mof) throws IOException {
    descriptorID = mof.readLong();
    direction = mof.readShort();
  }

  public void write(MOFileWriter mof) throws IOException {
    mof.writeLong(descriptorID);
    mof.writeShort(direction);
  }

  /**
   * Values other than -1, 0 and 1 fall outside directionStr and throw
   * ArrayIndexOutOfBoundsException.
   */
  static String getDirectionStr(int directionType) {
    if (directionType == -1) return "?";
    return directionStr[directionType];
  }

  /**
   * Matches case-insensitively, so "Descending" gives 1. Unmatched text gives -1.
   */
  static short getDirection(String str) {
    for (short i = 0; i < directionStr.length; ++i) {
      if (directionStr[i].compareToIgnoreCase(str) == 0) return i;
    }
    return -1;
  }

  /**
   * Produces text such as "<Name> in ascending order". An ID missing from the list gives
   * "<unknown>".
   */
  String toString(DescriptorList descriptorList) {
    AbstractFieldDescriptor descriptor = descriptorList.getFieldDescriptor(descriptorID);
    StringBuffer s = new StringBuffer();
    s.append('<');
    if (descriptor == null) s.append("unknown");
    else s.append(descriptor.getName());
    s.append('>');
    s.append(" in ");
    s.append(getDirectionStr(direction));
    s.append(" order");

    return s.toString();
  }

  long getDescriptorID() {
    return descriptorID;
  }

  short getDirection() {
    return direction;
  }

  /**
   * 10 is the 8 bytes of a long plus the 2 bytes of a short, the two values write() emits.
   */
  int getSize() {
    return 10;
  }
}
