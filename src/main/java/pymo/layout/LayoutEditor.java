/*
 * Opens the record dialog in layout-editing mode for a database's panels, then rebuilds the fields
 * after the dialog closes.
 */
package pymo.layout;

import java.awt.Frame;

import pymo.dataBases.DataBase;
import pymo.panels.PanelManager;
import pymo.records.RecordDialog;

public class LayoutEditor
{
  private DataBase database;
  private Frame    parentFrame;
  
  public LayoutEditor(DataBase dataBase, Frame mainFrame)
  {
    database     = dataBase;
    parentFrame  = mainFrame;
  }
  
  public void edit()
  {
    // Stop any editing
    PanelManager panelManager = database.getPanelManager();
    // Edits in progress are stopped first so the layout dialog starts from the panels' current
    // values.
    panelManager.stopEditing();
    RecordDialog rd = panelManager.createRecordDialog(parentFrame, RecordDialog.EDIT_LAYOUT);
    rd.show();
    panelManager.setupFields();    
  }
}
