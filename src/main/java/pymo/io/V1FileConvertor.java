/*
 * Converts a version-1 ".mo" file into the current data file format. The old fixed header is read
 * and rewritten as a new header, then the converted descriptor list and record list are appended.
 * readHeader must run first because it sets the two directory indexes that are passed to the list
 * convertors.
 */
package pymo.io;

import java.io.IOException;

import pymo.descriptors.V1DescriptorListConvertor;
import pymo.records.V1RecordListConvertor;
import pymo.security.Constants;

import drasanor.toolkit.FileUtils;

public class V1FileConvertor {
    private String sourcePath;
    private short version = 0;
    private long timestamp;
    private int entryCount = 0;
    private String fixedTitle = null;
    /**
     * Both indexes hold -1 until readHeader fills them from the source file's directory.
     */
    private short recordListIndex = -1;
    private short descriptorListIndex = -1;

    public V1FileConvertor(String source) throws IOException {
        // Note that the file must end with '.mo'
        if (!source.toLowerCase().endsWith(".mo"))
             throw new IOException("Can only import '.mo' files. File:" + source);

        sourcePath = source;
    }

    /**
     * Reads the fields in file order: a skipped short, the version, the record list index, the
     * descriptor list index, an int entry count, a long timestamp and a 16-character title.
     */
    private MOFileHeader readHeader(MOVersion1Reader reader) throws IOException {
        reader.seek(0L);
        reader.readShort();  // Skip the leading field.
        version = reader.readShort();

        // Read as much of the directory as we need.
        recordListIndex = reader.readShort();
        descriptorListIndex = reader.readShort();
        entryCount = reader.readInt();
        timestamp = reader.readLong();
        fixedTitle = reader.readFixedString(16);

        return new MOFileHeader(version, timestamp, fixedTitle);
    }

    public void writeTo(String destination) throws IOException {
        // Adds the data-file suffix to the destination path.
        destination = FileUtils.appendSuffix(destination, Constants.DATA_FILE_SUFFIX);
        MOVersion1Reader reader = new MOVersion1Reader(sourcePath);
        try {
            MOFileWriter writer = new MOFileWriter(destination, MOFileWriter.RESET);

            readHeader(reader).create(writer);

            new V1DescriptorListConvertor(reader, descriptorListIndex).append(writer);
            new V1RecordListConvertor(reader, recordListIndex).append(writer);

            // If an exception is thrown, the writer is not closed.
            writer.close();
        } finally {
            // Runs on both success and failure, so the source reader is always closed.
            reader.close();
        }
    }
}
