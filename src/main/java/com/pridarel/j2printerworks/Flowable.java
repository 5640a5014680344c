package com.pridarel.j2printerworks;

import java.awt.Graphics;

/**
 * Content that is flowed onto pages one pagelet at a time (see <code>J2Pageable</code>).
 */
public interface Flowable {

  /**
   * usedY and usedX are read after printFlowable, including a measuring call with null graphics.
   */
  int usedY();          // vertical pixels used by the last pagelet
  int usedX();          // horizontal pixels used by the last pagelet
  boolean doneY();      // true when the content is flowed vertically
  boolean doneX();      // true when the content is flowed horizontally
  void resetFlowable(); // starts the flow again from the top
  void printFlowable(Graphics graphics, int availWidth, int availHeight, int pageWidth, int pageHeight); // flows a pagelet; null graphics only measures
}
