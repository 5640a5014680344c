// Stand-in for the label bean jbc.beans.JbcBevelText, which no registry serves: a plain label (the
// bevelled look is left out).
package jbc.beans;

import javax.swing.JLabel;

public class JbcBevelText extends JLabel {
}
