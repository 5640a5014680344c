/*
 * Converts the descriptor area of a Version 1 file. The constructor reads each entry, picks a
 * descriptor class from its type code, and keeps the results in order in a list. append then
 * writes them out through a writer in that same order.
 */
package pymo.descriptors;

import java.io.IOException;

import pymo.io.MOFileWriter;
import pymo.io.MOVersion1Reader;

public class V1DescriptorListConvertor {

	private DescriptorList descriptors = new DescriptorList(null);
	
	public V1DescriptorListConvertor(MOVersion1Reader reader, int descriptorAreaSize) throws IOException {
		// Reads the descriptors of a Version 1 file, keyed by their Version 1 type codes
		long posn = reader.getFilePointer();

		// Each entry starts with a short size, and a size of zero or less ends the loop; an 8-byte
		// ID and a short type code follow, then the chosen constructor reads the rest.
		short descriptorSize = reader.readShort();
		while (descriptorSize > 0) {

			long dID = reader.readLong();
			// Codes 0, 90 and 91 all become text descriptors, and codes 1 and 8 both become
			// whole-number descriptors; any other code becomes an UnknownDescriptor, whose
			// readUniqueData reads nothing.
			short dType = reader.readShort();

			if (dType == 1004) // periods list
				addDescriptor(new PeriodsDescriptor(reader, dID));
			else if (dType == 1002) // list
				addDescriptor(new ListDescriptor(reader, dID));

			else if 
			( (dType == 0)
				|	(dType == 90)
				|	(dType == 91) ) // text variants
				addDescriptor(new TextDescriptor(reader, dID));
							
			else if (dType == 1)
				addDescriptor(new WholeNumberDescriptor(reader, dID));
			else if (dType == 2)
				addDescriptor(new RealNumberDescriptor(reader, dID));
			else if (dType == 3)
				addDescriptor(new MoneyDescriptor(reader, dID));
			else if (dType == 4)
				addDescriptor(new DateDescriptor(reader, dID));
			else if (dType == 5)
				addDescriptor(new CheckBoxDescriptor(reader, dID));
			else if (dType == 6)
				addDescriptor(new RadioDescriptor(reader, dID));
			else if (dType == 7)
				addDescriptor(new LabelDescriptor(reader, dID));
			else if (dType == 8)
				addDescriptor(new WholeNumberDescriptor(reader, dID));
			else if (dType == 9)
				addDescriptor(new NotesDescriptor(reader, dID));
			else if (dType == 10)
				addDescriptor(new ComboBoxDescriptor(reader, dID));

			else
				addDescriptor(new UnknownDescriptor(reader, dID));

			descriptorSize = reader.readShort();
		}
		// Seeking from the starting position by the given area size leaves the reader just past
		// the descriptor area, however many bytes the entries consumed.
		reader.seek(posn + descriptorAreaSize);
	}
	public void append(MOFileWriter writer) throws IOException {

		for (int i = 0; i < descriptors.size(); i++)
			descriptorAt(i).appendTo(writer);
	}
	private AbstractDescriptor descriptorAt(int index) {
		return (AbstractDescriptor) descriptors.elementAt(index);
	}  
	private void addDescriptor(AbstractDescriptor descriptor) {
		descriptors.addElement(descriptor);
	}
}
