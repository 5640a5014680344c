package com.pridarel.j2printerworks;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionOneListener implements ActionListener{
   private final PrintPreviewDialog pFrame;
   ActionOneListener(PrintPreviewDialog pFrame){
      this.pFrame = pFrame;
   }
   public void actionPerformed(ActionEvent e){
      PrintPreviewDialog.handlePrint(pFrame);
   }

}
