/*
 * Forwards each action event it receives, unchanged, to btnNext_actionPerformed on the
 * IPasBridgeDialog passed to its constructor.
 */
package pymo.iPasDBTools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class IPasBridgeDialog_btnNext_actionAdapter implements ActionListener {
	IPasBridgeDialog adaptee;

	IPasBridgeDialog_btnNext_actionAdapter(IPasBridgeDialog adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.btnNext_actionPerformed(e);
	}
}
