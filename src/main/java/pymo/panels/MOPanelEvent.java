/*
 * Carries a database as the event source, plus the panel, the point within it and the panel's
 * numeric ID; the one-argument constructor leaves those as null, null and -1.
 */
package pymo.panels;

import java.awt.Point;
import java.util.EventObject;

import javax.swing.JPanel;

import pymo.dataBases.DataBase;

public class MOPanelEvent extends EventObject{
  
  public JPanel panel = null;
  
  public Point location = null;
  
  public int panelRefNum = -1;
  
  public MOPanelEvent(DataBase db, JPanel panel, int panelRef, Point location){
    super(db);
    this.panel = panel;
    this.location = location;
    this.panelRefNum = panelRef;
  }
  
  public MOPanelEvent(DataBase db){
    super(db);
  }
}
