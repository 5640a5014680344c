package pymo.descriptors;

import java.io.IOException;

import pymo.io.MOFileReader;
import pymo.io.MOFileWriter;

/**
 * @see Descriptor
 */
public class UnknownDescriptor extends AbstractDescriptor {

	// This descriptor represents a descriptor whose type is not recognised.

	public static String UNKNOWN_DESCRIPTOR_SIGNATURE = "D???";
	
	//        Version 1
	//      -------------------------------------
	//	Values will not be saved, corrupted descriptors will not be saved.

	private static byte version = 1;

	public UnknownDescriptor() {
	}
	public UnknownDescriptor(MOFileReader reader) throws IOException {
		read(reader);
	}
	public UnknownDescriptor(MOFileReader reader, long dID) throws IOException {
		setID(dID);
		read(reader);
	}
	/**
	 * Nothing past the common header is read, so the unique data length of an unrecognised type is
	 * not consumed here.
	 */
	public void readUniqueData(MOFileReader reader) throws IOException {
	}
	/**
	 * Writes no unique data, so an unrecognised descriptor re-saves with only its common part.
	 */
	public void writeUniqueData(MOFileWriter writer) throws IOException {
	}
	public int getVersion() {
		return version;
	}
	public String getSignature() {
		return UNKNOWN_DESCRIPTOR_SIGNATURE;
	}
}
