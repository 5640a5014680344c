/*
 * A cell renderer that right-aligns its content, used as the base of the decimal renderer.
 */
package jbc.grid;

import javax.swing.JLabel;

public class JbcCellRendererRight extends JbcCellRenderer {
    public JbcCellRendererRight () {
    	super();
    	setHorizontalAlignment(JLabel.RIGHT);
    }
}
