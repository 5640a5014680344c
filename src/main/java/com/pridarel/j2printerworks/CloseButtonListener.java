/*
 * Passes each action event from its button to the preview dialog's static cancel handler, along
 * with the dialog given at construction.
 */
package com.pridarel.j2printerworks;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CloseButtonListener implements ActionListener{
   private final PrintPreviewDialog pFrame;
   CloseButtonListener(PrintPreviewDialog pFrame){
      this.pFrame = pFrame;
   }
   public void actionPerformed(ActionEvent e){
      PrintPreviewDialog.handleCancel(pFrame);
   }
}
