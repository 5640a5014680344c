/*
 * Forwards each action event it receives, unchanged, to btnPlayRecording_actionPerformed on the
 * IPasLessonDetailViewer passed to its constructor.
 */
package pymo.iPasDBTools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class IPasLessonDetailViewer_btnPlayRecording_actionAdapter implements ActionListener {
	IPasLessonDetailViewer adaptee;

	IPasLessonDetailViewer_btnPlayRecording_actionAdapter(IPasLessonDetailViewer adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.btnPlayRecording_actionPerformed(e);
	}
}
