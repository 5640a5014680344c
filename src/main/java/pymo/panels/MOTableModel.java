/*
 * Adapts the DataBase's selected-record list to a JbcGridTable. Grid row and column requests are
 * first mapped to real record indexes and column-list positions. Each cell is then read or written
 * through its column's field descriptor, which converts between stored Field objects and display
 * values. setupFields must run after the column list changes, because it picks the one expansion
 * descriptor that makes rows expandable and then fires a structure change. Edits made inside an
 * expansion component are written straight back into the record list by a listener.
 */
package pymo.panels;

import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import jbc.grid.JbcGridAbstractTableModel;
import jbc.grid.JbcGridTable;

import pymo.components.MOComponent;
import pymo.components.MOComponentEvent;
import pymo.components.MOComponentListener;
import pymo.dataBases.DataBase;
import pymo.descriptors.AbstractFieldDescriptor;
import pymo.descriptors.DescriptorList;
import pymo.descriptors.ListDescriptor;
import pymo.descriptors.ListDescriptorItem;
import pymo.fields.Field;
import pymo.records.RecordList;

import drasanor.toolkit.Utils;

/**
 * This class extends the JbcGridAbstractTableModel to allow direct manipulation
 * of the DataBase class
 */
public class MOTableModel extends JbcGridAbstractTableModel
  {

  private JbcGridTable table = null;
  /**
   * Fetched once in the constructor; every read and write in this model goes through this list.
   */
  private RecordList records = null;
  /**
   * Set by setupFields to the last listed column whose descriptor has an expansion view; null
   * means no row can expand.
   */
  private AbstractFieldDescriptor expansionDescriptor = null;
  private DataBase dataBase;

  public MOTableModel(JbcGridTable table, DataBase dataBase)
    {
    setTable(table);
    this.records = dataBase.getSelectedRecords();
    this.dataBase = dataBase;
    }

  public void setTable(JbcGridTable table)
    {
    this.table = table;
    }

  public JComponent getExpandedTreeviewComponent(int row)
    {
    if (expansionDescriptor == null)
      {
      return new JLabel("No expansion view for this record.");
      }

    // Get the right cell and put its value into the descriptor's expansion component
    // so it can be edited there.
    try
      {
      // Grid rows include open expansion rows, so the row is mapped to a record index before the
      // field is read, and the component is built for that record index.
      int realDataBaseRow = table.convertRowToRealIndex(row);
      Field field = records.getField(realDataBaseRow, expansionDescriptor.getFieldIndex());
      MOComponent expansionComponent = expansionDescriptor.makeExpansionViewComponent(realDataBaseRow);
      expansionComponent.setValue(expansionDescriptor.toWrapper(field));

      // Add a listener for this component which will change the cell field in the DataBase class
      // if the component changes.
      expansionComponent.addListener(
        new MOComponentListener()
          {
          public void valueChangedInComponent(MOComponentEvent e)
            {
            try
              {
              MOComponent expansionComponent = e.getComponent();
              // The target record is the index carried by the component, not a grid row.
              records.putField(
                expansionComponent.getRecordIndex(),
                expansionDescriptor.getFieldIndex(),
                expansionDescriptor.toField(expansionComponent.getValue()));
              }
            catch (Exception ex)
              {
              // Failures are only printed; the user is not told the edit was lost.
              ex.printStackTrace();
              }
            }
          }
        );
      return expansionComponent;
      }
    catch (IOException ex)
      {
      ex.printStackTrace();
      return new JLabel("Problem constructing the expanded view.");
      }
    }

  /**
   * The row is ignored, so while an expansion descriptor exists every row can expand.
   */
  public boolean isExpandableTreeview(int row)
    {
    return expansionDescriptor != null;
    }

  public void setupFields()
    {
    expansionDescriptor = null;

    DescriptorList descriptors = dataBase.getDescriptors();
    ListDescriptor listDescriptor = ListDescriptor.aquire(descriptors);
    ListDescriptorItem items[] = listDescriptor.getColumnList();
    // When several columns have expansion views, the last one in column order wins; IDs that find
    // no descriptor are skipped.
    for (int i = 0; i < items.length; i++)
      {
      // Find the descriptor that this points to
      AbstractFieldDescriptor descriptor = descriptors.getFieldDescriptor(items[i].getID());

      // Is this one of our expandable views?
      if (descriptor != null)
        {
        if (descriptor.hasExpansionView())
          {
          expansionDescriptor = descriptor;
          }
        }
      }

    // Tells the grid that the column set may have changed, so it rebuilds its columns.
    fireTableStructureChanged();
    }

  // Get the real DataBase AbstractFieldDescriptor for the column
  private AbstractFieldDescriptor getFieldDescriptorForColumn(int realDataBaseColm)
    {
    DescriptorList descriptors = dataBase.getDescriptors();
    ListDescriptor listDescriptor = ListDescriptor.aquire(descriptors);
    return descriptors.getFieldDescriptor(listDescriptor.getFieldID(realDataBaseColm));
    }

  public int getRowCount()
    {
    // Record count plus the extra grid rows of open expansion views; for example, 10 records with
    // 2 expansion rows open give 12 rows.
    return records.getRecordCount() + table.getExpandedTreeviewRowCount();
    }

  public String getColumnName(int columnIndex)
    {
    return getFieldDescriptorForColumn(columnIndex).getSanatizedName();
    }

  public int getColumnCount()
    {
    DescriptorList descriptors = dataBase.getDescriptors();
    ListDescriptor listDescriptor = ListDescriptor.aquire(descriptors);
    return listDescriptor.getNumFields();
    }

  public boolean isCellEditable(int rowIndex, int columnIndex)
    {
    return getFieldDescriptorForColumn(columnIndex).isEditable();
    }

  public TableCellEditor makeCellEditor(int columnIndex)
    {
    return getFieldDescriptorForColumn(columnIndex).makeCellEditor();
    }

  public TableCellRenderer makeCellRenderer(int columnIndex)
    {
    return getFieldDescriptorForColumn(columnIndex).makeCellRenderer();
    }

  public Object getValueAt(int rowIndex, int columnIndex)
    {
    int realDataBaseRow = table.convertRowToRealIndex(rowIndex);
    // The model column index is mapped to its view position, which is the index the list
    // descriptor's column list is looked up by.
    int realDataBaseColm = table.convertColumnIndexToView(columnIndex);
    try
      {
      // Get the descriptor for the column and then the field for the cell.
      AbstractFieldDescriptor descriptor = getFieldDescriptorForColumn(realDataBaseColm);
      Field field = records.getField(realDataBaseRow, descriptor.getFieldIndex());
      return descriptor.toWrapper(field);
      }
    catch (Exception e)
      {
      // Any failure shows this text in the cell instead of propagating to the grid.
      return "Error getting value in MOTableModel.";
      }
    }

  public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
    int realDataBaseRow = table.convertRowToRealIndex(rowIndex);
    int realDataBaseColm = table.convertColumnIndexToView(columnIndex);
    try
      {
      AbstractFieldDescriptor descriptor = getFieldDescriptorForColumn(realDataBaseColm);
      // Conversion runs before the write, so a value that toField rejects leaves the stored field
      // unchanged and the user sees an error dialog.
      Field field = descriptor.toField(aValue);
      records.putField(realDataBaseRow, descriptor.getFieldIndex(), field);
      }
    catch (Exception e)
      {
      Utils.showErrorMessage(null, e, "Illegal value. Try again.");
      }
    }
  }
