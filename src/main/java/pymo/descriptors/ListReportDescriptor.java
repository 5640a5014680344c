/*
 * Holds print settings for a multi-record list report and stores them in a fixed-width layout:
 * four 64-byte strings, two grid flag bytes, a 32-byte font name, then font style, font size and
 * row height as ints. readUniqueData and writeUniqueData must keep this exact order, and getSize
 * mirrors it. aquire returns the report descriptor already registered in a DescriptorList, or
 * creates and registers one with default values.
 */
package pymo.descriptors;

import java.awt.Font;
import java.io.IOException;

import pymo.io.MOFileReader;
import pymo.io.MOFileWriter;

/**
* Contains the information needed to print a multiple-record based list report.
* The characteristics contained here are: header, subheader, footers, grid lines,
* and font.
*/
public class ListReportDescriptor extends AbstractDescriptor {
  public static String LIST_REPORT_DESCRIPTOR_SIGNATURE = "dLRP";
  private static int version = 1;

  public String header = "";
  public String subHeader = "";
  public String footerLeft = "";
  public String footerRight = "";
  public boolean horzGrid = true;
  public boolean vertGrid = true;
  public Font font = new Font("Dialog", Font.PLAIN, 12);
  public int rowHeight = 16;

  public ListReportDescriptor() {
    super();
  }
  public ListReportDescriptor(MOFileReader stream) throws IOException {
    super();
    read(stream);
  }
  public ListReportDescriptor(MOFileReader stream, long dID) throws IOException {
    super();
    setID(dID);
    read(stream);
  }

  /**
  * Reads unique descriptor data
  */
  public void readUniqueData(MOFileReader stream) throws IOException {
    header = stream.readFixedString(64);
    subHeader = stream.readFixedString(64);
    footerLeft = stream.readFixedString(64);
    footerRight = stream.readFixedString(64);
    // Only a byte equal to 1 gives true, so any other stored value reads as false.
    horzGrid = (stream.readByte()==1);
    vertGrid = (stream.readByte()==1);
    String fontName = stream.readFixedString(32);
    int fontStyle = stream.readInt();
    int fontSize = stream.readInt();
    font = new Font(fontName, fontStyle, fontSize);
    rowHeight = stream.readInt();
  }

  /**
  * Writes unique descriptor data
  */
  public void writeUniqueData(MOFileWriter stream) throws IOException {
    stream.writeFixedString(header, 64);
    stream.writeFixedString(subHeader, 64);
    stream.writeFixedString(footerLeft, 64);
    stream.writeFixedString(footerRight, 64);
    // Grid flags are written as 1 or 0, which readUniqueData maps back to true or false.
    if (horzGrid)
			stream.writeByte(1);
    else
			stream.writeByte(0);
    if (vertGrid)
			stream.writeByte(1);
    else
			stream.writeByte(0);
    stream.writeFixedString(font.getName(), 32);
    stream.writeInt(font.getStyle());
    stream.writeInt(font.getSize());
    stream.writeInt(rowHeight);
  }

  public int getVersion() {
    return version;
  }

  public String getSignature() {
    return LIST_REPORT_DESCRIPTOR_SIGNATURE;
  }
  public int getSize() {
    // The layout is fixed, so the size does not depend on field contents: 4×64 + 2 + 32 + 3×4 =
    // 302 bytes over the base size.
    return super.getSize() + 64 + 64 + 64 + 64 + 1 + 1 + 32 + 4 + 4 + 4;
  }

  public static ListReportDescriptor aquire(DescriptorList descriptors) {
    ListReportDescriptor descriptor = (ListReportDescriptor)descriptors.getDescriptor(LIST_REPORT_DESCRIPTOR_SIGNATURE);
    if (descriptor == null) {
      descriptor = new ListReportDescriptor();
      descriptors.addDescriptor(descriptor);
    }
    return descriptor;
  }
}
