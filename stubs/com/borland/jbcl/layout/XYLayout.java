// Stand-in for the JBuilder JBCL layout com.borland.jbcl.layout.XYLayout, which no registry
// serves: each child stands where its XYConstraints put it.
package com.borland.jbcl.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class XYLayout implements LayoutManager2, Serializable {

  private final Map<Component, XYConstraints> constraints = new HashMap<Component, XYConstraints>();

  public void addLayoutComponent(Component comp, Object cons) {
    if (cons instanceof XYConstraints) {
      constraints.put(comp, (XYConstraints) cons);
    }
  }

  public void addLayoutComponent(String name, Component comp) {
  }

  public void removeLayoutComponent(Component comp) {
    constraints.remove(comp);
  }

  private Dimension bounds(Component c, XYConstraints xy) {
    Dimension d = c.getPreferredSize();
    return new Dimension(xy.width > 0 ? xy.width : d.width, xy.height > 0 ? xy.height : d.height);
  }

  public void layoutContainer(Container target) {
    synchronized (target.getTreeLock()) {
      Insets in = target.getInsets();
      for (Component c : target.getComponents()) {
        XYConstraints xy = constraints.get(c);
        if (xy != null && c.isVisible()) {
          Dimension d = bounds(c, xy);
          c.setBounds(in.left + xy.x, in.top + xy.y, d.width, d.height);
        }
      }
    }
  }

  public Dimension preferredLayoutSize(Container target) {
    synchronized (target.getTreeLock()) {
      int w = 0, h = 0;
      for (Component c : target.getComponents()) {
        XYConstraints xy = constraints.get(c);
        if (xy != null && c.isVisible()) {
          Dimension d = bounds(c, xy);
          w = Math.max(w, xy.x + d.width);
          h = Math.max(h, xy.y + d.height);
        }
      }
      Insets in = target.getInsets();
      return new Dimension(w + in.left + in.right, h + in.top + in.bottom);
    }
  }

  public Dimension minimumLayoutSize(Container target) {
    return preferredLayoutSize(target);
  }

  public Dimension maximumLayoutSize(Container target) {
    return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
  }

  public float getLayoutAlignmentX(Container target) {
    return 0.5f;
  }

  public float getLayoutAlignmentY(Container target) {
    return 0.5f;
  }

  public void invalidateLayout(Container target) {
  }
}
