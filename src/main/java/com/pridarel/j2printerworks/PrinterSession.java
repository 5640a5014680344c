/*
 * Holds page-layout settings for printing (margins, gaps, orientation, scale, and the left, center
 * and right header and footer contents) and turns them into a PageFormat, body-area coordinates
 * and header and footer drawing on each page's Graphics. Each instance stores its own values with
 * -1 or null meaning unset. The effective* accessors and the footer and line-style *At accessors
 * then fall back to the static defaults instance, whose values and the printer's hardware margins
 * are set once in the static initializer. Header and footer settings are kept per index, FIRST and
 * REST. A key string can also be parsed into keyValue and checked against productCode and
 * checkValue.
 */
package com.pridarel.j2printerworks;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

/**
 * Lengths are kept in points (1/72 inch), while the margin and gap setters and getters take and
 * return inches.
 */
class PrinterSession {

    /**
     * Conversion factor between the inch values of the margin and gap setters and the point values
     * stored in fields; 0.5 inch becomes 36 points.
     */
    private static final int POINTS_PER_INCH = 72;
    /**
     * FIRST and REST are indexes into the two-element header and footer arrays; setters without an
     * index write both slots and getters without one read FIRST.
     */
    public static final int FIRST = 1;
    public static final int REST = 0;
    /**
     * Rule styles around a header or footer: NONE draws nothing, LINE draws the edge facing the
     * body, BOX draws all four sides.
     */
    public static final int NONE = 0;
    public static final int LINE = 1;
    public static final int BOX = 2;
    /**
     * These match the java.awt.print.PageFormat orientation constants, so they are passed to
     * PageFormat.setOrientation unchanged.
     */
    public static final int LANDSCAPE = 0;
    public static final int PORTRAIT = 1;
    public static final int REVERSE_LANDSCAPE = 2;
    public static final int GLOBAL = -1;

    /**
     * Per-session margins and gaps in points; a negative value means unset, and the effective*
     * accessors then use the defaults instance. Zero is a real value.
     */
    private double leftMargin;
    private double rightMargin;
    private double topMargin;
    private double bottomMargin;
    private double headerGap;
    private double footerGap;
    /**
     * Orientation and scale use -1 as unset in the same way.
     */
    private int orientation;
    private double scale;
    /**
     * Each slot holds a String, JLabel or JTextComponent at index REST (0) and FIRST (1); an
     * object of any other type, or null at drawing time, draws nothing.
     */
    private Object[] headerLeft;
    private Object[] headerCenter;
    private Object[] headerRight;
    private Object[] footerLeft;
    private Object[] footerCenter;
    private Object[] footerRight;
    /**
     * Line style per index, -1 marking unset.
     */
    private int[] headerLineStyle;
    private int[] footerLineStyle;
    private Font[] headerFont;
    private Font[] footerFont;
    private long reserved;
    /**
     * Source of header contents and header font for drawing; only sessions built with the
     * two-argument constructor have one.
     */
    private J2Pageable pageable;
    /**
     * Fallback instance whose own fields supply every unset value; created and filled in the
     * static initializer.
     */
    static PrinterSession defaults;
    static Object lock;
    /**
     * Printer hardware margins in points, measured on portrait paper. They act as the minimum for
     * every margin and are subtracted from the origin when adjustOrigin is set.
     */
    private static double defaultLeftMargin;
    private static double defaultRightMargin;
    private static double defaultTopMargin;
    private static double defaultBottomMargin;
    /**
     * Paper size in points, shared by all sessions; setPageFormat and configurePrinter overwrite
     * it.
     */
    private static double paperWidth;
    private static double paperHeight;
    /**
     * When true, originX and originY shift the body origin by the hardware margins.
     */
    private static boolean adjustOrigin;
    private static PrinterJob printerJob;
    /**
     * Timestamp used for date fields; created on first use and reused until resetDate, so all
     * pages of one print share it.
     */
    static Date printDate;
    /**
     * Digit strings at positions 0 to 15 and the map from each string back to its position, filled
     * by initDigits and read by parseHex.
     */
    static String[] hexDigits;
    static Hashtable digitValues;

    private static final long MISMATCH_VALUE = 2943723732452240L;
    /**
     * productCode, keyValue and checkValue together decide isKeyValid and isLicensed.
     */
    private static long productCode;
    static long keyValue;
    static long checkValue;
    /**
     * Used only to obtain FontMetrics for height calculations when no Graphics is at hand.
     */
    private JLabel measureLabel;
    /**
     * Notifies listeners after every setter.
     */
    private PropertyChangeSupport changeSupport;

    static {
        // J2Printer.flowFlag is read once here; several branches below differ on it.
        boolean flow = J2Printer.flowFlag;
        // The constructor creates the two-element arrays, so the indexed assignments below can
        // write into them; it leaves every value unset, and the lines that follow fill in the
        // defaults.
        defaults = new PrinterSession();
        lock = new Object();
        printDate = null;
        // Zero default margins are still raised to the printer's hardware margins by the Math.max
        // calls in the layout methods.
        defaults.bottomMargin = 0.0d;
        defaults.topMargin = 0.0d;
        defaults.rightMargin = 0.0d;
        defaults.leftMargin = 0.0d;
        // Gaps of 9 points (1/8 inch) between header and body and between body and footer.
        defaults.footerGap = 9.0d;
        defaults.headerGap = 9.0d;
        defaults.scale = 1.0d;
        defaults.orientation = PORTRAIT;
        defaults.headerLeft[0] = defaults.headerLeft[1] = decode("");
        defaults.headerCenter[0] = defaults.headerCenter[1] = decode("");
        defaults.headerRight[0] = defaults.headerRight[1] = decode("");
        defaults.footerLeft[0] = defaults.footerLeft[1] = decode("");
        String str;
        try {
            // The center footer text comes from a resource bundle for the default locale, with the
            // first and last characters of the value dropped. A missing bundle or key, or a value
            // shorter than two characters (substring then throws), goes to the catch branch.
            Locale locale = Locale.getDefault();
            String string = ResourceBundle.getBundle(decode(""), locale).getString(decode(""));
            str = string.substring(1, string.length() - 1);
        } catch (Exception e) {
            str = decode("");
        }
        // The same string goes into both FIRST and REST, followed by a second decoded string.
        defaults.footerCenter[0] = defaults.footerCenter[1] = new StringBuffer().append(str).append(decode("")).toString();
        defaults.footerRight[0] = defaults.footerRight[1] = decode("");
        // Header and footer both default to a full box around their content.
        defaults.headerLineStyle[0] = defaults.headerLineStyle[1] = BOX;
        defaults.footerLineStyle[0] = defaults.footerLineStyle[1] = BOX;
        // Plain style (0) at 10 points.
        defaults.headerFont[0] = defaults.headerFont[1] = new Font(decode(""), 0, 10);
        defaults.footerFont[0] = defaults.footerFont[1] = new Font(decode(""), 0, 10);
        // adjustOrigin ends up true only when both system property checks match and flowFlag is
        // false.
        String property = System.getProperty(decode(""));
        String property2 = System.getProperty(decode(""));
        boolean secondMatches = property2.startsWith(decode("")) || property2.equals(decode(""));
        if (property.startsWith(decode("")) && secondMatches) {
            adjustOrigin = true;
            if (flow) {
                adjustOrigin = false;
            }
        } else {
            adjustOrigin = false;
        }
        // The platform default page supplies the initial paper size; configurePrinter below may
        // replace it with the validated size.
        printerJob = PrinterJob.getPrinterJob();
        PageFormat defaultPage = printerJob.defaultPage();
        setPaperSize(defaultPage.getWidth(), defaultPage.getHeight());
        // When the second property check matched, hardware margins are fixed at 18 points (0.25
        // inch), with 15.12 points (0.21 inch) at the bottom, instead of being queried from the
        // printer; otherwise they are queried.
        if (secondMatches) {
            defaultLeftMargin = 18.0d;
            defaultRightMargin = 18.0d;
            defaultTopMargin = 18.0d;
            defaultBottomMargin = 15.12d;
            if (flow) {
                configurePrinter(printerJob);
            }
        } else {
            configurePrinter(printerJob);
        }
        // digitValues starts empty and is filled by initDigits. keyValue 1 fails isKeyValid until
        // a parsed key is stored, while checkValue starts equal to productCode until verify
        // changes it.
        hexDigits = new String[]{"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        digitValues = new Hashtable();
        productCode = 7878408294554358097L;
        keyValue = 1L;
        checkValue = productCode;
    }

    static PrinterSession layout = defaults; // the name J2Printer uses; set after the static block

    /**
     * Returns the job created in the static initializer; the same instance serves all sessions.
     */
    static PrinterJob getPrinterJob() {
        return printerJob;
    }

    /**
     * Every setting starts unset (-1 or null), so each accessor falls back to defaults until a
     * setter stores a value. When flowFlag is set, each construction also flips
     * J2Pageable.flowToggle.
     */
    PrinterSession() {
        boolean flow = J2Printer.flowFlag;
        this.leftMargin = -1.0d;
        this.rightMargin = -1.0d;
        this.topMargin = -1.0d;
        this.bottomMargin = -1.0d;
        this.headerGap = -1.0d;
        this.footerGap = -1.0d;
        this.orientation = -1;
        this.scale = -1.0d;
        this.headerLeft = new Object[]{null, null};
        this.headerCenter = new Object[]{null, null};
        this.headerRight = new Object[]{null, null};
        this.footerLeft = new Object[]{null, null};
        this.footerCenter = new Object[]{null, null};
        this.footerRight = new Object[]{null, null};
        this.headerLineStyle = new int[]{-1, -1};
        this.footerLineStyle = new int[]{-1, -1};
        this.headerFont = new Font[]{null, null};
        this.footerFont = new Font[]{null, null};
        this.measureLabel = new JLabel();
        this.changeSupport = new PropertyChangeSupport(this);
        if (flow) {
            J2Pageable.flowToggle = !J2Pageable.flowToggle;
        }
    }

    /**
     * Binds the session to the pageable that supplies header contents, then passes id to verify,
     * which may change checkValue.
     */
    PrinterSession(J2Pageable j2Pageable, long id) {
        this();
        this.pageable = j2Pageable;
        verify(id);
    }

    /**
     * The loop first puts each hexDigits entry into digitValues under its position 0 to 15. Only
     * after position 15 does it parse str and store the result with setKeyValue, so parseKey runs
     * against a filled table. With flowFlag false it returns right after storing.
     */
    static void initDigits(String str) {
        boolean flow = J2Printer.flowFlag;
        int i2 = 0;
        boolean checking = !flow;
        // fills the digit table, then stores the value parsed from the key
        while (true) {
            // checking alternates with the body: each pass tests the bound and then runs one
            // insertion.
            if (checking) {
                if (i2 < 16) {
                    checking = false;
                    continue;
                }
                setKeyValue(parseKey(str));
                if (!flow) {
                    return;
                }
            } else {
                digitValues.put(hexDigits[i2], new Integer(i2));
            }
            i2++;
            checking = true;
        }
    }

    /**
     * Returns the product of factors taken from the accepted 12-character groups of the key; null
     * yields 1, which isKeyValid rejects.
     */
    private static long parseKey(String str) {
        if (str == null) {
            return 1L;
        }
        String text;
        int indexOf;
        // The loop body is empty: the condition finds the first space and the update expression
        // cuts it out. After uppercasing, with '-' and ',' turned into spaces, "ab-cd, ef" becomes
        // "ABCDEF".
        for (text = str.toUpperCase().replace('-', ' ').replace(',', ' '); (indexOf = text.indexOf(" ")) >= 0; text = new StringBuffer()
                .append(text.substring(0, indexOf)).append(text.substring(indexOf + 1)).toString()) {
        }
        long result = 1L;
        int i2 = 0;
        boolean checking = !J2Printer.flowFlag;
        // the key is read in groups of 12 digits: a 6-digit product of two 3-digit factors
        while (true) {
            // Stops when fewer than 12 characters remain, so a trailing partial group is ignored.
            if (checking) {
                if (text.length() < i2 + 12) {
                    return result;
                }
                checking = false;
                continue;
            }
            // Each group is read as a 6-digit value followed by two 3-digit values.
            int product = parseHex(text, i2 + 0, i2 + 6);
            int first = parseHex(text, i2 + 6, i2 + 9);
            int second = parseHex(text, i2 + 9, i2 + 12);
            // A group contributes only if its two 3-digit values multiply to the 6-digit value;
            // otherwise result is unchanged. The factor keeps the high and low digit of first and
            // the middle digit of second: first 0x123 and second 0x456 give 256*1 + 16*3 + 5 =
            // 0x135.
            if (first * second == product) {
                result *= (long) (256 * (first / 256) + 16 * (first % 16) + second / 16 % 16);
            }
            i2 += 12;
            checking = true;
        }
    }

    /**
     * Reads value[start, end) in base 16 through digitValues; characters mapped to 1, 2 and 3 give
     * 1*256 + 2*16 + 3 = 291. Any character not in the map makes the whole result 0.
     */
    private static int parseHex(String value, int start, int end) {
        int result = 0;
        int i2 = start;
        boolean checking = !J2Printer.flowFlag;
        while (true) {
            if (checking) {
                if (i2 >= end) {
                    return result;
                }
                checking = false;
                continue;
            }
            // Needs initDigits to have filled digitValues first; with an empty map every lookup
            // returns null and the result is 0.
            Object factor = digitValues.get(value.substring(i2, i2 + 1));
            if (factor == null) {
                return 0;
            }
            result = 16 * result + ((Integer) factor).intValue();
            i2++;
            checking = true;
        }
    }

    /**
     * True only when a stored key value above 1 divides productCode exactly.
     */
    static boolean isKeyValid() {
        long value = getKeyValue();
        return value > 1L && productCode % value == 0L;
    }

    /**
     * An id equal to the negative of a fixed constant returns early. Any other id that differs
     * from productCode replaces checkValue, which then no longer equals productCode, and
     * isLicensed becomes false.
     */
    private static void verify(long id) {
        if (id == -2943723732452240L) {
            return;
        }
        if (id != productCode) {
            setCheckValue(2943723732452240L);
        }
    }

    /**
     * Requires both a valid stored key and a checkValue equal to productCode, so a failed verify
     * makes this false even with a valid key.
     */
    static boolean isLicensed() {
        return isKeyValid() && getCheckValue() == getKey();
    }

    static long getKey() {
        return productCode;
    }

    /**
     * For positive operands, x / d * (d / x) in integer arithmetic is 1 when x equals d and 0
     * otherwise. The bracket therefore counts whether value equals either divisor, and the result
     * is 0 unless it does. A value of 0 makes the division throw ArithmeticException.
     */
    static long matchCode(long value, long divisor) {
        long divisorA = productCode / 4433544341336161L;
        long divisorB = productCode / divisor;
        return divisorB * (value / divisorA * (divisorA / value) + value / divisorB * (divisorB / value)) * divisor;
    }

    static long getKeyValue() {
        return keyValue;
    }

    static void setKeyValue(long value) {
        keyValue = value;
    }

    static long getCheckValue() {
        return checkValue;
    }

    static void setCheckValue(long value) {
        checkValue = value;
    }

    /**
     * Copies a PageFormat's margins in points. Left and top are the imageable origin, and right
     * and bottom are the width and height left over: a 612-point page with imageable x 72 and
     * width 468 gives a right margin of 612 - 468 - 72 = 72. The paper size it stores is static
     * and so changes every session.
     */
    void setPageFormat(PageFormat pageFormat) {
        this.leftMargin = pageFormat.getImageableX();
        this.topMargin = pageFormat.getImageableY();
        this.rightMargin = (pageFormat.getWidth() - pageFormat.getImageableWidth()) - this.leftMargin;
        this.bottomMargin = (pageFormat.getHeight() - pageFormat.getImageableHeight()) - this.topMargin;
        setOrientation(pageFormat.getOrientation());
        Paper paper = pageFormat.getPaper();
        setPaperSize(paper.getWidth(), paper.getHeight());
    }

    /**
     * Synchronized on the class so the width and height pair is written together.
     */
    static synchronized void setPaperSize(double width, double height) {
        paperWidth = width;
        paperHeight = height;
    }

    static double getPaperWidth() {
        return paperWidth;
    }

    static double getPaperHeight() {
        return paperHeight;
    }

    /**
     * Builds a portrait Paper whose imageable area honours both the session margins and the
     * hardware minimums, then sets the orientation on the PageFormat.
     */
    PageFormat createPageFormat() {
        PageFormat pageFormat = new PageFormat();
        Paper paper = new Paper();
        int currentOrientation = effectiveOrientation();
        double left = effectiveLeftMargin();
        double right = effectiveRightMargin();
        double top = effectiveTopMargin();
        double bottom = effectiveBottomMargin();
        double paperLeft = left;
        double paperRight = right;
        double paperTop = top;
        double paperBottom = bottom;
        // margins are given for the page as printed; the paper is always portrait
        if (currentOrientation == LANDSCAPE) {
            paperLeft = top;
            paperRight = bottom;
            paperTop = right;
            paperBottom = left;
        } else if (currentOrientation == REVERSE_LANDSCAPE) {
            paperLeft = bottom;
            paperRight = top;
            paperTop = left;
            paperBottom = right;
        }
        // Each paper margin is raised to at least the hardware margin. On 612 x 792 paper with
        // 18-point hardware margins, the example above gives imageable x 54, y 18, width 486 and
        // height 738.
        double max = Math.max(defaultLeftMargin, paperLeft);
        double max2 = Math.max(defaultRightMargin, paperRight);
        double max3 = Math.max(defaultTopMargin, paperTop);
        double max4 = Math.max(defaultBottomMargin, paperBottom);
        paper.setImageableArea(max, max3, (getPaperWidth() - max) - max2, (getPaperHeight() - max3) - max4);
        paper.setSize(getPaperWidth(), getPaperHeight());
        pageFormat.setPaper(paper);
        pageFormat.setOrientation(currentOrientation);
        return pageFormat;
    }

    /**
     * The body's left edge is the content origin; only its top moves down for a header.
     */
    double getBodyX() {
        return originX();
    }

    /**
     * Places the body below the header, the gap and one more point; with no header content it
     * starts at the origin. For example, originY 38, header 14 and gap 9 give 38 + 14 + 9 + 1 =
     * 62.
     */
    double getBodyY(int i2) {
        double y = originY();
        if (headerHeight(i2) > 0) {
            y = y + headerHeight(i2) + effectiveHeaderGap() + 1.0d;
        }
        return y;
    }

    double getBodyWidth() {
        return contentWidth();
    }

    /**
     * Space between the body top and the footer. When margins, header and footer leave no room,
     * both positions are written to System.err and 0 is returned instead of a negative height.
     */
    double getBodyHeight(int i2) {
        double height = bodyBottom(i2) - getBodyY(i2);
        if (height < 0.0d) {
            System.err.println(new StringBuffer().append(decode("")).append(getBodyY(i2))
                    .append(decode(""))
                    .append(bodyBottom(i2)).toString());
            System.err.println(decode(""));
            return 0.0d;
        }
        return height;
    }

    /**
     * Raises the content bottom by the footer height and gap when the footer has content.
     */
    private double bodyBottom(int i2) {
        double bottom = contentBottom();
        if (footerHeight(i2) > 0) {
            bottom = bottom - footerHeight(i2) - effectiveFooterGap();
        }
        return bottom;
    }

    /**
     * Page height minus the larger of the hardware and session bottom margins, less one point:
     * 792-point portrait paper with a 36-point margin gives 755. The hardware minimum comes from
     * the paper side that is at the page bottom in this orientation.
     */
    private double contentBottom() {
        int currentOrientation = effectiveOrientation();
        return pageHeight(currentOrientation) - Math.max(minBottomMargin(currentOrientation), effectiveBottomMargin()) - 1.0d;
    }

    /**
     * Left content edge is the larger of the hardware and session left margins, plus one point.
     * With adjustOrigin set and flowFlag false, portrait subtracts the hardware left margin, so 36
     * with an 18-point minimum gives 36 - 18 + 1 = 19. Landscape adds the hardware top margin and
     * reverse landscape subtracts it.
     */
    private double originX() {
        boolean flow = J2Printer.flowFlag;
        int currentOrientation = effectiveOrientation();
        double max = Math.max(minLeftMargin(currentOrientation), effectiveLeftMargin());
        if (isAdjustOrigin()) {
            if (currentOrientation == PORTRAIT) {
                max -= defaultLeftMargin;
                if (!flow) {
                    return max + 1.0d;
                }
            }
            if (currentOrientation == LANDSCAPE) {
                max += defaultTopMargin;
                if (flow) {
                    max -= defaultTopMargin;
                }
            } else {
                max -= defaultTopMargin;
            }
        }
        return max + 1.0d;
    }

    /**
     * Same pattern vertically, adding two points. With adjustOrigin set and flowFlag false,
     * portrait subtracts the hardware top margin, landscape subtracts the hardware left margin and
     * reverse landscape adds the hardware right margin.
     */
    private double originY() {
        boolean flow = J2Printer.flowFlag;
        int currentOrientation = effectiveOrientation();
        double max = Math.max(minTopMargin(currentOrientation), effectiveTopMargin());
        if (isAdjustOrigin()) {
            if (currentOrientation == PORTRAIT) {
                max -= defaultTopMargin;
                if (!flow) {
                    return max + 2.0d;
                }
            }
            if (currentOrientation == LANDSCAPE) {
                max -= defaultLeftMargin;
                if (flow) {
                    max += defaultRightMargin;
                }
            } else {
                max += defaultRightMargin;
            }
        }
        return max + 2.0d;
    }

    /**
     * Page width for the orientation minus both effective margins, each at least the hardware
     * minimum, less one point: 612-point portrait paper with 36-point margins gives 612 - 36 - 36
     * - 1 = 539.
     */
    private double contentWidth() {
        int currentOrientation = effectiveOrientation();
        return pageWidth(currentOrientation) - Math.max(minLeftMargin(currentOrientation), effectiveLeftMargin())
                - Math.max(minRightMargin(currentOrientation), effectiveRightMargin()) - 1.0d;
    }

    /**
     * printFooter uses this as the bottom of the drawing area, measured from the translated
     * origin.
     */
    private double contentHeight() {
        return contentBottom() - originY();
    }

    int getActualOrientation() {
        return effectiveOrientation();
    }

    double getScaleFactor() {
        return effectiveScale();
    }

    /**
     * Asks the printer which part of a full-page portrait format it can print, and stores the
     * resulting margins as the hardware minimums together with the validated paper size. Nothing
     * changes when the system property starts with either decoded prefix.
     */
    static synchronized void configurePrinter(PrinterJob job) {
        String property = System.getProperty(decode(""));
        if (property.startsWith(decode("")) || property.startsWith(decode(""))) {
            return;
        }
        PageFormat pageFormat = new PageFormat();
        Paper paper = new Paper();
        double width = getPaperWidth();
        double height = getPaperHeight();
        // The imageable area starts as the whole sheet so that validatePage shrinks it to the
        // printable region.
        paper.setImageableArea(0.0d, 0.0d, width, height);
        paper.setSize(width, height);
        pageFormat.setPaper(paper);
        pageFormat.setOrientation(PORTRAIT);
        PageFormat validated;
        // A null job falls back to a fresh PrinterJob for validation.
        if (job != null) {
            validated = job.validatePage(pageFormat);
            if (J2Printer.flowFlag) {
                validated = PrinterJob.getPrinterJob().validatePage(pageFormat);
            }
        } else {
            validated = PrinterJob.getPrinterJob().validatePage(pageFormat);
        }
        // Right and bottom are what the imageable area leaves over: width 612, x 18 and imageable
        // width 576 give 612 - 576 - 18 = 18.
        defaultLeftMargin = validated.getImageableX();
        defaultTopMargin = validated.getImageableY();
        defaultRightMargin = (validated.getWidth() - validated.getImageableWidth()) - defaultLeftMargin;
        defaultBottomMargin = (validated.getHeight() - validated.getImageableHeight()) - defaultTopMargin;
        paperHeight = validated.getHeight();
        paperWidth = validated.getWidth();
    }

    /**
     * Moves the Graphics origin to the content origin, draws the header and then the footer
     * relative to it, and moves back by the same truncated amounts so the caller's Graphics ends
     * where it began. A null Graphics draws nothing.
     */
    void printHeaderFooter(int i2, Graphics graphics, int pageNumber) {
        if (graphics == null) {
            return;
        }
        graphics.translate((int) originX(), (int) originY());
        graphics.setColor(Color.black);
        printHeader(i2, graphics, pageNumber);
        printFooter(i2, graphics, pageNumber);
        graphics.translate(-(int) originX(), -(int) originY());
    }

    private void drawText(Graphics graphics, String str, int x, int y) {
        graphics.drawString(str, x, y);
    }

    private void drawLine(Graphics graphics, int x1, int y1, int x2, int y2) {
        graphics.drawLine(x1, y1, x2, y2);
    }

    /**
     * These type tests choose the drawing path for a header or footer slot; a null slot fails all
     * three.
     */
    private boolean isString(Object obj) {
        return obj instanceof String;
    }

    private boolean isLabel(Object obj) {
        return obj instanceof JLabel;
    }

    private boolean isTextComponent(Object obj) {
        return obj instanceof JTextComponent;
    }

    private String asString(Object obj) {
        return (String) obj;
    }

    private JLabel asLabel(Object obj) {
        return (JLabel) obj;
    }

    private JTextComponent asTextComponent(Object obj) {
        return (JTextComponent) obj;
    }

    /**
     * Draws the three header slots along the top of the content area and tracks the tallest drawn
     * item, so the rule or box fits around what was drawn.
     */
    private void printHeader(int i2, Graphics graphics, int pageNumber) {
        int width = (int) contentWidth();
        Font font = headerFontAt(i2);
        FontMetrics fontMetrics = graphics.getFontMetrics(font);
        graphics.setFont(font);
        int ascent = fontMetrics.getAscent();
        int textHeight = ascent + fontMetrics.getDescent();
        // The baseline sits one point above the ascent so text touches the top edge; inset 2 keeps
        // content off the box sides.
        int baseline = ascent - 1;
        int inset = 2;
        int maxHeight = 0;
        if (isString(headerLeftAt(i2))) {
            // Text that is empty after field expansion adds no height and draws nothing.
            String str = expandFields((String) headerLeftAt(i2), pageNumber);
            if (str.length() > 0) {
                maxHeight = Math.max(maxHeight, textHeight);
                graphics.setFont(font);
                graphics.drawString(str, inset, baseline);
            }
        }
        if (isLabel(headerLeftAt(i2))) {
            // The label's text is swapped for the expanded text only while painting and restored
            // afterwards, so the fields stay unexpanded in the label. The size is set to the
            // preferred size first because print paints at the current size.
            JLabel label = (JLabel) headerLeftAt(i2);
            String text = label.getText();
            label.setText(expandFields(text, pageNumber));
            Dimension preferredSize = label.getPreferredSize();
            label.setSize(preferredSize);
            maxHeight = Math.max(maxHeight, preferredSize.height);
            // Translating, printing and translating back places the component at the inset without
            // moving the origin for later slots.
            graphics.translate(inset, inset);
            label.print(graphics);
            graphics.translate(-inset, -inset);
            label.setText(text);
        }
        if (isTextComponent(headerLeftAt(i2))) {
            JTextComponent component = (JTextComponent) headerLeftAt(i2);
            String text = component.getText();
            component.setText(expandFields(text, pageNumber));
            Dimension preferredSize = component.getPreferredSize();
            component.setSize(preferredSize);
            maxHeight = Math.max(maxHeight, preferredSize.height);
            graphics.translate(inset, inset);
            component.print(graphics);
            graphics.translate(-inset, -inset);
            component.setText(text);
        }
        if (isString(headerCenterAt(i2))) {
            String str = expandFields((String) headerCenterAt(i2), pageNumber);
            if (str.length() > 0) {
                maxHeight = Math.max(maxHeight, textHeight);
                graphics.setFont(font);
                // Centered on the content width: width 540 and text 100 wide start at (540 - 100)
                // / 2 = 220.
                graphics.drawString(str, (width - fontMetrics.stringWidth(str)) / 2, baseline);
            }
        }
        if (isLabel(headerCenterAt(i2))) {
            JLabel label = (JLabel) headerCenterAt(i2);
            String text = label.getText();
            label.setText(expandFields(text, pageNumber));
            Dimension preferredSize = label.getPreferredSize();
            label.setSize(preferredSize);
            maxHeight = Math.max(maxHeight, preferredSize.height);
            int x = (width - preferredSize.width) / 2;
            int y = inset;
            graphics.translate(x, y);
            label.print(graphics);
            graphics.translate(-x, -y);
            label.setText(text);
        }
        if (isTextComponent(headerCenterAt(i2))) {
            JTextComponent component = (JTextComponent) headerCenterAt(i2);
            String text = component.getText();
            component.setText(expandFields(text, pageNumber));
            Dimension preferredSize = component.getPreferredSize();
            component.setSize(preferredSize);
            maxHeight = Math.max(maxHeight, preferredSize.height);
            int x = (width - preferredSize.width) / 2;
            int y = inset;
            graphics.translate(x, y);
            component.print(graphics);
            graphics.translate(-x, -y);
            component.setText(text);
        }
        if (isString(headerRightAt(i2))) {
            String str = expandFields((String) headerRightAt(i2), pageNumber);
            if (str.length() > 0) {
                maxHeight = Math.max(maxHeight, textHeight);
                graphics.setFont(font);
                // Right-aligned inside the inset: width 540 and text 100 wide start at 540 - 100 -
                // 2 = 438.
                graphics.drawString(str, width - fontMetrics.stringWidth(str) - inset, baseline);
            }
        }
        if (isLabel(headerRightAt(i2))) {
            JLabel label = (JLabel) headerRightAt(i2);
            String text = label.getText();
            label.setText(expandFields(text, pageNumber));
            Dimension preferredSize = label.getPreferredSize();
            label.setSize(preferredSize);
            maxHeight = Math.max(maxHeight, preferredSize.height);
            int x = width - preferredSize.width - inset;
            int y = inset;
            graphics.translate(x, y);
            label.print(graphics);
            graphics.translate(-x, -y);
            label.setText(text);
        }
        if (isTextComponent(headerRightAt(i2))) {
            JTextComponent component = (JTextComponent) headerRightAt(i2);
            String text = component.getText();
            component.setText(expandFields(text, pageNumber));
            Dimension preferredSize = component.getPreferredSize();
            component.setSize(preferredSize);
            maxHeight = Math.max(maxHeight, preferredSize.height);
            int x = width - preferredSize.width - inset;
            int y = inset;
            graphics.translate(x, y);
            component.print(graphics);
            graphics.translate(-x, -y);
            component.setText(text);
        }
        // Painting a label or component may change the color, so black is set again for the rules.
        graphics.setColor(Color.black);
        // No rule is drawn when no slot produced content. The edge facing the body lies at the
        // tallest item's height; LINE draws only that edge, and BOX adds the top and both sides.
        if (maxHeight > 0) {
            int left = 0;
            int right = width;
            int top = 0;
            int bottom = maxHeight;
            int style = headerLineStyleAt(i2);
            if (style == LINE || style == BOX) {
                drawLine(graphics, left, bottom, right, bottom);
            }
            if (style == BOX) {
                drawLine(graphics, left, top, right, top);
                drawLine(graphics, left, bottom, left, top);
                drawLine(graphics, right, bottom, right, top);
            }
        }
    }

    /**
     * Mirrors printHeader at the bottom of the content area. Coordinates are relative to the
     * translated origin, so contentHeight is the footer's bottom edge.
     */
    private void printFooter(int i2, Graphics graphics, int pageNumber) {
        int width = (int) contentWidth();
        int height = (int) contentHeight();
        Font font = footerFontAt(i2);
        FontMetrics fontMetrics = graphics.getFontMetrics(font);
        graphics.setFont(font);
        int ascent = fontMetrics.getAscent();
        int descent = fontMetrics.getDescent();
        int textHeight = ascent + descent;
        // The text baseline sits the descent plus one point above the bottom: height 717 and
        // descent 3 give 713.
        int baseline = (height - descent) - 1;
        int inset = 2;
        int maxHeight = 0;
        if (isString(footerLeftAt(i2))) {
            String str = expandFields((String) footerLeftAt(i2), pageNumber);
            if (str.length() > 0) {
                maxHeight = Math.max(maxHeight, textHeight);
                graphics.setFont(font);
                graphics.drawString(str, inset, baseline);
            }
        }
        if (isLabel(footerLeftAt(i2))) {
            JLabel label = (JLabel) footerLeftAt(i2);
            String text = label.getText();
            label.setText(expandFields(text, pageNumber));
            Dimension preferredSize = label.getPreferredSize();
            label.setSize(preferredSize);
            maxHeight = Math.max(maxHeight, preferredSize.height);
            // Places the label so its bottom edge is one point above the content bottom.
            int y = height - preferredSize.height - 1;
            int x = inset;
            graphics.translate(x, y);
            label.print(graphics);
            graphics.translate(-x, -y);
            label.setText(text);
        }
        if (isTextComponent(footerLeftAt(i2))) {
            JTextComponent component = (JTextComponent) footerLeftAt(i2);
            String text = component.getText();
            component.setText(expandFields(text, pageNumber));
            Dimension preferredSize = component.getPreferredSize();
            component.setSize(preferredSize);
            maxHeight = Math.max(maxHeight, preferredSize.height);
            int y = height - preferredSize.height - 1;
            int x = inset;
            graphics.translate(x, y);
            component.print(graphics);
            graphics.translate(-x, -y);
            component.setText(text);
        }
        if (isString(footerCenterAt(i2))) {
            String str = expandFields((String) footerCenterAt(i2), pageNumber);
            if (str.length() > 0) {
                maxHeight = Math.max(maxHeight, textHeight);
                graphics.setFont(font);
                graphics.drawString(str, (width - fontMetrics.stringWidth(str)) / 2, baseline);
            }
        }
        if (isLabel(footerCenterAt(i2))) {
            JLabel label = (JLabel) footerCenterAt(i2);
            String text = label.getText();
            label.setText(expandFields(text, pageNumber));
            Dimension preferredSize = label.getPreferredSize();
            label.setSize(preferredSize);
            maxHeight = Math.max(maxHeight, preferredSize.height);
            int y = height - preferredSize.height - 1;
            int x = (width - preferredSize.width) / 2;
            graphics.translate(x, y);
            label.print(graphics);
            graphics.translate(-x, -y);
            label.setText(text);
        }
        if (isTextComponent(footerCenterAt(i2))) {
            JTextComponent component = (JTextComponent) footerCenterAt(i2);
            String text = component.getText();
            component.setText(expandFields(text, pageNumber));
            Dimension preferredSize = component.getPreferredSize();
            component.setSize(preferredSize);
            maxHeight = Math.max(maxHeight, preferredSize.height);
            int y = height - preferredSize.height - 1;
            int x = (width - preferredSize.width) / 2;
            graphics.translate(x, y);
            component.print(graphics);
            graphics.translate(-x, -y);
            component.setText(text);
        }
        if (isString(footerRightAt(i2))) {
            String str = expandFields((String) footerRightAt(i2), pageNumber);
            if (str.length() > 0) {
                maxHeight = Math.max(maxHeight, textHeight);
                graphics.setFont(font);
                graphics.drawString(str, width - fontMetrics.stringWidth(str) - inset, baseline);
            }
        }
        if (isLabel(footerRightAt(i2))) {
            JLabel label = (JLabel) footerRightAt(i2);
            String text = label.getText();
            label.setText(expandFields(text, pageNumber));
            Dimension preferredSize = label.getPreferredSize();
            label.setSize(preferredSize);
            maxHeight = Math.max(maxHeight, preferredSize.height);
            int y = height - preferredSize.height - 1;
            int x = width - preferredSize.width - inset;
            graphics.translate(x, y);
            label.print(graphics);
            graphics.translate(-x, -y);
            label.setText(text);
        }
        if (isTextComponent(footerRightAt(i2))) {
            JTextComponent component = (JTextComponent) footerRightAt(i2);
            String text = component.getText();
            component.setText(expandFields(text, pageNumber));
            Dimension preferredSize = component.getPreferredSize();
            component.setSize(preferredSize);
            maxHeight = Math.max(maxHeight, preferredSize.height);
            int y = height - preferredSize.height - 1;
            int x = width - preferredSize.width - inset;
            graphics.translate(x, y);
            component.print(graphics);
            graphics.translate(-x, -y);
            component.setText(text);
        }
        graphics.setColor(Color.black);
        if (maxHeight > 0) {
            int left = 0;
            int right = width;
            // The rule sits at the top of the tallest item, the edge facing the body; BOX adds the
            // bottom and both sides.
            int top = height - maxHeight;
            int bottom = height;
            int style = footerLineStyleAt(i2);
            if (style == LINE || style == BOX) {
                drawLine(graphics, left, top, right, top);
            }
            if (style == BOX) {
                drawLine(graphics, left, bottom, right, bottom);
                drawLine(graphics, left, bottom, left, top);
                drawLine(graphics, right, bottom, right, top);
            }
        }
    }

    // replaces the page number marker and the date markers (each 3 characters long)
    private String expandFields(String value, int pageNumber) {
        // Page-number markers are replaced first. The date pass then repeats until no start marker
        // remains, or until a start marker has no end marker after it, and the string as it then
        // stands is returned.
        String str;
        int index;
        // The loop body is empty: the update expression replaces the first marker found with the
        // page number, and the condition searches again from the start.
        for (str = value; (index = str.indexOf(decode(""), 0)) != -1; str = new StringBuffer()
                .append(str.substring(0, index)).append(pageNumber).append(str.substring(index + 3, str.length())).toString()) {
        }
        while (true) {
            String current = null;
            int start;
            boolean done;
            if ((start = str.indexOf(decode(""), 0)) == -1) {
                done = true;
            } else {
                current = str;
                done = false;
            }
            int end;
            while (true) {
                if (done) {
                    current = str;
                    if (!J2Printer.flowFlag) {
                        return current;
                    }
                    done = false;
                    continue;
                }
                // The end marker is searched for only after the 3 characters of the start marker.
                // Without one, the text is returned with that start marker still in it.
                if ((end = current.indexOf(decode(""), start + 3)) != -1) {
                    break;
                }
                done = true;
            }
            // The text between the markers is the SimpleDateFormat pattern, so yyyy yields the
            // four-digit year; an invalid pattern makes the constructor throw
            // IllegalArgumentException.
            DateFormat format = new SimpleDateFormat(str.substring(start + 3, end));
            // The timestamp is taken once and shared, so every date field on every page shows the
            // same moment until resetDate.
            if (printDate == null) {
                printDate = new Date();
            }
            String formatted = format.format(printDate);
            // Both markers are dropped along with the pattern text, and the rebuilt string goes
            // through the search again.
            String before = start > 0 ? str.substring(0, start) : "";
            String after = end + 3 < str.length() ? str.substring(end + 3, str.length()) : "";
            str = new StringBuffer().append(before).append(formatted).append(after).toString();
        }
    }

    /**
     * Header height is the tallest slot, measured without a Graphics through measureLabel. Strings
     * count only when non-empty before field expansion, and labels and components count by their
     * current preferred size, so this uses unexpanded text.
     */
    private int headerHeight(int i2) {
        FontMetrics fontMetrics = measureLabel.getFontMetrics(headerFontAt(i2));
        int textHeight = fontMetrics.getAscent() + fontMetrics.getDescent();
        int height = 0;
        if (isString(headerLeftAt(i2)) && asString(headerLeftAt(i2)).length() > 0) {
            height = Math.max(height, textHeight);
        }
        if (isLabel(headerLeftAt(i2))) {
            height = Math.max(height, asLabel(headerLeftAt(i2)).getPreferredSize().height);
        }
        if (isTextComponent(headerLeftAt(i2))) {
            height = Math.max(height, asTextComponent(headerLeftAt(i2)).getPreferredSize().height);
        }
        if (isString(headerCenterAt(i2)) && asString(headerCenterAt(i2)).length() > 0) {
            height = Math.max(height, textHeight);
        }
        if (isLabel(headerCenterAt(i2))) {
            height = Math.max(height, asLabel(headerCenterAt(i2)).getPreferredSize().height);
        }
        if (isTextComponent(headerCenterAt(i2))) {
            height = Math.max(height, asTextComponent(headerCenterAt(i2)).getPreferredSize().height);
        }
        if (isString(headerRightAt(i2)) && asString(headerRightAt(i2)).length() > 0) {
            height = Math.max(height, textHeight);
        }
        if (isLabel(headerRightAt(i2))) {
            height = Math.max(height, asLabel(headerRightAt(i2)).getPreferredSize().height);
        }
        if (isTextComponent(headerRightAt(i2))) {
            height = Math.max(height, asTextComponent(headerRightAt(i2)).getPreferredSize().height);
        }
        return height;
    }

    /**
     * Same measurement for the footer slots; bodyBottom uses it to leave room above the footer.
     */
    private int footerHeight(int i2) {
        FontMetrics fontMetrics = measureLabel.getFontMetrics(footerFontAt(i2));
        int textHeight = fontMetrics.getAscent() + fontMetrics.getDescent();
        int height = 0;
        if (isString(footerLeftAt(i2)) && asString(footerLeftAt(i2)).length() > 0) {
            height = Math.max(height, textHeight);
        }
        if (isLabel(footerLeftAt(i2))) {
            height = Math.max(height, asLabel(footerLeftAt(i2)).getPreferredSize().height);
        }
        if (isTextComponent(footerLeftAt(i2))) {
            height = Math.max(height, asTextComponent(footerLeftAt(i2)).getPreferredSize().height);
        }
        if (isString(footerCenterAt(i2)) && asString(footerCenterAt(i2)).length() > 0) {
            height = Math.max(height, textHeight);
        }
        if (isLabel(footerCenterAt(i2))) {
            height = Math.max(height, asLabel(footerCenterAt(i2)).getPreferredSize().height);
        }
        if (isTextComponent(footerCenterAt(i2))) {
            height = Math.max(height, asTextComponent(footerCenterAt(i2)).getPreferredSize().height);
        }
        if (isString(footerRightAt(i2)) && asString(footerRightAt(i2)).length() > 0) {
            height = Math.max(height, textHeight);
        }
        if (isLabel(footerRightAt(i2))) {
            height = Math.max(height, asLabel(footerRightAt(i2)).getPreferredSize().height);
        }
        if (isTextComponent(footerRightAt(i2))) {
            height = Math.max(height, asTextComponent(footerRightAt(i2)).getPreferredSize().height);
        }
        return height;
    }

    /**
     * Clears the shared timestamp so the next date field takes a new one.
     */
    static void resetDate() {
        printDate = null;
    }

    /**
     * Only a negative value counts as unset; zero is kept.
     */
    private double effectiveLeftMargin() {
        return this.leftMargin >= 0.0d ? this.leftMargin : defaults.leftMargin;
    }

    private double effectiveRightMargin() {
        return this.rightMargin >= 0.0d ? this.rightMargin : defaults.rightMargin;
    }

    private double effectiveTopMargin() {
        return this.topMargin >= 0.0d ? this.topMargin : defaults.topMargin;
    }

    private double effectiveBottomMargin() {
        return this.bottomMargin >= 0.0d ? this.bottomMargin : defaults.bottomMargin;
    }

    private double effectiveHeaderGap() {
        return this.headerGap >= 0.0d ? this.headerGap : defaults.headerGap;
    }

    private double effectiveFooterGap() {
        return this.footerGap >= 0.0d ? this.footerGap : defaults.footerGap;
    }

    private int effectiveOrientation() {
        return this.orientation >= 0 ? this.orientation : defaults.orientation;
    }

    private double effectiveScale() {
        return this.scale >= 0.0d ? this.scale : defaults.scale;
    }

    /**
     * Header contents and font are obtained through the pageable, so these need a session made
     * with the two-argument constructor.
     */
    private Object headerLeftAt(int i2) {
        return this.pageable.leftHeaderOrDefault(i2);
    }

    private Object headerCenterAt(int i2) {
        return this.pageable.centerHeaderOrDefault(i2);
    }

    private Object headerRightAt(int i2) {
        return this.pageable.rightHeaderOrDefault(i2);
    }

    private Font headerFontAt(int i2) {
        return this.pageable.resolveHeaderFont(i2);
    }

    /**
     * Falls back to defaults per index, so FIRST and REST resolve independently.
     */
    private int headerLineStyleAt(int i2) {
        return this.headerLineStyle[i2] >= 0 ? this.headerLineStyle[i2] : defaults.headerLineStyle[i2];
    }

    /**
     * A null slot falls back to defaults; to show nothing in a slot, store an empty String, which
     * is not null and draws nothing.
     */
    private Object footerLeftAt(int i2) {
        return this.footerLeft[i2] != null ? this.footerLeft[i2] : defaults.footerLeft[i2];
    }

    private Object footerCenterAt(int i2) {
        return this.footerCenter[i2] != null ? this.footerCenter[i2] : defaults.footerCenter[i2];
    }

    private Object footerRightAt(int i2) {
        return this.footerRight[i2] != null ? this.footerRight[i2] : defaults.footerRight[i2];
    }

    private int footerLineStyleAt(int i2) {
        return this.footerLineStyle[i2] >= 0 ? this.footerLineStyle[i2] : defaults.footerLineStyle[i2];
    }

    private Font footerFontAt(int i2) {
        return this.footerFont[i2] != null ? this.footerFont[i2] : defaults.footerFont[i2];
    }

    /**
     * Hardware margins are measured on portrait paper, so a rotated page takes its minimum from
     * the paper side that lands on that page side: in LANDSCAPE the page's left is the paper's
     * bottom, in REVERSE_LANDSCAPE its top.
     */
    private double minLeftMargin(int currentOrientation) {
        return currentOrientation == PORTRAIT ? defaultLeftMargin : currentOrientation == LANDSCAPE ? defaultBottomMargin : defaultTopMargin;
    }

    private double minRightMargin(int currentOrientation) {
        return currentOrientation == PORTRAIT ? defaultRightMargin : currentOrientation == LANDSCAPE ? defaultTopMargin : defaultBottomMargin;
    }

    private double minTopMargin(int currentOrientation) {
        return currentOrientation == PORTRAIT ? defaultTopMargin : currentOrientation == LANDSCAPE ? defaultLeftMargin : defaultRightMargin;
    }

    private double minBottomMargin(int currentOrientation) {
        return currentOrientation == PORTRAIT ? defaultBottomMargin : currentOrientation == LANDSCAPE ? defaultRightMargin : defaultLeftMargin;
    }

    /**
     * Rotated pages swap paper width and height.
     */
    private double pageWidth(int currentOrientation) {
        return currentOrientation == PORTRAIT ? paperWidth : paperHeight;
    }

    private double pageHeight(int currentOrientation) {
        return currentOrientation == PORTRAIT ? paperHeight : paperWidth;
    }

    /**
     * adjustOrigin and the default margins are static, so these setters change the layout of every
     * session while notifying only this session's listeners.
     */
    void setAdjustOrigin(boolean value) {
        adjustOrigin = value;
        firePropertyChange(decode(""));
    }

    synchronized boolean isAdjustOrigin() {
        return adjustOrigin;
    }

    /**
     * Takes inches and stores points, so 0.25 becomes 18; the getter converts back.
     */
    void setDefaultBottomMargin(double d2) {
        defaultBottomMargin = POINTS_PER_INCH * d2;
        firePropertyChange(decode(""));
    }

    synchronized double getDefaultBottomMargin() {
        return defaultBottomMargin / POINTS_PER_INCH;
    }

    void setDefaultRightMargin(double d2) {
        defaultRightMargin = POINTS_PER_INCH * d2;
        firePropertyChange(decode(""));
    }

    synchronized double getDefaultRightMargin() {
        return defaultRightMargin / POINTS_PER_INCH;
    }

    void setDefaultTopMargin(double d2) {
        defaultTopMargin = POINTS_PER_INCH * d2;
        firePropertyChange(decode(""));
    }

    synchronized double getDefaultTopMargin() {
        return defaultTopMargin / POINTS_PER_INCH;
    }

    void setDefaultLeftMargin(double d2) {
        defaultLeftMargin = POINTS_PER_INCH * d2;
        firePropertyChange(decode(""));
    }

    synchronized double getDefaultLeftMargin() {
        return defaultLeftMargin / POINTS_PER_INCH;
    }

    /**
     * Writes FIRST and then REST, firing one change event for each.
     */
    void setHeaderFont(Font font) {
        setHeaderFontAt(1, font);
        setHeaderFontAt(0, font);
    }

    /**
     * Reads only FIRST; REST may differ after an indexed set.
     */
    synchronized Font getHeaderFont() {
        return getHeaderFontAt(1);
    }

    void setHeaderFontAt(int i2, Font font) {
        this.headerFont[i2] = font;
        firePropertyChange(decode(""));
    }

    synchronized Font getHeaderFontAt(int i2) {
        return this.headerFont[i2];
    }

    void setFooterFont(Font font) {
        setFooterFontAt(1, font);
        setFooterFontAt(0, font);
    }

    synchronized Font getFooterFont() {
        return getFooterFontIndexed(1);
    }

    /**
     * A null font makes footerFontAt use the defaults font for this index.
     */
    void setFooterFontAt(int i2, Font font) {
        this.footerFont[i2] = font;
        firePropertyChange(decode(""));
    }

    synchronized Font getFooterFontIndexed(int i2) {
        return this.footerFont[i2];
    }

    /**
     * The object is stored as given and read at print time, so later changes to a label's text
     * show on pages printed afterwards.
     */
    void setFooterLeft(Object obj) {
        setFooterLeftAt(1, obj);
        setFooterLeftAt(0, obj);
    }

    synchronized Object getFooterLeft() {
        return getFooterLeftAt(1);
    }

    void setFooterLeftAt(int i2, Object obj) {
        this.footerLeft[i2] = obj;
        firePropertyChange(decode(""));
    }

    /**
     * Returns the stored slot, null when unset, rather than the defaults fallback.
     */
    synchronized Object getFooterLeftAt(int i2) {
        return this.footerLeft[i2];
    }

    void setFooterCenter(Object obj) {
        setFooterCenterAt(1, obj);
        setFooterCenterAt(0, obj);
    }

    synchronized Object getFooterCenter() {
        return getFooterCenterAt(1);
    }

    void setFooterCenterAt(int i2, Object obj) {
        this.footerCenter[i2] = obj;
        firePropertyChange(decode(""));
    }

    synchronized Object getFooterCenterAt(int i2) {
        return this.footerCenter[i2];
    }

    void setFooterRight(Object obj) {
        setFooterRightAt(1, obj);
        setFooterRightAt(0, obj);
    }

    synchronized Object getFooterRight() {
        return getFooterRightAt(1);
    }

    void setFooterRightAt(int i2, Object obj) {
        this.footerRight[i2] = obj;
        firePropertyChange(decode(""));
    }

    synchronized Object getFooterRightAt(int i2) {
        return this.footerRight[i2];
    }

    /**
     * These header arrays are written and read here, while drawing obtains header contents through
     * the pageable.
     */
    void setHeaderLeft(Object obj) {
        setHeaderLeftAt(1, obj);
        setHeaderLeftAt(0, obj);
    }

    synchronized Object getHeaderLeft() {
        return getHeaderLeftAt(1);
    }

    void setHeaderLeftAt(int i2, Object obj) {
        this.headerLeft[i2] = obj;
        firePropertyChange(decode(""));
    }

    synchronized Object getHeaderLeftAt(int i2) {
        return this.headerLeft[i2];
    }

    void setHeaderCenter(Object obj) {
        setHeaderCenterAt(1, obj);
        setHeaderCenterAt(0, obj);
    }

    synchronized Object getHeaderCenter() {
        return getHeaderCenterAt(1);
    }

    void setHeaderCenterAt(int i2, Object obj) {
        this.headerCenter[i2] = obj;
        firePropertyChange(decode(""));
    }

    synchronized Object getHeaderCenterAt(int i2) {
        return this.headerCenter[i2];
    }

    void setHeaderRight(Object obj) {
        setHeaderRightAt(1, obj);
        setHeaderRightAt(0, obj);
    }

    synchronized Object getHeaderRight() {
        return getHeaderRightAt(1);
    }

    void setHeaderRightAt(int i2, Object obj) {
        this.headerRight[i2] = obj;
        firePropertyChange(decode(""));
    }

    synchronized Object getHeaderRightAt(int i2) {
        return this.headerRight[i2];
    }

    void setHeaderLineStyle(int style) {
        setHeaderLineStyleAt(1, style);
        setHeaderLineStyleAt(0, style);
    }

    synchronized int getHeaderLineStyle() {
        return getHeaderLineStyleIndexed(1);
    }

    /**
     * -1 is stored as BOX, so the unset marker cannot be restored through this setter, and once
     * set the index stops following defaults.
     */
    void setHeaderLineStyleAt(int i2, int style) {
        this.headerLineStyle[i2] = style == -1 ? BOX : style;
        firePropertyChange(decode(""));
    }

    synchronized int getHeaderLineStyleIndexed(int i2) {
        return this.headerLineStyle[i2];
    }

    void setFooterLineStyle(int style) {
        setFooterLineStyleAt(1, style);
        setFooterLineStyleAt(0, style);
    }

    synchronized int getFooterLineStyle() {
        return getFooterLineStyleIndexed(1);
    }

    void setFooterLineStyleAt(int i2, int style) {
        this.footerLineStyle[i2] = style == -1 ? BOX : style;
        firePropertyChange(decode(""));
    }

    synchronized int getFooterLineStyleIndexed(int i2) {
        return this.footerLineStyle[i2];
    }

    /**
     * Inches in, points stored, so 0.5 becomes 36. A negative argument stores a negative value,
     * which the effective accessor treats as unset.
     */
    void setLeftMargin(double d2) {
        this.leftMargin = POINTS_PER_INCH * d2;
        firePropertyChange(decode(""));
    }

    /**
     * Returns the raw stored value in inches, so an unset margin reads as -1/72 (about -0.0139)
     * rather than the defaults value.
     */
    synchronized double getLeftMargin() {
        return this.leftMargin / POINTS_PER_INCH;
    }

    void setRightMargin(double d2) {
        this.rightMargin = POINTS_PER_INCH * d2;
        firePropertyChange(decode(""));
    }

    synchronized double getRightMargin() {
        return this.rightMargin / POINTS_PER_INCH;
    }

    void setTopMargin(double d2) {
        this.topMargin = POINTS_PER_INCH * d2;
        firePropertyChange(decode(""));
    }

    synchronized double getTopMargin() {
        return this.topMargin / POINTS_PER_INCH;
    }

    void setBottomMargin(double d2) {
        this.bottomMargin = POINTS_PER_INCH * d2;
        firePropertyChange(decode(""));
    }

    synchronized double getBottomMargin() {
        return this.bottomMargin / POINTS_PER_INCH;
    }

    /**
     * Gaps convert like margins: 0.125 inch becomes 9 points.
     */
    void setGapBelowHeader(double d2) {
        this.headerGap = POINTS_PER_INCH * d2;
        firePropertyChange(decode(""));
    }

    synchronized double getGapBelowHeader() {
        return this.headerGap / POINTS_PER_INCH;
    }

    void setGapAboveFooter(double d2) {
        this.footerGap = POINTS_PER_INCH * d2;
        firePropertyChange(decode(""));
    }

    synchronized double getGapAboveFooter() {
        return this.footerGap / POINTS_PER_INCH;
    }

    /**
     * Scale is stored without conversion; a negative value means unset.
     */
    void setScale(double d2) {
        this.scale = d2;
        firePropertyChange(decode(""));
    }

    synchronized double getScale() {
        return this.scale;
    }

    /**
     * Expects LANDSCAPE, PORTRAIT or REVERSE_LANDSCAPE; a negative value falls back to the
     * defaults orientation.
     */
    void setOrientation(int value) {
        this.orientation = value;
        firePropertyChange(decode(""));
    }

    synchronized int getOrientation() {
        return this.orientation;
    }

    void addPropertyChangeListener(PropertyChangeListener propertyChangeListener) {
        this.changeSupport.addPropertyChangeListener(propertyChangeListener);
    }

    void removePropertyChangeListener(PropertyChangeListener propertyChangeListener) {
        this.changeSupport.removePropertyChangeListener(propertyChangeListener);
    }

    /**
     * Old and new values are both null, and PropertyChangeSupport fires whenever either is null,
     * so listeners are notified on every call whether or not the value changed.
     */
    private void firePropertyChange(String str) {
        this.changeSupport.firePropertyChange(str, null, null);
    }

    // XOR-decodes an embedded string with a repeating 5-value key
    private static String decode(String input) {
        char[] charArray = input.toCharArray();
        int length = charArray.length;
        for (int i2 = 0; i2 < length; i2++) {
            char c = charArray[i2];
            int i4;
            // The XOR value cycles every five characters, and applying decode twice returns the
            // input.
            switch (i2 % 5) {
                case 0:
                    i4 = 20;
                    break;
                case 1:
                    i4 = 54;
                    break;
                case 2:
                    i4 = 36;
                    break;
                case 3:
                    i4 = 115;
                    break;
                default:
                    i4 = 126;
                    break;
            }
            charArray[i2] = (char) (c ^ i4);
        }
        return new String(charArray);
    }
}
