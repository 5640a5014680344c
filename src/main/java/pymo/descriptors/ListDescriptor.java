/*
 * Holds the ordered columns of a list form and the font the list is drawn with, and reads and
 * writes them as descriptor data. Each column is a ListDescriptorItem holding a field descriptor
 * ID, a modifier and a width. aquire finds or creates the list descriptor in a DescriptorList,
 * then validateList drops any column whose ID no longer resolves there. Each mutator calls
 * setChanged after editing the columns or the font. Data stored at read version 1 carries no font,
 * and writes always put the font before the columns.
 */
package pymo.descriptors;

import java.awt.Font;
import java.io.IOException;
import java.util.Vector;

import pymo.io.MOFileReader;
import pymo.io.MOFileWriter;
import pymo.security.Constants;

/**
* This descriptor defines the layout of a children form list.
*/
public class ListDescriptor extends AbstractDescriptor {
  public static String LIST_DESCRIPTOR_SIGNATURE = "dLST";
  private static int version = 2;

  private Vector columns = new Vector();
  /**
   * Kept until a record whose read version is not 1 is loaded, or until setFont replaces it.
   */
  private Font font = Constants.DEFAULT_FONT;

  public ListDescriptor() {
    super();
    setName("ListDescriptor");
  }
  public ListDescriptor(MOFileReader stream) throws IOException {
    super();
    read(stream);
  }
  public ListDescriptor(MOFileReader stream, long dID) throws IOException {
    super();
    setID(dID);
    read(stream);
  }

  /**
   * Reads the older layout: 3 skipped bytes, a short column count, 12-byte items, then 8 skipped
   * trailing bytes. Items are appended to the existing columns rather than replacing them.
   */
  public void readVersion1ExtraData(MOFileReader stream, int xtraDataSize) throws IOException {
    stream.skipBytes(3);
    int totItems = stream.readShort();

    for (int i = 0; i < totItems; i++) {
      long id = stream.readLong();
      short modifier = stream.readShort();
      short width = stream.readShort();
      columns.add(new ListDescriptorItem(id, modifier, width));
    }

    stream.skipBytes(8);

  }
  public void readUniqueData(MOFileReader stream) throws IOException {

    // Version-1 data has no font fields, so the current or default font is kept.
    if (getReadVersion() != 1) {
      String fontName = stream.readSmallString();
      int style = stream.readByte();
      int size = stream.readByte();
      font = new Font(fontName, style, size);
    }

    // The column count is a single byte here, while the version-1 extra data uses a short.
    int totItems = stream.readByte();
    for (int i = 0; i < totItems; i++) {
      long id = stream.readLong();
      short modifier = stream.readShort();
      short width = stream.readShort();
      columns.addElement(new ListDescriptorItem(id, modifier, width));
    }
  }

  public void writeUniqueData(MOFileWriter stream) throws IOException {
    stream.writeSmallString(font.getName());
    stream.writeByte(font.getStyle());
    stream.writeByte(font.getSize());
    // This count byte pairs with the readByte in readUniqueData, so the written layout matches
    // what is read back.
    stream.writeByte(columns.size());
    for (int i = 0; i < columns.size(); i++) {
      ListDescriptorItem listItem = listItemAt(i);
      stream.writeLong(listItem.id);
      stream.writeShort(listItem.modifier);
      stream.writeShort(listItem.width);
    }
  }


  public ListDescriptorItem listItemAt(int index) {
    return (ListDescriptorItem) columns.elementAt(index);
  }

  /**
   * 12 bytes is an 8-byte id plus a 2-byte modifier plus a 2-byte width, matching the three writes
   * per item.
   */
  private int getItemSize() {
    return 12;
  }

  public int getVersion() {
    return version;
  }

  public String getSignature() {
    return LIST_DESCRIPTOR_SIGNATURE;
  }


  public int getSize() {
    // The added terms are the count byte, each item's 12 bytes, the font name's length plus one,
    // and the style and size bytes. With font "Dialog" and 3 columns, that is 1 + 36 + 6 + 1 + 2 =
    // 46 bytes over the base size.
    return super.getSize() + 1 + columns.size() * getItemSize() + font.getName().length() + 1 + 2;
  }

  /**
   * A linear scan rejects an ID that is already present, returning false with no change. A new
   * item starts with width 0 and modifier 0.
   */
  public boolean addField(long id) {

    for (int i = 0; i < getNumFields(); i++) {
      if (listItemAt(i).getID() == id)
          return false;
    }

    columns.add(new ListDescriptorItem(id));
    setChanged();
    return true;
  }

  public boolean addField(long id, int width) {

    for (int i = 0; i < getNumFields(); i++) {
      if (listItemAt(i).getID() == id)
          return false;
    }

    ListDescriptorItem item = new ListDescriptorItem(id);
    // The cast keeps only the low 16 bits of width.
    item.width = (short) width;

    columns.add(item);
    setChanged();

    return true;
  }

  public long getFieldID(int columnIndex) {
    return listItemAt(columnIndex).id;
  }



  public int getFieldWidth(int columnIndex) {
    return listItemAt(columnIndex).width;
  }

  public int getNumFields() {
    return columns.size();
  }

  public void validateList(DescriptorList descriptors) {
    int numColumns = getNumFields();
    // The loop walks backwards so that removeElementAt never shifts an entry it has not yet
    // visited. With [A, B, C] where A and B no longer resolve, i=2 keeps C, i=1 removes B and i=0
    // removes A.
    for (int i = numColumns - 1; i >= 0; i--) {
      long id = getFieldID(i);
      if (descriptors.getDescriptor(id) == null) {
        columns.removeElementAt(i);
        setChanged();
      }
    }
  }

  public static ListDescriptor aquire(DescriptorList descriptors) {
    ListDescriptor descriptor = (ListDescriptor)descriptors.getDescriptor(LIST_DESCRIPTOR_SIGNATURE);
    if (descriptor == null) {
      descriptor = new ListDescriptor();
      descriptors.addDescriptor(descriptor);
    }
    descriptor.validateList(descriptors);
    return descriptor;
  }
	/**
	 * The array is new, but its elements are the same item objects held in columns.
	 */
	public ListDescriptorItem[] getColumnList() {
	  ListDescriptorItem[] list = new ListDescriptorItem[columns.size()];
	  for(int i=0; i<list.length; i++)
	    list[i] = listItemAt(i);
	  return list;
	}
	public void setColumnList(Vector list) {
	  // Stores the caller's Vector reference itself, not a copy. Its elements must be
	  // ListDescriptorItem, because listItemAt casts each one.
	  columns = list;
	  setChanged();
	}
	public void swapColumns(int fromIndex, int toIndex) {

	  // Equal indexes return before setChanged, so a no-op swap does not mark the descriptor
	  // changed.
	  if(fromIndex == toIndex) return;
	  ListDescriptorItem fromItem = listItemAt(fromIndex);
	  ListDescriptorItem toItem = listItemAt(toIndex);
	  columns.setElementAt(fromItem, toIndex);
	  columns.setElementAt(toItem, fromIndex);
	  setChanged();
	}
	public void setColumnWidth(int columnIndex, int width) {
	  // Narrows to 16 bits, so a width of 70000 is stored as 4464.
	  listItemAt(columnIndex).width = new Integer(width).shortValue();
	  setChanged();
	}
  public Font getFont() {
    return font;
  }
  public void setFont(Font font) {
    this.font = font;
    setChanged();
  }
}
