/*
 * Stores the class's iPAS assignment list, grading scheme and announcement, and turns each
 * student's byte-packed iPAS field into a student table and back. readUniqueData, writeUniqueData
 * and getSize must agree on one byte layout. A shared current-page number drives the icon cells:
 * header clicks move through pages of assignment icons, and mouse moves and clicks map a pixel
 * position to an assignment index. Helpers give students an ID and password, and write every
 * student's results to an assignment file after the assignment header.
 */
package pymo.descriptors;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import jbc.grid.JbcGridTable;

import pymo.components.IPasTableComponent;
import pymo.components.MOComponent;
import pymo.dataBases.DataBase;
import pymo.fields.Field;
import pymo.iPasDBTools.IPasLessonDetailViewer;
import pymo.iPasDBTools.IPasMOAssignmentItem;
import pymo.iPasDBTools.IPasMOStudentTable;
import pymo.iPasDBTools.IPasMainTableCellRenderer;
import pymo.iPasDBTools.IPasPasswordPool;
import pymo.io.MOFileReader;
import pymo.io.MOFileWriter;
import pymo.records.RecordList;
import pymo.security.FilePath;
import pymo.tableCellEditors.IPasMainTableCellEditor;

import drasanor.iPasToolkit.interactive.AssignmentFile;
import drasanor.iPasToolkit.interactive.AssignmentItem;
import drasanor.iPasToolkit.interactive.AssignmentList;
import drasanor.iPasToolkit.interactive.GradingScheme;
import drasanor.iPasToolkit.interactive.IPasLibrarian;
import drasanor.iPasToolkit.interactive.IPasStudentTable;
import drasanor.iPasToolkit.interactive.IPasStudentTableRow;
import drasanor.iPasToolkit.interactive.LessonList;

public class IPasDescriptor extends AbstractFieldDescriptor
{
	public static String IPAS_DESCRIPTOR_SIGNATURE = "dIPS";
	private static int VERSION = 2;
	private static int ICON_WIDTH = 16;

	private AssignmentList assignmentList = new AssignmentList();
	/**
	 * Zero-based page of assignment icons. getCellIndex, doHeaderClickAt, getName and
	 * getIconViewPage all read it.
	 */
	private int currentPage = 0;
	private IPasPasswordPool passwordPool = new IPasPasswordPool(FilePath.toSettings("password.pool.txt"));
	private String announcement = "";
	private GradingScheme gradingScheme = new GradingScheme();
	/**
	 * Read and written as a whole int but not used elsewhere in this class.
	 */
	private int uniqueFlags = 0;

	public IPasDescriptor()
	{
		setPanelID((short) 2);
		setName("iPAS");
	}

	public IPasDescriptor(MOFileReader reader) throws IOException
	{
		read(reader);
	}

	public IPasDescriptor(MOFileReader reader, long dID) throws IOException
	{
		setID(dID);
		read(reader);
	}

	/**
	 * The fields must be read in the same order that writeUniqueData writes them. Data from
	 * version 1 has no grading-scheme block or flags, so those keep their defaults.
	 */
	public void readUniqueData(MOFileReader reader) throws IOException
	{
		super.readUniqueData(reader);

		if (getReadVersion() > 1)
		{
			gradingScheme.canTurnInPastDue = (reader.readByte() == 1);
			gradingScheme.gradeStyle = reader.readByte();
			gradingScheme.deductPerDayPastDue = reader.readByte();
			gradingScheme.meritPassScore = reader.readByte();
			gradingScheme.meritPassPoints = reader.readByte();
			gradingScheme.demeritPerDayPastDue = reader.readByte();
			gradingScheme.useCustomTolerances = (reader.readByte() == 1);
			gradingScheme.toleranceType = reader.readByte();
			gradingScheme.relPitch = reader.readShort();				
			gradingScheme.relAttack = reader.readShort();				
			gradingScheme.relRelease = reader.readShort();				
			gradingScheme.absPitch = reader.readShort();				
			gradingScheme.absAttack = reader.readShort();				
			gradingScheme.absRelease = reader.readShort();				

			uniqueFlags = reader.readInt();
		}

		// The item count is a short, followed by that many items. The announcement is a short
		// length, then exactly that many bytes.
		int totItems = reader.readShort();
		for(int i = 0; i < totItems; i++)
			addItem(new IPasMOAssignmentItem(reader));

		int len = reader.readShort();
		announcement = reader.readFixedString(len);
	}

	/**
	 * Always writes the current (version 2) layout, grading block included.
	 */
	public void writeUniqueData(MOFileWriter writer) throws IOException
	{
		super.writeUniqueData(writer);

		if (gradingScheme.canTurnInPastDue)
			writer.writeByte(1);
		else
			writer.writeByte(0);

		writer.writeByte(gradingScheme.gradeStyle);
		writer.writeByte(gradingScheme.deductPerDayPastDue);
		writer.writeByte(gradingScheme.meritPassScore);
		writer.writeByte(gradingScheme.meritPassPoints);
		writer.writeByte(gradingScheme.demeritPerDayPastDue);

		if (gradingScheme.useCustomTolerances)
			writer.writeByte(1);
		else
			writer.writeByte(0);

		writer.writeByte(gradingScheme.toleranceType);

		writer.writeShort((new Integer(gradingScheme.relPitch)).shortValue());
		writer.writeShort((new Integer(gradingScheme.relAttack)).shortValue());
		writer.writeShort((new Integer(gradingScheme.relRelease)).shortValue());

		writer.writeShort((new Integer(gradingScheme.absPitch)).shortValue());
		writer.writeShort((new Integer(gradingScheme.absAttack)).shortValue());
		writer.writeShort((new Integer(gradingScheme.absRelease)).shortValue());

		writer.writeInt(uniqueFlags);

		int len = assignmentList.assignmentCount();
		writer.writeShort((new Integer(len)).shortValue());
		for(int i = 0; i < len; i++)
			((IPasMOAssignmentItem)descriptorItemAt(i)).write(writer);

		writer.writeShort((new Integer(announcement.length())).shortValue());
		writer.writeFixedString(announcement, announcement.length());
	}

	public AssignmentItem descriptorItemAt(int index)
	{
		return assignmentList.assignmentAt(index);
	}
	
	public AssignmentItem findAssignment(long lessonID)
	{
		return assignmentList.findAssignment(lessonID);
	}

	public AssignmentList getAssignmentList()
	{
		return assignmentList;
	}

	/**
	 * The grading scheme takes 24 bytes: 8 single bytes, six shorts and the int of flags. With 3
	 * assignments this gives super + 24 + 2 + 3 × AssignmentItem.getSize() + 2 + the
	 * announcement's length.
	 */
	public int getSize()
	{
		return 
		super.getSize() + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + // Grading Scheme
		2 + 2 + 2 + 2 + 2 + 2 + 4 + 			                                // Grading Scheme
		2 +				                                                        // Item Count
		getItemCount() * AssignmentItem.getSize() +	                                // Assignments
		2 + announcement.length();                                                      // Announcement
	}

	public int getItemCount()
	{
		return assignmentList.assignmentCount();
	}

	public void removeItems()
	{
		assignmentList.removeAll();
		setChanged();
	}

	public void addItem(IPasMOAssignmentItem item)
	{
		assignmentList.addAssignment(item);
		setChanged();
	}

	public String getSignature()
	{
		return IPAS_DESCRIPTOR_SIGNATURE;
	}

	public int getVersion()
	{
		return VERSION;
	}

	public String getName()
	{
		return "iPAS Lessons (Page #" + (currentPage + 1) + ")";
	}

	public int getDefaultColumnWidth()
	{
		return 350;
	}

	/**
	 * Returns -2 when the pointer is over the first icon slot (the overall grade), -1 when it is
	 * outside any assignment on the current page, or else the absolute assignment index. Example:
	 * cell x 0, width 176 gives 10 icons per page, and x 50 gives xPos 34 and index (34-4)/16 = 1.
	 * On page 1 the same x gives 11, which is kept only if it is below 20 and below the item
	 * count.
	 */
	private int getCellIndex(MouseEvent e, Rectangle cell)
	{
		int xPos = e.getPoint().x - cell.x - ICON_WIDTH;

		if (xPos <= 0)
			return -2;

		// Integer division truncates toward zero, so an xPos of 1 to 3 still gives index 0.
		int index = (xPos - 4) / ICON_WIDTH;

		int iconsPerPage = cell.width / 16 - 1;
		index += (currentPage * iconsPerPage);
        
		if ((index < 0) | (index >= getItemCount()) | (index >= ((currentPage + 1) * iconsPerPage)))
			return -1;

		return index;
	}

	public void doCellMouseOverAt(MouseEvent e, Rectangle cell, DataBase db)
	{
		int index = getCellIndex(e, cell);

		// Stays null for index -1, and the null is dispatched as the status text.
		String hint = null;

		if (index == -2)
			hint = "Student's Overall Grade";

		else if (index != -1)
		{
			AssignmentItem assignment = assignmentList.assignmentAt(index);

			if (assignment != null)
			{
				long lessonID = assignment.lessonID;
				LessonList lessonList = getDataBase().getDataBaseManager().getIPasLibrarian().getLessonList();
				hint = lessonList.findFullDescription(lessonID);
				// The librarian gives an empty description for a lesson that is not in its list.
				if (hint.length() == 0)
					hint = "This assigned lesson is not installed on your copy of iPAS.";
			}
		}

		db.getDataBaseManager().dispatchDataBaseStatusInfoChanged(db, hint);
	}

	/**
	 * Opens the detail viewer only when the click lands on an assignment icon. A click on the
	 * overall-grade slot or outside the icons does nothing.
	 */
	public void doCellClickAt(MouseEvent e, JbcGridTable table, DataBase db)
	{
		int columnIndex = table.getSelectedColumn();
		int gridRow = table.getSelectedRow();
		int rowIndex = table.convertRowToRealIndex(gridRow);	// open tree views add grid rows

		Rectangle r = table.getCellRect(gridRow, columnIndex, false);
		RecordList studentRecords = db.getSelectedRecords();
		Field iPASField = null;

		// Any failure, such as a bad record index or field data, is printed and the click is
		// ignored.
		try
		{
			iPASField = studentRecords.getField(rowIndex, getFieldIndex());
			IPasMOStudentTable data = (IPasMOStudentTable) toWrapper(iPASField);

			int gradeBoxIndex = getCellIndex(e, r);
			if(gradeBoxIndex >= 0)
			{
				long lessonID = assignmentList.assignmentAt(gradeBoxIndex).lessonID;
				String studentName = getFullName(studentRecords, rowIndex) + "   (ID#" + data.getIPasID() + ')';
				(new IPasLessonDetailViewer(data, getIPasFileLibrarian(), lessonID, studentName)).show();
			}
		}

		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Each header click advances one page of icons and wraps to the first page once the page start
	 * reaches the item count.
	 */
	public void doHeaderClickAt(MouseEvent e, TableColumn column, DataBase db)
	{
		currentPage++;
		// Example: with width 176 (10 icons) and 25 items, the pages go 0, 1, 2, then page 3
		// starts at 30 ≥ 25 and resets to 0. With exactly 20 items, page 2 already wraps.
		int iconsPerPage = column.getWidth() / 16 - 1;
		if ((currentPage * iconsPerPage) >= getItemCount())
			currentPage = 0;
	}

	/**
	 * The first 16 bytes of the field hold the space-padded student ID. An empty field gives an
	 * empty string.
	 */
	public String toString(Field field)
	{
		byte[] data = field.getData();
		if (data.length == 0)
			return "";

		ByteBuffer byteBuffer = ByteBuffer.wrap(data);

		byte[] strArray = new byte[16];

		byteBuffer.get(strArray);
		return new String(strArray).trim();
	}

	/**
	 * Bytes 16–31 hold the password. The first get skips the ID by reading it into the same array,
	 * and the second one overwrites it.
	 */
	public String extractPassword(Field field)
	{
		byte[] data = field.getData();

		if (data.length == 0)
			return "";

		ByteBuffer byteBuffer = ByteBuffer.wrap(data);

		byte[] strArray = new byte[16];

		byteBuffer.get(strArray);
		byteBuffer.get(strArray);
		return new String(strArray).trim();
	}

	/**
	 * The field layout is a 16-byte ID, a 16-byte password, a big-endian short row count, then
	 * rows of rowByteSize bytes each. The result also merges in the descriptor's assignment list,
	 * lesson descriptions and grading scheme, so it is built anew on each call.
	 */
	public Object toWrapper(Field field)
	{
		byte[] data = field.getData();

		if (data.length == 0)
			return new IPasMOStudentTable();

		ByteBuffer byteBuffer = ByteBuffer.wrap(data);

		// The Student ID
		byte[] strArray = new byte[16];

		byteBuffer.get(strArray);
		String iPasStudentID = new String(strArray).trim();

		// The Student Password
		byteBuffer.get(strArray);
		String password = new String(strArray).trim();

		IPasMOStudentTable  wrapper = new IPasMOStudentTable(iPasStudentID, password);
		wrapper.mergeAssignmentList(assignmentList);

		IPasMOStudentTable studentData = new IPasMOStudentTable();

		// Student Assignments
		int totalRows = byteBuffer.getShort();

		// The rows start after the two 16-byte strings and the 2-byte count.
		int offset = 16 + 16 + 2;

		for (int i = 0; i < totalRows; i++)
		{
			studentData.addRow(new IPasStudentTableRow(data, offset));
			offset += IPasStudentTableRow.rowByteSize();
		}

		wrapper.updateStudentInfo(studentData);
		
		wrapper.mergeLessonDescriptions(getIPasFileLibrarian().getLessonList());

		wrapper.setGradingScheme(getGradingScheme());
		
		return wrapper;
	}

	/**
	 * Writes the layout that toWrapper reads. Each char is cast to one byte, and text past 16
	 * characters is dropped. Shorter text is padded with spaces (byte 32), which the reader's trim
	 * removes.
	 */
	public Field toField(Object object)
	{
		IPasStudentTable data = (IPasMOStudentTable)object;
		int len = data.getRowCount();
		int fieldDataSize = 16 + 16 + 2 + len * IPasStudentTableRow.rowByteSize();	
		ByteBuffer fieldData = ByteBuffer.allocate(fieldDataSize);

		// The Student ID
		String id = data.getIPasID();
		for (int i=0; i<16; i++)
			if (i< id.length())
				fieldData.put((byte)id.charAt(i));
			else
				fieldData.put((byte)32);

		// The Student Password
		String password = data.getPassword();
		for (int i=0; i<16; i++)
			if (i< password.length())
				fieldData.put((byte)password.charAt(i));
			else
				fieldData.put((byte)32);

		// Student Assignments
		fieldData.putShort((short) len);
		for (int i=0; i<len; i++)
			fieldData.put(data.getRowAt(i).toByteArray());

		return new Field(fieldData.array());
	}
	
	public boolean isSearchable()
	{
		return false;
	}

	public int compare(Field field1, Field field2)
	{
		return compare(0, field1, field2);
	}

	/**
	 * Modifier 1 orders by iPAS ID, ignoring case. Any other value orders by the recalculated
	 * overall grade. Both fields are fully decoded on each comparison.
	 */
	public int compare(int modifier, Field field1, Field field2)  
	{
		IPasStudentTable f1 = (IPasStudentTable)toWrapper(field1);
		IPasStudentTable f2 = (IPasStudentTable)toWrapper(field2);

		if (modifier == 1)
			return f1.getIPasID().compareToIgnoreCase(f2.getIPasID());

		int g1 = f1.recalculateOverallGrade();
		int g2 = f2.recalculateOverallGrade();
		if (g1 == g2)
			return 0;
		if (g1 < g2)
			return -1;
		return 1;
	}

	public void setInitialValue(Object initialValue)
	{
	}

	public Object getInitialValue()
	{
		return new IPasMOStudentTable();
	}

	public MOComponent makePanelComponent()
	{
		return new IPasTableComponent(this);
	}

	public MOComponent makeExpansionViewComponent(int ownerRecordIndex)
	{
		IPasTableComponent component = new IPasTableComponent(this, ownerRecordIndex);
		component.setPreferredSize(new Dimension(10, 200));
		return component;
	}

	public boolean hasExpansionView()
	{
		return true;
	}

	public TableCellEditor makeCellEditor()
	{
		return new IPasMainTableCellEditor(new JTextField());
	}

	public TableCellRenderer makeCellRenderer()
	{
		return new IPasMainTableCellRenderer(this);
	}

	/**
	 * Returns the descriptor already registered under the iPAS signature. If there is none, it
	 * creates one whose field index follows the list's last one.
	 */
	public static IPasDescriptor aquire(DescriptorList descriptors)
	{
		IPasDescriptor descriptor = (IPasDescriptor)descriptors.getDescriptor(IPAS_DESCRIPTOR_SIGNATURE);
		if (descriptor == null)
		{
			descriptor = new IPasDescriptor();
			descriptor.setFieldIndex(descriptors.getLastFieldIndex() + 1);
			descriptors.addDescriptor(descriptor);
		}

		return descriptor;
	}
	
	private void writeString(String text, DataOutputStream os) throws IOException
	{
		// The length is a single byte, so IDs longer than 255 bytes would write a wrong prefix.
		byte[] bytes = text.getBytes();
		os.write((byte)bytes.length);
		os.write(bytes);
	}

	/**
	 * The stream gets a short student count. Then, for each record, it gets the length-prefixed
	 * ID, the student's non-empty rows, and a long 0 that ends that student's rows.
	 */
	private void writeStudentRecords(DataOutputStream os) throws IOException
	{
		DataBase db = getDataBase();
		RecordList records = db.getRecords();

		int totalStudents = records.getRecordCount();
		os.writeShort(totalStudents);

		for (int recordIndex = 0; recordIndex<totalStudents; recordIndex++)
		{
			Field field = records.getField(recordIndex, getFieldIndex());
			IPasMOStudentTable studentData = (IPasMOStudentTable) toWrapper(field);

			writeString(studentData.getIPasID(), os);
			
			for (int lessonIndex=0; lessonIndex<studentData.getRowCount(); lessonIndex++)
			{ 
				IPasStudentTableRow item = studentData.getRowAt(lessonIndex);
				if (!item.isEmpty())
					item.writeToAsnFile(os);
			}

			os.writeLong(0);
		}
	}

	/**
	 * The assignment header must come before the student records.
	 */
	public void createAsnFile(String fullFileName, boolean useTop10) throws IOException
	{
		DataOutputStream os = new DataOutputStream(new FileOutputStream(fullFileName));
		AssignmentFile.writeToAsnFile(os, useTop10, gradingScheme, assignmentList);
		writeStudentRecords(os);
		os.close();
	}

	/**
	 * Reads a counter from a settings file, treating a missing file as 0, and writes the counter
	 * plus one back before building the ID. Example: "ann", "lee" and a stored 41 give "AL41", and
	 * the file then holds 42. Empty names give just the digits.
	 */
	public String getNextUniqueID(String firstName, String lastName) throws Exception
	{
		long value = 0;

		try
		{
			DataInputStream is = new DataInputStream(new FileInputStream(FilePath.toSettings("iPAS.NextID.dat")));
			value = is.readLong();
			is.close();
		}

		catch(FileNotFoundException ex)
		{
			value = 0;
		}

		catch (IOException ex)
		{
			throw ex;
		}

		DataOutputStream os = new DataOutputStream(new FileOutputStream(FilePath.toSettings("iPAS.NextID.dat")));
		os.writeLong(value + 1);
		os.close();

		StringBuffer id = new StringBuffer();
		if (firstName.length() > 0)
			id.append(firstName.charAt(0));

		if (lastName.length() > 0)
			id.append(lastName.charAt(0));

		id.append(Long.toString(value));
		return  id.toString().toUpperCase();
	}

	public String getNextPassword()
	{
		return passwordPool.getNext();
	}
	
	private String getStudentFirstName(RecordList records, int recordIndex) throws Exception
	{
		DataBase db = records.getDataBase();
		AbstractFieldDescriptor dFirstName = db.getDescriptors().getFieldDescriptor("~Name (First)");
		return dFirstName.toString(records.getField(recordIndex, dFirstName.getFieldIndex()));
	}

	private String getStudentLastName(RecordList records, int recordIndex) throws Exception
	{
		DataBase db = records.getDataBase();
		AbstractFieldDescriptor dLastName = db.getDescriptors().getFieldDescriptor("~Name (Last)");
		return dLastName.toString(records.getField(recordIndex, dLastName.getFieldIndex()));
	}

	public String getFullName(RecordList records, int recordIndex) throws Exception
	{
		return getStudentFirstName(records, recordIndex) + " " + getStudentLastName(records, recordIndex);
	}
	
	/**
	 * Only records whose ID is empty get a new ID and pooled password. Each one advances the
	 * counter file. The database is saved once, after all records.
	 */
	public void buildStudentIDs(DataBase db) throws Exception
	{
		RecordList records = db.getRecords();
		int totalStudents = records.getRecordCount();

		for (int recordIndex = 0; recordIndex<totalStudents; recordIndex++)
		{
			String firstName = getStudentFirstName(records, recordIndex); 
			String lastName = getStudentLastName(records, recordIndex); 

			Field field = records.getField(recordIndex, getFieldIndex());
			IPasStudentTable iPasData = (IPasStudentTable) toWrapper(field);
			String studentID = iPasData.getIPasID();
			if (studentID.length() == 0)
			{
				iPasData.setIPasID(getNextUniqueID(firstName, lastName));
				iPasData.setPassword(passwordPool.getNext());
				field = toField(iPasData);
				records.putField(recordIndex, getFieldIndex(), field);
			}
		}

		db.save();
	}

	public IPasLibrarian getIPasFileLibrarian()
	{
		return getDataBase().getDataBaseManager().getIPasLibrarian();
	}
	
	public int getIconViewPage()
	{
		return currentPage;
	}

	public String getAnnouncement()
	{
		return announcement;
	}

	public void setAnnouncement(String announcement) 
	{
		this.announcement = announcement;
		setChanged();
	}

	public GradingScheme getGradingScheme()
	{
		return gradingScheme;
	}
}
