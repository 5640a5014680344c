package pymo.descriptors;

import java.io.IOException;

import pymo.io.MOFileReader;
import pymo.io.MOFileWriter;

/**
 * Data Base Parent Child Relationship, the parent field
 *
 */
public class DBParentDescriptor extends WholeNumberDescriptor {
	/** A signature for this descriptor */
    public static String DBPARENT_DESCRIPTOR_SIGNATURE = "dPAR";

	/** A version constant */
	private static int descriptorVersion = 1;

	/** The parent DB ID that belongs to the child DB */
	private long parentDBID = -1;

	/**
	* Constructor method instantiates a new Field Descriptor
	*/
	public DBParentDescriptor() {
	}

	/**
	* Construct the descriptor, and read in is properties from a stream
	*/
	public DBParentDescriptor(MOFileReader reader)throws IOException {
		read(reader);
	}

	/**
	* Construct the descriptor, and read in is properties from a stream
	*/
	public DBParentDescriptor(MOFileReader reader, long dID)throws IOException {
		setID(dID);
		read(reader);
	}

	/**
     * Read the descriptor specific data from the database input stream
	 */
	public void readUniqueData(MOFileReader reader)throws IOException {
		// read the data
		super.readUniqueData(reader);

		// read the parent DB ID
		parentDBID = reader.readLong();
	}

	/**
     * Write the descriptor specific data to the database output stream
	 */
	public void writeUniqueData(MOFileWriter writer)throws IOException {
		// write the data
		super.writeUniqueData(writer);

		// write the parent DB ID
		writer.writeLong(parentDBID);
	}

	/**
	 * Get the version of this descriptor
	 */
	public int getVersion() {
		return descriptorVersion;
	}

	/**
	 * Get the signature of this descriptor
	 */
	public String getSignature() {
		return DBPARENT_DESCRIPTOR_SIGNATURE;
	}

	/**
	 * Return the size needed to write this field descriptor to an output stream
	 *
	 * @return the size for this field descriptor
	 */
	public int getSize() {
		// The 8 bytes are for the parent id, on top of the whole-number descriptor's size.
		return super.getSize() + 8;
	}

	/**
	 * A static method for safe aquisition of the field data in this
	 * field descriptor
	 *
	 * @param descriptors the descriptor list where all the fields are
	 * @return the descriptors this descriptor field
	 */
	static public DBParentDescriptor aquire(DescriptorList descriptors) {
		// Lookup is by signature; if none is found, a new descriptor is created and added.
		DBParentDescriptor descriptor = (DBParentDescriptor)descriptors.getDescriptor(DBPARENT_DESCRIPTOR_SIGNATURE);

		if(descriptor == null) {
			descriptor = new DBParentDescriptor();

			// set the field index
			descriptor.setFieldIndex(descriptors.getLastFieldIndex() + 1);

			// add the descriptor
			descriptors.addDescriptor(descriptor);
		}

		return descriptor;
	}

	/**
	 * Get the parent DBID
	 *
	 * @return the DBID for this parent
	 */
	public long getParentDBID() {
		return parentDBID;
	}

	/**
	 * Set the parent DBID
	 *
	 * @param id the DBID to be sets as this record's parent
	 */
	public void setParentDBID(long id) {
		parentDBID = id;

		setChanged();
	}
}
