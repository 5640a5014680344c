/*
 * Starts the application under the Metal look and feel and sizes and shows the main window. With
 * the security override on it opens at 800 by 600; on Macintosh it is sized to the screen and then
 * fitted to the root pane's visible area; elsewhere it is maximized.
 */
package pymo;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

import pymo.security.Constants;

import drasanor.toolkit.Utils;

public class MusicOffice {

  private boolean securityEnabled = !Constants.OVERRIDE_SECURITY;

  public MusicOffice() {
    MainFrame frame = new MainFrame();
    Dimension frameSize;
    if (!securityEnabled) {
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      // The screen size is set first but immediately replaced by the fixed 800 by 600 size.
      frame.setSize(screenSize);
      frameSize = new Dimension(800, 600);
      frame.setSize(frameSize);
      frame.setVisible(true);
    }
    else if (Utils.isMacintosh()) {			// Mac
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      frame.setSize(screenSize);
      frame.setVisible(true);
      // Runs after setVisible, when the root pane has a visible rectangle to fit the frame to.
      frame.setBounds(frame.getRootPane().getVisibleRect());
      frame.invalidate();
    }
    else {					// other platforms: maximize
      frame.setExtendedState(JFrame.MAXIMIZED_BOTH);
      frame.setVisible(true);
    }
  }

  public static void main(String[] args) {
    // A look-and-feel failure is only printed and the program continues with the default one.
    try {UIManager.setLookAndFeel(new MetalLookAndFeel());}
    catch (Exception e) {e.printStackTrace();}
    new MusicOffice();
  }

}
