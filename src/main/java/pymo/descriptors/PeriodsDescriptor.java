/*
 * Stores the form's period settings: a current-period short, six period names in 12-byte fixed
 * strings, a flags short and twenty-four timestamps. Version-1 extra data and unique data are read
 * in the same order, and writing emits the same sequence. The arrays are allocated only by the two
 * read methods; the no-argument constructor leaves them null, so writeUniqueData and getSize
 * require a prior read.
 */
package pymo.descriptors;

import java.io.IOException;
import java.sql.Timestamp;

import pymo.io.MOFileReader;
import pymo.io.MOFileWriter;

/**
* This descriptor holds the period names and dates for the form.
*/
public class PeriodsDescriptor extends AbstractDescriptor {
  public static String PERIODS_DESCRIPTOR_SIGNATURE = "dPRD";
  private static int version = 1;

  private short currentPeriod;
  private String periodNames[];
  private short periodFlags = 0;
  private Timestamp periodDates[];

  public PeriodsDescriptor() {
    super();
  }
  public PeriodsDescriptor(MOFileReader stream) throws IOException {
    super();
    read(stream);
  }
  public PeriodsDescriptor(MOFileReader stream, long dID) throws IOException {
    super();
    setID(dID);
    read(stream);
  }

  public void readVersion1ExtraData(MOFileReader stream, int xtraDataSize) throws IOException {
    currentPeriod = stream.readShort();

    periodNames = new String[6];
    for(int i=0; i<6; i++)
      periodNames[i] = stream.readFixedString(12);

    periodFlags = stream.readShort();

    periodDates = new Timestamp[24];
    for(int i=0; i<24; i++)
      periodDates[i] = stream.readTimestamp();
  }

  public void readUniqueData(MOFileReader stream) throws IOException {
    currentPeriod = stream.readShort();

    periodNames = new String[6];
    for(int i=0; i<6; i++)
      periodNames[i] = stream.readFixedString(12);

    periodFlags = stream.readShort();

    periodDates = new Timestamp[24];
    for(int i=0; i<24; i++)
      periodDates[i] = stream.readTimestamp();
  }

  public void writeUniqueData(MOFileWriter stream) throws IOException {
    stream.writeShort(currentPeriod);

    // The loops run over the arrays' lengths rather than fixed counts, which keeps the output
    // consistent with getSize.
    for(int i=0; i<periodNames.length; i++)
      stream.writeFixedString(periodNames[i], 12);

    stream.writeShort(periodFlags);

    for(int i=0; i<periodDates.length; i++)
      stream.writeTimestamp(periodDates[i]);
  }


  public int getVersion() {
    return version;
  }

  public String getSignature() {
    return PERIODS_DESCRIPTOR_SIGNATURE;
  }

  /**
  * Gets descriptor size.
  * @return Number of bytes used by the descriptor.
  */
  public int getSize() {
    // Counts 8 bytes per timestamp. With 6 names and 24 dates, that is 2 + 72 + 2 + 192 = 268
    // bytes over the base size.
    return super.getSize() + 2 + periodNames.length * 12 + 2 + periodDates.length * 8;
  }


}
