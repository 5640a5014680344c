package pymo.panels;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import jbc.grid.JbcGridTable;

import pymo.dataBases.DataBase;
import pymo.descriptors.AbstractFieldDescriptor;
import pymo.descriptors.ListDescriptor;
import pymo.records.RecordEvent;
import pymo.records.RecordList;
import pymo.records.RecordListener;

/**
 * This panel has a JTable component
 */
public class MOTablePanel extends MOPanel
  {

  // Our sub-components (table and its scroll pane)
  private JbcGridTable table = new JbcGridTable();
  private JScrollPane scrollPane = new JScrollPane();

  // Display arrangements
  private BorderLayout layout = new BorderLayout();

  // Table model
  private MOTableModel tableModel = null;

  // Other
  private int highlightedRowIndex = -1;

  private DataBase dataBase;
  /**
   * Set while fireModelChanged rebuilds the columns, so that width changes made by the code are
   * not saved back as if the user had dragged them.
   */
  private boolean updatingColumnWidths = false;

  public MOTablePanel()
    {
    try
      {
      initLayout();
      }
    catch (Exception e)
      {
      e.printStackTrace();
      }
    }

  public MOTablePanel(Frame frame, PanelManager panelManager, DataBase dataBase)
    {
    // The model has to exist before initLayout, because initLayout installs it on the table and
    // rebuilds the columns from it.
    super(frame, "MainList", dataBase);
    try
      {
      // Setup our table model
      tableModel = new MOTableModel(table, dataBase);
      this.dataBase = dataBase;

      // Build the display components and add listeners for items that might change
      initLayout();
      // The list font is applied after initLayout so that it replaces the default 10-point Dialog
      // font set there.
      addRecordListeners(dataBase);

      // Apply the font
      ListDescriptor listDescriptor = ListDescriptor.aquire(dataBase.getDescriptors());
      table.setFont(listDescriptor.getFont());
      table.getTableHeader().setFont(listDescriptor.getFont());
      }
    catch (Exception e)
      {
      e.printStackTrace();
      }
    }

  // Make the display layout
  private void initLayout() throws Exception
    {
    // Setup the arrangement of sub-components
    setLayout(layout);
    table.getTableHeader().setFont(new Font("Dialog", Font.PLAIN, 10));
    table.setFont(new Font("Dialog", Font.PLAIN, 10));
    table.setRowSelectionAllowed(true);
    // Automatic resizing is turned off so that column widths come only from the list descriptor
    // and from user drags.
    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    table.setColumnSelectionAllowed(false);
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    table.setRowHeight(17);

    // Set the table model, a JbcGridAbstractTableModel
    setTableModel(tableModel);

    // Make the scrollpane container
    scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    add(scrollPane, BorderLayout.CENTER);
    scrollPane.getViewport().add(table, BorderLayout.CENTER);
    }

  // Add DataBase listeners. We listen to changes in the DataBase and make changes
  // in the user interface
  private void addRecordListeners(DataBase dataBase)
    {
    RecordList records = dataBase.getRecords();
    RecordList selection = dataBase.getSelectedRecords();

    // Whenever we add a record to the database, we'll tell the table
    // a row was inserted
    records.addListener(
      new RecordListener()
        {

        // Listen for new records being added
        public void recordAdded(RecordEvent e)
          {
          onRecordAdded(e);
          }
        });

    // Listen for changes in the selected records
    selection.addListener(
      new RecordListener()
        {

        // Listen for a record changing
        public void recordChanged(RecordEvent e)
          {
          onRecordChanged(e);
          }

        // Listen for a record being deleted
        public void recordDeleted(RecordEvent e)
          {
          onRecordDeleted(e);
          }

        // Listen for whole list changing
        public void listChanged(RecordEvent e)
          {
          onListChanged(e);
          }
        });

    // Listen for the user to click on the column headers and pass the click
    // on to the column's descriptor
    table.getTableHeader().addMouseListener(
      new MouseAdapter()
        {

        public void mouseClicked(MouseEvent e)
          {
          onHeaderClicked(e);
          }
        });

    // Listen for the user to move the mouse over the column headers
    table.getTableHeader().addMouseMotionListener(
      new MouseMotionAdapter()
        {

        public void mouseMoved(MouseEvent e)
          {
          onHeaderMouseMoved(e);
          }
        });

    // Listen for the user to click on the table
    table.addMouseListener(
      new MouseAdapter()
        {

        public void mouseClicked(MouseEvent e)
          {
          onTableClicked(e);
          }
        });

    // Listen for the user to mouse over the table
    table.addMouseMotionListener(
      new MouseMotionAdapter()
        {

        public void mouseMoved(MouseEvent e)
          {
          onTableMouseMoved(e);
          }
        });

    // Listen for the user to select something in the table portion of the TablePanel
    table.getSelectionModel().addListSelectionListener(
      new ListSelectionListener()
        {

        public void valueChanged(ListSelectionEvent e)
          {
          onSelectionChanged(e);
          }
        });

    // Listen for column move/margin-change events
    table.getColumnModel().addColumnModelListener(
      new TableColumnModelListener()
        {
        public void columnSelectionChanged(ListSelectionEvent e)
          {
          }

        public void columnRemoved(TableColumnModelEvent e)
          {
          }

        public void columnAdded(TableColumnModelEvent e)
          {
          }

        public void columnMoved(TableColumnModelEvent e)
          {
          onColumnMoved(e);
          }

        public void columnMarginChanged(ChangeEvent e)
          {
          onColumnMarginChanged(e);
          }
        });

    }

  // Update all cell editors. This is necessary when the model changes
  private void updateCellEditors()
    {
    // Editors, renderers and widths are set by column-model position i, and that position is also
    // used as the model column.
    for (int i = 0; i < tableModel.getColumnCount(); i++)
      {
      TableColumn tableColumn = table.getColumnModel().getColumn(i);
      tableColumn.setCellEditor(tableModel.makeCellEditor(i));
      }
    }

  // Update all cell renderers. This is necessary when the model changes
  private void updateCellRenderers()
    {
    for (int i = 0; i < tableModel.getColumnCount(); i++)
      {
      TableColumn tableColumn = table.getColumnModel().getColumn(i);
      tableColumn.setCellRenderer(tableModel.makeCellRenderer(i));
      }
    }

  private void updateColumnWidths()
    {
    ListDescriptor listDescriptor = ListDescriptor.aquire(dataBase.getDescriptors());
    for (int i = 0; i < tableModel.getColumnCount(); i++)
      {
      TableColumn tableColumn = table.getColumnModel().getColumn(i);
      int width = listDescriptor.getFieldWidth(i);
      tableColumn.setPreferredWidth(width);
      tableColumn.setWidth(width);
      }
    }

  // Get the values for all fields
  public void getValues()
    {
    }

  // Set the values for all fields
  public void setValues()
    {
    }

  // Read in the fields and create and structure the display to
  // reflect these fields
  public void setupFields()
    {
    fireModelChanged();
    }

  // Set the font for the table
  public void setTableFont(Font font)
    {
    table.setFont(font);
    table.getTableHeader().setFont(font);
    ListDescriptor.aquire(dataBase.getDescriptors()).setFont(font);
    }

  // Get the font used by the table
  public Font getTableFont()
    {
    return table.getFont();
    }

  // Get the table model
  public MOTableModel getTableModel()
    {
    return tableModel;
    }

  public JbcGridTable getTable()
    {
    return table;
    }

  public void setTableModel(MOTableModel tableModel)
    {
    this.tableModel = tableModel;
    table.setModel(tableModel);
    setupFields();
    }

  public int getHighlightedRowIndex()
    {
    return highlightedRowIndex;
    }

  public void setHighlightedRow(int rowIndex)
    {
    table.changeSelection(rowIndex, 0, false, false);
    }

  public void setHighlightedRow(long id)
    {
    int index = getOwnerDataBase().getSelectedRecords().indexOf(id);
    setHighlightedRow(index);
    }

  // Stop any cell editing in progress, so the edited value is
  // committed.
  public void stopCellEditing()
    {
    int row = table.getEditingRow();
    if (row < 0)
      {
      return;
      }
    int col = table.getEditingColumn();
    if (col < 0)
      {
      return;
      }

    table.getCellEditor(row, col).stopCellEditing();
    }

  // The model or something else structural has changed. This method will
  // cause a rebuilding of the user interface.
  public void fireModelChanged()
    {
    // Blocks onColumnMarginChanged for the whole rebuild; the flag must be cleared last, after the
    // widths are set.
    updatingColumnWidths = true;
    tableModel.setupFields();
    // Rebuilds the table's columns, which drops any per-column editors and renderers, so these are
    // reassigned right after.
    tableModel.fireTableStructureChanged();
    updateCellEditors();
    updateCellRenderers();
    updateColumnWidths();
    repaint();
    updatingColumnWidths = false;
    }

  // Someone has added a record to the database. Tell the table a row was inserted.
  private void onRecordAdded(RecordEvent e)
    {
    tableModel.fireTableRowsInserted(e.getRecordIndex(), e.getRecordIndex());
    }

  // Some record has changed in the DataBase. Refresh the table display to reflect
  // that change.
  private void onRecordChanged(RecordEvent e)
    {
    tableModel.fireTableRowsUpdated(e.getRecordIndex(), e.getRecordIndex());
    }

  // Some record has been deleted from the DataBase.
  private void onRecordDeleted(RecordEvent e)
    {
    tableModel.fireTableRowsDeleted(e.getRecordIndex(), e.getRecordIndex());
    }

  // Columns have been rearranged
  private void onColumnMoved(TableColumnModelEvent e)
    {
    ListDescriptor listDescriptor = ListDescriptor.aquire(dataBase.getDescriptors());
    // Keeps the descriptor's column order in step with drags so that later field-ID lookups by
    // view position still line up.
    listDescriptor.swapColumns(e.getFromIndex(), e.getToIndex());
    }

  // User has dragged a column resize boundary
  private void onColumnMarginChanged(ChangeEvent e)
    {
    if (updatingColumnWidths)
      {
      return;
      }
    ListDescriptor listDescriptor = ListDescriptor.aquire(dataBase.getDescriptors());
    // Saves every column width and not just the one that changed, because a drag can move the
    // widths of several columns.
    for (int i = 0; i < tableModel.getColumnCount(); i++)
      {
      TableColumn tableColumn = table.getColumnModel().getColumn(i);

      listDescriptor.setColumnWidth(i, tableColumn.getWidth());
      }
    }

  // User has clicked on a header
  private void onHeaderClicked(MouseEvent e)
    {
    ListDescriptor listDescriptor = ListDescriptor.aquire(dataBase.getDescriptors());
    TableColumnModel columnModel = table.getColumnModel();
    int index = columnModel.getColumnIndexAtX(e.getX());
    // A click beyond the last header gives -1, and that click is ignored.
    int column = index;   // the column list is kept in view order (onColumnMoved)
    if (e.getClickCount() == 1 && column != -1)
      {
      try
        {
        long descriptorID = listDescriptor.getFieldID(column);
        DataBase db = getOwnerDataBase();
        AbstractFieldDescriptor descriptor = db.getDescriptors().getFieldDescriptor(descriptorID);
        descriptor.doHeaderClickAt(e, columnModel.getColumn(index), db);
        // A header click can change the order or the columns, so the whole table is rebuilt; any
        // error from the descriptor is ignored.
        fireModelChanged();
        }
      catch (Exception ex)
        {
        }
      }
    }

  // User has clicked on the table
  private void onTableClicked(MouseEvent e)
    {
    if (e.getClickCount() == 1)
      {
      ListDescriptor listDescriptor = ListDescriptor.aquire(dataBase.getDescriptors());

      // Clicks are handed to the column's descriptor; a click outside all columns gives -1, which
      // goes to getFieldID unchecked.
      int columnIndex = table.columnAtPoint(e.getPoint());
      long columnFieldID = listDescriptor.getFieldID(columnIndex);
      AbstractFieldDescriptor descriptor = getOwnerDataBase().getDescriptors().getFieldDescriptor(columnFieldID);
      descriptor.doCellClickAt(e, table, getOwnerDataBase());
      }
    }

  // Mouse moved in the header
  private void onHeaderMouseMoved(MouseEvent e)
    {
    }

  // Mouse moved over the table. Update any descriptor of that column's mouse-over
  // activities
  private void onTableMouseMoved(MouseEvent e)
    {
    ListDescriptor listDescriptor = ListDescriptor.aquire(dataBase.getDescriptors());
    int columnIndex = table.columnAtPoint(e.getPoint());
    long columnFieldID = listDescriptor.getFieldID(columnIndex);
    AbstractFieldDescriptor descriptor = getOwnerDataBase().getDescriptors().getFieldDescriptor(columnFieldID);
    // The rectangle is for row 0 of the column, so the descriptor gets the column's x range and
    // width, not the hovered cell.
    Rectangle r = table.getCellRect(0, columnIndex, false);
    descriptor.doCellMouseOverAt(e, r, getOwnerDataBase());
    }

  // User has changed their selection in the list
  private void onSelectionChanged(ListSelectionEvent e)
    {
    // Intermediate events during a drag are skipped so the highlight is sent once, when the
    // selection settles.
    if (e.getValueIsAdjusting())
      {
      return;
      }

    ListSelectionModel lsm = (ListSelectionModel) e.getSource();

    // We'll keep track of the min selection index.
    int newRowIndex = -1;
    if (!lsm.isSelectionEmpty())
      {
      newRowIndex = table.convertRowToRealIndex(lsm.getMinSelectionIndex());	// open tree views add grid rows
      }

    // If the highlighted row has actually changed, process the highlight
    if (newRowIndex != highlightedRowIndex)
      {
      highlightedRowIndex = newRowIndex;
      // Sent only on a real change; -1 means nothing is selected.
      getOwnerDataBase().getDataBaseManager().dispatchDataBaseRecordHighlighted(getOwnerDataBase(), highlightedRowIndex);
      }
    }

  // The whole list has changed
  private void onListChanged(RecordEvent e)
    {
    // Open expansions are collapsed before the refresh so that the extra expansion rows no longer
    // count in getRowCount.
    collapseTable();
    tableModel.fireTableDataChanged();
    }

  public void collapseTable()
    {
    table.collapseAllTreeviews();
    }
  }
