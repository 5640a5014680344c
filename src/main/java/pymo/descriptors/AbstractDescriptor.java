package pymo.descriptors;

import java.awt.Rectangle;
import java.io.IOException;

import pymo.dataBases.DataBase;
import pymo.io.MOFileReader;
import pymo.io.MOFileWriter;
import pymo.io.MOVersion1Reader;
import pymo.security.Constants;

/**
 *
 * Abstract MO field descriptor class.
 *
 * This class is used to define the methods used to describe new field descriptors
 *
 */

public abstract class AbstractDescriptor {

	/** The record header size */
	private static int baseSize = 41;

	/** The field descriptor ID */
	private long descriptorId = System.currentTimeMillis();

	/** The descriptor name */
	private String name = "untitled";

	/** The cluster location */
 	private long clusterLocation = -1;

	/** The cluster size */
 	private int clusterSize = -1;

	/** The changed flag */
	private boolean changed = true;

	/** The descriptor's owner database */
	private DataBase dataBase = null;

	/** The descriptor read version */
	private int readVersion = -1;


	/**
	 * Version 1 records carry a trailing block of variable length; it must be consumed so the
	 * reader ends at the next record boundary, even though nothing in it is kept.
	 */
	void readVersion1ExtraData(MOFileReader reader, int xtraDataSize)throws IOException {
		// read the extra data, just discard it and move on
		// there's no function for moving the seek position, so read the data in, if any
		if(xtraDataSize > 0) {
			byte[] xtraData = new byte[xtraDataSize];
			reader.readByteArray(xtraData);
		}
	}

	/**
	 * The version 1 layout differs from the current header: tag, 8 switch bytes, a 1-based field
	 * index, bounds, a 32-byte name, limit, then the extra-data length and the extra data. The
	 * fields must be read in exactly this order.
	 */
	private void readVersion1Data(MOVersion1Reader reader)throws IOException {
		short tag = reader.readShort();

		// skip this for now
		byte[] switches = new byte[8];
		reader.readByteArray(switches);

		// Version 1 stores the index 1-based, so a stored 1 becomes field index 0.
		int fieldIndex = reader.readByte() - 1;

		Rectangle dRect = reader.readRectangle();
		name = reader.readFixedString(32);

		short dLimit = reader.readShort();

		int xtraDataSize = reader.readShort();

		readVersion1ExtraData(reader, xtraDataSize);

		// Only the values the current model keeps are handed on. The tag, switches and extra data
		// are dropped, so writing the record back out loses them.
		transferVersion1Data(fieldIndex, dRect, dLimit, tag);

	}

	/**
	 * This is a hook for version 1 conversion. The base type has no fields to receive the data, so
	 * here it does nothing.
	 */
	public void transferVersion1Data(int fieldIndex, Rectangle dRect, short dLimit, short tag) {
		// do nothing, implimentation in AbstractFieldDescriptor class
	}

	/**
	 * The cluster position and size come from the reader, not from the record bytes. They must be
	 * captured before the reads move the reader on.
	 */
	private void readHeaderData(MOFileReader reader)throws IOException {
		clusterLocation = reader.getClusterLocation();
		clusterSize = reader.getClusterSize();

		// read the id and version
		descriptorId = reader.readLong();

		// This keeps the version the record was written with, which may be older than
		// getVersion(); subclasses can branch on it.
		readVersion = reader.readByte();

		name = reader.readFixedString(32);
	}

	/**
	 * The layout is an 8-byte id, a 1-byte version and a 32-byte name, which is the 41 bytes
	 * counted in baseSize.
	 */
	private void writeHeaderData(MOFileWriter writer)throws IOException {
		// write the desc id
		writer.writeLong(descriptorId);

		// write the descriptor version
		writer.writeByte(getVersion());

		// write the title
		writer.writeFixedString(name, 32);
	}

    /**
     * The class object is cached lazily so the lookup by name happens only once.
     */
    static Class moVersion1ReaderClass;

	/**
     * Read the descriptor data from the data base
	 */
	public void read(MOFileReader reader)throws IOException {
		// this is to read the version 1 data type properly
		if(reader.getClass() == (moVersion1ReaderClass == null ? (moVersion1ReaderClass = classForName("pymo.io.MOVersion1Reader")) : moVersion1ReaderClass)) {
			// Version 1 readers get the legacy layout. Their data has no new-style header, so
			// readUniqueData is never called for them.
			readVersion1Data((MOVersion1Reader)reader);
		} else {
			readHeaderData(reader);

			readUniqueData(reader);
		}
	
		// Freshly read data matches the file, so the descriptor starts out unchanged.
		changed = false;
	}

	/**
     * Write the descriptor data to the data base
	 */
	public void write(MOFileWriter writer)throws IOException {
		// The size is compared against the cluster the record already occupies to decide whether
		// it can be rewritten in place.
		int newClusterSize = getSize();

		// The data starts 8 bytes past the cluster start, after the cluster header that is already
		// there, so only the data is rewritten.
		if(newClusterSize == clusterSize) {
			// seek the write position
			writer.seek(clusterLocation + 8L);

			// write the data
			writeHeaderData(writer);
			writeUniqueData(writer);
		} else if(newClusterSize > clusterSize) {
			// the cluster will not fit in the old position, write it to the end of file
			long newClusterLocation = writer.getFileLength() - 8L;

			// seek the write position
			writer.seek(newClusterLocation);

			// write the cluster header
			writer.writeClusterHeader(getSignature(), newClusterSize);

			// write the data
			writeHeaderData(writer);
			writeUniqueData(writer);

			// write the last cluster marker
			writer.writeClusterMarker(Constants.LAST_CLUSTER_MARKER);

			// mark the old record position as empty
			if(clusterLocation != -1) {
				// reset cluster location
				writer.seek(clusterLocation);

				// write empty marker
				writer.writeClusterHeader(Constants.EMPTY_CLUSTER_MARKER, clusterSize);
			}

			// now update the record location and size
			clusterSize = newClusterSize;
			clusterLocation = newClusterLocation;
		} else {
			// the data fits in the old position
			writer.seek(clusterLocation + 8L);

			// write the data
			writeHeaderData(writer);
			writeUniqueData(writer);
		}

		changed = false;
	}

	/**
     * Delete the descriptor data from the data base
	 */
	public void delete(MOFileWriter writer)throws IOException {
		// The old cluster is marked empty with its original size so the space can be found again.
		// A descriptor that was never stored writes nothing.
		if(clusterLocation != -1) {
			// reset cluster location
			writer.seek(clusterLocation);

			// write empty marker
			writer.writeClusterHeader(Constants.EMPTY_CLUSTER_MARKER, clusterSize);
		}

		clusterLocation = -1;
		clusterSize = -1;
		
		changed = false;
	}

	/**
     * Append the descriptor at the end of the file.  The changed flag
	 * is left as it was.
	 */
	public void appendTo(MOFileWriter writer)throws IOException {
		// Appending copies the record without taking over its cluster: location, size and the
		// changed flag stay as they were.
		boolean hold = changed;

		// append the data to the file
		// get the file length
		long newClusterLocation = writer.getFileLength() - 8L;

		// seek to that location
		writer.seek(newClusterLocation);

		// write the cluster header
		writer.writeClusterHeader(getSignature(), getSize());

		// write the data
		writeHeaderData(writer);
		writeUniqueData(writer);

		// now write the next cluster marker
		writer.writeClusterMarker(Constants.LAST_CLUSTER_MARKER);

		// and do not touch the clusters
		changed = hold;
	}

	/**
	 * Write the descriptor specific data to the data base
	 *
	 * @param writer the MOFileWriter to write the descriptor data
	 */
	public abstract void writeUniqueData(MOFileWriter writer)throws IOException;

	/**
	 * Read the descriptor specific data from the data base
	 *
	 * @param reader the MOFileReader to read the descriptor data
	 */
	public abstract void readUniqueData(MOFileReader reader)throws IOException;

	/**
	 * Get the descriptor ID
	 *
	 * @return the descriptor ID
	 */
	public long getID() {
		return descriptorId;
	}

	/**
	 * Set the descriptor ID
	 *
	 * @param dID the descriptor ID to be set
	 */
	void setID(long dID) {
		descriptorId = dID;
		setChanged();
	}

	/**
	 * Get the descriptor's name
	 *
	 * @return the descriptor name
	 */
	public String getName() {
		return name;
	}

	/** Get the sanatized name
	 *
	 * @return the sanatized name
	 */
	public String getSanatizedName() {
		// This removes only one leading "~" and then trims the whitespace left behind. Unlike
		// toString, it trims.
		String name = getName();

		if (name.startsWith("~")) {
			name = name.substring(1).trim();
		}

		return name;
	}

	/** Set the descriptor name
	 *
	 * @param dName the name to be set for this descriptor
	 */
	public void setName(String dName) {
		name = dName;

		setChanged();
	}

	/**
	 * Return the changed flag
	 *
	 * @return changed flag
	 */
	public boolean isChanged() {
		return changed;
	}

	/**
	 * Set the changed flag
	 */
	public void setChanged() {
		changed = true;
	}

	/**
	 * Get the owner data base
	 *
	 * @return the DataBase that this descriptor self is a member of
	 */
	public DataBase getDataBase() {
		return dataBase;
	}

	/**
	 * Set the owner data base
	 *
	 * @param db the DataBase that this descriptor is a member of
	 */
	public void setOwnerDataBase(DataBase db) {
		dataBase = db;
	}

	/**
	 * Get the version of this descriptor
	 *
	 * @return the version of this descriptor
	 */
	public abstract int getVersion();

	/**
	 * Get the signature of this descriptor
	 *
	 * @return the signature of this descriptor
	 */
	public abstract String getSignature();

	/**
	 * Get the size for this record, in bytes
	 *
	 * @return the size of this record, in bytes
	 */
	public int getSize() {
		return baseSize;
	}

	/**
	 * Get the read version, which can be diferrent that getVersion()
	 *
	 * @return the read version for this desciptor
	 */
	public int getReadVersion() {
		return readVersion;
	}

	/**
	 * The name without a leading "~"
	 *
	 * @return the string representation
	 */
	public String toString() {
		// This removes only the "~" and does not trim, unlike getSanatizedName.
		if (name.startsWith("~")) {
			return name.substring(1);
		} else {
			return name;
		}
	}

	/** Class.forName that rethrows a ClassNotFoundException as NoClassDefFoundError */
	static Class classForName(String className) {
		try {
		    return Class.forName(className);
		} catch (ClassNotFoundException e) {
		    // The checked exception is turned into an error so callers need not declare it; the
		    // original is kept as the cause.
		    throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
	
}
