/*
 * Renders one page of a J2Pageable for a print job. It configures the session from the printer job
 * when drawing on printer graphics, paints the whole page white, then hands layout to
 * J2Pageable.layoutPages with both its stored page index and the job's index.
 */
package com.pridarel.j2printerworks;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterGraphics;

class PageablePrintable implements Printable{
   private final J2Pageable pageable;
   int pageIndex;
   int pageOffset;
   PageablePrintable(J2Pageable pageable, int pageIndex){
      this.pageable = pageable;
      pageOffset = 0;
      this.pageIndex = pageIndex;
   }
   public int print(Graphics graphics, PageFormat pageFormat, int jobPageIndex){
      // Only printer graphics carry a PrinterJob, so configuration is skipped for any other
      // graphics.
      if(graphics instanceof PrinterGraphics){
         PrinterSession.configurePrinter(((PrinterGraphics)graphics).getPrinterJob());
      }
      Graphics2D graphics2D = (Graphics2D)graphics;
      graphics2D.translate(0, 0);
      graphics2D.setColor(Color.white);
      // The fill covers the full paper size, margins included, before content is drawn.
      graphics2D.fillRect(0, 0, (int)pageFormat.getWidth(), (int)pageFormat.getHeight());
      return J2Pageable.layoutPages(pageable, graphics2D, pageIndex, jobPageIndex);
   }
}
