/*
 * Forwards each action event to the preview dialog's static page-setup handler for the dialog
 * given at construction.
 */
package com.pridarel.j2printerworks;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PageSetupListener implements ActionListener{
   private final PrintPreviewDialog pFrame;
   PageSetupListener(PrintPreviewDialog pFrame){
      this.pFrame = pFrame;
   }
   public void actionPerformed(ActionEvent e){
      PrintPreviewDialog.handlePageSetup(pFrame);
   }
}
