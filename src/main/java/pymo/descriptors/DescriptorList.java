package pymo.descriptors;

import java.awt.Point;
import java.io.IOException;
import java.util.Vector;

import pymo.dataBases.DataBase;
import pymo.io.MOFileWriter;

/**
 * This class represents the list of descriptors located in a particular data base.
 * <br> As a user, you usually do not have to deal with this class directly since the API for
 * <code>DataBase</code> allow you to query for a particular descriptor just knowing the name
 * of the field its descriptor describes.
 * @see pymo.descriptors.AbstractDescriptor
 * @see pymo.descriptors.AbstractFieldDescriptor
 * @see pymo.dataBases.DataBase
 */

public class DescriptorList extends Vector {
    /**
     * Set by structural changes to the list itself; per-descriptor edits are tracked by each
     * descriptor's isChanged() instead.
     */
    private boolean modified = false;
    private DataBase ownerDataBase;

    public DescriptorList(DataBase owner) {
        ownerDataBase = owner;
    }

    public void appendTo(MOFileWriter w) throws IOException {
        for(int i=0;i<size();i++) {
            descriptorAt(i).appendTo(w);
        }

        // Marks the list as modified after appending, so needsSaving() reports true until save()
        // runs.
        modified = true;
    }

    public void save(MOFileWriter w) throws IOException {
        for(int i=0;i<size();i++) {
            AbstractDescriptor e = descriptorAt(i);

            // Only changed descriptors are rewritten; unchanged ones are left as they are in the
            // file.
            if(e.isChanged()) {
                e.write(w);
            }
        }

        // Cleared even though only changed descriptors were written; descriptors' own changed
        // flags are not reset here.
        modified = false;
    }

    /**
     * @return Returns if this descriptor list holds any unsave changes in any of
     * its fields.
     */
    public boolean needsSaving() {
        if(modified)
            return true;

        boolean needsIt = false;
        for(int i=0;i<size();i++) {
            if(descriptorAt(i).isChanged())
                return true;
        }

        return needsIt;
    }

    /**
     * @param index The index of the descriptor to return.
     * @return Returns the <code>AbstractDescriptor</code> found at the given index in the list.
     * The index of a field descriptor does not have to be the same as its field's index,
     * since some descriptors contained in this list may describe several types of other
     * data structures.
     * @see pymo.descriptors.AbstractFieldDescriptor
     */
    public AbstractDescriptor descriptorAt(int index) {
        return (AbstractDescriptor)elementAt(index);
    }

    /**
     * @param e The descriptor to add at the end of this list. The added descriptor is
     * also taken note of to see if it has to be saved later to disk.
     * @see pymo.descriptors.DescriptorList#needsSaving
     */
    public void addDescriptor(AbstractDescriptor e) {
        // Ownership is set before adding so the descriptor knows its data base as soon as it is in
        // the list.
        e.setOwnerDataBase(ownerDataBase);

        addElement(e);
        modified = true;
    }

    /**
     * @param e The descriptor to be removed from this list.
     * @see pymo.descriptors.DescriptorList#needsSaving
     */
    public void removeDescriptor(AbstractDescriptor e) {
        removeElement(e);
        modified = true;
    }

    /**
     * @param w The file writer to delete this descriptor from.
     * @param e The descriptor to be removed from this list and deleted
     * from the given file writer.
     * @see pymo.descriptors.DescriptorList#needsSaving
     */
    public void removeDescriptor(MOFileWriter w, AbstractDescriptor e) throws IOException {
        // Removed from the list first; if delete() throws, the descriptor is already gone from the
        // list but may remain in the file.
        removeDescriptor(e);
        e.delete(w);
    }

    /**
     * @param id A descriptor signature (usually a four letter word as <code>dCBX</code>).
     * @return Returns the first descriptor matching the given signature, or <code>null</code>
     * if there is no descriptor with such signature in this list. The information in the
     * returned object can be returned to disk at any time later by calling
     * <code>DescriptorList.save()</code>.
     * <br> <b>Example:</b> you call <code>getDescriptor("dCBX")</code> to obtain the first
     * checkbox descriptor in this list.
     * @see pymo.descriptors.DescriptorList#save
     */
    public AbstractDescriptor getDescriptor(String id) {
        for(int i=0;i<size();i++) {
            // Exact, case-sensitive match, unlike the name lookups below which ignore case.
            if(descriptorAt(i).getSignature().compareTo(id) == 0)
                return descriptorAt(i);
        }

        return null;
    }

    /**
     * @param p The location of some field descriptor contained in this list.
     * @return Returns the first field descriptor at the given location, or <code>null</code>
     * if there is no field descriptor at such location in this list. The information in the
     * returned object can be returned to disk at any time later by calling
     * <code>DescriptorList.save()</code>.
     * @see pymo.descriptors.DescriptorList#save
     */
    public AbstractFieldDescriptor getDescriptorAt(Point p) {
        for(int i=0;i<size();i++) {
            AbstractDescriptor ade = descriptorAt(i);
            if(!isFieldDescriptor(ade))
                continue;
            // The isFieldDescriptor() check above guarantees this cast succeeds.
            AbstractFieldDescriptor e = (AbstractFieldDescriptor) descriptorAt(i);

            Point loc = e.getLocation();
            // Exact coordinate match only; a point inside a descriptor's bounds but not at its
            // location finds nothing.
            if(loc.getX() == p.getX() && loc.getY() == p.getY())
                return e;
        }

        return null;
    }

    /**
     * @return Gets the first descriptor in this list that has the given name.
     * @param name The name of the {@link pymo.descriptors.AbstractDescriptor AbstractDescriptor} object
     * @see pymo.descriptors.AbstractDescriptor
     */
    public AbstractDescriptor getNamedDescriptor(String name) {
        for(int i=0;i<size();i++) {
            if(descriptorAt(i).getName().compareToIgnoreCase(name) == 0)
                return descriptorAt(i);
        }

        return null;
    }

    /**
     * @param name The name of the field descriptor to find.
     * <p>The search is case-insensitive</p>
     * @return The first field descriptor found with the given name, or <code>null</code>
     * if there is none.
     * @see pymo.descriptors.AbstractFieldDescriptor
     */
    public AbstractFieldDescriptor getFieldDescriptor(String name) {
        for(int i=0;i<size();i++) {
            AbstractDescriptor ade = descriptorAt(i);
            if(isFieldDescriptor(ade) &&
                    ade.getName().compareToIgnoreCase(name) == 0)
                return (AbstractFieldDescriptor)ade;
        }

        return null;
    }

    /**
     * @return Returns the array of all the field descriptors contained in
     * this list.
     * @see pymo.descriptors.AbstractFieldDescriptor
     */
    public AbstractFieldDescriptor[] getFieldDescriptorList() {
        Vector list = new Vector();

        for(int i=0;i<size();i++) {
            AbstractDescriptor e = descriptorAt(i);
            if(isFieldDescriptor(e))
                list.add(e);
        }

        AbstractFieldDescriptor desc[] = new AbstractFieldDescriptor[list.size()];
        list.copyInto((Object [])desc);

        return desc;
    }

    /**
     * @return Returns the index of the last field described by any of this list's descriptor,
     * or <code>-1</code> if this list contains no field descriptors.
     * @see pymo.descriptors.AbstractFieldDescriptor#getFieldIndex
     */
    public int getLastFieldIndex() {
        int last = -1;

        for(int i=0;i<size();i++) {
            AbstractDescriptor e = descriptorAt(i);
            if(isFieldDescriptor(e)) {
                int index = ((AbstractFieldDescriptor)e).getFieldIndex();

                if(index > last)
                    last = index;
            }
        }

        return last;
    }

    /**
     * @param id The ID of the descriptor to find.
     * @return Returns the descriptor matching the given identifier or <code>null</code>
     * if no descriptor has such identifier in this list. The information in the
     * returned object can be returned to disk at any time later by calling
     * <code>DescriptorList.save()</code>.
     * @see pymo.descriptors.EMailAddressDescriptor
     * @see pymo.descriptors.DateDescriptor
     * @see pymo.descriptors.TextDescriptor
     * @see pymo.descriptors.NotesDescriptor
     * @see pymo.descriptors.ComboBoxDescriptor
     * @see pymo.descriptors.RadioDescriptor
     * @see pymo.descriptors.MoneyDescriptor
     * @see pymo.descriptors.RealNumberDescriptor
     * @see pymo.descriptors.WholeNumberDescriptor
     * @see pymo.descriptors.CheckBoxDescriptor
     */
    public AbstractDescriptor getDescriptor(long id) {
        for(int i=0;i<size();i++) {
            if(descriptorAt(i).getID() == id)
                return descriptorAt(i);
        }

        return null;
    }

    /**
     * @return If there is a data base representing this descriptor list,
     * it is returned here, or <code>null</code> if there is no owner.
     * An owner data base can be set by passing it as argument to the
     * constructor for a descriptor list.
     */
    public DataBase getOwnerDataBase() {
        return ownerDataBase;
    }

    /**
     * Throws ClassCastException if the ID belongs to a descriptor that is not a field descriptor;
     * returns null if not found.
     */
    public AbstractFieldDescriptor getFieldDescriptor(long id) {
        return (AbstractFieldDescriptor)getDescriptor(id);
    }

    public boolean isFieldDescriptor(AbstractDescriptor ade) {
        return ade instanceof AbstractFieldDescriptor;
    }

    /**
     * @return Returns a list of the indexes of all the fields described in
     * this list. If two descriptors index the same field, both will appear
     * in the list under their respective index.
     * @see pymo.descriptors.AbstractFieldDescriptor
     */
    public int[] getFieldIndexes() {
        AbstractFieldDescriptor fd[] = getFieldDescriptorList();
        int[] indexes = new int[fd.length];

        for(int i=0;i<indexes.length;i++) {
            indexes[i] = fd[i].getFieldIndex();
        }

        return indexes;
    }

    /**
     * Assigns a number consecutive to zero to each of the fields in this list.
     * <br> In the case of a field with holes (gaps in the field numbers) this
     * method will renumber all the fields so no holes are left in the list.
     * The order of the fields is preserved.
     * <br> An example, before renumbering the fields are <code>0, 1, 3, 5, 5, 6</code>
     * after renumbering, the fields are <code>0, 1, 2, 3, 4, 5</code>.
     */
    public void renumberFieldIndexes() {
        // Descriptors are gathered in ascending field index, and those sharing an index keep their
        // list order. Example: indexes 0, 1, 3, 5, 5, 6 become 0, 1, 2, 3, 4, 5.
        int last = getLastFieldIndex();
        AbstractFieldDescriptor[] old = getFieldDescriptorList();
        AbstractFieldDescriptor[] list = new AbstractFieldDescriptor[old.length];

        int k = 0;
        // Negative field indexes are never matched here, so their slots in list stay null and the
        // loop below would fail on them.
        for(int i=0;i<=last;i++) {
            for(int m=0;m<old.length;m++)
                if(old[m].getFieldIndex() == i) {
                    list[k] = old[m];
                    k++;
                }
        }

        for(int i=0;i<list.length;i++) {
            list[i].setFieldIndex(i);
        }
    }
}
