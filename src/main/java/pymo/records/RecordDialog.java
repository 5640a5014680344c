/*
 * Modal editor window for the records of one dataBase, where the mode picks the toolbar: a
 * NavigatorBar to edit or enter records, or a LayoutEditorBar to edit the layout. An MOPanel
 * installed with setMOPanel shows the values. recordToDialog copies the record at an index into
 * the panel, and dialogToRecord writes the validated values back at the current index. The panel
 * calls setChanged to mark unsaved edits, which enables saving, and both transfer methods clear
 * that flag again. Closing the window goes through the toolbar, so unsaved changes can be saved or
 * the close refused.
 */
package pymo.records;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JPanel;

import pymo.dataBases.DataBase;
import pymo.layout.LayoutEditorBar;
import pymo.panels.MOPanel;
import pymo.panels.MOToolBar;

import drasanor.toolkit.Utils;

public class RecordDialog extends JDialog {
	
	/**
	 * Mode values are compared with == against editMode in initLayout and processWindowEvent, so
	 * each must stay distinct.
	 */
	public static int EDIT_RECORD 	= 0;
	
	public static int EDIT_LAYOUT 	= 1;
	
	public static int NEW_RECORD 	= 2;
	
	private DataBase dataBase;
	
	private JPanel contentPanel = new JPanel();
	
	private BorderLayout borderLayout = new BorderLayout();
	
	private MOPanel moPanel = null;		// used within center
	
	private MOToolBar toolBar;
	
	/**
	 * Index of the displayed record among the dataBase's selected records; it stays -1 until
	 * recordToDialog runs.
	 */
	private int currentRecordIndex = -1;
	
	
	private Frame parentFrame;
	
	
	
	private int editMode = EDIT_RECORD;
	
	
	
	private boolean changed = false;
	
	
	
	public RecordDialog(Frame frame, DataBase dataBase, int mode){
		
		// The third argument makes the dialog modal, so show() blocks until the dialog is hidden.
		super(frame,"",true);
		
		this.parentFrame	= frame;
		
		this.dataBase		= dataBase;
		
		this.editMode		= mode;
		
		if(dataBase != null) setTitle("Record from " + dataBase.getHeader().getTitle());
		
		try {
			
			initLayout();
			
			pack();
			
		} catch(Exception ex){ ex.printStackTrace(); }
		
	}//constructor
	
	public RecordDialog(){ this(null,null,EDIT_RECORD); }
	
	public void pack(){
		
		super.pack();
		
		// This replaces the size computed by super.pack, so the dialog opens at 750 by 550,
		// centred on parentFrame. The 600 by 500 set in initLayout is overridden when the
		// constructor calls pack.
		setSize(new Dimension(750,550));
		
		Utils.centerDialog(parentFrame, this);
		
	}//pack
	
	private void initLayout() throws Exception {
		
		setSize(new Dimension(600,500));
		
		contentPanel.setLayout(borderLayout);
		
		if(	(editMode == EDIT_RECORD) |
			(editMode == NEW_RECORD)
		  )
			
			toolBar = new NavigatorBar(parentFrame, this, dataBase);
			
		else toolBar = new LayoutEditorBar( parentFrame,
											this,
											dataBase );
		
		toolBar.setSaveEnabled(false);
		
		// The cast holds because NEW_RECORD always builds a NavigatorBar above.
		if(editMode == NEW_RECORD)
			
			((NavigatorBar) toolBar).setEnabledForNewRecord();
		
		contentPanel.add(toolBar, BorderLayout.NORTH);
		
		getContentPane().add(contentPanel);
		
		getRootPane().setDefaultButton(toolBar.getDefaultButton());
		
	}//initLayout
	
	public void processWindowEvent(WindowEvent e){
		
		if(e.getID() == WindowEvent.WINDOW_CLOSING){
			
			// ------ special MOPanel traversal to close out Layout Editing Mode ( just for LayoutEditorDialog ) -------------
			
			if(editMode == EDIT_LAYOUT)
				
				((LayoutEditorBar) toolBar).exitClicked();
			
			else if ( !(	((NavigatorBar) toolBar).cancelClicked())	)
				
				return;
			
			// ------------------------------------------------------------------------------------------------------------------
			
		}//if
		
		// Reached on a close only if cancelClicked returned true; otherwise the close is swallowed
		// and the dialog stays open.
		super.processWindowEvent(e);
		
		// again, special MOPanel traversal for just LayoutEditorDialog
		if  (	(e.getID() == WindowEvent.WINDOW_ACTIVATED)
			)
			
			if(editMode == EDIT_LAYOUT)
				
				((LayoutEditorBar) toolBar).initializeToolBar();
		
	}//processWindowEvent
	
	/**
	 * The MOPanel can exist both without this RecordDialog
	 * and within this RecordDialog. So it can't be added by default
	 * because then it might exist in both places and could be edited
	 * improperly and have all sorts of behavior. But it's only added
	 * if the MOPanel is malloc'd.
	 */
	public void setMOPanel(MOPanel newMOPanel){
		
		// The old panel is removed first so only one component sits in CENTER; passing null just
		// clears it.
		if( moPanel != null ) contentPanel.remove(moPanel);
		
		moPanel = newMOPanel;
		
		if (moPanel == null) return;
		
		contentPanel.add(moPanel, BorderLayout.CENTER);
		
		moPanel.setOwnerDialog(this);
		
	}//setMOPanel
	
	public MOPanel getMOPanel(){ return moPanel; }
	
	// ***** INTERFACE ******* //
	
	public boolean validateValues(){ return moPanel.validateValues(); }
	
	public int getEditMode(){ return editMode; }
	
	/**
	 * moPanel must be set before this is called.
	 */
	public void recordToDialog(int recordIndex) throws IOException {
		
		moPanel.setValues(recordIndex);
		
		currentRecordIndex = recordIndex;
		
		changed = false;
		
		toolBar.setSaveEnabled(false);
		
	}//recordToDialog
	
	public boolean dialogToRecord() throws IOException {
		
		if(!moPanel.validateValues()) return false;
		
		moPanel.getValues(currentRecordIndex);
		
		changed = false;
		
		toolBar.setSaveEnabled(false);
		
		return true;
		
	}//dialogToRecord
	
	int getCurrentRecordIndex(){ return currentRecordIndex; }
	
	/**
	 * The record is loaded before show() because the modal show blocks until the dialog is hidden.
	 */
	public void show(int index) throws IOException {
		
		recordToDialog(index);
		
		show();
		
	}//show(int)
	
	
	// ***** MOPANEL INTERFACE ***** //
	
	public boolean isChanged(){ return changed; }
	
	public void setChanged(){ changed = true; toolBar.setSaveEnabled(true); }
	
}//RecordDialog
