/*
 * Builds the Utilities menu with an update check that is enabled from the start and two items that
 * open the record layout editor or the column dialog for the front database. On each selection
 * change it saves all databases and enables the two editing items only while a front database
 * exists.
 */
package pymo.menus;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import pymo.dataBases.DataBase;
import pymo.dataBases.DataBaseManager;
import pymo.layout.ChangeColumnsDialog;
import pymo.layout.LayoutEditor;
import pymo.security.Updater;

import drasanor.toolkit.Utils;

public class UtilitiesMenu extends JMenu
{
	private JFrame parentFrame;
	private DataBaseManager dataBaseManager;
	
	private JMenuItem layoutEditorItem = new JMenuItem();
	private JMenuItem changeColumnsItem = new JMenuItem();
	private JMenuItem updateItem = new JMenuItem();

	public UtilitiesMenu()
	{
		try
		{
			buildMenu();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public UtilitiesMenu(JFrame mainFrame, DataBaseManager dataBaseManager)
	{
		this();
		this.parentFrame = mainFrame;
		this.dataBaseManager = dataBaseManager;
	}
	
	private void buildMenu()
	{
		this.setText("Utilities");

		layoutEditorItem.setText("Record Layout Editor");
		layoutEditorItem.setEnabled(false);
		layoutEditorItem.addActionListener(new ActionListener()
			{ public void actionPerformed(ActionEvent e){editLayout();} });

		changeColumnsItem.setText("Change Columns");
		changeColumnsItem.setEnabled(false);
		changeColumnsItem.addActionListener(new ActionListener()
			{ public void actionPerformed(ActionEvent e){editColumns();} });

		updateItem.setText("Check for Free Online Updates");
		// The update check is the only item that never depends on a front database, so it stays
		// enabled from the start.
		updateItem.setEnabled(true);
		updateItem.addActionListener(new ActionListener()
			{ public void actionPerformed(ActionEvent e){update();} });


		this.add(updateItem);
		this.add(layoutEditorItem);
		this.add(changeColumnsItem);
	}

	/**
	 * A failed save is reported but the enabling below still runs before the call to the
	 * superclass.
	 */
	public void menuSelectionChanged(boolean isIncluded)
	{
		try
		{
			dataBaseManager.saveAllDataBases();
		}
		catch(Exception e)
			{ Utils.showErrorMessage(parentFrame, e, "Saving All DataBases"); }
		
		DataBase frontDB = dataBaseManager.getFrontDataBase();
		
		layoutEditorItem.setEnabled(false);
		changeColumnsItem.setEnabled(false);
		
		if(frontDB != null)
		{
			layoutEditorItem.setEnabled(true);
			changeColumnsItem.setEnabled(true);
		}
		
		super.menuSelectionChanged(isIncluded);
	}

	/**
	 * Returns quietly with no front database; editor failures are caught and shown under a layout
	 * title.
	 */
	public void editLayout()
	{
		try
		{
			DataBase db = dataBaseManager.getFrontDataBase();
			if(db == null) return;

			(new LayoutEditor(db, parentFrame)).edit();
		}
		catch(Exception e)
			{ Utils.showErrorMessage(parentFrame, e, "Layout Error"); }
	}

	public void editColumns()
	{
		try
		{
			DataBase db = dataBaseManager.getFrontDataBase();
			if(db == null) return;

			(new ChangeColumnsDialog(parentFrame, db)).edit();
		}
		catch(Exception e)
			{ Utils.showErrorMessage(parentFrame, e, "Change Columns"); }
	}
	
	/**
	 * Unlike the other actions, this one has no database check and no exception handling here.
	 */
	public void update()
	{
		(new Updater(parentFrame, dataBaseManager)).show();
	}
}
