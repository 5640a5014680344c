/*
 * Forwards each action event to the preview dialog's static previous-page handler for the dialog
 * given at construction.
 */
package com.pridarel.j2printerworks;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PreviousPageListener implements ActionListener{
   private final PrintPreviewDialog pFrame;
   PreviousPageListener(PrintPreviewDialog pFrame){
      this.pFrame = pFrame;
   }
   public void actionPerformed(ActionEvent e){
      PrintPreviewDialog.handlePrev(pFrame);
   }
}
