/*
 * Paints one notice page: the whole page is filled white, then a logo and four centered text lines
 * are drawn around the vertical middle, two lines in ResourcePageable.titleFont and two in
 * bodyFont. Each line is centered by subtracting its measured width from the page width and
 * halving. After painting, print may flip the shared J2Printer.switchFlag, which
 * PrintPreviewDialog reads when rendering.
 */
package com.pridarel.j2printerworks;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

class NoticePrintable implements Printable {

    private final ResourcePageable source;

    NoticePrintable(ResourcePageable source, int unused) {
        this.source = source;
    }

    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) {
        // The flag is read before painting, so the toggle below is relative to its value when
        // print was entered.
        boolean previousFlag = J2Printer.switchFlag;
        Graphics2D g2d = (Graphics2D) graphics;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setColor(Color.white);
        g2d.fillRect(0, 0, (int) pageFormat.getWidth(), (int) pageFormat.getHeight());
        g2d.setColor(Color.black);
        int pageWidth = (int) pageFormat.getWidth();
        int pageHeight = (int) pageFormat.getHeight();
        Image logoImage = ResourcePageable.loadImage(source, decode(""));
        if (logoImage != null) {
            // The logo is centered horizontally with its bottom edge 10 units below the page
            // middle; for example, a 100-unit-tall image on a 792-unit page gets its top at 396 -
            // 100 + 10 = 306.
            g2d.drawImage(logoImage, (pageWidth - logoImage.getWidth(null)) / 2, (pageHeight / 2) - logoImage.getHeight(null) + 10, null);
        }
        g2d.setFont(ResourcePageable.titleFont);
        FontMetrics metrics = g2d.getFontMetrics(ResourcePageable.titleFont);
        String line1 = decode("");
        g2d.drawString(line1, (pageWidth - metrics.stringWidth(line1)) / 2, (pageHeight / 2) + 25);
        String line2 = decode("");
        g2d.drawString(line2, (pageWidth - metrics.stringWidth(line2)) / 2, (pageHeight / 2) + 42);
        g2d.setFont(ResourcePageable.bodyFont);
        FontMetrics bodyMetrics = g2d.getFontMetrics(ResourcePageable.bodyFont);
        String line3 = decode("");
        g2d.drawString(line3, (pageWidth - bodyMetrics.stringWidth(line3)) / 2, (pageHeight / 2) + 66);
        String line4 = decode("");
        g2d.drawString(line4, (pageWidth - bodyMetrics.stringWidth(line4)) / 2, (pageHeight / 2) + 81);
        // When J2Pageable.switchEnabled is set, each call leaves the flag opposite to its value at
        // entry.
        if (J2Pageable.switchEnabled) {
            J2Printer.switchFlag = !previousFlag;
        }
        // Returns PAGE_EXISTS for any pageIndex, so the Pageable that hands out this Printable
        // decides how many pages it covers.
        return 0;
    }

    // Decodes an obfuscated string with a repeating five-value XOR key.
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ ((char) ((i % 5) != 0 ? ((i % 5) != 1 ? ((i % 5) != 2 ? ((i % 5) != 3 ? 122 : 48) : 5) : 50) : 46)));
        }
        return new String(chars);
    }
}
