/*
 * Treats closing the window like pressing the close button, sending the event to the dialog's
 * static cancel handler.
 */
package com.pridarel.j2printerworks;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener extends WindowAdapter{
   private final PrintPreviewDialog pFrame;
   WindowCloseListener(PrintPreviewDialog pFrame){
      this.pFrame = pFrame;
   }
   public void windowClosing(WindowEvent e){
      PrintPreviewDialog.handleCancel(pFrame);
   }
}
