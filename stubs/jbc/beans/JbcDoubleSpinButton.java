// Stand-in for the spin button bean jbc.beans.JbcDoubleSpinButton, which no registry serves: a
// spinner holding a double of 0 or more, shown with a set number of decimals.
package jbc.beans;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class JbcDoubleSpinButton extends SpinButton {

  public JbcDoubleSpinButton() {
    super(new SpinnerNumberModel(0.0, 0.0, null, 0.1));
  }

  public double getValue() {
    return ((Number) spinner.getValue()).doubleValue();
  }

  public void setValue(double value) {
    spinner.setValue(Double.valueOf(value));
  }

  public void setDecimals(int decimals) {
    spinner.setEditor(new JSpinner.NumberEditor(spinner, "0." + "0".repeat(decimals)));
  }
}
