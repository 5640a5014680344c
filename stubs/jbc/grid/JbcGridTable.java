// Stand-in for the grid jbc.grid.JbcGridTable, which no registry serves: a JTable whose editors
// start on a double click, whose renderers stripe the odd rows, and which can open a tree view.
// A double click on a cell that starts no editor, in a row its JbcGridAbstractTableModel calls
// expandable, opens under that row an extra grid row as wide as the table showing the model's
// component for it; another double click on the row closes it. The model counts these rows
// (getExpandedTreeviewRowCount) and maps grid rows to its records with convertRowToRealIndex.
// Any model change other than an update of some rows closes all tree views first.
package jbc.grid;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.Map;
import java.util.TreeMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;

public class JbcGridTable extends JTable {

  private static final Color ALTERNATE_BACKGROUND = new Color(240, 240, 240);

  /** Open tree views: the record (real row) each is under, and the panel showing it. */
  private final TreeMap<Integer, JComponent> treeviews = new TreeMap<Integer, JComponent>();
  private boolean treeViewAllowed = true;

  public static int getClickCountToStart() {
    return 2;
  }

  public Color getAlternateBackgroundColor() {
    return ALTERNATE_BACKGROUND;
  }

  public void setTreeViewAllowed(boolean allowed) {
    treeViewAllowed = allowed;
  }

  public int getExpandedTreeviewRowCount() {
    return treeviews.size();
  }

  /** The record a grid row shows; a tree view row gives the record it is under. */
  public int convertRowToRealIndex(int row) {
    int real = row;
    for (int open : treeviews.keySet()) {
      if (open >= real) {
        break;
      }
      real--;
    }
    return real;
  }

  public void collapseAllTreeviews() {
    if (treeviews.isEmpty()) {
      return;
    }
    for (JComponent view : treeviews.values()) {
      remove(view);
    }
    treeviews.clear();
    super.tableChanged(new TableModelEvent(getModel()));
  }

  public void tableChanged(TableModelEvent e) {
    // null while JTable's constructor installs its first model
    if (treeviews != null && (e == null || e.getType() != TableModelEvent.UPDATE || e.getFirstRow() < 0
        || e.getLastRow() == Integer.MAX_VALUE)) {
      collapseAllTreeviews();
    }
    super.tableChanged(e);
  }

  public boolean editCellAt(int row, int column, EventObject e) {
    if (super.editCellAt(row, column, e)) {
      return true;
    }
    if (e instanceof MouseEvent && ((MouseEvent) e).getClickCount() == 2 && !isEditing()) {
      toggleTreeview(row);
    }
    return false;
  }

  public boolean isCellEditable(int row, int column) {
    boolean treeviewRow = row > 0 && convertRowToRealIndex(row) == convertRowToRealIndex(row - 1);
    return !treeviewRow && super.isCellEditable(row, column);
  }

  public void doLayout() {
    super.doLayout();
    for (Map.Entry<Integer, JComponent> open : treeviews.entrySet()) {
      Rectangle r = getCellRect(recordRow(open.getKey()) + 1, 0, true);
      open.getValue().setBounds(0, r.y, getWidth(), r.height);
    }
  }

  private int recordRow(int real) {
    return real + treeviews.headMap(real).size();
  }

  private void toggleTreeview(int row) {
    int real = convertRowToRealIndex(row);
    int under = recordRow(real) + 1;
    JComponent view = treeviews.remove(real);
    if (view != null) {
      remove(view);
      super.tableChanged(new TableModelEvent(getModel(), under, under, TableModelEvent.ALL_COLUMNS, TableModelEvent.DELETE));
    } else if (treeViewAllowed && getModel() instanceof JbcGridAbstractTableModel
        && ((JbcGridAbstractTableModel) getModel()).isExpandableTreeview(under - 1)) {
      view = new JPanel(new BorderLayout());
      view.add(((JbcGridAbstractTableModel) getModel()).getExpandedTreeviewComponent(under - 1));
      treeviews.put(real, view);
      add(view);
      super.tableChanged(new TableModelEvent(getModel(), under, under, TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT));
      setRowHeight(under, Math.max(getRowHeight(), view.getPreferredSize().height));
    }
  }
}
