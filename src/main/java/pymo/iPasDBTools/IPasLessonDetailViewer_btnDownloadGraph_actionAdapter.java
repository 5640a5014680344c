/*
 * Forwards each action event it receives, unchanged, to btnDownloadGraph_actionPerformed on the
 * IPasLessonDetailViewer passed to its constructor.
 */
package pymo.iPasDBTools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class IPasLessonDetailViewer_btnDownloadGraph_actionAdapter implements ActionListener {
	IPasLessonDetailViewer adaptee;

	IPasLessonDetailViewer_btnDownloadGraph_actionAdapter(IPasLessonDetailViewer adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.btnDownloadGraph_actionPerformed(e);
	}
}
