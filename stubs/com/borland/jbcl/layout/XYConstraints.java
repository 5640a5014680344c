// Stand-in for the JBuilder JBCL class com.borland.jbcl.layout.XYConstraints, which no registry
// serves: a child's position and size for XYLayout; a width or height of -1 means preferred size.
package com.borland.jbcl.layout;

import java.io.Serializable;

public class XYConstraints implements Serializable {

  public int x, y, width, height;

  public XYConstraints(int x, int y, int width, int height) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }
}
