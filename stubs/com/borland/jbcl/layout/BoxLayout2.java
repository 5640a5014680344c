// Stand-in for the JBuilder JBCL layout com.borland.jbcl.layout.BoxLayout2, which no registry
// serves: a Swing BoxLayout along the X axis that is made for the container it lays out.
package com.borland.jbcl.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.io.Serializable;
import javax.swing.BoxLayout;

public class BoxLayout2 implements LayoutManager2, Serializable {

  private transient BoxLayout box;

  private BoxLayout box(Container target) {
    if (box == null || box.getTarget() != target) {
      box = new BoxLayout(target, BoxLayout.X_AXIS);
    }
    return box;
  }

  public void addLayoutComponent(Component comp, Object constraints) {
  }

  public void addLayoutComponent(String name, Component comp) {
  }

  public void removeLayoutComponent(Component comp) {
  }

  public Dimension maximumLayoutSize(Container target) {
    return box(target).maximumLayoutSize(target);
  }

  public float getLayoutAlignmentX(Container target) {
    return box(target).getLayoutAlignmentX(target);
  }

  public float getLayoutAlignmentY(Container target) {
    return box(target).getLayoutAlignmentY(target);
  }

  public void invalidateLayout(Container target) {
    box(target).invalidateLayout(target);
  }

  public Dimension preferredLayoutSize(Container target) {
    return box(target).preferredLayoutSize(target);
  }

  public Dimension minimumLayoutSize(Container target) {
    return box(target).minimumLayoutSize(target);
  }

  public void layoutContainer(Container target) {
    box(target).layoutContainer(target);
  }
}
