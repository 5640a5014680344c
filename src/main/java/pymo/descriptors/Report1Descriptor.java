/*
 * Holds the header, footer, page and date placement, date style, font and grid style for a
 * one-record report, and stores them as small strings and single bytes. The LOCATE_ constants are
 * the values for pageLocation and dateLocation, and the DATE_ constants are the values for
 * dateStyle. Field order in readUniqueData and writeUniqueData must match, and getSize adds each
 * string's length() plus one. aquire creates the descriptor on first use with its header taken
 * from the owning database's title.
 */
package pymo.descriptors;

import java.awt.Font;
import java.io.IOException;

import pymo.io.MOFileReader;
import pymo.io.MOFileWriter;

/**
* Defines attributes of simple one record report.
*/
public class Report1Descriptor extends AbstractDescriptor {
  public static int DATE_SHORT = 0;
  public static int DATE_LONG = 1;
  public static int LOCATE_NONE = 0;
  public static int LOCATE_TOP = 1;
  public static int LOCATE_BOTTOM = 2;
  public static String REPORT1_DESCRIPTOR_SIGNATURE = "dRP1";
  private static int version = 1;
  public String header = "Heading Goes Here";
  public String footer = "";
  public int pageLocation = LOCATE_TOP;
  public int dateLocation = LOCATE_TOP;
  public int dateStyle = DATE_SHORT;
  public String fontName = "Dialog";
  public int fontSize = 12;
  public int fontStyle = Font.BOLD;
  public int gridStyle = 3;
  public int columnSizeStyle = 1;

  public Report1Descriptor() {
    super();
  }
  public Report1Descriptor(MOFileReader stream) throws IOException {
    super();
    read(stream);
  }
  public Report1Descriptor(MOFileReader stream, long dID) throws IOException {
    super();
    setID(dID);
    read(stream);
  }

  /**
  * Reads unique descriptor data
  */
  public void readUniqueData(MOFileReader stream) throws IOException {
    // The read order must match writeUniqueData exactly: three strings interleaved with six bytes.
    header = stream.readSmallString();
    footer = stream.readSmallString();
    pageLocation = stream.readByte();
    dateLocation = stream.readByte();
    dateStyle = stream.readByte();
    fontName = stream.readSmallString();
    fontSize = stream.readByte();
    fontStyle = stream.readByte();
    gridStyle = stream.readByte();

  }

  /**
  * Writes unique descriptor data
  */
  public void writeUniqueData(MOFileWriter stream) throws IOException {
    stream.writeSmallString(header);
    stream.writeSmallString(footer);
    stream.writeByte(pageLocation);
    stream.writeByte(dateLocation);
    stream.writeByte(dateStyle);
    stream.writeSmallString(fontName);
    stream.writeByte(fontSize);
    stream.writeByte(fontStyle);
    stream.writeByte(gridStyle);
  }

  public int getVersion() {
    return version;
  }

  public String getSignature() {
    return REPORT1_DESCRIPTOR_SIGNATURE;
  }

  /**
  * Gets descriptor size.
  * @return Number of bytes used by the descriptor.
  */
  public int getSize() {
    // Each small string adds its length() plus one, and each group of three bytes adds 3. With the
    // defaults ("Heading Goes Here" is 17, footer is empty, "Dialog" is 6), the total is 17 + 1 +
    // 0 + 1 + 3 + 6 + 1 + 3 = 32 bytes over the base size.
    return super.getSize() + header.length() + 1 + footer.length() + 1 + 3 + fontName.length() + 1 + 3;
  }

  public static Report1Descriptor aquire(DescriptorList descriptors) {
    Report1Descriptor descriptor = (Report1Descriptor)descriptors.getDescriptor(REPORT1_DESCRIPTOR_SIGNATURE);
    if (descriptor == null) {
      descriptor = new Report1Descriptor();
      // The title is copied only when the descriptor is first created; an existing descriptor
      // keeps its own header.
      descriptor.header = descriptors.getOwnerDataBase().getHeader().getTitle();
      descriptors.addDescriptor(descriptor);
    }
    return descriptor;
  }

}
