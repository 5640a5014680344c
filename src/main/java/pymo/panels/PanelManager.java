package pymo.panels;

import java.awt.Frame;
import java.util.Vector;

import pymo.dataBases.DataBase;
import pymo.records.RecordDialog;

/**
 * This class manages the main table panel and the other panels of a DataBase.
 */
public class PanelManager
  {

  // Listeners, Panels
  private Vector listeners = new Vector();
  /**
   * The main table panel is kept apart and is not in this list, so panelAt and getPanel never
   * return it.
   */
  private Vector panels = new Vector();  // All panels managed here

  private MOTablePanel mainTablePanel;

  private DataBase dataBase;

  public PanelManager(Frame frame, DataBase dataBase)
    {
    this.dataBase = dataBase;
    mainTablePanel = new MOTablePanel(frame, this, dataBase);
    }


  // Add a DataBase panel
  public void addPanel(MOPanel panel)
    {
    panels.add(panel);
    }

  // Get a panel at the index
  public MOPanel panelAt(int index)
    {
    return (MOPanel) panels.elementAt(index);
    }

  // Search for a panel with the given name
  public MOPanel getPanel(String name)
    {
    // Search for the named panel
    for (int i = 0; i < panels.size(); i++)
      {
      MOPanel panel = panelAt(i);
      // Names are matched ignoring case; the first match wins and null means no match.
      if (panel.getName().compareToIgnoreCase(name) == 0)
        {
        return panel;
        }
      }
    // Unknown panel
    return null;
    }

  // Get the main list panel
  public MOTablePanel getMainTablePanel()
    {
    return mainTablePanel;
    }

  // Create a record dialog attached to the "main" panel.
  public RecordDialog createRecordDialog(Frame frame, int mode)
    {
    RecordDialog dialog = new RecordDialog(frame, dataBase, mode);
    // The dialog's panel is null when no panel named "main" was added; the main table panel
    // registers as "MainList".
    dialog.setMOPanel(getPanel("main"));
    return dialog;
    }

  // Stop cell editing in the main table panel
  public void stopEditing()
    {
    mainTablePanel.stopCellEditing();
    }

  // Set up the fields of all panels
  public void setupFields()
    {
    // Setup the main list panel
    mainTablePanel.setupFields();

    // Setup other panels
    for (int i = 0; i < panels.size(); i++)
      {
      panelAt(i).setupFields();
      }
    }

  // Add listener
  public synchronized void addListener(MOPanelListener listener)
    {
    listeners.addElement(listener);
    }

  // Remove listener
  public synchronized void removeListener(MOPanelListener listener)
    {
    listeners.removeElement(listener);
    }

  // Dispatch mouse click in panel
  void dispatchMouseClickedInPanel(MOPanelEvent e)
    {
    // Called outside the listener lock, so a listener added or removed while dispatch is running
    // can change which listeners are reached.
    for (int i = 0; i < listeners.size(); i++)
      {
      ((MOPanelListener) listeners.elementAt(i)).mouseClickedInPanel(e);
      }
    }

  // Dispatch mouse dragged in a panel
  void dispatchMouseDraggedInPanel(MOPanelEvent e)
    {
    for (int i = 0; i < listeners.size(); i++)
      {
      ((MOPanelListener) listeners.elementAt(i)).mouseDraggedInPanel(e);
      }
    }
  }
