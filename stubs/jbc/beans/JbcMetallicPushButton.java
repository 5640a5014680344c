// Stand-in for the button bean jbc.beans.JbcMetallicPushButton, which no registry serves: a plain
// push button (the metallic look is left out).
package jbc.beans;

import javax.swing.JButton;

public class JbcMetallicPushButton extends JButton {
}
