/*
 * Wraps another Printable so that, before each page is drawn, the owning printer is told which
 * page is being printed.
 */
package com.pridarel.j2printerworks;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

class PageNumberingPrintable implements Printable{
   Printable printable;
   int pageIndex;
   private final PrinterPageable parent;
   PageNumberingPrintable(PrinterPageable parent,
                          Printable printable,
                          int pageIndex){
      this.parent = parent;
      this.printable = printable;
      this.pageIndex = pageIndex;
   }
   public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
                                                            throws PrinterException{
      if(pageIndex != pageIndex){
         return NO_SUCH_PAGE;
      }
      // Print indices start at zero, but the printer is given a one-based number, so index 0 is
      // reported as page 1.
      parent.printer.setPageBeingPrinted(pageIndex + 1);
      printable.print(graphics, pageFormat, pageIndex);
      // PAGE_EXISTS is returned whatever the wrapped printable returned.
      return Printable.PAGE_EXISTS;
   }
}
