/*
 * Decorates a Pageable by passing the page count and page formats straight through, while wrapping
 * each page's Printable in a PageNumberingPrintable that reports the page number to the J2Printer.
 */
package com.pridarel.j2printerworks;

import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;

class PrinterPageable implements Pageable{
   J2Printer printer;
   Pageable pageable;
   PrinterPageable(J2Printer printer,
                   Pageable pageable){
      this.printer = printer;
      this.pageable = pageable;
   }
   public int getNumberOfPages(){
      return pageable.getNumberOfPages();
   }
   public PageFormat getPageFormat(int pageIndex){
      return pageable.getPageFormat(pageIndex);
   }
   public Printable getPrintable(int pageIndex){
      // A new wrapper is built on every call and holds this object so it can reach the printer
      // field.
      return new PageNumberingPrintable(this, pageable.getPrintable(pageIndex), pageIndex);
   }
}
