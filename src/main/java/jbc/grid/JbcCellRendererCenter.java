/*
 * A cell renderer that centers its content horizontally.
 */
package jbc.grid;

import javax.swing.JLabel;

public class JbcCellRendererCenter extends JbcCellRenderer {
    public JbcCellRendererCenter () {
    	super();
    	setHorizontalAlignment(JLabel.CENTER);
    }
}
