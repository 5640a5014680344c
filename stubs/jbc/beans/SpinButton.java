// Shared base of the stand-ins JbcLongSpinButton and JbcDoubleSpinButton (not a class of the
// jbc.beans library): a panel holding one number spinner that reports its changes.
package jbc.beans;

import java.awt.BorderLayout;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeListener;

abstract class SpinButton extends JPanel {

  final JSpinner spinner;

  SpinButton(SpinnerNumberModel model) {
    super(new BorderLayout());
    spinner = new JSpinner(model);
    add(spinner);
  }

  public void addChangeListener(ChangeListener listener) {
    spinner.addChangeListener(listener);
  }

  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    spinner.setEnabled(enabled);
  }
}
