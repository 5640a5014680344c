package com.pridarel.j2printerworks;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.image.ImageProducer;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.beans.Beans;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.SwingConstants;

/**
 * The abstract base class of the pageable components. <code>J2Pageable</code> is a <code>
 * JComponent</code> that prints headers and footers, and paginates
 * large documents which contain a descendent of
 * <code>Flowable</code>.  The descendent class must implement the
 * following methods to become a flowable:
 * <pre><code>
 *
 *  public abstract int usedY();          // return number of vertical pixels just used in flow
 *  public abstract int usedX();          // return number of horizontal pixels just used in flow
 *  public abstract boolean doneY();      // return true if finished flowing vertically
 *  public abstract boolean doneX();      // return true if finished flowing horizontally
 *  public abstract void resetFlowable(); // initialize flow.
 *  public abstract void printFlowable(Graphics graphics, int availWidth, int availHeight,
 *                                     int pageWidth, int pageHeight); // flow a portion
 * </code></pre>
 */
public abstract class J2Pageable extends JComponent implements Flowable, Pageable {

/**
 * Indicates the first page.
 *
 */
  public final static int FIRST = 1;
/**
 * Indicates the other pages in the document.
 */
  public final static int REST = 0;

/**
 * Indicates that no line should be drawn above the footer or below
 * the header.
 *
 */
  public final static int NONE = 0; 
/**
 * Indicates that a line should be drawn above the footer or below
 * the header.
 *
 */
  public final static int LINE = 1; 
/**
 * Indicates that a box should be drawn around the footer or header.
 *
 */
  public final static int BOX = 2;  

/**
 * The orientation of the page is landscape.
 *
 */
  public final static int LANDSCAPE = PageFormat.LANDSCAPE;
/**
 * The orientation of the page is portrait.
 *
 */
  public final static int PORTRAIT = PageFormat.PORTRAIT;
/**
 * The orientation of the page is reverse landscape.
 *
 */
  public final static int REVERSE_LANDSCAPE = PageFormat.REVERSE_LANDSCAPE;

/**
 * Justify centrally
 *
 */
  public final static int CENTER  =  SwingConstants.CENTER; 
/**
 * Justify left
 *
 */
  public final static int LEFT   = -1;
/**
 * Justify right
 *
 */
  public final static int RIGHT   = 1;

/**
 * Justify to the top
 *
 */
  public final static int TOP   = -SwingConstants.TOP;
/**
 * Justify to the bottom
 *
 */
  public final static int BOTTOM  = +SwingConstants.TOP;

  public final static int PPI72 = 72;
  public final static int GLOBAL = -1;

/**
 * The <code>PrinterSession</code> state object
 *
 */
  PrinterSession settings = new PrinterSession(this, getSeed());

  private transient Image designImage = null;

  private int numberOfPages;       // number of pages calculated	
  private int numberOfPagesHigh;   // number of pages high calculated	
  private int numberOfPagesWide;   // number of pages wide calculated

  private Graphics2D graphics;

  private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

  public static boolean enabled = false;
  static boolean flowToggle = false;
  static boolean switchEnabled = false;

/**
 * Creates a new <code>J2Pageable</code>.
 *
 */
  public J2Pageable() {
    setSize(32, 32);
  }

/**
 * Returns a count of the number of pages high that this component
 * prints onto.
 *
 * @return a count of the number of pages down.
 */
  public int getNumberOfPagesHigh() {
    layoutPages(null, GLOBAL, GLOBAL);
    return numberOfPagesHigh;
  }

/**
 * Returns a count of the number of pages wide that this
 * component prints onto.
 *
 * @return a count of the number of pages wide
 */
  public int getNumberOfPagesWide() {
    layoutPages(null, GLOBAL, GLOBAL);
    return numberOfPagesWide;
  }
  
/**
 * Returns the number of pages that this object paginates.
 *
 * @return a count of pages
 */
  public int getNumberOfPages() {
    layoutPages(null, GLOBAL, GLOBAL);
    return numberOfPages;
  }
  
  
/**
 * Constrains the size of the paper that this component will print to.
 * This method will shrink the scale proportionately until the size
 * dictated by <code>W</code> and <code>H</code> is satisfied.
 * @param W The maximum number of pages horizontally
 * @param H The maximum number of pages vertically 
 */
  public void setMaximumPages(int W, int H) {
    int maxW = W, maxH = H;

    // external comment uses zero for unbounded.
    // internal code uses MAX_INT for unbounded.
    if (maxW <= 0) maxW = Integer.MAX_VALUE;
    if (maxH <= 0) maxH = Integer.MAX_VALUE;

    setScale(1.0);
    
    while (getNumberOfPagesWide() > maxW) setScale( getScale() - 0.005 ); 
    while (getNumberOfPagesHigh() > maxH) setScale( getScale() - 0.005 ); 
  }

  private int layoutPages(Graphics2D g, int pageIndex, int jobPageIndex) {
    
    //
    // The result stays NO_SUCH_PAGE until the requested page has been rendered.
    //
    int result = Printable.NO_SUCH_PAGE;
    int headerPage = FIRST;

    this.numberOfPagesWide = 0;
    this.numberOfPagesHigh = 0;
    this.numberOfPages = 0;

    //
    // Notate scale factor.
    //
    double scale = settings.getScaleFactor();
    int maxX = (int) (settings.getBodyWidth() / scale);
    int maxY = (int) (settings.getBodyHeight(FIRST) / scale);
    int remainingY = (int) (settings.getBodyHeight(REST) / scale);

    //
    // True while the content continues onto another page.
    //
    boolean morePages = true;

    //
    // Reset the component to the top. 
    //
    resetFlowable();

    //
    // Conserve the data structures that may have otherwise been affected.
    //
    AffineTransform txOld = saveTransform(g);
    Shape clipOld  = saveClip(g);

    scaleGraphics(g,scale,scale);
    translateGraphics(g,(settings.getBodyX()/scale),(settings.getBodyY(FIRST)/scale));

    while (morePages) {          // look for next page

      morePages = false;

      int pagesWide = 0;
      int pagesAcross = 0;
      int scanY = 0;

      //
      // Print pagelets until the content is completely flowed or the page is full.
      //
      while (!(doneX() && doneY())) {

        pagesAcross++;

        //
        // Only the requested page is painted onto the graphics.
        //
        if (numberOfPages + pagesAcross - 1 == pageIndex) {
          result = Printable.PAGE_EXISTS;
          headerPage = (numberOfPagesHigh == 0) ? FIRST : REST;
          graphics = g;
        } else {
          graphics = null;
        }

        //
        // Ask content (recursively through overrides) to print a pagelet.
        //
        printFlowable(graphics, maxX, maxY - scanY, maxX, remainingY);

        if (usedY() == 0 && !doneY()) {
          if (scanY > 0) {
            morePages = true;
          } else {
            System.err.println(decode("")+(numberOfPages + pagesAcross));
            System.err.println(decode(""));
            System.err.println(decode("")+maxX+" "+maxY+" "+scanY);
            System.err.println(decode("")+this.toString());
          }

          //
          // The requested page has been painted; no more layout is needed.
          //
          if (g != null && graphics != null) {
            morePages = false;
          }
          break;
        }

        //
        // A completed row of pagelets moves the print position
        // down by the used Y pixels.
        //
        if (doneX()) {
          pagesWide = Math.max(pagesWide, pagesAcross);
          pagesAcross = 0;
          scanY += usedY();
          translateGraphics(g,0,usedY());
        }
      }

      //
      // Move the print position back to the top of the page.
      //
      translateGraphics(g,0,-scanY);

      //
      // Count the pages.
      //
      this.numberOfPages += pagesWide;
      this.numberOfPagesWide = Math.max(numberOfPagesWide,pagesWide);
      this.numberOfPagesHigh += 1;

      //
      // Later pages use the body of the other pages.
      //
      if (numberOfPagesHigh == 1) {
        maxY = remainingY;
        translateGraphics(g,0,(settings.getBodyY(REST) - settings.getBodyY(FIRST))/scale);
      }

    }

    //
    // Clean by restoring the old graphics state.
    //
    restoreTransform(g,txOld);
    restoreClip(g,clipOld);

    if (result == Printable.PAGE_EXISTS) {
      settings.printHeaderFooter(headerPage, g, jobPageIndex + 1);
    }

    return result;
    
  }

  private void translateGraphics(Graphics2D g, double x, double y) {
    if (g != null) g.translate(x, y);
  }

  private void scaleGraphics(Graphics2D g, double x, double y) {
    if (g != null) g.scale(x, y);
  }

  private void restoreTransform(Graphics2D g, AffineTransform tx) {
    if (g != null) g.setTransform(tx);
  }

  private AffineTransform saveTransform(Graphics2D g) {
    if (g != null) return g.getTransform();
    return null;
  }

  private void restoreClip(Graphics2D g, Shape s) {
    if (g != null) g.setClip(s);
  }

  private Shape saveClip(Graphics2D g) {
    if (g != null) return g.getClip();
    return null;
  }

/**
 * Returns the <code>PageFormat</code> of the page specified by
 * <code>pageIndex</code>.
 *
 * @param pageIndex the zero based index of the page whose
 *		<code>PageFormat</code> is to be returned
 * @return the <code>PageFormat</code> describing the size and
 *		orientation
 *
 */  
  public PageFormat getPageFormat(int pageIndex) {
    PageFormat format = new PageFormat();
    Paper paper = new Paper();

    paper.setImageableArea(0.0, 0.0, PrinterSession.getPaperWidth(), PrinterSession.getPaperHeight());
    paper.setSize(PrinterSession.getPaperWidth(), PrinterSession.getPaperHeight());
    format.setPaper(paper);

    format.setOrientation(settings.getActualOrientation());
    return format;
  }

/**
 * Returns a <code>Printable</code> instance responsible for
 * rendering the page specified by <code>pageIndex</code>.
 *
 * @param pageIndex the index of the page to be rendered
 * @return the <code>Printable</code> instance responsible for
 *		rendering the page specified by <code>pageIndex</code>
 *
 */  
  public Printable getPrintable(int pageIndex) {
    return new PageablePrintable(this,pageIndex);
  }

  boolean isInFrame(Component c) {

    try {
      Component parent = c.getParent();
      
      while (!(parent instanceof JInternalFrame) 
	     && !(parent instanceof Frame)) {
	if (parent == null) return false;
	parent = parent.getParent();
      }
      
      return true;
    } catch (Exception e) {
    }

    return false;
  }

  private Image loadImage(String resourceName) {
    try {
      return createImage((ImageProducer)(getClass().getResource(resourceName).getContent()));
    } catch (Exception e) {
    }
    return null;
  }

  public synchronized void paint(Graphics g) {
    Graphics2D g2 = (Graphics2D) g;
    if (designImage == null) {
      designImage = loadImage(decode(""));
    }
    if (designImage != null) {
      if (Beans.isDesignTime() == true) {
	g2.drawImage(designImage,0,0,this);
      }
    }
  }

  long getSeed() {
    return -2943723732452240L;
  }

  Object leftHeaderOrDefault(int pageIndex) {
    return PrinterSession.isKeyValid() ? ( 
            (settings.getHeaderLeftAt(pageIndex) != null) ? 
            settings.getHeaderLeftAt(pageIndex) : PrinterSession.defaults.getHeaderLeftAt(pageIndex) 
           ) : decode("");
  }

  Object centerHeaderOrDefault(int pageIndex) {
    return PrinterSession.isKeyValid() ? ( 
            (settings.getHeaderCenterAt(pageIndex) != null) ? 
            settings.getHeaderCenterAt(pageIndex) : PrinterSession.defaults.getHeaderCenterAt(pageIndex)
           ) : decode("");
  }

  Object rightHeaderOrDefault(int pageIndex) {
    return PrinterSession.isKeyValid() ? ( 
            (settings.getHeaderRightAt(pageIndex) != null) ?
            settings.getHeaderRightAt(pageIndex) : PrinterSession.defaults.getHeaderRightAt(pageIndex) 
           ) : decode("");
  }

  Font resolveHeaderFont(int pageIndex) {
    return PrinterSession.isKeyValid() ? ( 
             (settings.getHeaderFontAt(pageIndex) != null) ?
             settings.getHeaderFontAt(pageIndex) : PrinterSession.defaults.getHeaderFontAt(pageIndex) 
             ) : new Font(decode(""),Font.PLAIN,10);
  }

/**
 * Returns the scale factor in effect.
 */
  public double getOperativeScale() {
    return settings.getScaleFactor();
  }

/**
 * Returns the width of the page body.
 */
  public double getBodyWidth() {
    return settings.getBodyWidth();
  }

/**
 * Returns the height of the page body.
 */
  public double getBodyHeight(int i) {
    return settings.getBodyHeight(i);
  }

/**
 * Imparts the page parameters of the page format onto this component.
 *
 * @param pg an instance of the page format.
 */
  public void readFromPageFormat(PageFormat pg) {
    applyPageFormat(pg);
  }

  void applyPageFormat(PageFormat pg) {
    settings.setPageFormat(pg);
  }

/**
 * Copies the page parameters of this component
 * into the page format.
 *
 * @param pg an populated instance of the page format.
 */
  public void writeToPageFormat(PageFormat pg) {
    PageFormat copy = getPageFormat();
    pg.setPaper(copy.getPaper());
    pg.setOrientation(copy.getOrientation());
  }

/**
 * Returns a <code>PageFormat</code> containing the
 * page parameters.
 *
 * @return an populated instance of the page format.
 */
  public PageFormat getPageFormat() {
    return settings.createPageFormat();
  }

/**
 * Overrides <code>java.awt.Component.getPreferredSize</code> to
 * provide some reasonable JavaBean behavior.
 */  
  public Dimension getPreferredSize() {
    return new Dimension(32, 32);
  }

/**
 * Overrides <code>java.awt.Component.getMinimumSize</code> to
 * provide some reasonable JavaBean behavior.
 */  
  public Dimension getMinimumSize() {
    return getPreferredSize();
  }

/**
 * Overrides <code>java.awt.Component.getMaximumSize</code> to
 * provide some reasonable JavaBean behavior.
 */  
  public Dimension getMaximumSize() {
    return getPreferredSize();
  }

/**
 * Initializes the authorization key.
 *
 * @param keyString authorization key.
 */
  public void setParam(String keyString) {
    PrinterSession.initDigits(keyString);
  }

/**
 * Sets the font used for the page headers and footers.
 *
 * @param font a <code>java.awt.Font</code>
 *              object used for the page header and footer.
 *
 */
  public void setHeaderFooterFont(Font font) {
    setHeaderFont(FIRST, font);
    setHeaderFont(REST, font);
    setFooterFont(FIRST, font);
    setFooterFont(REST, font);
  }

/**
 * Returns the font, if any, previously set by
 * <code>setHeaderFooterFont</code>.
 * @return the <code>java.awt.Font</code>
 *    object used for the component header and footer.
 */
  public synchronized Font getHeaderFooterFont() {
    return getHeaderFont(FIRST);
  }

/**
 * Sets the font used for the page headers.
 *
 * @param font a <code>java.awt.Font</code> object used
 * 		for the page header.
 *
 */
  public void setHeaderFont(Font font) {
    setHeaderFont(FIRST, font);
    setHeaderFont(REST, font);
  }

/**
 * Returns the font, if any, previously set by
 * <code>setHeaderFont</code> or <code>setHeaderFooterFont</code>.
 * @return the <code>java.awt.Font</code> object used for 
 *  the page header.
 */
  public synchronized Font getHeaderFont() {
    return getHeaderFont(FIRST);
  }

/**
 * Sets the <tt>pageIndex</tt><sup><font size=-2>th</font></sup> page font.
 *
 * @param pageIndex the index of the page being printed
 * @param font the <code>java.awt.Font</code> object used for the page header.
 *
 */
  public void setHeaderFont(int pageIndex, Font font) {
    settings.setHeaderFontAt(pageIndex, font);
    notifyChanged(decode(""));
  }

/**
 * Returns the font, if any, previously set by
 * <code>setHeaderFont</code> or <code>setHeaderFooterFont</code>.
 *
 * @param pageIndex
 * @return the <code>java.awt.Font</code> object used for component header.
 */
  public synchronized Font getHeaderFont(int pageIndex) {
    return settings.getHeaderFontAt(pageIndex);
  }

/**
 * Sets the font used for the page footer.
 *
 * @param font a <code>java.awt.Font</code> object used for the page footer.
 */
  public void setFooterFont(Font font) {
    setFooterFont(FIRST, font);
    setFooterFont(REST, font);
  }

/**
 * Returns the font, if any, previously set by
 * <code>setFooterFont</code> or <code>setHeaderFooterFont</code>.
 *
 * @return the <code>java.awt.Font</code> object used
 *			for the page footer.
 */
  public synchronized Font getFooterFont() {
    return getFooterFont(FIRST);
  }

/**
 * Sets the <tt>pageIndex</tt><sup><font size=-2>th</font></sup> page
 * footer font.
 *
 * @param pageIndex the index of the page being printed
 * @param font the <code>java.awt.Font</code> object used for the page footer.
 */
  public void setFooterFont(int pageIndex, Font font) {
    settings.setFooterFontAt(pageIndex, font);
    notifyChanged(decode(""));
  }

/**
 * Returns the <tt>pageIndex</tt><sup><font size=-2>th</font></sup> page footer font.
 *
 * @param pageIndex the index of the page being printed
 * @return the <code>java.awt.Font</code> object used for the page footer.
 */
  public synchronized Font getFooterFont(int pageIndex) {
    return settings.getFooterFontIndexed(pageIndex);
  }

/**
 * Sets the left bound contents
 * of the footer to the <code>Object</code> instance.
 *
 * @param footerDetail either a string or image to print
 * 		as footer.
 */
  public void setLeftFooter(Object footerDetail) {
    setLeftFooter(FIRST, footerDetail);
    setLeftFooter(REST, footerDetail);
  }

/**
 * Returns the left footer on all pages.
 * 
 * @return object used in the page footer.
 */
  public synchronized Object getLeftFooter() {
    return getLeftFooter(FIRST);
  }

/**
 * Sets the <tt>pageIndex</tt><sup><font size=-2>th</font></sup>
 * page's left footer to the <tt>footerDetail</tt> constant.
 *
 * @param pageIndex the index of the page being printed
 * @param footerDetail the <code>java.lang.Object</code> object used
 *              for the component footer.
 */
  public void setLeftFooter(int pageIndex, Object footerDetail) {
    settings.setFooterLeftAt(pageIndex, footerDetail);
    notifyChanged(decode(""));
  }

/**
 * Returns the <tt>pageIndex</tt><sup><font size=-2>th</font></sup> page's
 * left footer.
 *
 * @param pageIndex the index of the page being printed
 * @return footerDetail the <code>java.lang.Object</code> object used
 *              for the component footer.
 */
  public synchronized Object getLeftFooter(int pageIndex) {
    return settings.getFooterLeftAt(pageIndex);
  }

/**
 * Sets the center footer on all pages.
 *
 * @param footerDetail the contents of the footer.
 *
 * @see #setLeftHeader
 */
  public void setCenterFooter(Object footerDetail) {
    setCenterFooter(FIRST, footerDetail);
    setCenterFooter(REST, footerDetail);
  }

/**
 * Returns the center footer on all pages.
 * 
 * @return object used in the page footer.
 */
  public synchronized Object getCenterFooter() {
    return getCenterFooter(FIRST);
  }

/**
 * Sets the <tt>pageIndex</tt><sup><font size=-2>th</font></sup> center page footer to the <tt>footerDetail</tt> constant.
 *
 * @param pageIndex the index of the page being printed
 * @param footerDetail the contents of the center footer.
 */
  public void setCenterFooter(int pageIndex,Object footerDetail) {
    settings.setFooterCenterAt(pageIndex, footerDetail);
    notifyChanged(decode(""));
  }

/**
 * Returns the <tt>pageIndex</tt><sup><font size=-2>th</font></sup> page's
 * center footer.
 *
 * @param pageIndex the index of the page being printed
 * @return footerDetail the <code>java.lang.Object</code> object used
 *              for the component footer.
 */
  public synchronized Object getCenterFooter(int pageIndex) {
    return settings.getFooterCenterAt(pageIndex);
  }

/**
 * Sets the right footer on all pages.
 *
 * @param footerDetail the contents of the right footer.
 *
 * @see #setLeftHeader
 */
  public void setRightFooter(Object footerDetail) {
    setRightFooter(FIRST, footerDetail);
    setRightFooter(REST, footerDetail);
  }

/**
 * Returns the right footer on all pages.
 * 
 * @return object used in the page footer.
 */
  public synchronized Object getRightFooter() {
    return getRightFooter(FIRST);
  }

/**
 * Sets the <tt>pageIndex</tt><sup><font size=-2>th</font></sup> page's right footer to the <tt>footerDetail</tt> constant.
 *
 * @param pageIndex the index of the page being printed
 * @param footerDetail the contents of the right footer.
 */
  public void setRightFooter(int pageIndex,Object footerDetail) {
    settings.setFooterRightAt(pageIndex, footerDetail);
    notifyChanged(decode(""));
  }

/**
 * Returns the <tt>pageIndex</tt><sup><font size=-2>th</font></sup> page's
 * right footer.
 *
 * @param pageIndex the index of the page being printed
 * @return footerDetail the <code>java.lang.Object</code> object used
 *              for the component footer.
 */
  public synchronized Object getRightFooter(int pageIndex) {
    return settings.getFooterRightAt(pageIndex);
  }

/**
 * Sets the left bound contents
 * of the header to the <code>Object</code> instance.
 *
 * @param headerDetail either a string or image to print
 * 		as headerDetail.
 */
  public void setLeftHeader(Object headerDetail) {
    setLeftHeader(FIRST, headerDetail);
    setLeftHeader(REST, headerDetail);
  }

/**
 * Returns the left header on all pages.
 * 
 * @return object used in the page header.
 */
  public synchronized Object getLeftHeader() {
    return getLeftHeader(FIRST);
  }

/**
 * Sets the <tt>pageIndex</tt><sup><font size=-2>th</font></sup>
 * page's left header to the <tt>headerDetail</tt> constant.
 *
 * @param pageIndex the index of the page being printed
 * @param headerDetail the <code>java.lang.Object</code> object used
 *              for the component header.
 */
  public void setLeftHeader(int pageIndex, Object headerDetail) {
    settings.setHeaderLeftAt(pageIndex, headerDetail);
    notifyChanged(decode(""));
  }

/**
 * Returns the <tt>pageIndex</tt><sup><font size=-2>th</font></sup> page's
 * left header.
 *
 * @param pageIndex the index of the page being printed
 * @return headerDetail the <code>java.lang.Object</code> object used
 *              for the component header.
 */
  public synchronized Object getLeftHeader(int pageIndex) {
    return settings.getHeaderLeftAt(pageIndex);
  }

/**
 * Sets the center header on all pages.
 *
 * @param headerDetail the contents of the header.
 *
 * @see #setLeftHeader
 */
  public void setCenterHeader(Object headerDetail) {
    setCenterHeader(FIRST, headerDetail);
    setCenterHeader(REST, headerDetail);
  }

/**
 * Returns the center header on all pages.
 * 
 * @return object used in the page header.
 */
  public synchronized Object getCenterHeader() {
    return getCenterHeader(FIRST);
  }

/**
 * Sets the <tt>pageIndex</tt><sup><font size=-2>th</font></sup> page's center header to the <tt>headerDetail</tt> constant.
 *
 * @param pageIndex the index of the page being printed
 * @param headerDetail the contents of the center header.
 */
  public void setCenterHeader(int pageIndex,Object headerDetail) {
    settings.setHeaderCenterAt(pageIndex, headerDetail);
    notifyChanged(decode(""));
  }

/**
 * Returns the <tt>pageIndex</tt><sup><font size=-2>th</font></sup> page's
 * center header.
 *
 * @param pageIndex the index of the page being printed
 * @return headerDetail the <code>java.lang.Object</code> object used
 *              for the component header.
 */
  public synchronized Object getCenterHeader(int pageIndex) {
    return settings.getHeaderCenterAt(pageIndex);
  }

/**
 * Sets the right header on all pages.
 *
 * @param headerDetail the contents of the right header.
 *
 * @see #setLeftHeader
 */
  public void setRightHeader(Object headerDetail) {
    setRightHeader(FIRST, headerDetail);
    setRightHeader(REST, headerDetail);
  }

/**
 * Returns the right header on all pages.
 * 
 * @return object used in the page header.
 */
  public synchronized Object getRightHeader() {
    return getRightHeader(FIRST);
  }

/**
 * Sets the <tt>pageIndex</tt><sup><font size=-2>th</font></sup> page's right header to the <tt>headerDetail</tt> constant.
 *
 * @param pageIndex the index of the page being printed
 * @param headerDetail the contents of the right header.
 */
  public void setRightHeader(int pageIndex,Object headerDetail) {
    settings.setHeaderRightAt(pageIndex, headerDetail);
    notifyChanged(decode(""));
  }

/**
 * Returns the <tt>pageIndex</tt><sup><font size=-2>th</font></sup> page's
 * right header.
 *
 * @param pageIndex the index of the page being printed
 * @return headerDetail the <code>java.lang.Object</code> object used
 *              for the component headerDetail.
 */
  public synchronized Object getRightHeader(int pageIndex) {
    return settings.getHeaderRightAt(pageIndex);
  }

/**
 * Sets the header style on all pages.
 *
 * @param headerStyle the style of the header.
 *
 */
  public void setHeaderStyle(int headerStyle) {
    setHeaderStyle(FIRST, headerStyle);
    setHeaderStyle(REST, headerStyle);
  }

/**
 * Returns the header style on all pages.
 *
 */
  public synchronized int getHeaderStyle() {
    return getHeaderStyle(FIRST);
  }

/**
 * Sets the <tt>pageIndex</tt><sup><font size=-2>th</font></sup> page's
 * header style to the <tt>headerStyle</tt> constant.
 *
 * @param pageIndex the index of the page being printed
 * @param headerStyle the style of the header (NONE | LINE | BOX)
 */
  public void setHeaderStyle(int pageIndex,int headerStyle) {
    settings.setHeaderLineStyleAt(pageIndex, headerStyle);
    notifyChanged(decode(""));
  }

/**
 * Returns the <tt>pageIndex</tt><sup><font size=-2>th</font></sup> page's
 * header style.
 *
 * @param pageIndex the index of the page being printed
 *
 * @return the style of the header (NONE | LINE | BOX)
 */
  public synchronized int getHeaderStyle(int pageIndex) {
    return settings.getHeaderLineStyleIndexed(pageIndex);
  }

/**
 * Sets a line below the header on all pages.
 *
 * @param lineStyle true for a line below the header, false for none
 *
 * @see #setLeftHeader
 */
  public void setLineBelowHeader(boolean lineStyle) {
    setHeaderStyle(lineStyle ? LINE : NONE);
  }

/**
 * Returns the line style on all pages.
 *
 */
  public synchronized boolean isLineBelowHeader() {
    return (getHeaderStyle(FIRST) == LINE);
  }

/**
 * Sets a box around the header on all pages.
 *
 * @param lineStyle true for a box around the header, false for none
 *
 * @see #setLeftHeader
 */
  public void setBoxAroundHeader(boolean lineStyle) {
    setHeaderStyle(lineStyle ? BOX : NONE);
  }

/**
 * Returns the line style on all pages.
 *
 */
  public synchronized boolean isBoxAroundHeader() {
    return (getHeaderStyle(FIRST) == BOX);
  }

/**
 * Sets the footer style on all pages.
 *
 * @param footerStyle the style of the footer.
 *
 */
  public void setFooterStyle(int footerStyle) {
    setFooterStyle(FIRST, footerStyle);
    setFooterStyle(REST, footerStyle);
  }

/**
 * Returns the footer style on all pages.
 *
 */
  public synchronized int getFooterStyle() {
    return getFooterStyle(FIRST);
  }

/**
 * Sets the <tt>pageIndex</tt><sup><font size=-2>th</font></sup> page's
 * footer style to the <tt>footerStyle</tt> constant.
 *
 * @param pageIndex the index of the page being printed
 * @param footerStyle the style of the footer (NONE | LINE | BOX)
 */
  public void setFooterStyle(int pageIndex,int footerStyle) {
    settings.setFooterLineStyleAt(pageIndex, footerStyle);
    notifyChanged(decode(""));
  }

/**
 * Returns the <tt>pageIndex</tt><sup><font size=-2>th</font></sup> page's
 * footer style.
 *
 * @param pageIndex the index of the page being printed
 *
 * @return the style of the footer (NONE | LINE | BOX)
 */
  public synchronized int getFooterStyle(int pageIndex) {
    return settings.getFooterLineStyleIndexed(pageIndex);
  }

/**
 * Sets a line above the footer on all pages.
 *
 * @param lineStyle true for a line above the footer, false for none.
 *
 * @see #setLeftFooter
 */
  public void setLineAboveFooter(boolean lineStyle) {
    setFooterStyle(lineStyle ? LINE : NONE);
  }

/**
 * Returns the line style on all pages.
 *
 */
  public synchronized boolean isLineAboveFooter() {
    return (getFooterStyle(FIRST) == LINE);
  }

/**
 * Sets a box around the footer on all pages.
 *
 * @param lineStyle true for a box around the footer, false for none.
 *
 * @see #setLeftFooter
 */
  public void setBoxAroundFooter(boolean lineStyle) {
    setFooterStyle(lineStyle ? BOX : NONE);
  }

/**
 * Returns the line style on all pages.
 *
 */
  public synchronized boolean isBoxAroundFooter() {
    return (getFooterStyle(FIRST) == BOX);
  }

/**
 * Clears the header on all pages.
 *
 */
  public void clearHeaders() {
    clearHeaders(FIRST);
    clearHeaders(REST);
  }

/**
 * Clears the header on the <tt>pageIndex</tt><sup><font size=-2>th</font></sup> page.
 *
 * @param pageIndex the index of the page being printed
 */
  public void clearHeaders(int pageIndex) {
    setLeftHeader(pageIndex, "");
    setCenterHeader(pageIndex, "");
    setRightHeader(pageIndex, "");
  }

/**
 * Clears the footer on all pages.
 */
  public void clearFooters() {
    clearFooters(FIRST);
    clearFooters(REST);
  }

/**
 * Clears the footer on the <tt>pageIndex</tt><sup><font size=-2>th</font></sup> page.
 *
 * @param pageIndex the index of the page being printed
 */
  public void clearFooters(int pageIndex) {
    setLeftFooter(pageIndex, "");
    setCenterFooter(pageIndex, "");
    setRightFooter(pageIndex, "");
  }

/**
 * Sets the left margin in inches. A negative value resets all margins.
 *
 * @param margin a <code>double</code> representing the number inches from the left of the page to where the content must be clipped.
 *
 */
  public void setLeftMargin(double margin) {
    if (margin < 0) {
        settings.setLeftMargin(-1);
        settings.setRightMargin(-1);
        settings.setTopMargin(-1);
        settings.setBottomMargin(-1);
        notifyChanged(decode(""));
        return;
    }
    settings.setLeftMargin(margin);
    settings.setRightMargin(Math.max(getRightMargin(), 0));
    settings.setTopMargin(Math.max(getTopMargin(), 0));
    settings.setBottomMargin(Math.max(getBottomMargin(), 0));
    notifyChanged(decode(""));
  }

/**
 * Returns the left margin in inches.
 *
 * @return a <code>double</code> representing the number inches from the left of the page to where the content must be constrained.
 *
 */
  public synchronized double getLeftMargin() {
    return settings.getLeftMargin();
  }

/**
 * Sets the right margin in inches. A negative value resets all margins.
 *
 * @param margin a <code>double</code> representing the number inches from the right of the page to where the content must be clipped.
 *
 */
  public void setRightMargin(double margin) {
    if (margin < 0) {
        settings.setLeftMargin(-1);
        settings.setRightMargin(-1);
        settings.setTopMargin(-1);
        settings.setBottomMargin(-1);
        notifyChanged(decode(""));
        return;
    }
    settings.setLeftMargin(Math.max(getLeftMargin(), 0));
    settings.setRightMargin(margin);
    settings.setTopMargin(Math.max(getTopMargin(), 0));
    settings.setBottomMargin(Math.max(getBottomMargin(), 0));
    notifyChanged(decode(""));
  }

/**
 * Returns the right margin in inches.
 *
 * @return a <code>double</code> representing the number inches from the right of the page to where the content must be constrained.
 *
 */
  public synchronized double getRightMargin() {
    return settings.getRightMargin();
  }

/**
 * Sets the top margin in inches. A negative value resets all margins.
 *
 * @param margin a <code>double</code> representing the number inches from the top of the page to where the content must be clipped.
 *
 */
  public void setTopMargin(double margin) {
    if (margin < 0) {
        settings.setLeftMargin(-1);
        settings.setRightMargin(-1);
        settings.setTopMargin(-1);
        settings.setBottomMargin(-1);
        notifyChanged(decode(""));
        return;
    }
    settings.setLeftMargin(Math.max(getLeftMargin(), 0));
    settings.setRightMargin(Math.max(getRightMargin(), 0));
    settings.setTopMargin(margin);
    settings.setBottomMargin(Math.max(getBottomMargin(), 0));
    notifyChanged(decode(""));
  }

/**
 * Returns the top margin in inches.
 *
 * @return a <code>double</code> representing the number inches from the top of the page to where the content must be constrained.
 *
 */
  public synchronized double getTopMargin() {
    return settings.getTopMargin();
  }

/**
 * Sets the bottom margin in inches. A negative value resets all margins.
 *
 * @param margin a <code>double</code> representing the number inches from the bottom of the page to where the content must be clipped.
 *
 */
  public void setBottomMargin(double margin) {
    if (margin < 0) {
        settings.setLeftMargin(-1);
        settings.setRightMargin(-1);
        settings.setTopMargin(-1);
        settings.setBottomMargin(-1);
        notifyChanged(decode(""));
        return;
    }
    settings.setLeftMargin(Math.max(getLeftMargin(), 0));
    settings.setRightMargin(Math.max(getRightMargin(), 0));
    settings.setTopMargin(Math.max(getTopMargin(), 0));
    settings.setBottomMargin(margin);
    notifyChanged(decode(""));
  }

/**
 * Returns the bottom margin in inches.
 *
 * @return a <code>double</code> representing the number inches from the bottom of the page to where the content must be constrained.
 *
 */
  public synchronized double getBottomMargin() {
    return settings.getBottomMargin();
  }

/**
 * Sets the vertical gap (border) between the header and body.
 *
 * @param gap a <code>double</code> representing the gap above the body of the <code>J2Pageable</code>.
 *
 */
  public void setGapBelowHeader(double gap) {
    settings.setGapBelowHeader(gap);
    notifyChanged(decode(""));
  }

/**
 * Returns the vertical gap (border) between the header and body.
 *
 * @return a <code>double</code> representing the gap above the body of the <code>J2Pageable</code>. 
 */
  public synchronized double getGapBelowHeader() {
    return settings.getGapBelowHeader();
  }

/**
 * Sets the vertical (border) padding between the body and footer.
 *
 * @param gap a <code>double</code> representing the gap below the body of the <code>J2Pageable</code>.
 */
  public void setGapAboveFooter(double gap) {
    settings.setGapAboveFooter(gap);
    notifyChanged(decode(""));
  }

/**
 * Gets the vertical gap (padding) between the body margin and footer.
 *
 * @return a <code>double</code> representing the gap below the body of the <code>J2Pageable</code>. 
 */
  public synchronized double getGapAboveFooter() {
    return settings.getGapAboveFooter();
  }

/**
 * Sets the page orientation to <code>LANDSCAPE</code>,
 * <code>PORTRAIT</code>, or <code>REVERSE_LANDSCAPE</code>.
 *
 * @param orientation a <code>int</code> constant indicating one of the following:
 * <ul>
 * <li><code>LANDSCAPE</code></li><li><code>PORTRAIT</code></li><li><code>REVERSE_LANDSCAPE</code></li>
 * </ul>
 */
  public void setOrientation(int orientation) {
    settings.setOrientation(orientation);
    notifyChanged(decode(""));
  }

/**
 * Returns the page orientation.
 *
 * @return a <code>int</code> constant indicating one of the following:
 * <ul>
 * <li><code>LANDSCAPE</code></li><li><code>PORTRAIT</code></li>
 * <li><code>REVERSE_LANDSCAPE</code></li>
 * </ul>
 */
  public synchronized int getOrientation() {
    return settings.getOrientation();
  }

/**
 * Sets the scale at which the content is printed.
 *
 * @param scale a <code>double</code> value; 1.0 prints at full size.
 */
  public void setScale(double scale) {
    settings.setScale(scale);
    notifyChanged(decode(""));
  }

/**
 * Returns the scale at which the content is printed.
 *
 * @return a <code>double</code> value; 1.0 prints at full size.
 */
  public synchronized double getScale() {
    return settings.getScale();
  }

/**
 * Registers a listener for the <code>PropertyChange</code> event.
 * The event is fired whenever a page setting changes.
 *
 * @param p the listener instance.
 */
  public void addPropertyChangeListener(PropertyChangeListener p) {
    changeSupport.addPropertyChangeListener(p);
  }

/**
 * Unregisters a listener for the <code>PropertyChange</code> event.
 *
 * @param p the listener instance.
 */
  public void removePropertyChangeListener(PropertyChangeListener p) {
    changeSupport.removePropertyChangeListener(p);
  }

  private void notifyChanged(String s) {
    changeSupport.firePropertyChange(s, null, null);
  }

/**
 * This method returns the number of pixels used along the y axis by the last flow.
 *
 */
  public abstract int usedY();

/**
 * This method returns the number of pixels traversed along the x axis.
 *
 * @return the number of pixels used.
 */
  public abstract int usedX();


/**
 * <code>doneY</code> is called to determine whether flowing text is ended 
 * in the vertical direction.
 *
 * @return true if the contents of the paragraph have been completely flowed; otherwise false.
 */
  public abstract boolean doneY();

/**
 * <code>doneX</code> is called to determine whether flowing text is ended 
 * in the horizontal direction.
 *
 * @return true if the contents of the paragraph have been completely flowed; otherwise false.
 */
  public abstract boolean doneX();

/**
 * This method re-initalizes the object for another iteration. This
 * method must reset the flow state of the object so that the next
 * flow starts at the beginning.
 *
 */
  public abstract void resetFlowable();
/**
 * This method prints as much as will fit on the current page.
 * @param g the Graphics instance, or null when only the layout is measured
 * @param availWidth the width of the page body
 * @param availHeight the height remaining on the current page
 * @param pageWidth the width of the page body
 * @param pageHeight the height of the body of the following pages
 */
  public abstract void printFlowable(Graphics g, int availWidth, int availHeight, int pageWidth, int pageHeight);

  static int layoutPages(J2Pageable pageable, Graphics2D g, int pageIndex, int jobPageIndex) {
    return pageable.layoutPages(g, pageIndex, jobPageIndex);
  }

  // Reverses the XOR masking of the stored strings.
  private static String decode(String msg) {
        char[] c = msg.toCharArray();
        int m, len;
        len = c.length; 
        for (int i = 0; i < len; i++) { 
            m = i % 5;
            switch (m) {
                case 0: m = 116; break;
                case 1: m = 110; break;
                case 2: m = 99; break;
                case 3: m = 63; break;
                default: m = 16; break;
            }
           c[i] = (char)((int)c[i] ^ m);
        }
        return (new String(c));
     }

}
