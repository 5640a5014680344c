/*
 * Forwards each action event it receives, unchanged, to btnPrev_actionPerformed on the
 * IPasBridgeDialog passed to its constructor.
 */
package pymo.iPasDBTools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class IPasBridgeDialog_btnPrev_actionAdapter implements ActionListener {
	IPasBridgeDialog adaptee;

	IPasBridgeDialog_btnPrev_actionAdapter(IPasBridgeDialog adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.btnPrev_actionPerformed(e);
	}
}
