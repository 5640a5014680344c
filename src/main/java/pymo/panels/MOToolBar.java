/*
 * Lays out three public sub-panels at the west, east and center of a BorderLayout for callers to
 * fill; by default the save toggle does nothing and there is no default button.
 */
package pymo.panels;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

public class MOToolBar extends JPanel
  {
  BorderLayout borderLayout1 = new BorderLayout();

  public JPanel leftSide = new JPanel();
  public JPanel rightSide = new JPanel();
  public JPanel centerArea = new JPanel();

  //Construct the panel
  public MOToolBar()
    {
    try
      {
      initLayout();
      }
    catch (Exception e)
      {
      e.printStackTrace();
      }
    }

  //Enable or disable saving; does nothing here
  public void setSaveEnabled(boolean enable)
    {
    }
  
  // Subclasses override this...
  public JButton getDefaultButton()
    {
    // No default button unless a subclass supplies one.
    return null;
    }

  //Component initialization
  private void initLayout() throws Exception
    {
    this.setLayout(borderLayout1);
    add(leftSide, BorderLayout.WEST);
    add(rightSide, BorderLayout.EAST);
    add(centerArea, BorderLayout.CENTER);
    }
  }
