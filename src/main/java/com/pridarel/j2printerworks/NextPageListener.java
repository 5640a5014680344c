/*
 * Forwards each action event to the preview dialog's static next-page handler for the dialog given
 * at construction.
 */
package com.pridarel.j2printerworks;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NextPageListener implements ActionListener{
   private final PrintPreviewDialog pFrame;
   NextPageListener(PrintPreviewDialog pFrame){
      this.pFrame = pFrame;
   }
   public void actionPerformed(ActionEvent e){
      PrintPreviewDialog.handleNext(pFrame);
   }
}
