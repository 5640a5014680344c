/*
 * Asks for the rendered page image's size, or before one exists the size the dialog computes at
 * its preview scale, plus a margin; until the image exists it paints only grey.
 */
package com.pridarel.j2printerworks;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

import javax.swing.JPanel;

// The page view of the print preview: the page the dialog rendered at its preview scale, centred and framed on grey.
class PreviewPagePanel extends JPanel {

    private static final int MARGIN = 10;
    private final PrintPreviewDialog dialog;
    private final ImageObserver observer;

    PreviewPagePanel(PrintPreviewDialog dialog, ImageObserver observer) {
        this.dialog = dialog;
        this.observer = observer;
        setBackground(Color.gray);
    }

    public Dimension getPreferredSize() {
        BufferedImage image = dialog.pageImage;
        Dimension size = image != null ? new Dimension(image.getWidth(), image.getHeight())
                : PrintPreviewDialog.computePageSize(dialog.printer, dialog.pageable, dialog.currentPage, dialog.printer.getPrintPreviewScale());
        // A 600 by 800 page asks for 620 by 820, ten pixels of grey on each side.
        return new Dimension(size.width + 2 * MARGIN, size.height + 2 * MARGIN);
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        BufferedImage image = dialog.pageImage;
        if (image == null) {
            return;
        }
        // If the panel is smaller than the image, x or y goes negative and the image is clipped on
        // both sides.
        int x = (getWidth() - image.getWidth()) / 2;
        int y = (getHeight() - image.getHeight()) / 2;
        g.drawImage(image, x, y, observer);
        g.setColor(Color.black);
        // The frame sits one pixel outside the image: from x - 1 through x + width.
        g.drawRect(x - 1, y - 1, image.getWidth() + 1, image.getHeight() + 1);
    }
}
