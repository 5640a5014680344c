/*
 * Provides empty callbacks for clicks, drags and value changes in a panel, so a subclass overrides
 * only the ones it needs.
 */
package pymo.panels;

import java.util.EventListener;

public class MOPanelListener implements EventListener{
  
  public void mouseClickedInPanel(MOPanelEvent mpe){}
  
  public void mouseDraggedInPanel(MOPanelEvent mpe){}
  
  public void valueChangedInPanel(MOPanelEvent mpe){}
}
