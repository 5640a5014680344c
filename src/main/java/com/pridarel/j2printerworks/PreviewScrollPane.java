package com.pridarel.j2printerworks;

import java.awt.Component;

import javax.swing.JScrollPane;

// The scroll pane that holds the print preview's page view.
class PreviewScrollPane extends JScrollPane {

    /**
     * dialog is not used; the pane only shows view.
     */
    PreviewScrollPane(PrintPreviewDialog dialog, Component view) {
        super(view);
    }
}
