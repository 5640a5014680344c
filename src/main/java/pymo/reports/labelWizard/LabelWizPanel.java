package pymo.reports.labelWizard;

import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * When subclassed manages the display of wizard panel.
 * Instances are given the wizard's navigation buttons and a
 * Hashtable for sharing data among panels.
 * This is a "skeleton class" whos subclasses override
 * the start() and stop() methods.
 */
public class LabelWizPanel extends JPanel{

  JButton btnNext;
  JButton btnPrevious;
  Hashtable results;

  public LabelWizPanel() {
  }

  /**
   * The buttons and results table stay null when the no-argument constructor is used, so start()
   * would then fail.
   */
  public LabelWizPanel(JButton btnNext, JButton btnPrevious, Hashtable results) {
    this();
    this.btnNext = btnNext;
    this.btnPrevious = btnPrevious;
    this.results = results;
  }

  // "abstract methods"

  public void start(int tabDirection) {
    btnPrevious.setEnabled(true);
    btnNext.setEnabled(true);
  }

  public void stop() {
  }

}
