package pymo.descriptors;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import jbc.grid.JbcCellEditorTextField;
import jbc.grid.JbcCellRenderer;
import jbc.grid.JbcGridTable;

import pymo.components.MOComponent;
import pymo.dataBases.DataBase;
import pymo.fields.Field;
import pymo.io.MOFileReader;
import pymo.io.MOFileWriter;
import pymo.security.Constants;
import pymo.sorter.SortModel;
import pymo.sorter.Sorter;

/**
 * Abstract Field Descriptor class
 *
 * The abstract class for all field descriptors.
 *
 * The Field Descriptors are now used to define fields of any type (besids just numeric)
 * Hence the name Field Descriptor
 *
 */

public abstract class AbstractFieldDescriptor extends AbstractDescriptor {
	/** The panel id */
	private short panelId = 0;

	/** The field index */
	private int fieldIndex = 0;

	/** The bounds of this field descriptor */
	private Rectangle bounds = null;

	/** The limit, length / max */
	private short limit = 0;

	/**
     * Read the descriptor specific data from the database input stream
	 */
	public void readUniqueData(MOFileReader reader)throws IOException {
		// read the panel id
		panelId = reader.readShort();

		// read the field index
		fieldIndex = reader.readByte();

		// read the bounds
		bounds = reader.readRectangle();

		// The layout after the shared header is panel id (2 bytes), field index (1), bounds (8),
		// limit (2), 13 bytes in all, matching getSize. writeUniqueData must keep the same order.
		limit = reader.readShort();
	}

	/**
     * Write the descriptor specific data to the database output stream
	 */
	public void writeUniqueData(MOFileWriter writer)throws IOException {
		// write the panel id
		writer.writeShort(panelId);

		// write the field index
		writer.writeByte(fieldIndex);

		// write the bounds
		writer.writeRectangle(bounds);

		// write the limit
		writer.writeShort(limit);
	}


	/**
	 * This receives the version 1 values. The tag is not kept and the panel id keeps its current
	 * value.
	 */
	public void transferVersion1Data(int fieldIndex, Rectangle dRect, short dLimit, short tag) {
		this.fieldIndex = fieldIndex;
		bounds = dRect;
		limit = dLimit;
		panelId = panelId;
	}

	/**
	 * Get the type of this field descriptor
	 */
	public int getSearchType() {
		return Constants.NO_SEARCH;
	}

	/**
	 * Compare method, used for sorting ascending and decending
	 *
	 * @param field1, field2 the fields to be compared
	 * @return -1 if field 1 < field 2
	 * 				 0 if field 1 = field 2
	 *         1 if field 1 > field 2
	 */
	public int compare(Field field1, Field field2) {
		// The base type treats every pair as equal, so sorting by a field type that does not
		// override this leaves the order unchanged.
		return 0;
	}
	
	/**
	 * Compare with a modifier
	 *
	 * @param modifier the comparison modifier, 0 for a plain compare
	 * @param field1, field2 the fields to be compared
	 * @return -1 if field 1 < field 2
	 * 				 0 if field 1 = field 2 or the modifier is not 0
	 *         1 if field 1 > field 2
	 */
	public int compare(int modifier, Field field1, Field field2) {
		// Only modifier 0 is supported here; any other modifier makes every pair compare equal.
		if (modifier == 0) {
			return compare(field1, field2);
		} else {
			return 0;
		}
	}

	/**
	 * Starts with method, used for checking if a key is in a field
	 *
	 * @param field the field to search for a starting value
	 * @param startering the startering value to check on
	 * @return true if it does start with those characters
	 */
	public boolean startsWith(Field field, Field startering) {
		return false;
	}

	/**
	 * Ends with method, used for checking if a key is in a field
	 *
	 * @param field the field to search for a ending value
	 * @param ending the ending value to check on
	 * @return true if it does end with those characters
	 */
	public boolean endsWith(Field field, Field ending) {
		return false;
	}

	/**
	 * Contains method, used for checking if a key is in a field
	 *
	 * @param field the field to search for characters
	 * @param keyField the characters to look for
	 * @return true if that character set is somewhere in the field
	 */
	public boolean contains(Field field, Field keyField) {
		return false;
	}

	/** Is this a listable field? */
	public boolean isListable() {
		return true;
	}

	/** Is this a sortable field? */
	public boolean isSortable() {
		return true;
	}

	/** Is this a searchable field */
	public boolean isSearchable() {
		return true;
	}

	/** Is this a editable field? */
	public boolean isEditable() {
		return true;
	}

	/**
	 * Converts the field supplied to a value that can be put into a table cell,
	 * such as a int, double, float or string or object
	 *
	 * @param field the field to convert
	 * @return the converted object
	 */
	public abstract Object toWrapper(Field field);

	/**
	 * To a string value of this field to display
	 */
	public abstract String toString(Field field);

	/**
	 * This message will change a given object to a field
	 *
	 * @param object the object to assume private data
	 * @return the field filled with this object's data
	 */
	public abstract Field toField(Object object);

	/**
	 * Every field defines itself.
	 *
	 * Returns a new MO Component that is described by this descriptor
	 *
	 * @return the generated component
	 */
	public abstract MOComponent makePanelComponent();

	/**
	 * Every field defines itself
	 *
	 * @param ownerRecordIndex the index of the record of this component
	 */
	public MOComponent makeExpansionViewComponent(int ownerRecordIndex) {
		return null;
	}

	/**
	 * Every field defines itself if it has an expansion view
	 *
	 * @return true if there is an expansion view
	 */
	public boolean hasExpansionView() {
		return false;
	}

	/**
	 * Every field defines it's cell editor
	 *
	 * @return a TableCellEditor that will edit a cell value appropriate to the type of
	 *				this field
	 */
	public TableCellEditor makeCellEditor() {
		return new JbcCellEditorTextField();
	}

	/**
	 * Every field defines it's cell renderer
	 *
	 * @return a TableCellRenderer that will display a cell value appropriate to the type of
	 *				this field
	 */
	public TableCellRenderer makeCellRenderer() {
		return new JbcCellRenderer();
	}

	/**
	 * Sets the initial value of this field
	 */
	public abstract void setInitialValue(Object initialValue);

	/**
	 * Every field defines it's initial value
	 *
	 * @return the initial value, converted to an object
	 */
	public abstract Object getInitialValue();

	/**
	 * Get this this field index, or it's order in the records
	 *
	 * @return the index of this field
	 */
	public int getFieldIndex() {
		return fieldIndex;
	}

	/**
	 * Set the field index, or order in the records
	 *
	 * @param index the field index
	 */
	public void setFieldIndex(int index) {
		// Setting the same index again does not mark the descriptor changed, which avoids a
		// needless rewrite.
		if (fieldIndex == index) {
			return;
		}
		
		fieldIndex = index;	

		setChanged();
	}

	/**
	 * Set the location bounds of this field
	 */
	public void setLocation(int x, int y) {
		// Bounds may still be null for a new descriptor; an empty rectangle is created so only the
		// location is set.
		if (bounds == null) {
			bounds = new Rectangle();
		}

		bounds.setLocation(x, y);

		setChanged();
	}

	/**
	 * Helper, just calls setLocation
	 */
	public void setLocation(Point location) {
		setLocation(location.x, location.y);
	}

	/**
	 * Get the location field bounds
	 * 
	 */
	public Point getLocation() {
		// getBounds returns a copy, so changing the returned point does not move the field.
		return getBounds().getLocation();
	}

	/**
	 * Get the limit for this field
	 */
	public int getLimit() {
		return limit;
	}

	/**
	 * Set the limit for this field
	 *
	 * @param limit
	 */
	public void setLimit(short limit) {
		this.limit = limit;

		setChanged();
	}

	/**
	 * Get the panel id for this field
	 *
	 * @return the panel id this field belongs to
	 */
	public short getPanelID() {
		return panelId;
	}

	/**
	 * Set the panel id for this field
	 *
	 * @param panelID the panel id to be set for this field
	 */
	public void setPanelID(short panelID) {
		panelId = panelID;

		setChanged();
	}

	/**
	 * Set the bounds for this descriptor
	 *
	 * @param bounds Rectangle to be the field size and positions
	 */
	public void setBounds(Rectangle bounds) {
		// The rectangle is copied so later changes by the caller do not alter the stored bounds.
		this.bounds = new Rectangle(bounds);

		setChanged();
	}

	/**
	 * Get the bounds for this descriptor
	 *
	 * @return the bounds for this field descriptor
	 */
	public Rectangle getBounds() {
		// When no bounds are set, an empty rectangle is returned instead of null; a copy is always
		// handed out.
		if (bounds == null) {
			return new Rectangle();
		}

		return new Rectangle(bounds);
	}

	/**
	 * Get the default table column width for displaying values in the
	 * table on the view tab
	 *
	 * @return the default column width 
	 */
	public int getDefaultColumnWidth() {
		return 64;
	}

	/**
	 * Implemented by the various descriptiors for capturing
	 * mouse over events.  By default clears the data base status info.
	 */
	public void doCellMouseOverAt(MouseEvent e, Rectangle cell, DataBase db) {
		// The database must not be null here; passing null status clears the status display.
		db.getDataBaseManager().dispatchDataBaseStatusInfoChanged(db, null);
	}

	/**
	 * Implemented by the various descriptors for capturing
	 * mouse click events.  Only gets called if this descriptor
	 * of this field type is clicked.
	 */
	public void doCellClickAt(MouseEvent e, JbcGridTable table, DataBase db) {
		// default
	}

	/**
	 * Implemented by the various descriptors for capturing
	 * mouse click events when the header is clicked.  By default
	 * sorts the selected records ascending by this field.
	 */
	public void doHeaderClickAt(MouseEvent e, TableColumn column, DataBase db)throws Exception {
		// sort by this field
		Sorter sorter = new Sorter(db);
		// Sort entries are keyed by descriptor id, so the id must stay stable for this sort to
		// find the field.
		SortModel sortModel = new SortModel(getID(), SortModel.SORT_ASCENDING);
		sorter.sort(db.getSelectedRecords(), sortModel);
	}

	/**
	 * Returns the field size
	 *
	 * @return the field's size
	 */
	public int getSize() {
		// panel id, field index, bounds and limit
		return super.getSize() + 2 + 1 + 8 + 2;
	}
	
}
