package com.pridarel.j2printerworks;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionOneListener implements ActionListener{
   private final PreviewFrameHolder pFrame;
   ActionOneListener(PreviewFrameHolder pFrame){
      this.pFrame = pFrame;
   }
   public void actionPerformed(ActionEvent e){
      PreviewFrameHolder.handlePrint(pFrame);
   }

}
