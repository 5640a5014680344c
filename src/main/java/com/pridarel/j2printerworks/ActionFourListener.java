package com.pridarel.j2printerworks;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionFourListener implements ActionListener{
   private final PreviewFrameHolder pFrame;
   ActionFourListener(PreviewFrameHolder pFrame){
      this.pFrame = pFrame;
   }
   public void actionPerformed(ActionEvent e){
      PreviewFrameHolder.handlePageSetup(pFrame);
   }
}
