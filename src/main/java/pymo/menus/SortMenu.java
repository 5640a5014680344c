/*
 * Builds the Sort menu: one item opens a sort dialog for the front database, and preset items
 * after a separator apply a named sort model from that database's descriptors to its current
 * selection. menuSelectionChanged saves all databases, rebuilds the presets and enables the items
 * only when the front database has at least one selected record. Actions look up the front
 * database when they run and show failures in an error dialog.
 */
package pymo.menus;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import pymo.dataBases.DataBase;
import pymo.dataBases.DataBaseManager;
import pymo.descriptors.SortDescriptor;
import pymo.sorter.SortDialogII;
import pymo.sorter.SortModel;
import pymo.sorter.Sorter;

import drasanor.toolkit.Utils;

public class SortMenu extends JMenu
{
	private JFrame parentFrame;
	private DataBaseManager dataBaseManager;
	
	/**
	 * Starts empty so the first rebuild has nothing to remove; each rebuild replaces the whole
	 * array.
	 */
	private JMenuItem[] presetItems = new JMenuItem[0];
	
	private JMenuItem sortItem = new JMenuItem();

	public SortMenu()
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

	public SortMenu(JFrame mainFrame, DataBaseManager dataBaseManager)
	{
		this();
		this.dataBaseManager = dataBaseManager;
		this.parentFrame = mainFrame;
	}
	
	private void buildMenu()
	{
		this.setText("Sort");
		
		sortItem.setText("Sort current list...");
		sortItem.setEnabled(false);
		sortItem.addActionListener(new ActionListener()
			{ public void actionPerformed(ActionEvent e){sort();} });

		this.add(sortItem);
		this.addSeparator();
	}

	/**
	 * Presets are appended after the separator with their index as action command, which
	 * presetSortSelected uses to fetch the model at that position. With no front database it
	 * returns before removing the old items.
	 */
	private void rebuildPresetItems()
	{
		DataBase db = dataBaseManager.getFrontDataBase();
		if(db == null) return;

		for(int i = 0; i < presetItems.length; i++)
			this.remove(presetItems[i]);
 
		SortDescriptor descriptor = SortDescriptor.aquire(db.getDescriptors());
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
						presetSortSelected(Integer.parseInt(e.getActionCommand()));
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
		
		// Reset first; for example 0 selected records leaves the sort item and all presets
		// disabled, any positive count enables them.
		sortItem.setEnabled(false);
		
		if(frontDB != null)
		{
			int numSelected = frontDB.getTotalSelectedRecords();
			if(numSelected > 0)
			{
				sortItem.setEnabled(true);
				setPresetsEnabled(true);
			}
		}
		
		super.menuSelectionChanged(isIncluded);
	}
	
	/**
	 * Passes the current selection, not all records, and the chosen model to the Sorter; only
	 * IOException is caught.
	 */
	public void presetSortSelected(int index)
	{
		DataBase db = dataBaseManager.getFrontDataBase();
		if(db == null) return;

		SortDescriptor descriptor = SortDescriptor.aquire(db.getDescriptors());

		try
		{
			SortModel sortModel = descriptor.sortModelAt(index);
			(new Sorter(db)).sort(db.getSelectedRecords(), sortModel);
		}
		catch(IOException e)
			{ Utils.showErrorMessage(parentFrame, e, "Search Error"); }
	}
	
	/**
	 * The dialog receives only the frame and database and does its own work once shown.
	 */
	public void sort()
	{
		try
		{
			DataBase db = dataBaseManager.getFrontDataBase();
			if(db == null) return;

			(new SortDialogII(parentFrame, db)).show();
		}
		catch(Exception e)
			{ Utils.showErrorMessage(parentFrame, e, "Sort Error"); }
	}
}
