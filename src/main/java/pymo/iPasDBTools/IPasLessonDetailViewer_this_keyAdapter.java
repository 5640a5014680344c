package pymo.iPasDBTools;

import java.awt.event.KeyAdapter;

/**
 * Holds the viewer but overrides no key method, so every key event is ignored.
 */
class IPasLessonDetailViewer_this_keyAdapter extends KeyAdapter {
	IPasLessonDetailViewer adaptee;

	IPasLessonDetailViewer_this_keyAdapter(IPasLessonDetailViewer adaptee) {
		this.adaptee = adaptee;
	}
}
