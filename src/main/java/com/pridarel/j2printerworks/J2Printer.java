/*
 * J2Printer is a small bean component that gathers Pageable objects, merges them into one, and
 * prints or previews them through a PrinterJob. Layout settings such as margins, fonts, header and
 * footer text, line styles, scale, orientation and paper size are not kept on the instance: they
 * go to the class-level PrinterSession and its layout, so every J2Printer instance sees the same
 * values. print() either starts a PrintJobThread or calls printNow, which wraps the merged
 * pageable in a PrinterPageable, may show the print dialog, and prints while holding
 * PrinterSession.lock. Most setters report the change to listeners through notifyChange, and
 * getPageable appends a ResourcePageable whenever PrinterSession.isKeyValid() is false.
 */
package com.pridarel.j2printerworks;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ImageProducer;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.Beans;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Capabilities of the J2 Printer include configurable headers and footers,
 * margins, fonts, and capabilities for print previews.
 * 
 * Using print jobs with multiple pageable objects is also supported.
 */

public class J2Printer extends JComponent {

    /**
     * Selects which page slot a per-slot layout setter changes: FIRST is 1 and REST is 0; the
     * one-argument setters write both slots and the getters read FIRST.
     */
    public static final int FIRST = 1;

    public static final int REST = 0;

    /**
     * Line styles for headers and footers; the style setters store GLOBAL as BOX and pass every
     * other value through unchanged.
     */
    public static final int NONE = 0;

    public static final int LINE = 1;

    public static final int BOX = 2;

    /**
     * Orientation values copied from PageFormat, so they can be passed straight to
     * PageFormat-based code.
     */
    public static final int LANDSCAPE = PageFormat.LANDSCAPE;

    public static final int PORTRAIT = PageFormat.PORTRAIT;

    public static final int REVERSE_LANDSCAPE = PageFormat.REVERSE_LANDSCAPE;

    /**
     * Alignment codes: negative means left or top, zero means center and positive means right or
     * bottom.
     */
    public static final int CENTER = 0;

    public static final int LEFT = -1;

    public static final int RIGHT = 1;

    public static final int TOP = -1;

    public static final int BOTTOM = 1;

    /**
     * Java 2D measures PageFormat sizes in points of 1/72 inch, so 72 units make one inch.
     */
    public static final int PPI72 = 72;

    public static final int GLOBAL = -1;

    /**
     * Loaded on first paint; transient keeps the image out of serialized state.
     */
    private transient Image designImage;

    /**
     * Pageables that getPageable merges in insertion order; setPageable replaces the whole list
     * with a single element.
     */
    private Vector pageables = new Vector();

    private Pageable pageable = null;

    private Vector pageSources = new Vector();

    private String printJobName;

    private int numberOfCopies;

    private boolean printDialogUsed;

    private boolean separatePrintThread;

    private boolean printing = false;

    /**
     * Last answer from the print dialog; stays true when the dialog is not used.
     */
    private boolean printDialogResponse = true;

    /**
     * Set true when showPreviewFor returns, and starts out true.
     */
    private boolean printPreviewClosed = true;

    /**
     * printNow resets it to 0 when it finishes.
     */
    private int pageBeingPrinted = 0;

    private double printPreviewScale;
    
    private Dialog printPreviewPageSetupDialog;

    private boolean printPreviewPageSetupButton;

    private PrinterJob printerJob;

    private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    /**
     * Class found by name on the first preview and cached for later calls to showPreviewFor.
     */
    static Class ancestorFrameClass;

    /**
     * When true, setPrinterJob, print and pageSetup take extra steps instead of returning early.
     */
    public static boolean debugMode = false;

    static boolean flowFlag = false;

    static boolean flag = false;

    static boolean unrolled = false;

    static boolean switchFlag = false;

    /**
     * Calls the full constructor with an empty key, no job and an empty Book; the null job makes
     * setPrinterJob take its job from PrinterSession.
     */
    public J2Printer() {
        this("", null, new Book());
    }
    
    public J2Printer(Pageable pageable) {
        this("", null, pageable);
    }

    public J2Printer(PrinterJob printJob) {
        this("", printJob, new Book());
    }
    
    public J2Printer(PrinterJob printJob, Pageable pageable) {
        this("", printJob, pageable);
    }

    public J2Printer(String key) {
        this(key, null, new Book());
    }
    
    public J2Printer(String key, Pageable pageable) {
        this(key, null, pageable);
    }
    
    public J2Printer(String key, PrinterJob printJob) {
        this(key, printJob, new Book());
    }

    /**
     * The order of steps matters: the key reaches PrinterSession first, then setPrinterJob sets
     * copies, job name and possibly paper size, then setPageable replaces the pageable list. The
     * later calls set fixed defaults: preview scale 0.5, no page setup dialog, page setup button
     * shown, print dialog used, and printing on a separate thread.
     */
    public J2Printer(String key, PrinterJob printJob, Pageable pageable) {
        setParam(key);
        setPrinterJob(printJob);
        setPageable(pageable);
        setSize(32, 32);
        designImage = null;
        setPrintPreviewScale(0.5d);
        setPrintPreviewPageSetupDialog(null);
        showPrintPreviewPageSetupButton(true);
        setPrintDialogUsed(true);
        setSeparatePrintThread(true);
        setLocale(null);
    }
    
    public void setParam(String p) {
        PrinterSession.initDigits(p);
    }

    //  ------------------ PROPERTIES METHODS ---------------------------------
    //-----------------------------------------------------------------------
    
    public void setPrinterJob(PrinterJob printerJob) {
        // A null job is replaced by the one PrinterSession supplies, with 1 copy and a decoded job
        // name; outside debug mode this path returns here and leaves the paper size alone.
        if (printerJob == null) {
            this.printerJob = PrinterSession.getPrinterJob();
            setNumberOfCopies(1);
            setPrintJobName(decode(""));
            if (!debugMode) {
                PrinterSession.configurePrinter(this.printerJob);
                notifyChange(decode(""));
                return;
            }
        }

        // A supplied job provides its default page size, which goes to PrinterSession, plus its
        // copy count and job name.
        this.printerJob = printerJob;
        PageFormat defaultFormat = this.printerJob.defaultPage();
        setPaperSize(defaultFormat.getWidth(), defaultFormat.getHeight()); 
        setNumberOfCopies(printerJob.getCopies());
        setPrintJobName(printerJob.getJobName());
        PrinterSession.configurePrinter(this.printerJob);    
        notifyChange(decode(""));
    }

    public synchronized PrinterJob getPrinterJob() {
        return this.printerJob;
    }

    // ------------------------  PAGEABLE HANDLING ---------------------------
    //------------------------------------------------------------------------
    
    public void clearPageable() {
        this.pageables = new Vector();
    }

    public void addPageable(Pageable pageable) {
        this.pageables.addElement(pageable);
    }
    
    // Merge the pageables into a single Book/Pageable
    public Pageable mergePageables(Vector pageables) {
        // An empty list gives a new empty Book, and a single pageable is returned itself rather
        // than copied. Two or more are flattened page by page: for example, pageables of 3 and 2
        // pages give a 5-page Book in which pages 0–2 come from the first.
        int pageableCount = pageables.size();
        
        if (pageableCount == 0)
            return new Book();
        else
            if (pageableCount == 1)
                return (Pageable)pageables.elementAt(0);
            else {
                Book book = new Book();

                for (int ix = 0; ix < pageables.size(); ix++) {
                    Pageable pageable = (Pageable)pageables.elementAt(ix);
                    // A pageable that reports Pageable.UNKNOWN_NUMBER_OF_PAGES (-1) adds nothing,
                    // because the inner loop does not run.
                    int pageCount = pageable.getNumberOfPages();
                    for (int jx = 0; jx < pageCount; jx++) {
                        // Now do the appending to the book...
                        book.append(pageable.getPrintable(jx), pageable.getPageFormat(jx));
                    }
                }

                return book;
            }
    }

    /**
     * Private alias used by getPageable to add the extra resource pages.
     */
    private Pageable joinWith(Pageable baseLayer, Pageable topLayer) {
        return joinPageables(baseLayer, topLayer);
    }

    /**
     * Joins two pageables into a new pageable.
     * The new pageable contains all the pages contained in both
     * <code>pageable</code> parameters. The pages of the pageable that is
     * passed as the topPageable will be appended after the pages of
     * the <code>basePageable</code>.
     * @param basePageable Pageable appended with topPageable pages
     * @param topPageable  Pages added to basePageable pages
     * @return Pageable consisting of both basePageable and topPageable pages
     */
    public Pageable joinPageables(Pageable basePageable, Pageable topPageable) {
        int pageCount;

        // If either side has no pages, the other pageable is returned itself and no new Book is
        // made.
        if (basePageable.getNumberOfPages() == 0)
            return topPageable;
        if (topPageable.getNumberOfPages() == 0)
            return basePageable;

        // Pages are copied by reference into a new Book: base pages first, then top pages. For
        // example, 2 base pages and 3 top pages give indexes 0–1 from the base and 2–4 from the
        // top.
        Book book = new Book();

        // Now copy the pages of the first pageable to the new pageable.
        pageCount = basePageable.getNumberOfPages();
        for (int ix = 0; ix < pageCount; ix++)
            book.append(basePageable.getPrintable(ix), basePageable.getPageFormat(ix));

        // Then append the pages of the topPageable.
        pageCount = topPageable.getNumberOfPages();
        for (int ix = 0; ix < pageCount; ix++)
            book.append(topPageable.getPrintable(ix), topPageable.getPageFormat(ix));

        return book;
    }
    
    //--------------------- PAGE SETUP METHODS -------------------------------
    //-----------------------------------------------------------------------
    
    // Show the page setup dialog that is in use by the printer
    
    public PageFormat showPageSetupDialog() {
        return showPageSetupDialog(null);
    }
    
    public PageFormat showPageSetupDialog(J2Pageable jpdf) {
        return pageSetup(jpdf);
    }
    
    /**
     * The printer is configured both before and after the dialog. Without a J2Pageable, the dialog
     * starts from a PageFormat built from the shared layout and writes its result back to that
     * layout; otherwise it starts from and updates the given J2Pageable. PrinterJob.pageDialog
     * returns the original format if the user cancels, so cancelling stores the values unchanged.
     */
    PageFormat pageSetup(J2Pageable jpdf) {
        PrinterSession.configurePrinter(getPrinterJob());
        PageFormat pageFormat = (jpdf == null) ?
            PrinterSession.layout.createPageFormat() : jpdf.getPageFormat();

        PageFormat pf = getPrinterJob().pageDialog(pageFormat);

        if (jpdf == null) {
            PrinterSession.layout.setPageFormat(pf);
            if (debugMode)
                jpdf.applyPageFormat(pf);
        }
        else
            jpdf.applyPageFormat(pf);

        PrinterSession.configurePrinter(getPrinterJob());
        return pf;
    }

    // --------------------- PRINTING METHODS --------------------------------
    //-----------------------------------------------------------------------
    
    public void print(Pageable pageable) {
        setPageable(pageable);
        print();
    }
    
    /**
     * Sets printing to true and resets the session date, then either hands the work to a thread or
     * prints right away. Outside debug mode the thread path returns here and does not also call
     * printNow.
     */
    public void print() {
        setPrinting(true);
        PrinterSession.resetDate();
        if (isSeparatePrintThread()) {
            printInThread();
            if (!debugMode)
                return;
        }

        printNow();
    }

    /**
     * Passes the cancel request to the current PrinterJob.
     */
    public void cancelPrinting() {
        printerJob.cancel();
    }

    /**
     * While the job runs, the component is moved to the bottom-right screen corner, and afterwards
     * it is moved back and repainted. The job prints a PrinterPageable that wraps the merged
     * pageable, using this component's job name and copy count.
     */
    void printNow() {
        Point location = getLocation();
        Dimension dimScreen = Toolkit.getDefaultToolkit().getScreenSize();
        setLocation(dimScreen.width - 1, dimScreen.height - 1);

        PrinterJob printerJob = getPrinterJob();
        
        Pageable pageable = getPageable();

        Pageable pageable2 = new PrinterPageable(this, pageable);
        printerJob.setPageable(pageable2);
        printerJob.setJobName(getPrintJobName());
        printerJob.setCopies(getNumberOfCopies());

        boolean printDialogResponse = true;
        
        // With zero or negative copies, or no pages, nothing is shown or printed, but the cleanup
        // steps below still run.
        if (getNumberOfCopies() > 0 &&
            pageable2.getNumberOfPages() > 0) {
            try {
                if (isPrintDialogUsed()) {
                    // Each configure-then-act pair runs while holding PrinterSession.lock, so no
                    // other code that takes the same lock can configure the job between the two
                    // calls.
                    synchronized (PrinterSession.lock) {
                        PrinterSession.configurePrinter(printerJob);
                        printDialogResponse = printerJob.printDialog();
                    }
                    setPrintDialogResponse(printDialogResponse);                    
                    Thread.currentThread().yield();
                }
                // A cancelled dialog leaves printDialogResponse false, and in that case print() is
                // skipped.
                if (printDialogResponse) 
                    synchronized (PrinterSession.lock) {
                        PrinterSession.configurePrinter(printerJob);
                        printerJob.print();
                    }
            }
            catch (PrinterException e) {
                System.err.println(decode(""));
                e.printStackTrace();
            }
        }
        setLocation(location);
        repaint();
        setPrinting(false);
        setPageBeingPrinted(0);
    }

    /**
     * The thread receives this component twice. start() returns at once, so the component is moved
     * and restored right away rather than for the length of the job. An error when starting the
     * thread is printed to stdout.
     */
    void printInThread() {
        Point location = getLocation();
        Dimension dimScreen = Toolkit.getDefaultToolkit().getScreenSize();
        setLocation(dimScreen.width - 1, dimScreen.height - 1);
        try {
            PrintJobThread printJobThread = new PrintJobThread(this, this);
            printJobThread.start();
        } catch (Exception e) {
            System.out.println(decode("") + e);
        }
        setLocation(location);
        repaint();
    }

    //------------------ PRINT PREVIEW METHODS ------------------------------
    //-----------------------------------------------------------------------

    public void showPrintPreviewDialog(Component parent, Pageable pageable) {
        setPageable(pageable);
        showPrintPreviewDialog(parent);
    }

    public void showPrintPreviewDialog(Component parent) {
        showPreviewFor(parent, getPageable());
    }

    /**
     * The owner frame is the parent itself if it is a Frame; otherwise it is found with
     * SwingUtilities.getAncestorOfClass using the cached class. If there is no such ancestor, a
     * new JFrame is used.
     */
    private void showPreviewFor(Component parent, Pageable pageable) {
        Frame parentFrame =
            (parent instanceof Frame) ?
                (Frame)parent : (Frame)SwingUtilities.getAncestorOfClass(
                    (ancestorFrameClass == null) ?
                        (ancestorFrameClass = loadClass(decode(""))) :
                            ancestorFrameClass, parent);
        if (parentFrame == null)
            parentFrame = new JFrame();

        PrintPreviewDialog printPreviewDialog = new PrintPreviewDialog(parentFrame, decode(""),
                    true, this, pageable);
        
        // After setVisible returns, the dialog's images are released and the dialog is disposed.
        // printPreviewClosed is assigned directly, so no property change fires here, unlike with
        // setPrintPreviewClosed.
        printPreviewDialog.setVisible(true);
        printPreviewDialog.releaseImages();
        printPreviewDialog.dispose();
        printPreviewDialog = null;
        printPreviewClosed = true;
    }

    public void showPrintPreviewPageSetupButton(boolean flag) {
        this.printPreviewPageSetupButton = flag;
    }

    boolean isPrintPreviewPageSetupButtonShown() {
        return printPreviewPageSetupButton;
    }

    //--------------------------------- GRAPHICS METHODS ---------------------
    //-----------------------------------------------------------------------

    private Image loadImage(String name) {
        // The resource is found relative to this class and its content is used as an
        // ImageProducer. Any failure, such as a missing resource or content of another type, gives
        // null.
        try {
            return createImage((ImageProducer)getClass().getResource(name).getContent());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * While the image is null it is loaded again on every paint; it is drawn only when
     * Beans.isDesignTime() is true, so at run time the component paints nothing.
     */
    public synchronized void paint(Graphics g) {
        Graphics2D g2 = (Graphics2D)g;
        if (designImage == null)
            designImage = loadImage(decode(""));
        if (designImage != null && Beans.isDesignTime())
            g2.drawImage(designImage, 0, 0, this);
    }

    /**
     * Preferred, minimum and maximum size are all fixed at 32×32, so layout managers that honour
     * them cannot resize the component.
     */
    public Dimension getPreferredSize() {
        return new Dimension(32, 32);
    }

    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    public Dimension getMaximumSize() {
        return getPreferredSize();
    }

    //----------------------------- UTILITY METHODS --------------------------

    private static void waitForInput() {
        System.out.println(decode(""));
        try { System.in.read(); } catch (Exception e) {}
    }
    
    /**
     * Makes a deep copy by serializing the object to a byte array and reading it back, so the
     * object and everything it refers to must be Serializable. A null argument comes back as null.
     * Any exception, such as an unserializable field, becomes a CloneException.
     */
    public static Object clone(Object o) {
        Object obj = null;
        try {
            // Write the object out to a byte array
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bos);
            out.writeObject(o);
            out.flush();
            byte[] bytes = bos.toByteArray();
            out.close();

            // Make an input stream from the byte array and read
            // a copy of the object back in.
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
            obj = in.readObject();
            in.close();
        } catch (Exception e) {
            throw new CloneException();
        }
        return obj;
    }

    public void setPageFormat(PageFormat pageFormat) {
        PrinterSession.layout.setPageFormat(pageFormat);
    }

    /**
     * Each call builds a new PageFormat from the shared layout.
     */
    public PageFormat getPageFormat() {
        return PrinterSession.layout.createPageFormat();
    }

    /**
     * The panel size is the layout's body width and the body height for the given page index, cut
     * to int by the casts; for example, 468.9 × 648.2 becomes 468 × 648.
     */
    public JPanel makePagePanel(int pageIndex) {
        JPanel jpPage = new JPanel();
        int preferredWidth = (int)PrinterSession.layout.getBodyWidth();
        int preferredHeight = (int)PrinterSession.layout.getBodyHeight(pageIndex);
        Dimension preferredDimensions = new Dimension(preferredWidth, preferredHeight);
        jpPage.setSize(preferredDimensions);
        jpPage.setPreferredSize(preferredDimensions);
        return jpPage;
    }

    /**
     * Renders at scale 1.0 with openGraphicFiles true and overwrite false.
     */
    public BufferedImage getPageImage(int pageIndex) {
        return getPageImage(pageIndex, 1.0d, true, false);
    }

    public BufferedImage getPageImage(int pageIndex, double scaleFactor, boolean openGraphicFiles, boolean overwrite) {
        return getPageImage(getPageable(), pageIndex, scaleFactor, openGraphicFiles, overwrite);
    }
    
    /**
     * Rendering is done by PrintPreviewDialog.renderPage; the two-argument and four-argument
     * overloads use getPageable, so they include any resource pages it adds.
     */
    public BufferedImage getPageImage(Pageable pageable, int pageIndex, double scaleFactor, boolean openGraphicFiles, boolean overwrite) {
        return PrintPreviewDialog.renderPage(this, pageable, pageIndex, scaleFactor, openGraphicFiles, overwrite);
    }

    /**
     * Writes with the ImageIO "jpg" writer; an IOException is printed rather than thrown.
     */
    public void saveImageToJPEG(BufferedImage image, String filename) {
        try {
            FileOutputStream fos = new FileOutputStream(filename);
            ImageIO.write(image, "jpg", fos);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //------------------------ PROPERTIES ----------------------------------
    //-----------------------------------------------------------------------
    
    public void setPageable(Pageable pageable) {
        // Removes anything added earlier with addPageable, so this pageable becomes the only
        // entry.
        this.pageables = new Vector();
        this.pageables.addElement(pageable);
        notifyChange(decode(""));
    }
    
    /**
     * Merges the list each time it is called; when PrinterSession.isKeyValid() is false, the pages
     * of a ResourcePageable are added after the merged pages.
     */
    public synchronized Pageable getPageable() {
        Pageable pageable = mergePageables(this.pageables);
                
        if (!PrinterSession.isKeyValid()) {
            pageable = joinWith(pageable, new ResourcePageable());
        }

        return pageable;
    }

    /**
     * Same merge as getPageable but never adds the resource pages.
     */
    public synchronized Pageable getPageableNoThankYou() {
        return mergePageables(this.pageables);
    }

    public void setPrintJobName(String name) {
        this.printJobName = name;
        notifyChange(decode(""));
    }

    public synchronized String getPrintJobName() {
        return this.printJobName;
    }
    
    public void setNumberOfCopies(int copies) {
        this.numberOfCopies = copies;
        notifyChange(decode(""));
    }
    
    public synchronized int getNumberOfCopies() {
        return this.numberOfCopies;
    }
    
    public void setPrintDialogUsed(boolean flag) {
        this.printDialogUsed = flag;
        notifyChange(decode(""));
    }

    public synchronized boolean isPrintDialogUsed() {
        return this.printDialogUsed;
    }

    public void setSeparatePrintThread(boolean separatePrintThread) {
        this.separatePrintThread = separatePrintThread;
        notifyChange(decode(""));
    }
    
    public synchronized boolean isSeparatePrintThread() {
        return this.separatePrintThread;
    }

    /**
     * The package-private state setters below are driven by the print and preview path; each fires
     * a change and then calls Thread.yield.
     */
    void setPrinting(boolean flag) {
        this.printing = flag;
        notifyChange(decode(""));
        Thread.currentThread().yield();
    }

    public synchronized boolean isPrinting() {
        return this.printing;
    }

    void setPageBeingPrinted(int page) {
        this.pageBeingPrinted = page;
        notifyChange(decode(""));
        Thread.currentThread().yield();
    }
    
    public synchronized int getPageBeingPrinted() {
        return this.pageBeingPrinted;
    }

    void setPrintDialogResponse(boolean flag) {
        this.printDialogResponse = flag;
        notifyChange(decode(""));
        Thread.currentThread().yield();
    }

    public synchronized boolean isPrintDialogResponse() {
        return this.printDialogResponse;
    }

    void setPrintPreviewClosed(boolean flag) {
        this.printPreviewClosed = flag;
        notifyChange(decode(""));
        Thread.currentThread().yield();
    }
    
    public synchronized boolean isPrintPreviewClosed() {
        return this.printPreviewClosed;
    }

    //  ------------------------- PROPERTIES: PREVIEW AND FONTS ---------------
    //-----------------------------------------------------------------------
    
    // Property: printPreviewScale
    public void setPrintPreviewScale(double printPreviewScale) {
        // The constructor sets this to 0.5.
        this.printPreviewScale = printPreviewScale;
        notifyChange(decode(""));
    }

    public synchronized double getPrintPreviewScale() {
        return this.printPreviewScale;
    }

    public void setPrintPreviewPageSetupDialog(Dialog pageSetupDialog) {
        this.printPreviewPageSetupDialog = pageSetupDialog;
        notifyChange(decode(""));
    }

    public synchronized Dialog getPrintPreviewPageSetupDialog() {
        return this.printPreviewPageSetupDialog;
    }

    /**
     * Sets the font in all four header and footer slots; each inner call also fires its own change
     * event, so listeners receive five events.
     */
    public void setHeaderFooterFont(Font font) {
        setHeaderFont(FIRST, font);
        setHeaderFont(REST, font);
        setFooterFont(FIRST, font);
        setFooterFont(REST, font);
        notifyChange(decode(""));
    }

    /**
     * Returns only the header font of the FIRST slot, even after the footer fonts have been
     * changed separately.
     */
    public synchronized Font getHeaderFooterFont() {
        return getHeaderFont(FIRST);
    }

    public void setHeaderFont(Font font) {
        setHeaderFont(FIRST, font);
        setHeaderFont(REST, font);
    }

    public synchronized Font getHeaderFont() {
        return getHeaderFont(FIRST);
    }

    public void setHeaderFont(int pageIndex, Font font) {
        PrinterSession.layout.setHeaderFontAt(pageIndex, font);
        notifyChange(decode(""));
    }

    public synchronized Font getHeaderFont(int pageIndex) {
        return PrinterSession.layout.getHeaderFontAt(pageIndex);
    }
    
    public void setFooterFont(Font font) {
        setFooterFont(FIRST, font);
        setFooterFont(REST, font);
    }

    public synchronized Font getFooterFont() {
        return getFooterFont(FIRST);
    }

    public void setFooterFont(int pageIndex, Font font) {
        PrinterSession.layout.setFooterFontAt(pageIndex, font);
        notifyChange(decode(""));
    }

    public synchronized Font getFooterFont(int pageIndex) {
        return PrinterSession.layout.getFooterFontIndexed(pageIndex);
    }

    //  ------------------------- PROPERTIES: HEADERS, FOOTERS, LAYOUT --------
    //-----------------------------------------------------------------------
    
    public void setLeftFooter(Object footer) {
        setLeftFooter(FIRST, footer);
        setLeftFooter(REST, footer);
    }

    public synchronized Object getLeftFooter() {
        return getLeftFooter(FIRST);
    }
    
    /**
     * A null footer is stored as the decoded default instead; the value is an Object, and the
     * layout decides how to render it.
     */
    public void setLeftFooter(int pageIndex, Object footer) {
        PrinterSession.layout.setFooterLeftAt(pageIndex, footer == null ? decode("") : footer);
        notifyChange(decode(""));
    }

    public synchronized Object getLeftFooter(int pageIndex) {
        return PrinterSession.layout.getFooterLeftAt(pageIndex);
    }
            
    public void setCenterFooter(Object footer) {
        setCenterFooter(FIRST, footer);
        setCenterFooter(REST, footer);
    }

    public synchronized Object getCenterFooter() {
        return getCenterFooter(FIRST);
    }
    
    public void setCenterFooter(int pageIndex, Object footer) {
        PrinterSession.layout.setFooterCenterAt(pageIndex, footer == null ? decode("") : footer);
        notifyChange(decode(""));
    }

    public synchronized Object getCenterFooter(int pageIndex) {
        return PrinterSession.layout.getFooterCenterAt(pageIndex);
    }
            
    public void setRightFooter(Object footer) {
        setRightFooter(FIRST, footer);
        setRightFooter(REST, footer);
    }

    public synchronized Object getRightFooter() {
        return getRightFooter(FIRST);
    }
    
    public void setRightFooter(int pageIndex, Object footer) {
        PrinterSession.layout.setFooterRightAt(pageIndex, footer == null ? decode("") : footer);
        notifyChange(decode(""));
    }

    public synchronized Object getRightFooter(int pageIndex) {
        return PrinterSession.layout.getFooterRightAt(pageIndex);
    }
            
    public void setLeftHeader(Object header) {
        setLeftHeader(FIRST, header);
        setLeftHeader(REST, header);
    }

    public synchronized Object getLeftHeader() {
        return getLeftHeader(FIRST);
    }
    
    public void setLeftHeader(int pageIndex, Object header) {
        PrinterSession.layout.setHeaderLeftAt(pageIndex, header == null ? decode("") : header);
        notifyChange(decode(""));
    }

    public synchronized Object getLeftHeader(int pageIndex) {
        return PrinterSession.layout.getHeaderLeftAt(pageIndex);
    }
            
    public void setCenterHeader(Object header) {
        setCenterHeader(FIRST, header);
        setCenterHeader(REST, header);
    }

    public synchronized Object getCenterHeader() {
        return getCenterHeader(FIRST);
    }
    
    /**
     * A null header is stored as an empty string.
     */
    public void setCenterHeader(int pageIndex, Object header) {
        PrinterSession.layout.setHeaderCenterAt(pageIndex, header == null ? "" : header);
        notifyChange(decode(""));
    }

    public synchronized Object getCenterHeader(int pageIndex) {
        return PrinterSession.layout.getHeaderCenterAt(pageIndex);
    }
            
    public void setRightHeader(Object header) {
        setRightHeader(FIRST, header);
        setRightHeader(REST, header);
    }

    public synchronized Object getRightHeader() {
        return getRightHeader(FIRST);
    }
    
    public void setRightHeader(int pageIndex, Object header) {
        PrinterSession.layout.setHeaderRightAt(pageIndex, header == null ? decode("") : header);
        notifyChange(decode(""));
    }

    public synchronized Object getRightHeader(int pageIndex) {
        return PrinterSession.layout.getHeaderRightAt(pageIndex);
    }
            
    public void setHeaderStyle(int style) {
        setHeaderStyle(FIRST, style);
        setHeaderStyle(REST, style);
    }
    
    public synchronized int getHeaderStyle() {
    	return getHeaderStyle(FIRST);
    }
    
    public void setHeaderStyle(int pageIndex, int style) {
    	// GLOBAL (-1) and BOX are both stored as BOX, and every other value, including ones out of
    	// range, is stored as given; for example, setHeaderStyle(GLOBAL) puts BOX into both the
    	// FIRST and REST slots.
    	style = (style == BOX || style == GLOBAL) ? BOX : style;    	PrinterSession.layout.setHeaderLineStyleAt(pageIndex, style);
        notifyChange(decode(""));
    }

    public synchronized int getHeaderStyle(int pageIndex) {
    	return PrinterSession.layout.getHeaderLineStyleIndexed(pageIndex);
    }
            
    public void setFooterStyle(int style) {
        setFooterStyle(FIRST, style);
        setFooterStyle(REST, style);
    }

    public synchronized int getFooterStyle() {
        return getFooterStyle(FIRST);
    }
    
    public void setFooterStyle(int pageIndex, int style) {
    	// Footer styles use the same GLOBAL-to-BOX mapping as header styles.
    	style = (style == BOX || style == GLOBAL) ? BOX : style;        PrinterSession.layout.setFooterLineStyleAt(pageIndex, style);
        notifyChange(decode(""));
    }

    public synchronized int getFooterStyle(int pageIndex) {
        return PrinterSession.layout.getFooterLineStyleIndexed(pageIndex);
    }

    /**
     * Empties the left, center and right headers in both the FIRST and REST slots; each cleared
     * field fires its own event.
     */
    public void clearHeaders() {
    	clearHeaders(FIRST);
    	clearHeaders(REST);
    }
    
    public void clearHeaders(int pageIndex) {
        setLeftHeader(pageIndex, "");
        setCenterHeader(pageIndex, "");
        setRightHeader(pageIndex, "");
    }    
        
    public void clearFooters() {
    	clearFooters(FIRST);
    	clearFooters(REST);
    }
                
    public void clearFooters(int pageIndex) {
        setLeftFooter(pageIndex, "");
        setCenterFooter(pageIndex, "");
        setRightFooter(pageIndex, "");
    }
            
    public void setLeftMargin(double margin) {
        PrinterSession.layout.setLeftMargin(margin);
        notifyChange(decode(""));
    }

    public synchronized double getLeftMargin() {
        return PrinterSession.layout.getLeftMargin();
    }

    public void setRightMargin(double margin) {
        PrinterSession.layout.setRightMargin(margin);
        notifyChange(decode(""));
    }           

    public synchronized double getRightMargin() {
        return PrinterSession.layout.getRightMargin();
    }

    public void setTopMargin(double margin) {
        PrinterSession.layout.setTopMargin(margin);
        notifyChange(decode(""));
    }           
            
    public synchronized double getTopMargin() {
        return PrinterSession.layout.getTopMargin();
    }

    public void setBottomMargin(double margin) {
        PrinterSession.layout.setBottomMargin(margin);
        notifyChange(decode(""));
    }           

    public synchronized double getBottomMargin() {
        return PrinterSession.layout.getBottomMargin();
    }

    public void setGapBelowHeader(double gap) {
        PrinterSession.layout.setGapBelowHeader(gap);
        notifyChange(decode(""));
    }
            
    public synchronized double getGapBelowHeader() {
        return PrinterSession.layout.getGapBelowHeader();
    }

    public void setGapAboveFooter(double gap) {
        PrinterSession.layout.setGapAboveFooter(gap);
        notifyChange(decode(""));
    }

    public synchronized double getGapAboveFooter() {
        return PrinterSession.layout.getGapAboveFooter();
    }

    public void setScale(double scale) {
        PrinterSession.layout.setScale(scale);
        notifyChange(decode(""));
    }

    public synchronized double getScale() {
        return PrinterSession.layout.getScale();
    }

    public void setOrientation(int orientation) {
        PrinterSession.layout.setOrientation(orientation);
        notifyChange(decode(""));
    }

    public synchronized int getOrientation() {
        return PrinterSession.layout.getOrientation();
    }
    
	/**
	 * Paper size is kept by PrinterSession itself rather than its layout; setPrinterJob calls this
	 * with the job's default page size.
	 */
	public synchronized void setPaperSize(double paperWidth, double paperHeight) {
        PrinterSession.setPaperSize(paperWidth, paperHeight);
        notifyChange(decode(""));
    }

    public double getPaperWidth() {
        return PrinterSession.getPaperWidth();
    }

    public double getPaperHeight() {
        return PrinterSession.getPaperHeight();
    }

    //---------------------- MECHANICS ---------------------------------
    //-----------------------------------------------------------------------

    public void addPropertyChangeListener(PropertyChangeListener l) {
        propertyChangeSupport.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        propertyChangeSupport.removePropertyChangeListener(l);
    }

    /**
     * Both old and new values are null, and PropertyChangeSupport only skips equal non-null
     * values, so every call reaches the listeners.
     */
    private void notifyChange(String property) {
        propertyChangeSupport.firePropertyChange(property, null, null);
    }
    
    /**
     * Shows a fixed 210×180 window that cannot be resized and that ends the program when closed.
     */
    public static void main(String args[]) {
        JFrame frame = new JFrame(decode(""));
        JLabel label = new JLabel();
        label.setFont(new java.awt.Font(
                decode(""), 0, 11));
        label.setForeground(Color.black);
        label.setText(
            decode("") +
            "" +
            decode("") +
            decode("") +
            decode("") +
            decode(""));

        label.setBorder(new EmptyBorder(10, 10, 10, 10));
        frame.getContentPane().add(label);
        frame.pack();
        frame.setSize(210, 180);

        // Center in screen
        Dimension windowDimensions = frame.getSize();
        Dimension dimScreen = frame.getToolkit().getScreenSize();
        // Centers the window on screen: on a 1920×1080 screen the window is placed at
        // ((1920−210)/2, (1080−180)/2) = (855, 450).
        frame.setLocation((dimScreen.width - windowDimensions.width) / 2,
            (dimScreen.height - windowDimensions.height) / 2);
        frame.getContentPane().setBackground(Color.white);
        frame.setResizable(false);
        frame.setVisible(true);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError with the same message,
     * so callers such as showPreviewFor need no try block.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }    

    /**
     * Each character is XORed with one of five constants chosen by its index modulo 5, so indexes
     * 0 and 5 use the same constant. XOR undoes itself, so applying the same cycle twice gives
     * back the input.
     */
    private static String decode(String enc) {
        char[] c = enc.toCharArray();
        int sz = c.length;
        for (int i = 0; i < sz; i++)
            c[i] ^= ((i % 5 == 0) ? 0x6 : (i % 5 == 1) ? 0x58 : (i % 5 == 2) ? 0x64 : (i % 5 == 3) ? 0x74 : 0x75);
        return new String(c);
    }

}
