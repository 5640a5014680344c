/*
 * Holds one open database file: a reader and writer on the same file, its header, its field
 * descriptors, the master list of records and a selection list taken from it. The constructor
 * loads descriptors before records and turns record and selection events into DataBaseManager
 * dispatches, and most mutators dispatch their own notices as well. save writes in place, saveAs
 * writes a complete copy to a safe file and then reopens and reloads everything from the new file,
 * and backup writes a copy without switching files. Record editing goes through the PanelManager,
 * whose edit in progress is ended before saves and new records.
 */
package pymo.dataBases;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JOptionPane;

import pymo.descriptors.AbstractFieldDescriptor;
import pymo.descriptors.DescriptorList;
import pymo.descriptors.DescriptorReader;
import pymo.descriptors.IPasDescriptor;
import pymo.io.MOFileHeader;
import pymo.io.MOFileReader;
import pymo.io.MOFileWriter;
import pymo.panels.PanelManager;
import pymo.records.MasterList;
import pymo.records.Record;
import pymo.records.RecordDialog;
import pymo.records.RecordEvent;
import pymo.records.RecordList;
import pymo.records.RecordListener;
import pymo.records.RecordManager;
import pymo.records.RecordReader;
import pymo.security.Constants;
import pymo.security.FilePath;

/**
 * DataBase information for a particular data base file.
 * This class does the actual operations required for data base
 * manipulation.
 */
public class DataBase {
	/**
	 * Values for the visible argument of the constructor.
	 */
	public static boolean VISIBLE = true;
	public static boolean INVISIBLE = false;
	
	private static String DEFAULT_FILE_NAME = "Untitled" + Constants.DATA_FILE_SUFFIX;	
	private String fileName = DEFAULT_FILE_NAME;
	private MOFileReader fileReader = null;
	private MOFileWriter fileWriter = null;	
	private MOFileHeader header = null;
	private DescriptorList descriptors = null;
	private MasterList records = null;
	private RecordList selectedRecords = null;
	private RecordManager recordManager = null;
	private PanelManager panelManager = null;
	private DataBaseManager dataBaseManager = null;
	private int emptySpace = 0;
	/**
	 * A flag indicating that the database is visible.
	 */
	private boolean visible = true;
	/**
	 * a flag indicating if the database is read-only.
	 */
	private boolean readOnly = false;
	
	/**
	 * Both the reader and the writer are opened on the given file; the fileName field is assigned
	 * only after loading succeeds, so a failure leaves the default name.
	 */
	public DataBase(DataBaseManager dbManager,String fileName,boolean visible) throws java.io.IOException {
		dataBaseManager = dbManager;
		this.visible = visible;
		fileReader = new MOFileReader(fileName);
		fileWriter = new MOFileWriter(fileName,MOFileWriter.OPEN);
		recordManager = new RecordManager(this,fileReader,fileWriter);
		header = new MOFileHeader(fileReader);
		// tpt files get a fresh file id
		if (fileName.toLowerCase().endsWith(".tpt")) {
			header.setFileID(System.currentTimeMillis());
		}
		// Descriptors are read before records because the record reader works from them.
		loadDescriptors();
		RecordReader recordReader = new RecordReader(recordManager);
		records = recordReader.createMasterList();
		emptySpace = recordReader.getPercentEmpty();
		recordReader  = null;
		selectedRecords = recordManager.createRecordList(records);	
		panelManager = new PanelManager(dbManager.getMainFrame(),this);
		this.fileName = fileName;	
		// Changes to the master list are forwarded as record added, deleted or changed notices
		// with the record and its index.
		records.addListener(
			new RecordListener() {
				public void recordAdded(RecordEvent e) {
					onRecordAdded(e);
				}
			}
		);
		records.addListener(
			new RecordListener() {
				public void recordDeleted(RecordEvent e) {
					onRecordDeleted(e);
				}
			}
		);
		records.addListener(
			new RecordListener() {
				public void recordChanged(RecordEvent e) {
					onRecordChanged(e);
				}
			}
		);
		// Any change to the selection list, including replacement of its contents, becomes a
		// single selection-changed notice.
		selectedRecords.addListener(
			new RecordListener() {
				public void recordAdded(RecordEvent e) {
					onSelectionChanged(e);
				}
			}
		);
		selectedRecords.addListener(
			new RecordListener() {
				public void recordDeleted(RecordEvent e) {
					onSelectionChanged(e);
				}
			}
		);
		selectedRecords.addListener(
			new RecordListener() {
				public void listChanged(RecordEvent e) {
					onSelectionChanged(e);
				}
			}
		);
	}
	
	
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}
	
	
	
	public boolean isReadOnly() {
		return readOnly;
	}
	
	public void loadDescriptors() throws IOException {
		descriptors = (new DescriptorReader(fileReader,this)).readList();
	}

	public MOFileHeader getHeader() {
		return header;
	}
	
	public DataBaseManager getDataBaseManager() {
		return dataBaseManager;
	}
	
	public RecordManager getRecordManager() {
		return recordManager;
	}


	public RecordList getSelectedRecords() {
		return selectedRecords;
	}
	
	public boolean isSelectedIndexValid(int index) {
		return selectedRecords.indexValid(index);
	}
	
	public RecordList getRecords() {
		return records;
	}
	
	public void setTitle(String title) {
		header.setTitle(title);
		dataBaseManager.dispatchDataBaseTitleChanged(this,title);
	}

	public void setFileID(long id) {
		header.setFileID(id);
	}
	
	public int getEmptySpace() {
		return emptySpace;
	}
	
	public void setSelectedRecords(RecordList recordList) {
		// The selection list object stays the same and only its contents are replaced, so its
		// listeners stay attached.
		selectedRecords.setList(recordList);
		dataBaseManager.dispatchDataBaseSelectionChanged(this);
	}
	
	public void resetSelectedRecords() {
		selectedRecords.setList(records);
		dataBaseManager.dispatchDataBaseSelectionChanged(this);
	}
	
	public PanelManager getPanelManager() {
		return panelManager;
	}
	
	public DescriptorList getDescriptors() {
		return descriptors;
	}
	
	public String getFullFileName() {
		return fileWriter.getFileName();
	}
	public String getFileName() {
		return FilePath.extractFileName(getFullFileName());
	}
	public boolean needsSaving() {
		// True as soon as any one of header, records or descriptors reports unsaved changes.
		if (header.needsSaving()) return true;
		if (recordManager.needsSaving()) return true;
		if (descriptors.needsSaving()) return true;
		return false;
	}

	public boolean isVisible() {
		return visible;
	}
	
	public int getDBIndex() {
		return dataBaseManager.indexOf(this);
	}
	
	/**
	 * get the total number of records 1..n
	 */
	public int getTotalRecords() {
		return records.getRecordCount();
	}
	
	public int getTotalSelectedRecords() {
		return selectedRecords.getRecordCount();
	}

	public long getHighlightedRowID() {
		int index = panelManager.getMainTablePanel().getHighlightedRowIndex();
		// The table's highlighted row is an index into the selection list; -1 means no row is
		// highlighted and is returned as is.
		return (index == -1) ? -1 : selectedRecords.idAt(index);
	}
	
	public boolean checkIntegrity(java.awt.Frame mainFrame) {
		try {
			// Both lists are checked, then records are matched against the descriptors' field
			// indexes before those indexes are renumbered, and the IPas descriptor, when present,
			// rebuilds its student IDs. Any exception on the way is shown in a dialog and yields
			// false.
			records.checkIntegrity();
			selectedRecords.checkIntegrity();
			records.verifyValidFields(descriptors.getFieldIndexes());
			descriptors.renumberFieldIndexes();
			IPasDescriptor ipas = null;
			if ((ipas = (IPasDescriptor)descriptors.getDescriptor(IPasDescriptor.IPAS_DESCRIPTOR_SIGNATURE)) != null) {
				ipas.buildStudentIDs(this);
			}
			return true;
		} catch (Exception e) {
			JOptionPane.showMessageDialog(mainFrame,e,"Data Integrity Problem",JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	public void close() throws java.io.IOException {
		// The file is saved before the reader and writer close, and listeners hear of the close
		// only after both are closed.
		save();
		fileReader.close();
		fileWriter.close();
		dataBaseManager.dispatchDataBaseClosed(this);
	}

	public void save() throws IOException {
		// Any edit in progress in the panels is ended first, before header, descriptors and
		// records are written.
		panelManager.stopEditing();
		header.save(fileWriter);
    	descriptors.save(fileWriter);
   	 	recordManager.saveRecords();
    	dataBaseManager.dispatchDataBaseSaved(this);
	}

    public void saveAs(String newFileName) throws IOException {
    	// The current file is brought up to date first, then a complete copy goes to the safe-save
    	// file, so a crash mid-save leaves the old file intact.
    	this.save();
   		// create temporary safe file in case of mid-save crash
		MOFileWriter tempFileWriter = new MOFileWriter(Constants.SAFE_SAVE_FILE_NAME,MOFileWriter.RESET);
		header.create(tempFileWriter);
		descriptors.appendTo(tempFileWriter);
		records.appendTo(tempFileWriter);
		tempFileWriter.close();
		fileReader.close();
		fileWriter.close();
    	newFileName = FilePath.appendSuffix(newFileName, Constants.DATA_FILE_SUFFIX);
		File tempFile = new File(Constants.SAFE_SAVE_FILE_NAME);
		File actualFile = new File(newFileName);
		// file already exists
		if (actualFile.exists()) {
			actualFile.delete();
		}
		// When a rename fails, for example across file systems, the temporary file is copied
		// instead and then deleted; a failed copy raises an IOException.
		if (!tempFile.renameTo(actualFile)) {
			if (!FilePath.copyFile(tempFile.getPath(), actualFile.getPath()))
				throw new IOException("Cannot save " + newFileName);
			tempFile.delete();
		}
		// reset reader and writers read/write positions
		fileReader.open(newFileName);
		fileWriter.open(newFileName,MOFileWriter.OPEN);
		// The copy changed positions in the file, so descriptors and records are read again, and
		// the selection is reset to all records.
		loadDescriptors();	// their clusters moved with the copy
		RecordReader recordReader = new RecordReader(recordManager);
		recordReader.readList(records);
		selectedRecords.setList(records);
		emptySpace = recordReader.getPercentEmpty();
		fileName = newFileName;
		dataBaseManager.dispatchDataBaseSaved(this);
    }
    
	public void backup(String backupFileName) throws IOException {
		this.save();
		// The database keeps working on its own file; only the backup file is written and closed.
		MOFileWriter backupWriter = new MOFileWriter(backupFileName,MOFileWriter.RESET);
		header.create(backupWriter);
		descriptors.appendTo(backupWriter);
		records.appendTo(backupWriter);
		backupWriter.close();
	}

	private void initializeFieldValues(Record record) throws IOException {
		// Each field descriptor's initial value is converted into a field and stored in the record
		// at its position in the master list.
		int recordIndex = records.indexOf(record);
		AbstractFieldDescriptor[] fieldDescriptors = descriptors.getFieldDescriptorList();
		for (int i=0;i< fieldDescriptors.length;i++) {
			AbstractFieldDescriptor descriptor = fieldDescriptors[i];
			Object wrapper = descriptor.getInitialValue();	
			records.putField(recordIndex,descriptor.getFieldIndex(), descriptor.toField(wrapper));
		}
	}
	
    /**
     * The record is added to both lists, filled with initial field values and saved; its ID is
     * returned.
     */
    public long newRecord() throws IOException {
		panelManager.stopEditing();
    	Record record = new Record();
		records.addRecord(record);
		selectedRecords.addRecord(record);
		recordManager.open(record);
		initializeFieldValues(record);
		recordManager.save(record);
		return record.getRecordID();
    }

    /**
     * Unlike newRecord(), no initial field values are set, and the result is
     * selectedRecords.size()-1, the last selection index, not the ID.
     */
    public int newRecord(long id) throws IOException {
		panelManager.stopEditing();
		Record record = new Record(id);
		records.addRecord(record);
		selectedRecords.addRecord(record);
		recordManager.open(record);
		recordManager.save(record);
		return selectedRecords.size()-1;
	}
	
    public void editNewRecord(Frame mainFrame,long id) throws java.io.IOException {
		panelManager.stopEditing();
		RecordDialog rd = panelManager.createRecordDialog(mainFrame,RecordDialog.NEW_RECORD);
		// The dialog opens on the record's position in the selection list.
		rd.show(selectedRecords.indexOf(id));
    }
	
    public void editRecord(Frame mainFrame,long id) throws java.io.IOException {
		panelManager.stopEditing();
		RecordDialog rd = panelManager.createRecordDialog(mainFrame,RecordDialog.EDIT_RECORD);
		rd.show(selectedRecords.indexOf(id));
	}

	public void deleteRecord(long id)  throws java.io.IOException {
		records.deleteRecord(id);
		selectedRecords.deleteRecord(id);
	}

	public void deleteSelectedRecords() throws IOException {
		// The count is taken first because each deletion removes the front record from the
		// selection, so the next one moves to index 0; with 3 selected, idAt(0) is deleted three
		// times.
		int numRecords = selectedRecords.getRecordCount();
		for (int i=0;i<numRecords;i++) {
			deleteRecord(selectedRecords.idAt(0));
		}
	}
	
	public void deleteDescriptors(Vector deletionList) throws IOException {
		// An empty list changes nothing, not even the field numbering.
		if (deletionList.size() == 0) {
			return;
		}
		// make sure records are valid (no deleted fields)
		records.verifyValidFields(descriptors.getFieldIndexes());
		// logically remove descriptors
		for (int i=0;i<deletionList.size();i++) {
			AbstractFieldDescriptor descriptor = (AbstractFieldDescriptor) deletionList.elementAt(i);
			descriptors.removeDescriptor(fileWriter,descriptor);
		}
		// renumber indices
		descriptors.renumberFieldIndexes();
	}

	private void onRecordAdded(RecordEvent e) {
		dataBaseManager.dispatchDataBaseRecordAdded(this,e.getRecord(), e.getRecordIndex());
	}

	private void onRecordChanged(RecordEvent e) {
		dataBaseManager.dispatchDataBaseRecordChanged(this,e.getRecord(),e.getRecordIndex());
	}

	private void onRecordDeleted(RecordEvent e) {
		dataBaseManager.dispatchDataBaseRecordDeleted(this,e.getRecord(),e.getRecordIndex());
	}

	private void onSelectionChanged(RecordEvent e) {
		dataBaseManager.dispatchDataBaseSelectionChanged(this);
	}

	private void onRecordHighlighted(RecordEvent e) {
		dataBaseManager.dispatchDataBaseRecordHighlighted(this,e.getRecordIndex());
	}

}
