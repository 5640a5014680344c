// Stand-in for the JBuilder JBCL layout com.borland.jbcl.layout.VerticalFlowLayout, which no
// registry serves: it stacks the visible children top to bottom at their preferred heights.
package com.borland.jbcl.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

public class VerticalFlowLayout extends FlowLayout {

  public static final int TOP = 0;
  public static final int MIDDLE = 1;
  public static final int BOTTOM = 2;

  private boolean horizontalFill = true;

  public VerticalFlowLayout() {
    super(TOP, 5, 5);
  }

  public void setHorizontalFill(boolean fill) {
    horizontalFill = fill;
  }

  public Dimension preferredLayoutSize(Container target) {
    return size(target, true);
  }

  public Dimension minimumLayoutSize(Container target) {
    return size(target, false);
  }

  private Dimension size(Container target, boolean preferred) {
    synchronized (target.getTreeLock()) {
      int width = 0, height = 0, count = 0;
      for (Component c : target.getComponents()) {
        if (!c.isVisible()) continue;
        Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
        width = Math.max(width, d.width);
        height += d.height;
        count++;
      }
      Insets in = target.getInsets();
      height += Math.max(0, count - 1) * getVgap() + 2 * getVgap();
      return new Dimension(width + 2 * getHgap() + in.left + in.right, height + in.top + in.bottom);
    }
  }

  public void layoutContainer(Container target) {
    synchronized (target.getTreeLock()) {
      Insets in = target.getInsets();
      int inner = target.getWidth() - in.left - in.right - 2 * getHgap();
      int used = preferredLayoutSize(target).height - in.top - in.bottom;
      int free = Math.max(0, target.getHeight() - in.top - in.bottom - used);
      int y = in.top + getVgap() + (getAlignment() == MIDDLE ? free / 2 : getAlignment() == BOTTOM ? free : 0);
      for (Component c : target.getComponents()) {
        if (!c.isVisible()) continue;
        Dimension d = c.getPreferredSize();
        int w = horizontalFill ? inner : Math.min(d.width, inner);
        int x = in.left + getHgap() + (horizontalFill ? 0 : (inner - w) / 2);
        c.setBounds(x, y, w, d.height);
        y += d.height + getVgap();
      }
    }
  }
}
