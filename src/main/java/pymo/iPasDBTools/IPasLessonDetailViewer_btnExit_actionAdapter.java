/*
 * Forwards each action event it receives, unchanged, to btnExit_actionPerformed on the
 * IPasLessonDetailViewer passed to its constructor, which handles the exit button.
 */
package pymo.iPasDBTools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class IPasLessonDetailViewer_btnExit_actionAdapter implements ActionListener {
	IPasLessonDetailViewer adaptee;

	IPasLessonDetailViewer_btnExit_actionAdapter(IPasLessonDetailViewer adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.btnExit_actionPerformed(e);
	}
}
