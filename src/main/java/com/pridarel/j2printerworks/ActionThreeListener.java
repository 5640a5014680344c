package com.pridarel.j2printerworks;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionThreeListener implements ActionListener{
   private final PrintPreviewDialog pFrame;
   ActionThreeListener(PrintPreviewDialog pFrame){
      this.pFrame = pFrame;
   }
   public void actionPerformed(ActionEvent e){
      PrintPreviewDialog.handleNext(pFrame);
   }
}
