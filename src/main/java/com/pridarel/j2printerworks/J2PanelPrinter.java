/*
 * Prints one AWT component, or an image wrapped in a panel, as flowable content. It either shrinks
 * the component uniformly into the offered space or cuts it into unscaled tiles taken left to
 * right, then row by row. Each printFlowable call draws into the offered area and records the
 * space used and whether each direction is finished, which the caller reads through usedX, usedY,
 * doneX and doneY. A component without a frame is first packed in a private JFrame so it gets a
 * real size. Only resetFlowable creates tileOrigin, so it must run before tiled printing.
 */
package com.pridarel.j2printerworks;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class J2PanelPrinter extends J2Pageable {
   /**
    * Selects SHRINK_TO_FIT or TILE in printFlowable; any other value makes printFlowable draw
    * nothing and leaves the progress fields as they were.
    */
   private int pageRule;
   public static final int SHRINK_TO_FIT = 0;
   public static final int TILE = 1;
   private Component component = null;
   private boolean whiteBackground = true;
   private int horizontalAlignment;
   private int verticalAlignment;
   private boolean outsideLines;
   private Color outsideLineColor;
   /**
    * Created lazily on the first print that needs it and reused afterwards; its content pane is
    * emptied each time a new component is installed.
    */
   private JFrame frame = null;
   /**
    * Set by setComponent so that the next print packs the new component; cleared once packing is
    * done.
    */
   private boolean frameNeedsSetup = true;
   /**
    * Top-left corner, in component pixels, of the next tile to print.
    */
   private Point tileOrigin;
   private int usedWidth = 0;
   private int usedHeight = 0;
   private boolean fullWidthDone = false;
   private boolean fullHeightDone = false;
   private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

   public J2PanelPrinter() {
      this.setComponent(new JPanel());
      this.applyDefaults();
   }

   public J2PanelPrinter(Component theComponent) {
      this.setComponent(theComponent);
      this.applyDefaults();
   }

   /**
    * The image is drawn through an ImagePanel, so it follows the same shrink and tile rules as any
    * component.
    */
   public J2PanelPrinter(Image theImage) {
      this.setComponent(new ImagePanel(theImage));
      this.applyDefaults();
   }

   /**
    * Page rule 0 is SHRINK_TO_FIT, so a new printer shrinks to fit with a white background and no
    * outline.
    */
   private void applyDefaults() {
      this.setWhiteBackground(true);
      this.setHorizontalAlignment(0);
      this.setVerticalAlignment(-1);
      this.setOutsideLines(false);
      this.setOutsideLineColor(Color.black);
      this.setPageRule(0);
   }

   /**
    * Sizes the container to the union of its children's bounds, also as preferred size when it is
    * a JComponent. When attIgnoreAbsoluteX is false the union starts from an empty rectangle at
    * the origin, so the size counts from (0,0). Example: children at (10,10,50,20) and
    * (0,40,30,30) give (0,0,60,30), then (0,0,60,70), so the size is 60 by 70. With no children
    * the size is that of the starting rectangle.
    */
   public void setSizeToFit(Container cont, boolean attIgnoreAbsoluteX) {
      boolean flag = J2Printer.flag;
      Rectangle bounds;
      initialBounds: {
         if (attIgnoreAbsoluteX) {
            bounds = cont.getBounds();
            if (!flag) {
               break initialBounds;
            }
         }

         bounds = new Rectangle(0, 0, 0, 0);
      }

      int index = 0;
      int checkCount;
      // checkCount toggles each pass: when nonzero the loop checks whether children remain, when
      // zero it merges the child at index and advances.
      if (flag) {
         checkCount = 0;
      } else {
         checkCount = 1;
      }

      // grow the bounds to the union of all child bounds, then size the container to it
      while (true) {
         Component child;
         if (checkCount != 0) {
            if (index < cont.getComponentCount()) {
               checkCount = 0;
               continue;
            }

            // Only the union's width and height are used; its x and y are dropped.
            Dimension size = new Dimension(bounds.width, bounds.height);
            cont.setSize(size);
            child = cont;
            if (!flag) {
               if (child instanceof JComponent) {
                  ((JComponent)cont).setPreferredSize(size);
               }

               return;
            }
         } else {
            child = cont.getComponent(index);
         }

         bounds = bounds.union(child.getBounds());
         index++;
         checkCount = 1;
      }
   }

   /**
    * The panel is sized to the page's body area, with both sizes truncated to whole pixels.
    */
   public JPanel makePagePanel(int pageNum) {
      JPanel panel = new JPanel();
      int width = (int)this.getBodyWidth();
      int height = (int)this.getBodyHeight(pageNum);
      Dimension size = new Dimension(width, height);
      panel.setSize(size);
      panel.setPreferredSize(size);
      return panel;
   }

   /**
    * availWidth and availHeight are the space left at the current position, pageWidth and
    * pageHeight that of a whole page, compared directly with component pixels. With a null g,
    * placement and progress are computed without drawing.
    */
   public void printFlowable(Graphics g, int availWidth, int availHeight, int pageWidth, int pageHeight) {
      boolean flag = J2Printer.flag;
      // Components already in a frame, and frames themselves, print as they are; others are packed
      // once here so getSize reflects their preferred size.
      if (this.frameNeedsSetup && !this.isInFrame(this.component) && !(this.component instanceof Frame)) {
         if (this.frame == null) {
            this.frame = new JFrame(xorDecode(""));
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            this.frame.setLocation(screenSize.width - 1, screenSize.height - 1);
         }

         this.frame.getContentPane().removeAll();
         this.frame.getContentPane().add(new JScrollPane(this.component));
         this.frame.pack();
         // pack sizes the scroll pane, so the component is set to its preferred size explicitly.
         this.component.setSize(this.component.getPreferredSize());
         this.frameNeedsSetup = false;
      }

      Color savedBackground = Color.white;
      if (this.pageRule == SHRINK_TO_FIT) {
         int width = this.component.getSize().width;
         int height = this.component.getSize().height;
         // An empty component counts as fully printed and uses no space, so the flow moves past
         // it.
         if (width == 0 || height == 0) {
            this.usedWidth = 0;
            this.usedHeight = 0;
            this.fullWidthDone = true;
            this.fullHeightDone = true;
            return;
         }

         // The outline adds one pixel on each side, so the box grows by two in each direction.
         if (this.outsideLines) {
            width += 2;
            height += 2;
         }

         // scaleRatio never exceeds 1, so the component is only shrunk. Example: an 800 by 600
         // component in a 400 by 600 area gives ratios 0.5 and 1.0, so fitScale is 0.5.
         double fitScale = Math.min(this.scaleRatio(width, availWidth), this.scaleRatio(height, availHeight));
         double newPageScale = Math.min(this.scaleRatio(width, pageWidth), this.scaleRatio(height, pageHeight));
         // If a fresh page would show the component larger, nothing is printed and neither
         // direction is done. Example: 800 by 600 with 400 by 300 left and a 400 by 800 page gives
         // 0.5 against 0.5 and prints; with 200 by 300 left fitScale is 0.25 and it returns here.
         if (fitScale < newPageScale) {
            this.usedWidth = 0;
            this.usedHeight = 0;
            this.fullWidthDone = false;
            this.fullHeightDone = false;
            return;
         }

         double scale = fitScale;
         // The area is converted to unscaled pixels so offsets can be worked out before scaling;
         // at scale 0.5 a 400 by 600 area becomes 800 by 1200.
         availWidth = (int)(availWidth / scale);
         availHeight = (int)(availHeight / scale);
         double offsetX = 0.0;
         // CENTER centers the box in the area, RIGHT puts it at the right edge, anything else
         // leaves it at 0; in the 800 by 1200 example a 600 high component centered vertically
         // gets an offset of 300.
         horizontal: {
            if (this.horizontalAlignment == CENTER) {
               offsetX = (availWidth - width) / 2.0;
               if (!flag) {
                  break horizontal;
               }
            }

            if (this.horizontalAlignment == RIGHT) {
               offsetX = availWidth - width;
            }
         }

         double offsetY = 0.0;
         vertical: {
            if (this.verticalAlignment == CENTER) {
               offsetY = (availHeight - height) / 2.0;
               if (!flag) {
                  break vertical;
               }
            }

            if (this.verticalAlignment == BOTTOM) {
               offsetY = availHeight - height;
            }
         }

         if (g != null) {
            Graphics2D g2 = (Graphics2D)g;
            AffineTransform savedTransform = g2.getTransform();
            // Scaling comes before the translation, so offsetX and offsetY act in unscaled pixels.
            g2.scale(scale, scale);
            g2.translate(offsetX, offsetY);
            if (this.outsideLines) {
               g2.translate(1, 1);
            }

            // After the one-pixel shift, the clip with an outline is the component's own size,
            // inside the border drawn later.
            if (this.outsideLines) {
               g2.setClip(0, 0, width - 2, height - 2);
               if (flag) {
                  g2.setClip(0, 0, width, height);
               }
            } else {
               g2.setClip(0, 0, width, height);
            }

            // The background is swapped to white only while printing and restored afterwards, even
            // when print throws, since the exception is caught.
            if (this.whiteBackground) {
               savedBackground = this.component.getBackground();
               this.component.setBackground(Color.white);
            }

            try {
               this.component.print(g2);
            } catch (Exception e) {
               System.out.println(xorDecode(""));
               e.printStackTrace();
            }

            if (this.whiteBackground) {
               this.component.setBackground(savedBackground);
            }

            // The border is drawn after undoing the shift, with the clip widened to the whole box
            // so its edges are not cut.
            if (this.outsideLines) {
               g2.setColor(this.outsideLineColor);
               g2.translate(-1, -1);
               g2.setClip(0, 0, width, height);
               g2.drawRect(0, 0, width - 1, height - 1);
            }

            g2.setTransform(savedTransform);
         }

         // Only LEFT limits the reported width to the content; other alignments claim the whole
         // area, and both are scaled back, so LEFT at 0.5 with an 800 wide component reports 400.
         this.usedWidth = this.horizontalAlignment == LEFT ? width : availWidth;
         this.usedHeight = this.verticalAlignment == TOP ? height : availHeight;
         this.usedWidth = (int)(this.usedWidth * scale);
         this.usedHeight = (int)(this.usedHeight * scale);
         this.fullWidthDone = true;
         this.fullHeightDone = true;
         if (!flag) {
            return;
         }
      }

      // Tiles print at full size; each call prints the part from tileOrigin that fits in the
      // available space.
      if (this.pageRule == TILE) {
         int width = this.component.getSize().width;
         int height = this.component.getSize().height;
         if (width == 0 || height == 0) {
            this.usedWidth = 0;
            this.usedHeight = 0;
            this.fullWidthDone = true;
            this.fullHeightDone = true;
            return;
         }

         if (this.outsideLines) {
            width += 2;
            height += 2;
         }

         // Example: a component 1000 wide in a 400 wide area gives tiles 400, 400 and 200 wide at
         // x 0, 400 and 800.
         int tileWidth = Math.min(width - this.tileOrigin.x, availWidth);
         int tileHeight = Math.min(height - this.tileOrigin.y, availHeight);
         double offsetX = 0.0;
         horizontal: {
            if (this.horizontalAlignment == CENTER) {
               offsetX = (availWidth - tileWidth) / 2.0;
               if (!flag) {
                  break horizontal;
               }
            }

            if (this.horizontalAlignment == RIGHT) {
               offsetX = availWidth - tileWidth;
            }
         }

         double offsetY = 0.0;
         vertical: {
            if (this.verticalAlignment == CENTER) {
               offsetY = (availHeight - tileHeight) / 2.0;
               if (!flag) {
                  break vertical;
               }
            }

            if (this.verticalAlignment == BOTTOM) {
               offsetY = availHeight - tileHeight;
            }
         }

         if (g != null) {
            Graphics2D g2 = (Graphics2D)g;
            AffineTransform savedTransform = g2.getTransform();
            g2.translate(offsetX, offsetY);
            if (this.outsideLines) {
               g2.translate(1, 1);
            }

            // Translating by minus tileOrigin moves the tile's corner to the aligned position; the
            // clip is then given in component coordinates and holds just this tile.
            g2.translate(-this.tileOrigin.x, -this.tileOrigin.y);
            g2.setClip(this.tileOrigin.x, this.tileOrigin.y, tileWidth, tileHeight);
            if (this.whiteBackground) {
               savedBackground = this.component.getBackground();
               this.component.setBackground(Color.white);
            }

            try {
               this.component.print(g2);
            } catch (Exception e) {
               System.out.println(xorDecode(""));
               e.printStackTrace();
            }

            if (this.whiteBackground) {
               this.component.setBackground(savedBackground);
            }

            if (this.outsideLines) {
               g2.setColor(this.outsideLineColor);
               g2.translate(-1, -1);
               // The border is drawn in whole-box coordinates and cut to this tile's clip, widened
               // one pixel up and left, so each page shows only its part of the border.
               g2.setClip(this.tileOrigin.x - 1, this.tileOrigin.y - 1, tileWidth + 1, tileHeight + 1);
               g2.drawRect(0, 0, width - 1, height - 1);
            }

            g2.setTransform(savedTransform);
         }

         // A tile with no width or height, as when tileOrigin.y has passed the bottom, reports
         // nothing used and not done.
         if (tileWidth > 0 && tileHeight > 0) {
            // A direction is done once the tile reaches its far edge; in the 1000 wide example
            // only the tile at x 800 sets fullWidthDone.
            this.fullWidthDone = this.tileOrigin.x + tileWidth >= width;
            this.fullHeightDone = this.tileOrigin.y + tileHeight >= height;
            // There is no scale here, so the tile's size is reported as it is.
            this.usedWidth = this.horizontalAlignment == LEFT ? tileWidth : availWidth;
            this.usedHeight = this.verticalAlignment == TOP ? tileHeight : availHeight;
            this.tileOrigin.x += tileWidth;
            // The row wraps only when x reaches the component's width; the next row then starts
            // lower by this tile's height.
            if (this.tileOrigin.x < width) {
               return;
            }

            // row finished: move to the start of the next row of tiles
            this.tileOrigin.x = 0;
            this.tileOrigin.y += tileHeight;
            if (!flag) {
               return;
            }
         }

         this.fullHeightDone = false;
         this.fullWidthDone = false;
         this.usedHeight = 0;
         this.usedWidth = 0;
      }
   }

   /**
    * Returns 1 when n fits inside maxN and maxN/n otherwise, so 1200 into 400 gives 1/3; n equal
    * to maxN also gives 1.
    */
   private double scaleRatio(int n, int maxN) {
      return n < maxN ? 1.0D : (double)maxN / (double)n;
   }

   /**
    * These four accessors report the outcome of the latest printFlowable or resetFlowable call.
    */
   public int usedX() {
      return this.usedWidth;
   }

   public int usedY() {
      return this.usedHeight;
   }

   public boolean doneX() {
      return this.fullWidthDone;
   }

   public boolean doneY() {
      return this.fullHeightDone;
   }

   /**
    * Starts a new flow at the component's top-left corner.
    */
   public void resetFlowable() {
      this.tileOrigin = new Point(0, 0);
      this.fullHeightDone = false;
      this.fullWidthDone = false;
      this.usedHeight = 0;
      this.usedWidth = 0;
   }

   final long getSeed() {
      return -2943723732452240L;
   }

   /**
    * Without a valid key this returns a fixed decoded string; otherwise the page's own left header
    * wins, falling back to PrinterSession.defaults when null. The center and right versions follow
    * the same rule.
    */
   final Object leftHeaderOrDefault(int pageNum) {
      return !PrinterSession.isKeyValid() ? xorDecode("") : settings.getHeaderLeftAt(pageNum) != null ? settings.getHeaderLeftAt(pageNum) : PrinterSession.defaults.getHeaderLeftAt(pageNum);
   }

   final Object centerHeaderOrDefault(int pageNum) {
      return !PrinterSession.isKeyValid() ? xorDecode("") : settings.getHeaderCenterAt(pageNum) != null ? settings.getHeaderCenterAt(pageNum) : PrinterSession.defaults.getHeaderCenterAt(pageNum);
   }

   final Object rightHeaderOrDefault(int pageNum) {
      return !PrinterSession.isKeyValid() ? xorDecode("") : settings.getHeaderRightAt(pageNum) != null ? settings.getHeaderRightAt(pageNum) : PrinterSession.defaults.getHeaderRightAt(pageNum);
   }

   /**
    * Same fallback for the header font; without a valid key it is a plain 10-point font with a
    * decoded name.
    */
   final Font resolveHeaderFont(int pageNum) {
      return !PrinterSession.isKeyValid() ? new Font(xorDecode(""), 0, 10) : settings.getHeaderFontAt(pageNum) != null ? settings.getHeaderFontAt(pageNum) : PrinterSession.defaults.getHeaderFontAt(pageNum);
   }

   /**
    * When J2Printer.flag is false a null argument is replaced by an empty panel. Packing is
    * deferred to the next print through frameNeedsSetup.
    */
   public void setComponent(Component theComponent) {
      if (theComponent == null) {
         this.component = new JPanel();
         if (J2Printer.flag) {
            this.component = theComponent;
         }
      } else {
         this.component = theComponent;
      }

      this.frameNeedsSetup = true;
      this.fireChange(xorDecode(""));
   }

   public synchronized Component getComponent() {
      return this.component;
   }

   public void setPanel(JPanel thePanel) {
      this.setComponent(thePanel);
   }

   public void setImage(Image theImage) {
      this.setComponent(new ImagePanel(theImage));
   }

   /**
    * true maps to horizontal alignment 0 and false to -1. It fires its own event after the one
    * from setHorizontalAlignment, so listeners hear two.
    */
   public void setCenteredHorizontally(boolean centered) {
      if (centered) {
         this.setHorizontalAlignment(0);
         if (J2Printer.flag) {
            this.setHorizontalAlignment(-1);
         }
      } else {
         this.setHorizontalAlignment(-1);
      }

      this.fireChange(xorDecode(""));
   }

   public synchronized boolean isCenteredHorizontally() {
      return this.horizontalAlignment == CENTER;
   }

   /**
    * Same mapping and double notification as setCenteredHorizontally, for the vertical alignment.
    */
   public void setCenteredVertically(boolean centered) {
      if (centered) {
         this.setVerticalAlignment(0);
         if (J2Printer.flag) {
            this.setVerticalAlignment(-1);
         }
      } else {
         this.setVerticalAlignment(-1);
      }

      this.fireChange(xorDecode(""));
   }

   public synchronized boolean isCenteredVertically() {
      return this.verticalAlignment == CENTER;
   }

   /**
    * Any int is stored; printFlowable moves the box only for CENTER and RIGHT, and a value other
    * than LEFT reports the whole available width as used.
    */
   public void setHorizontalAlignment(int newAlignment) {
      this.horizontalAlignment = newAlignment;
      this.fireChange(xorDecode(""));
   }

   public synchronized int getHorizontalAlignment() {
      return this.horizontalAlignment;
   }

   /**
    * CENTER and BOTTOM move the box vertically, and only TOP limits the reported height to the
    * content.
    */
   public void setVerticalAlignment(int newAlignment) {
      this.verticalAlignment = newAlignment;
      this.fireChange(xorDecode(""));
   }

   public synchronized int getVerticalAlignment() {
      return this.verticalAlignment;
   }

   public void setPageRule(int newRule) {
      this.pageRule = newRule;
      this.fireChange(xorDecode(""));
   }

   public synchronized int getPageRule() {
      return this.pageRule;
   }

   public void setWhiteBackground(boolean whiteBg) {
      this.whiteBackground = whiteBg;
      this.fireChange(xorDecode(""));
   }

   public synchronized boolean isWhiteBackground() {
      return this.whiteBackground;
   }

   public void setOutsideLines(boolean outsideLines) {
      this.outsideLines = outsideLines;
      this.fireChange(xorDecode(""));
   }

   public synchronized boolean isOutsideLines() {
      return this.outsideLines;
   }

   public void setOutsideLineColor(Color newColor) {
      this.outsideLineColor = newColor;
      this.fireChange(xorDecode(""));
   }

   public synchronized Color getOutsideLineColor() {
      return this.outsideLineColor;
   }

   public void addPropertyChangeListener(PropertyChangeListener l) {
      this.changeSupport.addPropertyChangeListener(l);
   }

   public void removePropertyChangeListener(PropertyChangeListener l) {
      this.changeSupport.removePropertyChangeListener(l);
   }

   /**
    * Old and new values are both null, so PropertyChangeSupport never suppresses the event as
    * unchanged and every setter call reaches listeners.
    */
   private void fireChange(String propName) {
      this.changeSupport.firePropertyChange(propName, null, null);
   }

   /**
    * XORs each character with a five-character key that repeats along the string; applying it
    * twice returns the input.
    */
   private static String xorDecode(String encoded) {
      char[] chars = encoded.toCharArray();
      int length = chars.length;

      // The key is indexed modulo 5, so position 7 uses key entry 2.
      for(int index = 0; index < length; ++index) {
         chars[index] ^= (new char[]{'Y', '-', 'Y', '\f', '['})[index % 5];
      }

      return new String(chars);
   }
}
