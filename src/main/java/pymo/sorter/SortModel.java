/*
 * Holds a named, ordered list of SortItem keys: the first item is the primary key and later items
 * break ties. The model can be copied, read from and written to an MO file in one fixed layout (a
 * 32-character name, a short count, then each item), and measured in bytes for that layout.
 * toStringList turns it into display sentences.
 */
package pymo.sorter;

import java.io.IOException;
import java.util.Vector;

import pymo.descriptors.DescriptorList;
import pymo.io.MOFileReader;
import pymo.io.MOFileWriter;

/**
 *
 * The sort model
 *
 */
public class SortModel {
	/**
	 * These are the direction codes stored in each SortItem. Sorter checks only for SORT_ASCENDING
	 * and treats any other value as descending.
	 */
	public static short SORT_ASCENDING = 0;
	public static short SORT_DESCENDING = 1;

	private String name= null;
	private Vector sortItems= new Vector();

	public SortModel() { }

	/**
	 * Each SortItem is duplicated through its own copy constructor, so editing the copy's items
	 * leaves the source model untouched.
	 */
	public SortModel(SortModel sortModel) {
		this.name= sortModel.name;
		for (int i= 0; i < sortModel.getSortItemCount(); i++)
			sortItems.add(new SortItem(sortModel.sortItemAt(i)));
	}

	public SortModel(long descriptorID, short direction) {
		addSortItem(new SortItem(descriptorID, direction));
	}

	/**
	 * Reads the fields in the same order that write emits them, so the two methods must change
	 * together.
	 */
	public SortModel(MOFileReader reader) throws IOException {
		name= reader.readFixedString(32);
		short numItems= reader.readShort();
		for (int i = 0; i < numItems; i++)
      sortItems.add(new SortItem(reader));
	}

	public void write(MOFileWriter writer) throws IOException {
		writer.writeFixedString(name, 32);
		writer.writeShort((short)getSortItemCount());
		for (int i=0; i < getSortItemCount(); i++)
			sortItemAt(i).write(writer);
	}

	/**
	 * Unlike the copy constructor, this adds the very SortItem objects of the other model, so
	 * afterwards both models share those items.
	 */
	void setModel(SortModel searchModel) {
		this.name= searchModel.name;
		sortItems.removeAllElements();
		for (int i=0; i < searchModel.getSortItemCount(); i++)
			sortItems.add(searchModel.sortItemAt(i));
	}

	void addSortItem(SortItem sortItem) {
		sortItems.addElement(sortItem);
	}

	void removeSortItem(int index) {
		sortItems.remove(index);
	}

	void clear() {
		sortItems.removeAllElements(); name= null;
	}

	boolean isEmpty() {
		return sortItems.isEmpty();
	}

	int getSortItemCount() {
		return sortItems.size();
	}

	SortItem sortItemAt(int index) {
		return (SortItem) sortItems.elementAt(index);
	}

	/**
	 * Example: two items give "Sort by A" and "then B.", with the period only on the last entry.
	 * An empty model gives an empty list.
	 */
	Vector toStringList(DescriptorList descriptors) {
		Vector list= new Vector();
		for (int i = 0; i < sortItems.size(); i++) {
			StringBuffer s= new StringBuffer();
			SortItem sortItem= sortItemAt(i);
			String str= sortItem.toString(descriptors);
			if (i == 0) s.append("Sort by ");
			s.append(str);
			if (i > 0) s.insert(0, "then ");
			list.addElement(s);
		}
		int last= list.size()-1;
		if (last >= 0) {
			StringBuffer s= (StringBuffer) list.elementAt(last);
			s.append(".");
			list.setElementAt(s, last);
		}

		return list;
	}

	public int getSize() {
		// fixed 32-character name plus the item count
		int size = 34;
		for (int i = 0; i < sortItems.size(); i++) {
			size+= sortItemAt(i).getSize();
		}
		return size;
	}

	void setName(String modelName) {
		this.name= modelName;
	}

	public String getName() {
		if (name == null) return "untitled";
		return name;
  }
}
