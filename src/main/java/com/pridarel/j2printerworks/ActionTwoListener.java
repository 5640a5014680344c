package com.pridarel.j2printerworks;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionTwoListener implements ActionListener{
   private final PreviewFrameHolder pFrame;
   ActionTwoListener(PreviewFrameHolder pFrame){
      this.pFrame = pFrame;
   }
   public void actionPerformed(ActionEvent e){
      PreviewFrameHolder.handlePrev(pFrame);
   }
}
