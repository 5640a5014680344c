/*
 * Forwards each action event it receives, unchanged, to btnDownloadRecording_actionPerformed on
 * the IPasLessonDetailViewer passed to its constructor.
 */
package pymo.iPasDBTools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class IPasLessonDetailViewer_btnDownloadRecording_actionAdapter implements ActionListener {
	IPasLessonDetailViewer adaptee;

	IPasLessonDetailViewer_btnDownloadRecording_actionAdapter(IPasLessonDetailViewer adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.btnDownloadRecording_actionPerformed(e);
	}
}
