package pymo.iPasDBTools;

import java.awt.Frame;
import java.util.Vector;

import javax.swing.JOptionPane;

import pymo.dataBases.DataBase;
import pymo.dataBases.DataBaseManager;
import pymo.descriptors.AbstractFieldDescriptor;
import pymo.descriptors.IPasDescriptor;
import pymo.descriptors.ListDescriptor;
import pymo.fields.Field;
import pymo.iPasDBTools.reports.DuplicateIDReport;
import pymo.records.RecordList;

import drasanor.iPasToolkit.interactive.AssignmentItem;
import drasanor.iPasToolkit.interactive.IPasLibrarian;
import drasanor.iPasToolkit.interactive.IPasStudentTableRow;
import drasanor.iPasToolkit.interactive.StudentRosterItem;

public class IPasDBOrganizer {
	Frame				frame;
	DataBaseManager		dbm;
	IPasLibrarian		librarian;
	DataBase[]			dataBases;

/**
 * Builds the IPasDBOrganizer class
 */
public IPasDBOrganizer(Frame frame, DataBaseManager dbm) {
	this.frame = frame;
	this.dbm = dbm;

	librarian = dbm.getIPasLibrarian();
	dataBases = getIPasDBList();
	}

/**
 * Checks the iPas Databases for duplicate IDs and rebuilds the roster.
 * @return boolean - true if check for duplicate IDs succeeded
 */
public boolean checkIntegrity() {
	try {
		// Re-read the list first, since databases may have been added or configured since
		// construction.
		dataBases = getIPasDBList();
		validateIDs();
		// rebuildRoster calls validateIDs again itself, so IDs are built twice here; the result is
		// the same either way.
		rebuildRoster();
		}
	catch (Exception ex) {
		// Any failure in ID building or roster rebuild skips the duplicate check and reports
		// failure.
		ex.printStackTrace();
		return false;
		}
	// Runs only after a full rebuild, so duplicates are counted across every iPas database.
	return checkForDuplicates();
	}

/**
 * Tests if a database is an iPas database, ie contains the iPas descriptor
 * @return boolean - true if database is an iPas database
 */
public boolean isIPasDB(DataBase db) {
	return db.getDescriptors().getDescriptor(IPasDescriptor.IPAS_DESCRIPTOR_SIGNATURE) != null;
	}

/**
 * Tests if a database has the required fields for adding iPas support to it
 * @return boolean - true if database can be changed to an iPas database
 */
public boolean canBeIPasDB(DataBase db) {
	AbstractFieldDescriptor			nameFirst, nameLast;

	nameFirst = db.getDescriptors().getFieldDescriptor("~Name (First)");
	nameLast = db.getDescriptors().getFieldDescriptor("~Name (Last)");
	// Both name fields are required; a missing one makes the database unsuitable. The
	// non-short-circuit '|' is harmless since both sides are plain null checks.
	if (nameFirst == null | nameLast == null)
		return false;
	return true;
	}

/**
 * Returns an array of iPas enabled databases.
 * @return DataBase[] - array of iPas enabled databases
 */
public DataBase[] getIPasDBList() {
	Vector list = new Vector();
	int len = dbm.getDataBaseCount();
	for (int i = 0; i < len; i++) {
		DataBase db = dbm.dataBaseAt(i);
		// A database counts as iPas only when this descriptor is present; the cast assumes that
		// signature always maps to an IPasDescriptor.
		IPasDescriptor d = (IPasDescriptor)db.getDescriptors().getDescriptor(IPasDescriptor.IPAS_DESCRIPTOR_SIGNATURE);
		if (d != null)
			list.add(db);
		}

	// Copies into an array in manager order, so the result is empty, never null, when no database
	// qualifies.
	DataBase[] result = new DataBase[list.size()];
	for (int i = 0; i < result.length; i++) {
		result[i] = (DataBase)list.elementAt(i);
		}
	return result;
	}

/**
 * Builds the student IDs of every iPas database.
 */
public void validateIDs() throws Exception {
	// Uses the cached dataBases array, not a fresh list, so it reflects the last getIPasDBList
	// call.
	for (int i = 0; i < dataBases.length; i++) {
		DataBase db = dataBases[i];
		IPasDescriptor iPasDescriptor = (IPasDescriptor)db.getDescriptors().getDescriptor(IPasDescriptor.IPAS_DESCRIPTOR_SIGNATURE);
		iPasDescriptor.buildStudentIDs(db);
		}
	}

/**
 * Rebuilds the roster entirely from the students of all iPas databases.
 */
public void rebuildRoster() throws Exception {
	// IDs must exist before the roster is filled, or students would be added with missing IDs.
	validateIDs();
	
	// The roster is cleared, not merged, so it ends up holding exactly the students found below.
	librarian.clearRoster();

	DataBase[]				dbList = getIPasDBList();
	int						totalDBs = dbList.length;
	for (int i = 0; i < totalDBs; i++) {
		DataBase db = dbList[i];
		long dbID = db.getHeader().getDataBaseID();
		// These field lookups are not checked for null; an iPas database is expected to have both
		// name fields.
		AbstractFieldDescriptor	dFirstName = db.getDescriptors().getFieldDescriptor("~Name (First)");
		AbstractFieldDescriptor	dLastName = db.getDescriptors().getFieldDescriptor("~Name (Last)");
		IPasDescriptor iPasDescriptor = (IPasDescriptor)db.getDescriptors().getDescriptor(IPasDescriptor.IPAS_DESCRIPTOR_SIGNATURE);

		RecordList records = db.getRecords();
		int totalStudents = records.getRecordCount();
		for (int recordIndex = 0; recordIndex < totalStudents; recordIndex++) {
			String firstName = dFirstName.toString(records.getField(recordIndex, dFirstName.getFieldIndex()));
			String lastName = dLastName.toString(records.getField(recordIndex, dLastName.getFieldIndex()));
			String studentID = iPasDescriptor.toString(records.getField(recordIndex, iPasDescriptor.getFieldIndex()));
			// The ID and password both come from the same iPas field of the record.
			String password = iPasDescriptor.extractPassword(records.getField(recordIndex, iPasDescriptor.getFieldIndex()));

			librarian.addStudent(firstName, lastName, studentID, password, dbID);
			}
		}
	}

/**
 * Removes assignment results in the database whose assignment no longer exists, is no longer
 * assigned, or was completed before the assignment date.
 */
public boolean removeDeadAssignmentResults(DataBase db) {			
	try {
		RecordList records = db.getRecords();
		int totalStudents = records.getRecordCount();
		IPasDescriptor d = (IPasDescriptor)db.getDescriptors().getDescriptor(IPasDescriptor.IPAS_DESCRIPTOR_SIGNATURE);
		if (d == null)
			throw new Exception("Database does not have an iPAS field.");

		int fieldIndex = d.getFieldIndex();		
		for (int recordIndex = 0; recordIndex < totalStudents; recordIndex++) {
			Field field = records.getField(recordIndex, fieldIndex);
			IPasMOStudentTable table = (IPasMOStudentTable)d.toWrapper(field);
			int len = table.getRowCount();
			boolean changed = false;
			// Walks backwards so removing row i does not shift the rows still to be visited.
			for (int i = len-1; i >= 0; i--) {
				IPasStudentTableRow row = table.getRowAt(i);
				long lessonID = row.getLessonID();
				AssignmentItem assignment = d.findAssignment(lessonID);
				boolean dead = assignment == null;
				if (!dead) {
					// A row is dead if its lesson is gone, unassigned, or was completed before the
					// assign date, e.g. completed at 100 with assignDate 200.
					dead = !assignment.assigned;
					if (!dead)
						if (row.isCompleted() && row.getCompletionDate() < assignment.assignDate)
							dead = true;
					}
				if (dead) {
					table.removeRow(i);
					changed = true;
					}
				}
			// Writes the field back only when a row was removed, leaving untouched records
			// unchanged.
			if (changed) {
				field = d.toField(table);
				records.putField(recordIndex, fieldIndex, field);
				}
			}
		return true;
		}
	catch (Exception ex) {
		// Any failure stops the cleanup; records already rewritten before the error keep their
		// changes.
		JOptionPane.showMessageDialog(frame, "Problem cleaning up old assignments.\n\nError: " + ex.getMessage(), "IPas Librarian", JOptionPane.ERROR_MESSAGE);
		return false;
	}
	}

/**
 * Shows a report of duplicate IDs, if there are any.
 * @return boolean - true if there are no duplicate IDs
 */
public boolean checkForDuplicates() {
	StudentRosterItem[] dups = librarian.getIPasIDDuplicates();
	if (dups.length == 0)
		return true;
	// Reports are shown only when duplicates exist; a false return means the user has seen a
	// report.
	new DuplicateIDReport(frame, dups, dbm).show();
	return false;
	}

/**
 * Adds iPas fields to a database and creates Student ID number
 * @return boolean - true if database could be configured to work with iPas.
 */
public boolean configureForIPas(DataBase db, boolean ask) {
	// Already-configured databases are accepted without prompting or changes.
	if (isIPasDB(db))
		return true;
	if (!canBeIPasDB(db)) {
		JOptionPane.showMessageDialog(frame, "This database is not the correct type for setting up iPAS.");
		return false;
		}

	if (ask) {
		int rslt = JOptionPane.showConfirmDialog(frame, "This database [" + db.getHeader().getTitle() + "] needs to be configured for use with iPAS.  Do you want to do that now?", "iPAS Database Manager", JOptionPane.YES_NO_OPTION);
		// Closing the dialog counts as declining, as does choosing No.
		if (rslt != JOptionPane.YES_OPTION)
			return false;
		}
	// Descriptor and list changes happen before the try, so they stay in place even if ID building
	// or saving fails.
	IPasDescriptor iPasDescriptor = IPasDescriptor.aquire(db.getDescriptors());

	// Add iPas fields to Field list
	ListDescriptor listDescriptor = ListDescriptor.aquire(db.getDescriptors());
	listDescriptor.addField(iPasDescriptor.getID(), iPasDescriptor.getDefaultColumnWidth());

	try {
		iPasDescriptor.buildStudentIDs(db);		// Fill in iPas student IDs

		// Rebuild panels
		db.getPanelManager().setupFields();
		// Saved only after IDs and panels are set up, so the stored database has the new fields
		// filled in.
		db.save();
		JOptionPane.showMessageDialog(frame, db.getHeader().getTitle() + " has been configured and any student records currently\n" +
								"in the database have been given unique iPAS ID's.\n\n" +
								"This and other iPAS information for each student is found under the\n" +
								"iPAS tab of the student record.  For convenience, a master list of IDs\n" +
								"and passwords can be printed through iPAS reports.");
		return true;
		}
	catch (Exception ex) {
		ex.printStackTrace();
		return false;
		}
	}
}
