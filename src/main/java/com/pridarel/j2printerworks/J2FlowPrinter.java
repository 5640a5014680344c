/*
 * Chains a list of Flowable items so they print one after another, while itself acting as a single
 * flowable. On its first call printFlowable resets every item. Each call prints the current item
 * into the given space and copies that item's used size and done flags. The index advances only
 * when the current item reports done in both directions. resetFlowable restores the first-pass
 * state so printing restarts from the first item. List changes fire a property change to
 * listeners, and the header and font getters read session settings, falling back to session
 * defaults.
 */
package com.pridarel.j2printerworks;

import java.awt.Font;
import java.awt.Graphics;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Enumeration;
import java.util.Vector;

public class J2FlowPrinter extends J2Pageable {

    /**
     * Raw Vector of Flowable; setFlowables replaces it wholesale and always fires a change.
     */
    private Vector flowables = new Vector();
    /**
     * Index of the item being printed; equals size once all are done.
     */
    private int flowableIndex = 0;
    private boolean firstPass = true;

    /**
     * The four fields below hold the results of the last printFlowable call, read through usedX,
     * usedY, doneX and doneY.
     */
    private int usedXValue = 0;
    private int usedYValue = 0;
    private boolean doneXValue = false;
    private boolean doneYValue = false;

    private PropertyChangeSupport changes = new PropertyChangeSupport(this);

  /** Set flowables.
   */
  public void setFlowables(Vector _flowables) {
    flowables = _flowables;
    fireChange(decode(""));
  }
  
  /** Get flowables.
   */
  public synchronized Vector getFlowables() { return flowables; }
  
  /** Clear the flowables.
   */
  public void clearFlowables() { setFlowables(new Vector()); }

  /** Add a flowable to the flowables Vector.
   */
  public synchronized Vector addFlowable(Flowable f) {
    // A Flowable already present, by equals, is refused with a message on standard error and the
    // list is left unchanged.
    if (flowables.contains(f)) { 
      System.err.println(decode(""));
      return flowables;
    }
    flowables.addElement(f);
    // The same Vector is set again, so the only effect is firing the change.
    setFlowables(flowables);
    return flowables;
  }

  /** Replace the flowables with the specified Flowable.
   */
  public synchronized Vector setFlowable(Flowable f) {
    Vector _f = new Vector();
    _f.addElement(f);
    setFlowables(_f);
    return _f;
  }

  /** Create a J2Flow printer using flowables in the specified Vector.
   */
  public J2FlowPrinter(Vector _flowables) {
    this();
    setFlowables(_flowables);
  }
  
  /** Create a J2Flow printer using the specified Flowable.
   */
  public J2FlowPrinter(Flowable _flowable) {
    this();
    setFlowable(_flowable);
  }
  
  /** Create a J2Flow printer with no flowables.
   */
  public J2FlowPrinter() { 
    // Starts empty; the other constructors then replace the list.
    clearFlowables();
  }

  /** Print the specified Flowable.
   */
  public void printFlowable(Graphics g, 
                            int availWidth, int availHeight, 
                            int pageWidth, int pageHeight) {

    // Every item is reset once before the first print, so items reused from an earlier run start
    // fresh.
    if (firstPass) {

      // reset all flowables
      Flowable f;
      for (Enumeration _f = flowables.elements(); 
           _f.hasMoreElements(); ) {
        f = (Flowable) _f.nextElement();
        f.resetFlowable();
      }
      firstPass = false;
    }

    // Past the last item: reports nothing used and done in both directions.
    if (flowableIndex >= flowables.size()) {
      usedXValue = 0; usedYValue = 0; 
      doneXValue = true; doneYValue = true;
      return;
    }

    // get the Flowable at this index
    Flowable f = (Flowable) flowables.elementAt(flowableIndex);
    f.printFlowable(g, availWidth, availHeight, 
                    pageWidth, pageHeight);
    usedXValue = f.usedX();
    usedYValue = f.usedY();
    doneXValue = f.doneX();
    doneYValue = f.doneY();

    // With three items, finishing item 0 moves to 1 and doneY is forced false because items
    // remain; only after the last item does doneY stay true.
    if (doneXValue && doneYValue) flowableIndex++;
    if (flowableIndex < flowables.size()) { doneYValue = false; }

  }

  public int usedX() { return usedXValue; }
  public int usedY() { return usedYValue; }

  public boolean doneX() { return doneXValue; }
  public boolean doneY() { return doneYValue; }

  public void resetFlowable() { 
    usedXValue = 0; usedYValue = 0; 
    doneXValue = false; doneYValue = false; 
    flowableIndex = 0; 
    firstPass = true; 
  }

  final long serialVersionId() { return -2943723732452240L; }

  final Object fontOrObject(int i) { 
    // Each header getter prefers the instance setting at index i, falls back to
    // PrinterSession.defaults when that is null, and returns a decode result when
    // PrinterSession.isKeyValid() is false.
    return PrinterSession.isKeyValid() ?
    settings.getHeaderLeftAt(i) == null ?
    PrinterSession.defaults.getHeaderLeftAt(i) :
    settings.getHeaderLeftAt(i) :
    decode("");
  }
  final Object getCenterValue(int i) { 
    return PrinterSession.isKeyValid() ?
    settings.getHeaderCenterAt(i) == null ?
    PrinterSession.defaults.getHeaderCenterAt(i) :
    settings.getHeaderCenterAt(i) :
    decode("");
  }
  final Object getRightValue(int i) { 
    return PrinterSession.isKeyValid() ?
    settings.getHeaderRightAt(i) == null ?
    PrinterSession.defaults.getHeaderRightAt(i) :
    settings.getHeaderRightAt(i) :
    decode("");
  }
  final Font getFont(int i) { 
    return PrinterSession.isKeyValid() ?
    settings.getHeaderFontAt(i) == null ?
    PrinterSession.defaults.getHeaderFontAt(i) :
    settings.getHeaderFontAt(i) :
    new Font(decode(""),Font.PLAIN,10);
  }

  public void addPropertyChangeListener(PropertyChangeListener pcl) {
    changes.addPropertyChangeListener(pcl);
  }
  public void removePropertyChangeListener(PropertyChangeListener pcl) {
    changes.removePropertyChangeListener(pcl);
  }
  private void fireChange(String propertyName) {
    // Null old and new values still notify listeners, since PropertyChangeSupport skips only equal
    // non-null pairs.
    changes.firePropertyChange(propertyName,null,null);
  }

  /**
   * XORs each char with one of five masks chosen by index mod 5; the transform is its own inverse.
   */
  private static String decode(String s) {
    char[] ca = s.toCharArray();
    int k = ca.length;
    int i=0;
    while(i<k) { 
      switch(i%5) {
        case 0: ca[i] = (char)(ca[i]^0x55); break;
        case 1: ca[i] = (char)(ca[i]^0x2E); break;
        case 2: ca[i] = (char)(ca[i]^0x0E); break;
        case 3: ca[i] = (char)(ca[i]^0x77); break;
        default: ca[i] = (char)(ca[i]^0x27); break;
      };
      i++;
    }
    return new String(ca);
  }

}
