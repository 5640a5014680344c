/*
 * Forwards each action event to the preview dialog's static print handler for the dialog given at
 * construction.
 */
package com.pridarel.j2printerworks;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PrintButtonListener implements ActionListener{
   private final PrintPreviewDialog pFrame;
   PrintButtonListener(PrintPreviewDialog pFrame){
      this.pFrame = pFrame;
   }
   public void actionPerformed(ActionEvent e){
      PrintPreviewDialog.handlePrint(pFrame);
   }

}
