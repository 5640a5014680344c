/*
 * Swing panel that shows one image scaled and centered on a white background inside its border.
 * The preferred size is the scaled image size plus the border insets. paint fills the area inside
 * the border, then draws the image through a temporarily scaled Graphics2D. The no-argument
 * constructor supplies a 1×1 image, so image starts non-null.
 */
package com.pridarel.j2printerworks;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;
import javax.swing.border.Border;

public class ImagePanel extends JPanel {
  Image image;
  double scale;

  public ImagePanel(Image _i) { 
    image = _i; 
    scale = 1.0;
  }
  public ImagePanel() { this(new BufferedImage(1,1,BufferedImage.TYPE_INT_RGB));}

  public void setImage(Image _i) { image = _i; }
  public void setScale(double _scale) { scale = _scale; }

  public Dimension getPreferredSize() { 
    int width = (int)(image.getWidth(this)*scale);
    int height = (int)(image.getHeight(this)*scale);
    try {
      Border b = this.getBorder();
      Insets bi = b.getBorderInsets(this);
      width+= bi.left+bi.right;
      height += bi.top+bi.bottom;
    } catch (Exception e) { }
    return new Dimension(width,height);
  }
  public void paint(Graphics g) {
    Rectangle r1;
    int x,y;
    Graphics2D g2 = (Graphics2D) g;

    super.paint(g2);

    r1 = getBounds();
    try {
      Border b = getBorder();
      Insets bi = b.getBorderInsets(this);
      r1.x+=bi.left;
      r1.y+=bi.top;
      r1.width-=bi.left+bi.right;
      r1.height-=bi.top+bi.bottom;
    } catch (Exception e ) { }

    g2.setColor(Color.white);
    g2.fillRect(r1.x,r1.y,r1.width,r1.height);

    // Centers on the whole panel; dividing by scale places it in scaled space, e.g. scale 2 and x
    // 40 draws at 20, which lands at 40 on screen.
    x = (getWidth()-(int)(image.getWidth(this)*scale))/2;
    y = (getHeight()-(int)(image.getHeight(this)*scale))/2;

    g2.scale(scale,scale);
    g2.drawImage(image,(int)(x/scale),(int)(y/scale),this);
    // Restores the unscaled transform for later painting on g.
    g2.scale(1.0/scale,1.0/scale);
  }
}
