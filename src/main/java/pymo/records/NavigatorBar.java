package pymo.records;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;

import pymo.dataBases.DataBase;
import pymo.panels.MOToolBar;
import pymo.security.FilePath;

import drasanor.toolkit.Utils;

/**
 *	NavigatorBar is a custom ToolBar used within RecordDialog
 *	as the default interface for controlling records.
 */
public class NavigatorBar extends MOToolBar {
	
	/**
	 * This is the owner RecordDialog. It is critical in order to provide
	 * access to record contents and navigation.
	 */
	private RecordDialog ownerDialog;
	
	/**
	 * This is the frame that owns the RecordDialog. It is necessary to
	 * have it center JOptionPane dialogs and error messages.
	 */
	private Frame mainFrame;
	
	/**
	 * This is the dataBase that all behavior is based upon.
	 * RecordDialog is really just a specialized record editor for one
	 * specific dataBase. The NavBar allows for navigation of its selected records.
	 */
	private DataBase dataBase;
	
	// Controls for navigation.
	private JButton firstButton		= new JButton();
	private JButton previousButton	= new JButton();
	private JButton nextButton		= new JButton();
	private JButton lastButton		= new JButton();
	
	// Controls for saving and closing
	private JButton cancelButton	= new JButton();
	private JButton saveButton		= new JButton();
	private JButton trashButton		= new JButton();
	
	/**
	 * Non-function constructor for VE.
	 */
	public NavigatorBar() {
		
		// Button setup errors are printed, not thrown, so the bar is still built.
		try {
			
			initButtons();
			
		} catch(Exception e){ e.printStackTrace(); }
		
	}//constructor()
	
	public NavigatorBar(Frame mainFrame, RecordDialog ownerDialog, DataBase dataBase){
		
		// Buttons are built before the owner, frame and database are set; listeners only read them
		// when clicked.
		this();
		
		this.ownerDialog	= ownerDialog;
		this.mainFrame		= mainFrame;
		this.dataBase		= dataBase;
		
	}//constructor(Frame, RecordDialog, DataBase)
	
	private void initButtons() throws Exception {
		
		// | firstRec buttons |
		   firstButton.setToolTipText("Save and jump to first record.");
		   firstButton.setActionCommand("first");
		   firstButton.setIcon(new ImageIcon(FilePath.toImages("StepBack24.gif")));
		   firstButton.setBorderPainted(false);
		   firstButton.setFocusPainted(false);
		   firstButton.addActionListener(new ActionListener(){
												public void actionPerformed(ActionEvent e){
													processDirectionClicked(e);
											}});

		   previousButton.setToolTipText("Save and jump to previous record.");
		   previousButton.setActionCommand("previous");
		   previousButton.setIcon(new ImageIcon(FilePath.toImages("Rewind24.gif")));
		   previousButton.setBorderPainted(false);
		   previousButton.setFocusPainted(false);
		   previousButton.addActionListener(new ActionListener(){
												public void actionPerformed(ActionEvent e){
													processDirectionClicked(e);
											}});
												
		   nextButton.setToolTipText("Save and jump to next record.");
		   nextButton.setActionCommand("next");
		   nextButton.setIcon(new ImageIcon(FilePath.toImages("Play24.gif")));
		   nextButton.setBorderPainted(false);
		   nextButton.setFocusPainted(false);
		   nextButton.addActionListener(new ActionListener(){
												public void actionPerformed(ActionEvent e){
													processDirectionClicked(e);
											}});

		   lastButton.setToolTipText("Save and jump to last record.");
		   lastButton.setActionCommand("last");
		   lastButton.setIcon(new ImageIcon(FilePath.toImages("StepForward24.gif")));
		   lastButton.setBorderPainted(false);
		   lastButton.setFocusPainted(false);
		   lastButton.addActionListener(new ActionListener(){
												public void actionPerformed(ActionEvent e){
													processDirectionClicked(e);
											}});

		// | Exit buttons |
		   cancelButton.setToolTipText("Don't save changes and exit.");
		   cancelButton.setActionCommand("cancel");
		   cancelButton.setIcon(new ImageIcon(FilePath.toImages("Undo24.gif")));
		   cancelButton.setBorderPainted(false);
		   cancelButton.setFocusPainted(false);
		   cancelButton.addActionListener(new ActionListener(){
											 public void actionPerformed(ActionEvent e){
											 processCancelClicked(e);
										 }});

		   // Stays disabled until RecordDialog.setChanged enables it.
		   saveButton.setEnabled(false);
		   saveButton.setToolTipText("Save changes and exit");
		   saveButton.setActionCommand("save");
		   saveButton.setIcon(new ImageIcon(FilePath.toImages("Save24.gif")));
		   saveButton.setBorderPainted(false);
		   saveButton.setFocusPainted(false);
		   saveButton.addActionListener(new ActionListener(){
											 public void actionPerformed(ActionEvent e){
												// The dialog closes only when the save succeeded or
												// nothing changed.
												if(processSaveClicked(e))
													ownerDialog.hide();
										   }});

		   trashButton.setToolTipText("Delete this record.");
		   trashButton.setActionCommand("trash");
		   trashButton.setIcon(new ImageIcon(FilePath.toImages("Delete24.gif")));
		   trashButton.setBorderPainted(false);
		   trashButton.setFocusPainted(false);
		   trashButton.addActionListener(new ActionListener(){
											 public void actionPerformed(ActionEvent e){
											 processTrashClicked(e);
										 }});

		// | add all the buttons |
		   centerArea.add(firstButton, null);
		   centerArea.add(previousButton, null);
		   centerArea.add(nextButton, null);
		   centerArea.add(lastButton, null);

		   leftSide.add(saveButton, null);
		   leftSide.add(trashButton, null);
		   
		   rightSide.add(cancelButton, null);
		   
	}//initButtons
	
	// ***** DATABASE INTERACTION ***** //

	/**
	 * The dataBase deletes by ID, not by index, so the ID of the
	 * current selected record is looked up first. Afterwards the
	 * nearest remaining record is shown.
	 */
	private void deleteCurrentRecord(){
		
		try {
			
			// The index is into the selected records, not the master list.
			int index = ownerDialog.getCurrentRecordIndex();
			
			long id = dataBase.getSelectedRecords().idAt(index);
			
			dataBase.deleteRecord(id);
			
			// When the last selected record was deleted, falls back to the new last index; -1
			// means none are left.
			if(!dataBase.isSelectedIndexValid(index))
				
				index = dataBase.getTotalSelectedRecords() - 1;
			
			if(index > -1)
				
				ownerDialog.recordToDialog(index);
			
		} catch (IOException ioe){ Utils.showErrorMessage(mainFrame, ioe, "Error deleting record."); }
		
		// close the dialog when no records are left or a new record was discarded
		if(dataBase.getTotalSelectedRecords() == 0 | ownerDialog.getEditMode() == ownerDialog.NEW_RECORD)
		
			ownerDialog.hide();
		
	}//deleteCurrentRecord
	
	
	// ***** ACTION EVENT HANDLERS ***** //
	
	void processTrashClicked(ActionEvent e){
		
		int rslt = JOptionPane.showConfirmDialog(	mainFrame,
													"Okay to delete this record?",
													"Delete Record",
													JOptionPane.YES_NO_OPTION,
													JOptionPane.QUESTION_MESSAGE);
		if(rslt != JOptionPane.YES_OPTION) return;
		
		deleteCurrentRecord();
		
	}//processTrashClicked
	
	void processCancelClicked(ActionEvent e){
		
		cancelClicked();
		
	}//processCancelClicked
	
	/**
	 * Returns true when nothing changed or the save worked; false when validation fails or writing
	 * throws.
	 */
	boolean processSaveClicked(ActionEvent e){
		
		try {
			
			if(!ownerDialog.isChanged()) return true;
			
			if(ownerDialog.validateValues()){
				
				ownerDialog.dialogToRecord();
				
			} else { return false; }
			
		} catch (IOException ioe){
			
			Utils.showErrorMessage(mainFrame, ioe, "Error saving record changes.");
			
			return false;
			
		}//catch
		
		return true;
		
	}//processSaveClicked
	
	void processDirectionClicked(ActionEvent e){
		
		// Navigation always tries to save first, and stays on the record if the save failed.
		if(!processSaveClicked(e)) return;
		
		try {
			
			// "first" keeps the default of 0.
			int nextIndex = 0;
			
			if( e.getActionCommand().equals("next") )
				
				nextIndex = ownerDialog.getCurrentRecordIndex() + 1;
			
			else if( e.getActionCommand().equals("previous") )
				
				nextIndex = ownerDialog.getCurrentRecordIndex() - 1;
			
			else if( e.getActionCommand().equals("last") )
				
				nextIndex = dataBase.getTotalSelectedRecords() - 1;
			
			// Beeps instead of moving past either end or on an empty selection.
			if(dataBase.isSelectedIndexValid(nextIndex))
				
				ownerDialog.recordToDialog(nextIndex);
			
			else getToolkit().beep();
			
		} catch (IOException ioe){
		
			Utils.showErrorMessage(mainFrame, ioe, "Error traversing records.");
		
		}//catch
		
	}//processDirectionClicked
	
	/**
	 * Returns false when the user picks Cancel or the save fails; the dialog stays open then.
	 */
	public boolean cancelClicked(){
		
		if(ownerDialog.isChanged()){
			
			int rslt = JOptionPane.showConfirmDialog(	mainFrame,
														"Save changes before closing this record?",
														"Close Record",
														JOptionPane.YES_NO_CANCEL_OPTION,
														JOptionPane.QUESTION_MESSAGE);
														
			if(rslt == JOptionPane.YES_OPTION && !processSaveClicked(null))
			
				return false;
			
			if(rslt == JOptionPane.CANCEL_OPTION) return false;
			
			// A new record left unsaved is deleted so no blank record stays in the database.
			if(rslt == JOptionPane.NO_OPTION && ownerDialog.getEditMode() == ownerDialog.NEW_RECORD)
				
				deleteCurrentRecord();
			
		} else if(	ownerDialog.getEditMode() == ownerDialog.NEW_RECORD)
			
			deleteCurrentRecord();
		
		ownerDialog.hide();
		
		return true;
		
	}//cancelClicked
	
	
	// ***** INTERFACE ***** //
	
	public void setSaveEnabled(boolean enable){
		
		saveButton.setEnabled(enable);
		
	}//setSaveEnabled
	
	/**
	 * Disables the navigation and cancel buttons while
	 * a new record is being entered.
	 */
	public void setEnabledForNewRecord(){
		
		// Keeps the user on the new record until it is saved or trashed.
		firstButton.setEnabled(false);
		nextButton.setEnabled(false);
		previousButton.setEnabled(false);
		lastButton.setEnabled(false);
		cancelButton.setEnabled(false);
		
	}//setEnabledForNewRecord
	
	/**
	 * The save button serves as the default button of
	 * the owner dialog.
	 */
	public JButton getDefaultButton(){ return saveButton; }
	
}//NavigatorBar
