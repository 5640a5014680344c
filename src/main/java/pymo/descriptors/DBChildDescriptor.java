package pymo.descriptors;

import java.io.IOException;

import pymo.io.MOFileReader;
import pymo.io.MOFileWriter;

/**
 * Data Base Parent Child Relationship, the child fields
 *
 */
public class DBChildDescriptor extends AbstractDescriptor {
	/** A signature for this descriptor */
    public static String DBCHILD_DESCRIPTOR_SIGNATURE = "dCLD";

	/** A version constant */
	private static int descriptorVersion = 1;

	/** The child DB ID that belongs to this parent DB */
	private long childDBID = -1;

	/** If this is true, child DBs will be deleted with parent */
	private boolean deleteWithParent = false;

	/**
	* Constructor method instantiates a new Field Descriptor
	*/
	public DBChildDescriptor() {
	}
	
	/**
	* Construct the descriptor, and read in is properties from a stream
	*/
	public DBChildDescriptor(MOFileReader reader)throws IOException {
		// read() fills the child id and flag through the overridden readUniqueData.
		read(reader);
	}
	
	/**
	* Construct the descriptor, and read in is properties from a stream
	*/
	public DBChildDescriptor(MOFileReader reader, long dID)throws IOException {
		setID(dID);
		read(reader);
	}

	/**
     * Read the descriptor specific data from the database input stream
	 */
	public void readUniqueData(MOFileReader reader)throws IOException {
		// read the child id
		childDBID = reader.readLong();

		// read the flag
		deleteWithParent = (reader.readByte() == 1);
	}

	/**
     * Write the descriptor specific data to the database output stream
	 */
	public void writeUniqueData(MOFileWriter writer)throws IOException {
		// write the child id
		writer.writeLong(childDBID);

		// write the flag
		if(deleteWithParent) {
			writer.writeByte(1);
		} else {
			writer.writeByte(0);
		}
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
		return DBCHILD_DESCRIPTOR_SIGNATURE;
	}

	/**
	 * Return the size needed to write this field descriptor to an output stream
	 *
	 * @return the size for this field descriptor
	 */
	public int getSize() {
		// 41 + 8 (child id) + 1 (flag) = 50 bytes.
		return super.getSize() + 8 + 1;
	}

	/**
	 * A static method for safe aquisition of the field data in this
	 * field descriptor
	 *
	 * @param descriptors the descriptor list where all the fields are
	 * @return the descriptors this descriptor field
	 */
	static public DBChildDescriptor aquire(DescriptorList descriptors) {
		// Lookup is by signature, so a list holds at most one child descriptor that can be found
		// this way; if it is missing, one is created and added.
		DBChildDescriptor descriptor = (DBChildDescriptor)descriptors.getDescriptor(DBCHILD_DESCRIPTOR_SIGNATURE);

		if(descriptor == null) {
			descriptor = new DBChildDescriptor();

			descriptors.addDescriptor(descriptor);
		}

		return descriptor;
	}

	/**
	 * Get the child DBID
	 *
	 * @return the DBID for this record's child
	 */
	public long getChildDBID() {
		return childDBID;
	}

	/**
	 * Set the child DBID
	 *
	 * @param id the DBID to be sets as this record's child
	 */
	public void setChildDBID(long id) {
		childDBID = id;

		setChanged();
	}

	/**
	 * Check if the child DB's get deleted when the parent gets deleted
	 */
	public boolean deleteChildrenWithParent() {
		return deleteWithParent;
	}

	/**
	 * Set the delete with parent flag for the child DB's
	 */
	public void setDeleteChildrenWithParent(boolean deletable) {
		deleteWithParent = deletable;

		setChanged();
	}
}
