package com.pridarel.j2printerworks;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionFourListener implements ActionListener{
   private final PrintPreviewDialog pFrame;
   ActionFourListener(PrintPreviewDialog pFrame){
      this.pFrame = pFrame;
   }
   public void actionPerformed(ActionEvent e){
      PrintPreviewDialog.handlePageSetup(pFrame);
   }
}
