/*
 * Builds the Edit menu for working on the front database of a DataBaseManager: new record, edit
 * record, delete highlighted record and delete current list. Whenever the menu's selection state
 * changes, it saves all databases and enables only the items that fit the front database's
 * highlighted row and selection. The item actions call the public methods below, which confirm
 * with the user through dialogs and report any exception through Utils.showErrorMessage.
 */
package pymo.menus;

import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import pymo.dataBases.DataBase;
import pymo.dataBases.DataBaseManager;

import drasanor.toolkit.Utils;

public class EditMenu extends JMenu
{
	private JFrame frame;
	private DataBaseManager dbManager;
	private JMenuItem newRecordItem = new JMenuItem();
	private JMenuItem editRecordItem = new JMenuItem();
	private JMenuItem deleteHighlightedItem = new JMenuItem();
	private JMenuItem deleteSelectionItem = new JMenuItem();
	
	public EditMenu()
	{
		try
		{
			initMenus();
		}
		catch ( Exception ex )
		{
			ex.printStackTrace();
		}
	}

	/**
	 * The no-argument constructor builds the items first, and then the frame used as dialog parent
	 * and the manager are stored. If the no-argument constructor is used alone, setDBManager must
	 * supply a manager before the menu is opened.
	 */
	public EditMenu(JFrame frameIn, DataBaseManager dbManagerIn)
	{
		this();
		frame = frameIn;
		dbManager = dbManagerIn;
	}

	private void initMenus()
	{
		setText("Edit");
		newRecordItem.setText("New Record");
		// New Record and Edit Record get Ctrl+N and Ctrl+E as shortcuts; the two delete items have
		// none.
		newRecordItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, Event.CTRL_MASK));
		newRecordItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ev)
			{
				newRecord();
			}
		});
				
		editRecordItem.setText("Edit Record");
		editRecordItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, Event.CTRL_MASK));
		editRecordItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ev)
			{
				editRecord();
			}
		});

		deleteHighlightedItem.setText("Delete Highlighted Record");
		deleteHighlightedItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ev)
			{
				deleteHighlightedRecord();
			}
		});

		deleteSelectionItem.setText("Delete Current List");
		deleteSelectionItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ev)
			{
				deleteSelection();
			}
		});		
		
		add(newRecordItem);
		add(editRecordItem);
		add(deleteHighlightedItem);
		add(deleteSelectionItem);
	}
	
	public void setDBManager(DataBaseManager dbManagerIn)
	{
		dbManager = dbManagerIn;
	}
	
	/**
	 * Saves first, so a save failure is shown but the item states are still worked out afterwards.
	 */
	public void menuSelectionChanged(boolean isIncluded)
	{
		super.menuSelectionChanged(isIncluded);
		try
		{
			dbManager.saveAllDataBases();
		}
		catch ( Exception ex )
		{
			Utils.showErrorMessage(frame, ex, "Saving All DataBases");
		}
		// Every item starts disabled, so when there are no databases none is enabled.
		editRecordItem.setEnabled(false);
		newRecordItem.setEnabled(false);
		deleteHighlightedItem.setEnabled(false);
		deleteSelectionItem.setEnabled(false);
		if ( dbManager.getDataBaseCount() > 0 )
		{		
			newRecordItem.setEnabled(true);
			// A highlighted row ID of -1 or below means no row is highlighted, which leaves edit
			// and delete-highlighted disabled.
			if ( dbManager.getFrontDataBase().getHighlightedRowID() > -1 )
			{
				editRecordItem.setEnabled(true);
				deleteHighlightedItem.setEnabled(true);
			}
			if ( dbManager.getFrontDataBase().getTotalSelectedRecords() > 0 )
			{
				deleteSelectionItem.setEnabled(true);
			}
		}
	}
	
	/**
	 * Loops through four steps: create a record, highlight it, open its editor, then ask whether
	 * to start another. Any answer other than Yes ends the loop.
	 */
	public void newRecord()
	{
		boolean rslt = false;
		try
		{
			DataBase db = dbManager.getFrontDataBase();
			db.getPanelManager().getMainTablePanel().collapseTable();
			if ( db != null )
			{
				// keep creating records while the user answers "yes"
				while (!rslt)
				{
					long id = db.newRecord();
					db.getPanelManager().getMainTablePanel().setHighlightedRow(id);
					db.editNewRecord(frame, id);
					// showConfirmDialog returns 0 for Yes, so No or closing the dialog sets rslt
					// to true and stops the loop.
					rslt = JOptionPane.showConfirmDialog(frame,"Do you want to start another new record?","Record Manager",JOptionPane.YES_NO_OPTION) != 0;
				}
			}
		}
		catch ( Exception ex )
		{
			Utils.showErrorMessage(frame, ex, "New Record Error");
		}
	}
	
	public void editRecord()
	{
		try
		{
			DataBase db = dbManager.getFrontDataBase();
			if ( db != null )
			{
				db.editRecord(frame, db.getHighlightedRowID());
			}
		}
		catch ( Exception ex )
		{
			Utils.showErrorMessage(frame, ex, "Edit Record Error");
		}
	}
	
	public void deleteHighlightedRecord()
	{
		try
		{
			DataBase db = dbManager.getFrontDataBase();
			if ( db == null )
			{
				return;
			}
			// Only a Yes answer (0) deletes; No or closing the dialog leaves the record in place.
			if ( JOptionPane.showConfirmDialog(frame,"Are you sure you want to delete the highlighted record?","Record Manager",JOptionPane.YES_NO_OPTION) == 0 )
			{
				db.deleteRecord(db.getHighlightedRowID());
			}
		}
		catch ( Exception ex )
		{
			Utils.showErrorMessage(frame, ex, "Delete Hilighted Record Error");
		}
	}
	
	public void deleteSelection()
	{
		try
		{
			DataBase db = dbManager.getFrontDataBase();
			if ( db == null )
			{
				return;
			}
			// When the selection covers every record, the warning says ALL records are being
			// deleted. Otherwise it gives the selected count; for example, 3 selected out of 10
			// reads "the 3 selected records".
			if ( db.getTotalSelectedRecords() == db.getTotalRecords() )
			{
				if ( JOptionPane.showConfirmDialog(frame,"You are about to delete ALL records from this database.\nIs this okay?","Record Manager",JOptionPane.YES_NO_OPTION) != 0 )
				{
					return;
				}
			}
			else
			{
				if ( JOptionPane.showConfirmDialog(frame,
				"You are about do delete the "+
				Integer.toString(db.getTotalSelectedRecords())+
				" selected records.\nIs this okay?","Record Manager",JOptionPane.YES_NO_OPTION) != 0 )
				{
					return;
				}
			}
			// A second confirmation follows in both cases, so the delete runs only when both
			// dialogs are answered Yes.
			if ( JOptionPane.showConfirmDialog(frame,"Are you sure?","Record Manage",JOptionPane.YES_NO_OPTION) != 0 )
			{
				return;
			}
			// Deletes the selected records and then resets the selection.
			db.deleteSelectedRecords();
			db.resetSelectedRecords();
		}
		catch ( Exception ex )
		{
			Utils.showErrorMessage(frame, ex, "Delete Selected Record Error");
		}
	}
}
