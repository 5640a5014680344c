package pymo.descriptors;

import java.io.IOException;
import java.util.Vector;

import pymo.io.MOFileReader;
import pymo.io.MOFileWriter;
import pymo.sorter.SortModel;

public class SortDescriptor extends AbstractDescriptor {

	// A SortDescriptor stores the complete definition of all available sorts for a file.

	public static String SORT_DESCRIPTOR_SIGNATURE = "SORT";

	// Version 1
	// ---------
	// All Descriptor Sizes (above)
	// Num Sorts (short)
	// SortModel list	1st Sort

	private static int version = 1;

	private Vector models = new Vector();

	public SortDescriptor() {
		setName("Sort Descriptor");
	}
	/**
	 * Reads the descriptor body from the reader's current position; the ID comes from the stream
	 * unless given as dID.
	 */
	public SortDescriptor(MOFileReader reader) throws IOException {
		super();
		read(reader);
	}
	public SortDescriptor(MOFileReader reader, long dID) throws IOException {
		super();
		setID(dID);
		read(reader);
	}

	public void readUniqueData(MOFileReader reader) throws IOException {

		// The count is a short, so at most 32767 models round-trip; a negative count reads as no
		// models.
		int totModels = reader.readShort();
		for (int i = 0; i < totModels; i++)
			models.add(new SortModel(reader));
	}

	public void writeUniqueData(MOFileWriter writer) throws IOException {

		// The cast truncates silently, so more than 32767 models would write a wrong count.
		writer.writeShort((short) models.size());
		for (int i = 0; i < models.size(); i++)
			sortModelAt(i).write(writer);
	}

	public SortModel sortModelAt(int index) {
		return (SortModel) models.elementAt(index);
	}
	public int getVersion() {
		return version;
	}
	public String getSignature() {
		return SORT_DESCRIPTOR_SIGNATURE;
	}
	public int getSize() {

		// The 2 is the short count written by writeUniqueData; each model's own size is added
		// below, so this must match exactly what is written.
		int len = super.getSize() + 2; // if you add other single bytes after model collection, you must change the +2.
		// that accounts for the number of models in the vector, individual model sizes must be
		// accounted for in their sum (models.size()).

		for (int i = 0; i < models.size(); i++)
			len += sortModelAt(i).getSize();

		return len;
	}
	public void addModel(SortModel sortModel) {
		models.add(sortModel);
		setChanged();
	}
	/**
	 * Indices after the removed one shift down by one.
	 */
	public void removeModel(int index) {
		models.remove(index);
		setChanged();
	}
	public Vector getModelNameList() {

		Vector list = new Vector();
		for (int i = 0; i < models.size(); i++)
			list.addElement(sortModelAt(i).getName());

		return list;
	}

	/**
	 * Returns the list's existing sort descriptor, creating and registering an empty one only when
	 * none is present, so callers always get the same shared instance.
	 */
	public static SortDescriptor aquire(DescriptorList descriptors) {

		SortDescriptor descriptor = (SortDescriptor) descriptors.getDescriptor(SORT_DESCRIPTOR_SIGNATURE);

		if (descriptor == null) {
			descriptor = new SortDescriptor();
			descriptors.addDescriptor(descriptor);
		}
		return descriptor;
	}
}
