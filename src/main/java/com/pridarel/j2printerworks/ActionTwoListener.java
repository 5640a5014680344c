package com.pridarel.j2printerworks;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionTwoListener implements ActionListener{
   private final PrintPreviewDialog pFrame;
   ActionTwoListener(PrintPreviewDialog pFrame){
      this.pFrame = pFrame;
   }
   public void actionPerformed(ActionEvent e){
      PrintPreviewDialog.handlePrev(pFrame);
   }
}
