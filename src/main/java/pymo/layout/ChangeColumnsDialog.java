package pymo.layout;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;

import pymo.dataBases.DataBase;
import pymo.descriptors.AbstractDescriptor;
import pymo.descriptors.AbstractFieldDescriptor;
import pymo.descriptors.DescriptorList;
import pymo.descriptors.ListDescriptor;
import pymo.descriptors.ListDescriptorItem;

import drasanor.toolkit.Utils;

/**
 * Dialog that lets the user pick which listable fields appear as columns and in what order.
 * Changes are applied only when Okay is pressed; Cancel just hides the dialog.
 */
public class ChangeColumnsDialog extends JDialog 
{
  private DataBase          database                    = null;
  /**
   * selectedItems and selectedColumnNames are parallel vectors: index i in one always describes
   * the same column as index i in the other. Every add, remove and swap must touch both.
   */
  private Vector            selectedItems               = new Vector();
  /**
   * availableItems and availableColumnNames are parallel in the same way, and a name should never
   * sit in both the available and the selected lists at once.
   */
  private Vector            availableItems              = new Vector();
  private Vector            selectedColumnNames         = new Vector();
  private Vector            availableColumnNames        = new Vector();
  private JPanel            contentPanel                = new JPanel();
  private JButton           cancelButton                = new JButton();
  private JButton           okayButton                  = new JButton();
  private JButton           moveRightButton             = new JButton();
  private JButton           moveLeftButton              = new JButton();
  private JButton           moveAllLeftButton           = new JButton();
  private JButton           moveUpButton                = new JButton();
  private JButton           moveDownButton              = new JButton();
  private JLabel            availableLabel              = new JLabel();
  private JLabel            selectedLabel               = new JLabel();
  private ListDescriptor    listDescriptor              = null;
  JPanel jPanel1 = new JPanel();
  JPanel jPanel2 = new JPanel();
  VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
  JPanel jPanel3 = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel jPanel4 = new JPanel();
  JPanel jPanel5 = new JPanel();
  VerticalFlowLayout verticalFlowLayout2 = new VerticalFlowLayout();
  BorderLayout borderLayout2 = new BorderLayout();
  JPanel jPanel6 = new JPanel();
  GridLayout gridLayout1 = new GridLayout();
  BorderLayout borderLayout3 = new BorderLayout();
  Border border1;
  JScrollPane jScrollPane1 = new JScrollPane();
  /**
   * The JList is built on the vector itself, but later changes are shown by calling setListData
   * again after each edit.
   */
  JList availableColumns = new JList(availableColumnNames);
  JScrollPane jScrollPane2 = new JScrollPane();
  JList selectedColumns = new JList(selectedColumnNames);
  JPanel jPanel7 = new JPanel();
  BorderLayout borderLayout4 = new BorderLayout();
  Border border2;
  Border border3;

  public ChangeColumnsDialog(Frame frame, String title, boolean modal)
  {
    super(frame, title, modal);
    try
    {
      initComponents();
      pack();
      // The fixed 600 by 600 size replaces whatever size pack chose, so centring happens on the
      // final size.
      setSize(600,600);
      Utils.centerDialog(frame,this);
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }
  
  public ChangeColumnsDialog()
  {
    this(null, "", false);
  }
  
  public ChangeColumnsDialog(Frame mainFrame, DataBase dataBase)
  {
    this(mainFrame, "Change Columns", true);
    
    database = dataBase;
    // listDescriptor must be set before populateSelectedColumns, which reads its fields. Okay
    // later writes the edited columns back into it.
    listDescriptor = ListDescriptor.aquire(dataBase.getDescriptors());
    populateAvailableColumns();
    populateSelectedColumns();
    // This runs last because it needs both lists filled. Columns already displayed are taken out
    // of the available list so they cannot be added twice.
    removeSelectedFromAvailable();
  }
  
  private void initComponents() throws Exception
  {
    border1 = BorderFactory.createEmptyBorder(10,10,0,10);
    border2 = BorderFactory.createEmptyBorder(10,10,10,10);
    border3 = BorderFactory.createEmptyBorder(10,10,10,10);
    contentPanel.setLayout(borderLayout3);
    cancelButton.setPreferredSize(new Dimension(80, 23));
    cancelButton.setText("Cancel");
    cancelButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        btnCancel_actionPerformed(e);
      }
    });
    okayButton.setPreferredSize(new Dimension(80, 23));
    okayButton.setText("Okay");
    okayButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        btnOkay_actionPerformed(e);
      }
    });
    // The move buttons start disabled because nothing is selected yet. updateButtonStates turns
    // them on once the user clicks a list.
    moveRightButton.setEnabled(false);
    moveRightButton.setFont(new java.awt.Font("Dialog", 0, 10));
    moveRightButton.setText("-->");
    moveRightButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        btnRight_actionPerformed(e);
      }
    });
    moveLeftButton.setEnabled(false);
    moveLeftButton.setFont(new java.awt.Font("Dialog", 0, 10));
    moveLeftButton.setText("<--");
    moveLeftButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        btnLeft_actionPerformed(e);
      }
    });
    moveAllLeftButton.setEnabled(false);
    moveAllLeftButton.setFont(new java.awt.Font("Dialog", 0, 10));
    moveAllLeftButton.setText("<<<<");
    moveAllLeftButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        btnAllLeft_actionPerformed(e);
      }
    });
    moveUpButton.setEnabled(false);
    moveUpButton.setFont(new java.awt.Font("Dialog", 0, 10));
    moveUpButton.setText("Up");
    moveUpButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        btnUp_actionPerformed(e);
      }
    });
    moveDownButton.setEnabled(false);
    moveDownButton.setFont(new java.awt.Font("Dialog", 0, 10));
    moveDownButton.setText("Down");
    moveDownButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        btnDown_actionPerformed(e);
      }
    });
    availableLabel.setText("Available Columns");
    selectedLabel.setText("Selected Columns");
    jPanel2.setLayout(verticalFlowLayout1);
    jPanel3.setLayout(borderLayout1);
    jPanel5.setLayout(verticalFlowLayout2);
    jPanel4.setLayout(borderLayout2);
    jPanel6.setLayout(gridLayout1);
    verticalFlowLayout1.setAlignment(1);
    verticalFlowLayout2.setAlignment(1);
    availableColumns.addMouseListener(new java.awt.event.MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        availableColumns_mouseClicked(e);
      }
    });
    availableColumns.setBorder(null);
    selectedColumns.addMouseListener(new java.awt.event.MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        selectedColumns_mouseClicked(e);
      }
    });
    selectedColumns.setBorder(null);
    jPanel1.setLayout(borderLayout4);
    jPanel6.setBorder(border3);
    contentPanel.setBorder(null);
    this.getContentPane().add(contentPanel);
    contentPanel.add(jPanel1, BorderLayout.SOUTH);
    jPanel1.add(jPanel7, BorderLayout.EAST);
    jPanel7.add(okayButton, null);
    jPanel7.add(cancelButton, null);
    contentPanel.add(jPanel6, BorderLayout.CENTER);
    jPanel2.add(moveAllLeftButton, null);
    jPanel2.add(moveLeftButton, null);
    jPanel2.add(moveRightButton, null);
    jPanel3.add(jScrollPane1, BorderLayout.CENTER);
    jScrollPane1.getViewport().add(availableColumns, null);
    jPanel6.add(jPanel3, null);
    jPanel6.add(jPanel4, null);
    jPanel3.add(availableLabel, BorderLayout.NORTH);
    jPanel3.add(jPanel2, BorderLayout.EAST);
    jPanel5.add(moveDownButton, null);
    jPanel5.add(moveUpButton, null);
    jPanel4.add(selectedLabel, BorderLayout.NORTH);
    jPanel4.add(jScrollPane2, BorderLayout.CENTER);
    jScrollPane2.getViewport().add(selectedColumns, null);
    jPanel4.add(jPanel5, BorderLayout.EAST);
  }
    
  /**
   * Rebuilds the available list from every listable field of the database, in descriptor order.
   * Each ListDescriptorItem carries the field's ID and its default column width.
   */
  private void populateAvailableColumns()
  {
    availableItems.removeAllElements();
    availableColumnNames.removeAllElements();
    
    // Get the field descriptors of the database
    AbstractFieldDescriptor [] descriptor = database.getDescriptors().getFieldDescriptorList();
    for(int i=0; i<descriptor.length; i++)
    {
      // If the field is listable, add it to our global list
      if(descriptor[i].isListable())
      {
        // Add the ID and default column width of the field
        availableItems.add(new ListDescriptorItem(descriptor[i].getID(), descriptor[i].getDefaultColumnWidth()));
        // Add the name of the field
        availableColumnNames.add(descriptor[i].getName());
      }
    }
    
    // Place the names in the JList
    availableColumns.setListData(availableColumnNames); 
  }
  
  /**
   * Rebuilds the selected list from the current column layout. The items are copied so that
   * editing them does not change the layout before Okay is pressed.
   */
  private void populateSelectedColumns()
  {
    selectedItems.removeAllElements();
    selectedColumnNames.removeAllElements();
    
    // Get the current list of fields to display from the database
    DescriptorList       descriptors = database.getDescriptors();
    ListDescriptorItem   columnDescription;
    AbstractDescriptor   descriptor;
    
    // Get the list of columns to display
    int numColumns = listDescriptor.getNumFields();
    for(int i=0; i<numColumns; i++)
    {
      // Get the next column
      columnDescription = listDescriptor.listItemAt(i);
      selectedItems.add(new ListDescriptorItem(columnDescription));
      
      // Get the name assosiated with this ID
      descriptor = descriptors.getDescriptor(columnDescription.getID());
      // Put the name into the list
      selectedColumnNames.add(descriptor.getName());
    }
    
    // Enable the move all left button if we have fields to remove
    moveAllLeftButton.setEnabled(selectedItems.size() > 0);
    // Set the list
    selectedColumns.setListData(selectedColumnNames);
  }
  
  /**
   * Walks backwards so that removing element i does not shift the indices that are still to be
   * checked.
   */
  private void removeSelectedFromAvailable()
  {
    // For each column name which is listed as available,
    // delete it if it is being actively displayed
    for(int i=availableItems.size()-1; i>=0; i--)
    {
      // Check the name's active state
      if(isSelectedColumn((String)availableColumnNames.elementAt(i)))
      {
        // Active, remove it from available
        availableItems.remove(i);
        availableColumnNames.remove(i);
      }
    }
  }  
  
  /**
   * Compares without regard to case. If two fields had names differing only in case, both would
   * count as selected.
   */
  private boolean isSelectedColumn(String value)
  {
    // For each visible name
    for(int i=0; i<selectedItems.size(); i++)
    {
      // Check the string
      if(value.equalsIgnoreCase((String)selectedColumnNames.elementAt(i))) 
        return true;
    }
    return false;
  }
  
  private boolean isAvailableColumn(String value)
  {
    // For each available name
    for(int i=0; i<availableItems.size(); i++)
    {
      // Check the string
      if(value.equalsIgnoreCase((String)availableColumnNames.elementAt(i))) 
        return true;
    }
    return false;    
  }
  
  /**
   * Up needs an index above 0 and Down needs one below the last. For example, with 3 selected
   * columns and index 2 chosen, Up is on and Down is off. With nothing chosen (-1) both are off.
   */
  private void updateButtonStates()
  {
    // If they have selected fields to add, enabled the add button
    moveRightButton.setEnabled(availableColumns.getSelectedIndex() > -1);
    // If they have selected a field to remove, enablt the remove button
    moveLeftButton.setEnabled(selectedColumns.getSelectedIndex() > -1);
    // If there any items in the selected list, enable it
    moveAllLeftButton.setEnabled(selectedItems.size() > 0);
    // If it is not the topmost item, eanble the move up button
    moveUpButton.setEnabled(selectedColumns.getSelectedIndex() > 0);
    // If it is not the bottom most item, enable the move down button
    if(selectedColumns.getSelectedIndex() == -1)
      moveDownButton.setEnabled(false);
    else
      moveDownButton.setEnabled(selectedColumns.getSelectedIndex() < (selectedItems.size() - 1));
  }
  
  void btnCancel_actionPerformed(ActionEvent e)
  {
    // User wants to abort any changes
    hide();
  }
  
  /**
   * The selected vector itself is handed to the list descriptor, and the main table is then told
   * to redraw with the new columns.
   */
  void btnOkay_actionPerformed(ActionEvent e)
  {
    // User wants to implement the changes
    // Send the column info to the main window
    listDescriptor.setColumnList(selectedItems);
    database.getPanelManager().getMainTablePanel().fireModelChanged();
    hide();
  }
  
  void availableColumns_mouseEntered(MouseEvent e)
  {
  
  }
  
  void availableColumns_mouseExited(MouseEvent e)
  {
  
  }
  
  void availableColumns_mousePressed(MouseEvent e)
  {
  
  }
  
  void availableColumns_mouseReleased(MouseEvent e)
  {
  
  }
  
  void availableColumns_mouseClicked(MouseEvent e)
  {
    // Mouse has double clicked on the available fields list
    // Manually "add" the selected field to the selected list
    if(e.getClickCount() == 2)
    {
      // Simulate the button pressing
      btnRight_actionPerformed(null);
      return;
    }
    
    // Deselect the selected fields
    selectedColumns.clearSelection();
    // Update the button states to match the current selections
    updateButtonStates();
  }
  
  void selectedColumns_mouseEntered(MouseEvent e)
  {
    // Not required
  }
  
  void selectedColumns_mouseExited(MouseEvent e)
  {
    // Not required
  }
  
  void selectedColumns_mousePressed(MouseEvent e)
  {
    // Not required
  }
  
  void selectedColumns_mouseReleased(MouseEvent e)
  {
    // Not required
  }
  
  void selectedColumns_mouseClicked(MouseEvent e)
  {
    // Mouse pressed the visible fields
    // If it was double clicked, remove it
    if(e.getClickCount() == 2)
    {
      // Simulate the button pressing
      btnLeft_actionPerformed(null);
      return;
    }
    
    // Deselect the available selections
    availableColumns.clearSelection();
    // Update the button states to match the currecnt selections
    updateButtonStates();
  }
  
  /**
   * Moves the highlighted available column to the end of the selected list. The available name and
   * item are removed by the same index, which keeps the two vectors aligned.
   */
  void btnRight_actionPerformed(ActionEvent e)
  {
    // Get the index of the selected value
    int    index = availableColumns.getSelectedIndex();
    // Get the selected name
    String name  = (String)availableColumns.getSelectedValue();

    // Has this field already been added?
    if(isSelectedColumn(name) == false)
    {
      // Adding the field, add the name to the visible names list
      selectedColumnNames.add(name);
      // Update the list
      selectedColumns.setListData(selectedColumnNames);
      // Add the the ID's equivalent to the list
      selectedItems.add(availableItems.elementAt(index));
    }
    
    // Remove the name from the available and the equivalent id
    availableColumnNames.remove(name);
    // Removes by index, not by name, in case several available entries share one name.
    availableItems.removeElementAt(index);
    availableColumns.setListData(availableColumnNames);
    
    // Clear the selections in both lists
    availableColumns.clearSelection();
    selectedColumns.clearSelection();
    // Update the button states to match these new selections
    updateButtonStates();
  }

  /**
   * Mirror of the right move. A column returned to the available list is appended at the end, not
   * put back in its original field order.
   */
  void btnLeft_actionPerformed(ActionEvent e)
  {
    // Get the index of the selected field
    int    index = selectedColumns.getSelectedIndex();
    // Get the name of the selected field
    String name  = (String)selectedColumns.getSelectedValue();
    
    // Is this field already available?
    if(isAvailableColumn(name) == false)
    {
      // Adding the field, add the selected field to the list
      availableColumnNames.add(name);
      availableItems.add(selectedItems.elementAt(index));
      availableColumns.setListData(availableColumnNames);
    }
    
    // Remove the name from the displayed names and the equivalent id
    selectedColumnNames.remove(name);
    selectedItems.removeElementAt(index);
    selectedColumns.setListData(selectedColumnNames);
    
    // Clear the selections in both lists
    availableColumns.clearSelection();
    selectedColumns.clearSelection();
    // Update the button states to this new selections
    updateButtonStates();
  }
  
  /**
   * Each pass removes element 0, so the loop ends once the selected list is empty. It relies on
   * btnLeft_actionPerformed always shrinking selectedItems.
   */
  void btnAllLeft_actionPerformed(ActionEvent e)
  {
    // Loop until all items in the right list are moved over to the left
    while(selectedItems.size() > 0)
    {
      // Select the item at the top of the right list
      selectedColumns.setSelectedIndex(0);
      // Take control over what normally happens when the "<--" is pressed
      btnLeft_actionPerformed(null);
    }
    
    // Update the button states
    updateButtonStates();
  }
  
  /**
   * Swaps the item with its upper neighbour in both parallel vectors, then selects the moved item
   * again so the user can keep clicking Up.
   */
  void btnUp_actionPerformed(ActionEvent e)
  {
    // Get the index of the column to move up
    int index = selectedColumns.getSelectedIndex();
    // If it the topmost record, ignore the subsequent request
    if(index <= 0) return;
    
    // Swap the columns elements in both lists
    Object value1;
    Object value2;
    
    // Swap selected items
    value1 = selectedItems.elementAt(index);
    value2 = selectedItems.elementAt(index-1);
    selectedItems.setElementAt(value2, index);
    selectedItems.setElementAt(value1, index-1);
    
    // Swap selected column names
    value1 = selectedColumnNames.elementAt(index);
    value2 = selectedColumnNames.elementAt(index-1);
    selectedColumnNames.setElementAt(value2, index);
    selectedColumnNames.setElementAt(value1, index-1);    
    // Update the list
    selectedColumns.setListData(selectedColumnNames);
    // Restore the selection as the moved item
    selectedColumns.setSelectedValue(value1, true);
    
    // Update the button states
    updateButtonStates();
  }

  void btnDown_actionPerformed(ActionEvent e)
  {
    // Get the index of the column to move down
    int index = selectedColumns.getSelectedIndex();
    // If it the bottom record, ignore the subsequent request
    if(index >= selectedItems.size() - 1) return;
    
    // Swap the columns elements in both lists
    Object value1;
    Object value2;
    
    // Swap selected items
    value1 = selectedItems.elementAt(index);
    value2 = selectedItems.elementAt(index+1);
    selectedItems.setElementAt(value2, index);
    selectedItems.setElementAt(value1, index+1);
    
    // Swap selected column names
    value1 = selectedColumnNames.elementAt(index);
    value2 = selectedColumnNames.elementAt(index+1);
    selectedColumnNames.setElementAt(value2, index);
    selectedColumnNames.setElementAt(value1, index+1);
    // Update the list
    selectedColumns.setListData(selectedColumnNames);
    // Restore the selection as the moved item
    selectedColumns.setSelectedValue(value1, true);
    
    // Update the button states
    updateButtonStates();
  }

  /**
   * Shows the dialog. When created through the database constructor it is modal, so this call
   * blocks until Okay or Cancel hides it.
   */
  public void edit()
  {
    show();
  }
}
