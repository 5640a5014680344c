/*
 * Builds the Search menu, whose fixed items search the front database's whole record set or its
 * current selection, or restore the full selection, followed after a separator by one item per
 * preset search model from that database's descriptors. On each selection change,
 * menuSelectionChanged saves all databases, rebuilds the presets and enables items from the record
 * and selection counts. Actions look up the front database when they run and report failures in an
 * error dialog.
 */
package pymo.menus;

import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import pymo.dataBases.DataBase;
import pymo.dataBases.DataBaseManager;
import pymo.descriptors.SearchDescriptor;
import pymo.records.RecordList;
import pymo.searcher.SearchDialogII;
import pymo.searcher.SearchModel;
import pymo.searcher.Searcher;

import drasanor.toolkit.Utils;

public class SearchMenu extends JMenu
{
	private JFrame parentFrame;
	private DataBaseManager dataBaseManager;

	/**
	 * Starts empty so the first rebuild has nothing to remove; each rebuild replaces the whole
	 * array.
	 */
	private JMenuItem[] presetItems = new JMenuItem[0];

	private JMenuItem refineSearchItem = new JMenuItem();
	private JMenuItem searchItem = new JMenuItem();
	private JMenuItem displayAllItem = new JMenuItem();
	
	public SearchMenu()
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
	
	public SearchMenu(JFrame mainFrame, DataBaseManager dataBaseManager)
	{
		// Chains to the no-argument constructor so the items are built before the frame and
		// manager are stored.
		this();
		this.parentFrame = mainFrame;
		this.dataBaseManager = dataBaseManager;
	}
	
	private void buildMenu()
	{
		this.setText("Search");
		
		searchItem.setText("Search entire database for...");
		searchItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, Event.CTRL_MASK));
		// The fixed items start disabled; menuSelectionChanged decides which are usable.
		searchItem.setEnabled(false);
		searchItem.addActionListener(new ActionListener()
			{ public void actionPerformed(ActionEvent e){search();} });

		refineSearchItem.setText("Search current list for... (refine search)");
		refineSearchItem.setEnabled(false);
		refineSearchItem.addActionListener(new ActionListener()
			{ public void actionPerformed(ActionEvent e){refineSearch();} });

		displayAllItem.setText("Display All");
		displayAllItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, Event.CTRL_MASK));
		displayAllItem.setEnabled(false);
		displayAllItem.addActionListener(new ActionListener()
			{ public void actionPerformed(ActionEvent e){selectAll();} });

		this.add(searchItem);
		this.add(refineSearchItem);
		this.add(displayAllItem);
		this.addSeparator();
	}

	/**
	 * Removes the old presets and appends one item per model name after the separator. Each item's
	 * position is stored as its action command and parsed back on click to pick the model at that
	 * index from a freshly acquired descriptor. With no front database it returns before removing
	 * anything.
	 */
	private void rebuildPresetItems()
	{
		DataBase db = dataBaseManager.getFrontDataBase();
		if(db == null) return;

		for(int i = 0; i < presetItems.length; i++)
			this.remove(presetItems[i]);
 
		SearchDescriptor descriptor = SearchDescriptor.aquire(db.getDescriptors());
		Vector modelNameList = descriptor.getModelNameList();
		int len = modelNameList.size();
		
		presetItems = new JMenuItem[len];

		for(int i = 0; i < len; i++)
		{
			JMenuItem menuItem = new JMenuItem((String)modelNameList.elementAt(i));
			menuItem.setActionCommand(Integer.toString(i));
			menuItem.setEnabled(false);
			menuItem.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						presetSearchSelected(Integer.parseInt(e.getActionCommand()));
					}
				}
			);
			this.add(menuItem);
			presetItems[i] = menuItem;
		}
	}
	
	private void setPresetsEnabled(boolean enabled)
	{
		for(int i = 0; i < presetItems.length; i++)
			presetItems[i].setEnabled(enabled);
	}

	/**
	 * A save failure is shown but does not stop the rebuild and enabling below.
	 */
	public void menuSelectionChanged(boolean isIncluded)
	{
		try
		{
			dataBaseManager.saveAllDataBases();
		}
		catch(Exception e)
			{ Utils.showErrorMessage(parentFrame, e, "Saving All DataBases"); }

		rebuildPresetItems();

		DataBase frontDB = dataBaseManager.getFrontDataBase();
		
		// Reset first so states from another database don't carry over. Example with 10 records: 3
		// selected enables Search, Display All and Refine; 1 selected leaves Refine off; 0
		// selected leaves Search off but enables Display All.
		searchItem.setEnabled(false);
		refineSearchItem.setEnabled(false);
		displayAllItem.setEnabled(false);
		
		if(frontDB != null)
		{
			int numSelected = frontDB.getTotalSelectedRecords();
			int totRecords = frontDB.getTotalRecords();
			if(totRecords > 0)
			{
				setPresetsEnabled(true);
				if(numSelected == totRecords) searchItem.setEnabled(true);
				if(numSelected > 0)
				{
					searchItem.setEnabled(true);
					displayAllItem.setEnabled(true);
				}
				if(numSelected > 1) refineSearchItem.setEnabled(true);
				if(numSelected == 0) displayAllItem.setEnabled(true);
			}
		}
		
		super.menuSelectionChanged(isIncluded);
	}

	public void presetSearchSelected(int index)
	{
		DataBase db = dataBaseManager.getFrontDataBase();
		if(db == null) return;

		SearchDescriptor descriptor = SearchDescriptor.aquire(db.getDescriptors());

		try
		{
			SearchModel searchModel = descriptor.searchModelAt(index);
			// The linear search runs over all records, not just the selection, and its matches
			// become the new selection.
			RecordList newSelection = (new Searcher(db)).linearSearch(db.getRecords(), searchModel);
			db.setSelectedRecords(newSelection);
		}
		catch(IOException e)
			{ Utils.showErrorMessage(parentFrame, e, "Search Error"); }
	}

	/**
	 * Saves all databases, then searches within the current selection; the selection changes only
	 * if the dialog closes with OK.
	 */
	public void refineSearch()
	{
		try
		{
			dataBaseManager.saveAllDataBases();

			DataBase db = dataBaseManager.getFrontDataBase();
			if(db == null) return;

			SearchDialogII srch = new SearchDialogII(parentFrame, db, db.getSelectedRecords());
			srch.show();
			if(srch.wasOkayPressed()) db.setSelectedRecords(srch.getResult());
		}
		catch(Exception e)
			{ Utils.showErrorMessage(parentFrame, e, "Refine Search Error"); }
	}

	/**
	 * Like refineSearch but starts from all records and does not save first.
	 */
	public void search()
	{
		try
		{
			DataBase db = dataBaseManager.getFrontDataBase();
			if(db == null) return;

			SearchDialogII srch = new SearchDialogII(parentFrame, db, db.getRecords());
			srch.show();
			if(srch.wasOkayPressed()) db.setSelectedRecords(srch.getResult());
		}
		catch(Exception e)
			{ Utils.showErrorMessage(parentFrame, e, "Search Error"); }
	}
	
	public void selectAll()
	{
		try
		{
			DataBase db = dataBaseManager.getFrontDataBase();
			if(db == null) return;
			// The front database is saved before its selection is reset.
			db.save();
			db.resetSelectedRecords();
		}
		catch(Exception e)
			{ Utils.showErrorMessage(parentFrame, e, "Select All Error"); }
	}
}
