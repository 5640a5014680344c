package pymo.iPasDBTools;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Forwards key presses on the viewer to its this_keyPressed.
 */
class IPasLessonDetailViewer_this_keyAdapter extends KeyAdapter {
	IPasLessonDetailViewer adaptee;

	IPasLessonDetailViewer_this_keyAdapter(IPasLessonDetailViewer adaptee) {
		this.adaptee = adaptee;
	}
	public void keyPressed(KeyEvent e) {
		adaptee.this_keyPressed(e);
	}
}
