// Stand-in for the grid model base jbc.grid.JbcGridAbstractTableModel, which no registry serves:
// a table model that tells a JbcGridTable which rows open a tree view and what it shows. Its row
// count includes the tree view rows the table has open.
package jbc.grid;

import javax.swing.JComponent;
import javax.swing.table.AbstractTableModel;

public abstract class JbcGridAbstractTableModel extends AbstractTableModel {

  /** Whether the record shown in grid row {@code row} can open a tree view. */
  public abstract boolean isExpandableTreeview(int row);

  /** The component the tree view under grid row {@code row} shows. */
  public abstract JComponent getExpandedTreeviewComponent(int row);
}
