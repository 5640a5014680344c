/*
 * Shows a preview dialog that displays one page of a Pageable at a time, rendered to a
 * BufferedImage at the printer's preview scale, with buttons to print, step backward and forward,
 * optionally open page setup, and close. renderPage sizes an image from the printer's paper size,
 * swapping the sides for non-portrait pages, and has the page's own Printable draw into it. Two
 * static buffers are shared by all instances, one for portrait-shaped and one for landscape-shaped
 * images. Listener classes reach the private actions through the static handle methods, and page
 * setup replaces this dialog with a new one built on the printer's current pageable.
 */
package com.pridarel.j2printerworks;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

class PrintPreviewDialog extends JDialog {

    Frame owner;
    J2Printer printer;
    Pageable pageable;
    /**
     * One-based number of the page on screen; renderPage and pageSize subtract 1 to get the
     * Pageable index.
     */
    int currentPage;
    String title;
    boolean modal;
    static BufferedImage cachedImageA = null;
    static BufferedImage cachedImageB = null;
    /**
     * A value of -1 means no buffer size has been recorded yet; these two fields are shared by
     * both cached buffers (see reusableBuffer).
     */
    static int cachedWidthA = -1;
    static int cachedHeightA = -1;
    PreviewPagePanel previewPanel;
    PreviewScrollPane scrollPane;
    BufferedImage pageImage;
    JButton prevButton;
    JButton nextButton;
    String printLabel;
    String prevLabel;
    String nextLabel;
    String setupLabel;
    String closeLabel;
    String pageLabelPrefix;
    String pageLabelSuffix;
    JLabel pageCountLabel;
    int pageCount;
    /**
     * Java 2D page coordinates use 72 units per inch, so margins in inches are multiplied by this.
     */
    private static final int POINTS_PER_INCH = 72;
    private Dimension screenSize = null;
    /**
     * Pixels taken off the screen height when limiting and centering the dialog.
     */
    private int taskbarHeight = 32;

    PrintPreviewDialog(Frame owner, String title, boolean modal, J2Printer printer, Pageable pageable) {
        super(owner, title, modal);
        this.printer = printer;
        this.pageable = pageable;
        this.owner = owner;
        this.title = title;
        this.modal = modal;
        initUi();
        // Marks the preview as open; cancelPreview sets it back to closed.
        printer.setPrintPreviewClosed(false);
    }

    private void initUi() {
        // With zero pages no preview panel, page label or resize is created, and Print stays
        // disabled.
        currentPage = 1;
        Container container = new JPanel();
        container.setLayout(new BorderLayout());
        pageCount = pageable.getNumberOfPages();
        boolean hasPageContent = pageCount > 0;
        if (hasPageContent) {
            previewPanel = new PreviewPagePanel(this, this);
            scrollPane = new PreviewScrollPane(this, null);
            scrollPane.setVisible(true);
            scrollPane.setSize(previewPanel.getPreferredSize());
            scrollPane.getViewport().add(previewPanel);
            container.add(scrollPane, decode(""));
        }
        // Labels must be loaded before the buttons are created, since each button takes its text
        // from them.
        loadLabels();
        Container buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout());
        AbstractButton printButton = new JButton(printLabel);
        buttonPanel.add(printButton);
        printButton.setFocusPainted(false);
        printButton.addActionListener(new PrintButtonListener(this));
        prevButton = new JButton(prevLabel);
        buttonPanel.add(prevButton);
        prevButton.setFocusPainted(false);
        prevButton.addActionListener(new PreviousPageListener(this));
        nextButton = new JButton(nextLabel);
        buttonPanel.add(nextButton);
        nextButton.setFocusPainted(false);
        nextButton.addActionListener(new NextPageListener(this));
        // The setup button always gets its listener; isPrintPreviewPageSetupButtonShown only
        // decides whether it is added to the panel.
        AbstractButton setupButton = new JButton(setupLabel);
        if (printer.isPrintPreviewPageSetupButtonShown()) {
            buttonPanel.add(setupButton);
        }
        setupButton.setFocusPainted(false);
        setupButton.addActionListener(new PageSetupListener(this));
        AbstractButton closeButton = new JButton(closeLabel);
        buttonPanel.add(closeButton);
        closeButton.setFocusPainted(false);
        closeButton.addActionListener(new CloseButtonListener(this));
        addWindowListener(new WindowCloseListener(this));
        printButton.setEnabled(hasPageContent);
        // Previous starts disabled on page 1, and Next is enabled only when there is more than one
        // page. showPreviousPage and showNextPage depend on these states to stay in range.
        prevButton.setEnabled(false);
        nextButton.setEnabled(false);
        if (pageCount > currentPage) {
            nextButton.setEnabled(true);
        }
        container.add(buttonPanel, decode(""));
        // Unlike the text set on later page changes, this first label does not place currentPage
        // between the prefix and suffix.
        pageCountLabel = new JLabel(new StringBuffer().append(pageLabelPrefix).append("").append(pageLabelSuffix).append(pageCount).toString(), 0);
        pageCountLabel.setForeground(Color.black);
        if (hasPageContent) {
            container.add(pageCountLabel, decode(""));
        }
        getContentPane().add(container);
        if (hasPageContent) {
            // resizeToFit renders the first page and sizes the window to it before pack and
            // centering.
            resizeToFit();
        }
        pack();
        centerWindow();
        repaint();
    }

    private void loadLabels() {
        Locale locale;
        try {
            try {
                // If getLocale throws, the default locale is used instead.
                locale = printer.getLocale();
            } catch (Exception ex) {
                locale = Locale.getDefault();
            }
            ResourceBundle bundle = ResourceBundle.getBundle(decode(""), locale);
            printLabel = stripQuotes(bundle.getString(decode("")));
            prevLabel = stripQuotes(bundle.getString(decode("")));
            nextLabel = stripQuotes(bundle.getString(decode("")));
            setupLabel = stripQuotes(bundle.getString(decode("")));
            closeLabel = stripQuotes(bundle.getString(decode("")));
            pageLabelPrefix = stripQuotes(bundle.getString(decode("")));
            pageLabelSuffix = stripQuotes(bundle.getString(decode("")));
        } catch (Exception ex2) {
            printLabel = decode("");
            prevLabel = decode("");
            nextLabel = decode("");
            setupLabel = decode("");
            closeLabel = decode("");
            pageLabelPrefix = decode("");
            pageLabelSuffix = decode("");
        }
    }

    private String stripQuotes(String s) {
        String trimmed = s;
        // When both the start and end tests pass, one character is removed from each end;
        // otherwise s is returned unchanged.
        if (s.startsWith("") && s.endsWith("")) {
            trimmed = s.substring(1, s.length() - 1);
        }
        return trimmed;
    }

    private void centerWindow() {
        // The screen size is fetched once per dialog and reduced by taskbarHeight.
        if (screenSize == null) {
            screenSize = getToolkit().getScreenSize();
            screenSize.height -= taskbarHeight;
        }
        Dimension windowSize = getSize();
        windowSize.height = Math.min(windowSize.height, screenSize.height);
        windowSize.width = Math.min(windowSize.width, screenSize.width);
        int topPadding = (screenSize.height - windowSize.height) / 2;
        // The window is clamped to the usable screen and then centered; for example, a 1920x1080
        // screen leaves 1048 rows, so an 800x1200 window becomes 800x1048 at x 560, y 0.
        setBounds((screenSize.width - windowSize.width) / 2, topPadding, windowSize.width, windowSize.height);
    }

    private static Dimension pageSize(J2Printer printer, Pageable pageable, int pageIndex, double factor) {
        int pageWidth = (int) printer.getPaperWidth();
        int pageHeight = (int) printer.getPaperHeight();
        // Any non-portrait orientation swaps the paper sides; for example, 600x800 paper in
        // landscape at factor 0.5 gives 400x300. The paper sizes are truncated to int before
        // scaling.
        if (pageable.getPageFormat(pageIndex - 1).getOrientation() != PageFormat.PORTRAIT) {
            int temp = pageHeight;
            pageHeight = pageWidth;
            pageWidth = temp;
        }
        return new Dimension((int) (pageWidth * factor), (int) (pageHeight * factor));
    }

    static BufferedImage renderPage(J2Printer printer, Pageable pageable, int pageIndex, double factor, boolean withBorder, boolean reuse) {
        Dimension size = pageSize(printer, pageable, pageIndex, factor);
        // A border adds one pixel on each side, so each total grows by 2.
        int borderOffset = withBorder ? 1 : 0;
        int totalWidth = size.width + (2 * borderOffset);
        int totalHeight = size.height + (2 * borderOffset);
        BufferedImage image;
        // Type 1 is TYPE_INT_RGB. Without reuse a new image is made unless J2Printer.switchFlag is
        // set; with reuse, or with that flag, the result is a shared static buffer, so a later
        // render of the same shape repaints an image returned earlier.
        if (!reuse) {
            image = new BufferedImage(totalWidth, totalHeight, 1);
            if (J2Printer.switchFlag) {
                image = reusableBuffer(totalWidth, totalHeight);
            }
        } else {
            image = reusableBuffer(totalWidth, totalHeight);
        }
        paintPage(image, totalWidth, totalHeight, pageable, pageIndex - 1, factor, borderOffset);
        return image;
    }

    private static void paintPage(BufferedImage image, int width, int height, Pageable pageable, int pageIndex, double factor, int borderOffset) {
        Graphics2D graphics = image.createGraphics();
        graphics.setClip(0, 0, width, height);
        graphics.setColor(Color.white);
        graphics.fillRect(0, 0, width, height);
        // The border offset is translated after scaling, so it is in page units and shrinks with
        // the factor; at factor 0.5 the page starts half a pixel in.
        graphics.scale(factor, factor);
        graphics.translate(borderOffset, borderOffset);
        PageFormat pageFormat = pageable.getPageFormat(pageIndex);
        // With origin adjustment, portrait pages shift right by the left margin, and landscape
        // pages shift left by the right margin; both shift down by the top margin.
        if (PrinterSession.defaults.isAdjustOrigin()) {
            if (pageFormat.getOrientation() == PageFormat.PORTRAIT) {
                graphics.translate(POINTS_PER_INCH * PrinterSession.defaults.getDefaultLeftMargin(), POINTS_PER_INCH * PrinterSession.defaults.getDefaultTopMargin());
                if (J2Printer.switchFlag) {
                    graphics.translate(-POINTS_PER_INCH * PrinterSession.defaults.getDefaultRightMargin(), POINTS_PER_INCH * PrinterSession.defaults.getDefaultTopMargin());
                }
            } else {
                graphics.translate(-POINTS_PER_INCH * PrinterSession.defaults.getDefaultRightMargin(), POINTS_PER_INCH * PrinterSession.defaults.getDefaultTopMargin());
            }
        }
        try {
            pageable.getPrintable(pageIndex).print(graphics, pageFormat, pageIndex);
        } catch (Exception e) {
            System.out.println(new StringBuffer().append(decode("")).append(e).toString());
        }
        if (borderOffset == 1) {
            // The border translation and the scale are reversed so the rectangle is drawn with
            // one-pixel lines in image pixels.
            graphics.translate(-borderOffset, -borderOffset);
            double inverse = 1.0d / factor;
            graphics.scale(inverse, inverse);
            graphics.setColor(Color.black);
            graphics.drawRect(0, 0, width - 1, height - 1);
        }
        image.flush();
        graphics.dispose();
    }

    // Keeps one cached buffer for portrait-shaped and one for landscape-shaped pages.
    private static BufferedImage reusableBuffer(int width, int height) {
        BufferedImage reuse;
        // Portrait-shaped sizes use slot A; landscape and square sizes use slot B.
        if (width < height) {
            if (width != cachedWidthA || height != cachedHeightA || cachedImageA == null) {
                cachedImageA = new BufferedImage(width, height, 1);
                cachedWidthA = width;
                cachedHeightA = height;
            }
            reuse = cachedImageA;
        } else {
            // Slot B stores its size swapped in the shared fields, so a 300x200 B buffer records
            // width 200 and height 300. Slot A then keeps its buffer only for a 200x300 request,
            // and a new size in either slot makes the other slot reallocate on its next use.
            if (width != cachedHeightA || height != cachedWidthA || cachedImageB == null) {
                cachedImageB = new BufferedImage(width, height, 1);
                cachedHeightA = width;
                cachedWidthA = height;
            }
            reuse = cachedImageB;
        }
        return reuse;
    }

    private void resizeToFit() {
        Dimension before = getSize();
        Point location = getLocation();
        // The page is rendered with reuse set, so pageImage is the same object as the static
        // buffer for that shape.
        pageImage = renderPage(printer, pageable, currentPage, printer.getPrintPreviewScale(), false, true);
        previewPanel.repaint();
        pack();
        Dimension after = getSize();
        // When pack changed the size, the window is clamped to the usable screen and moved left by
        // half its width growth so it stays centered on its old spot; for example, growing from
        // 600 to 700 wide moves x left by 50. The top keeps its current y.
        if (!after.equals(before)) {
            Dimension available = getToolkit().getScreenSize();
            available.height -= taskbarHeight;
            if (after.width > available.width) {
                after.width = available.width;
            }
            if (after.height > available.height) {
                after.height = available.height;
            }
            setBounds(location.x - ((after.width - before.width) / 2), getLocation().y, after.width, after.height);
            validate();
            Dimension borderless = new Dimension(after);
            // After validation, visible scroll bars take room from the page, so their thickness is
            // added back, and the size is clamped and applied again only if it changed.
            if (scrollPane.getVerticalScrollBar().isVisible()) {
                after.width += scrollPane.getVerticalScrollBar().getSize().width;
            }
            if (scrollPane.getHorizontalScrollBar().isVisible()) {
                after.height += scrollPane.getHorizontalScrollBar().getSize().height;
            }
            if (after.width > available.width) {
                after.width = available.width;
            }
            if (after.height > available.height) {
                after.height = available.height;
            }
            if (!after.equals(borderless)) {
                setBounds(location.x - ((after.width - before.width) / 2), getLocation().y, after.width, after.height);
                validate();
            }
        } else {
            validate();
        }
    }

    private void printAndClose() {
        setVisible(false);
        // The dialog is hidden first, then the pageable from getPageableNoThankYou is printed
        // rather than this dialog's pageable field.
        printer.print(printer.getPageableNoThankYou());
    }

    private void showPreviousPage() {
        // There is no range check here; the button states set in initUi and in showNextPage keep
        // currentPage within 1 to pageCount.
        currentPage--;
        resizeToFit();
        if (currentPage == 1) {
            prevButton.setEnabled(false);
        }
        pageCountLabel.setText(new StringBuffer().append(pageLabelPrefix).append(currentPage).append(pageLabelSuffix).append(pageCount).toString());
        nextButton.setEnabled(true);
    }

    private void showNextPage() {
        currentPage++;
        resizeToFit();
        if (pageCount == currentPage) {
            nextButton.setEnabled(false);
        }
        pageCountLabel.setText(new StringBuffer().append(pageLabelPrefix).append(currentPage).append(pageLabelSuffix).append(pageCount).toString());
        prevButton.setEnabled(true);
    }

    private void openPageSetup() {
        // A custom page setup dialog, when provided, is shown instead of showPageSetupDialog; both
        // are shown when J2Printer.switchFlag is set.
        if (printer.getPrintPreviewPageSetupDialog() != null) {
            printer.getPrintPreviewPageSetupDialog().setVisible(true);
            if (J2Printer.switchFlag) {
                printer.showPageSetupDialog();
            }
        } else {
            printer.showPageSetupDialog();
        }
        // The old dialog releases its images and is replaced by a new dialog on
        // printer.getPageable(), so the changed page format is rendered starting from page 1.
        releaseImages();
        setVisible(false);
        PrintPreviewDialog previewDialog = new PrintPreviewDialog(owner, title, modal, printer, printer.getPageable());
        previewDialog.setVisible(true);
    }

    private void cancelPreview() {
        releaseImages();
        setVisible(false);
        // Marks the preview as closed; the constructor of any new dialog sets it back to open.
        printer.setPrintPreviewClosed(true);
    }

    /**
     * Also clears the static buffers shared by every instance, so other open previews reallocate
     * them on their next render. After this call the dialog has no preview panel or scroll pane.
     */
    void releaseImages() {
        if (pageImage != null) {
            pageImage.flush();
            pageImage = null;
        }
        if (cachedImageA != null) {
            cachedImageA.flush();
            cachedImageA = null;
        }
        if (cachedImageB != null) {
            cachedImageB.flush();
            cachedImageB = null;
        }
        previewPanel = null;
        scrollPane = null;
    }

    /**
     * These static entry points let the listener classes run the private actions.
     */
    static void handlePrint(PrintPreviewDialog dialog) {
        dialog.printAndClose();
    }

    static void handlePrev(PrintPreviewDialog dialog) {
        dialog.showPreviousPage();
    }

    static void handleNext(PrintPreviewDialog dialog) {
        dialog.showNextPage();
    }

    static void handlePageSetup(PrintPreviewDialog dialog) {
        dialog.openPageSetup();
    }

    static void handleCancel(PrintPreviewDialog dialog) {
        dialog.cancelPreview();
    }

    /**
     * pageIndex is one-based, as in pageSize.
     */
    static Dimension computePageSize(J2Printer printer, Pageable pageable, int pageIndex, double factor) {
        return pageSize(printer, pageable, pageIndex, factor);
    }

    // Decodes an obfuscated string with a repeating five-value XOR key.
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ ((char) ((i % 5) != 0 ? ((i % 5) != 1 ? ((i % 5) != 2 ? ((i % 5) != 3 ? 69 : 57) : 125) : 60) : 75)));
        }
        return new String(chars);
    }
}
