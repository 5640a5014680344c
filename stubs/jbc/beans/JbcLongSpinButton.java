// Stand-in for the spin button bean jbc.beans.JbcLongSpinButton, which no registry serves: a
// spinner holding a long of 0 or more.
package jbc.beans;

import javax.swing.SpinnerNumberModel;

public class JbcLongSpinButton extends SpinButton {

  public JbcLongSpinButton() {
    super(new SpinnerNumberModel(Long.valueOf(0), Long.valueOf(0), null, Long.valueOf(1)));
  }

  public long getValue() {
    return ((Number) spinner.getValue()).longValue();
  }

  public void setValue(long value) {
    spinner.setValue(Long.valueOf(value));
  }
}
