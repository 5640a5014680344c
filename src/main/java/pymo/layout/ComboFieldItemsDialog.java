/*
 * Lets a user build an ordered list of text items in a dialog and reports whether it was
 * confirmed. The list constructor copies the given array into the items vector, and the button
 * handlers add, rename, delete or reorder entries in that vector. After each change they hand the
 * vector back to the JList so it redraws. The dialog is modal, so show() blocks until Okay or
 * Cancel hides it. The caller then checks isOkayPressed() and, if true, reads the edited items
 * back with getComboListData().
 */
package pymo.layout;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;

import drasanor.toolkit.Utils;

public class ComboFieldItemsDialog extends JDialog 
{
  private JPanel            contentPanel    = new JPanel();
  private JLabel            listLabel       = new JLabel();
  private JScrollPane       listScrollPane  = new JScrollPane();
  private JList             itemList        = new JList();
  private JButton           addButton       = new JButton();
  private JButton           deleteButton    = new JButton();
  private JButton           moveUpButton    = new JButton();
  private JButton           moveDownButton  = new JButton();
  private JButton           okayButton      = new JButton();
  private JButton           cancelButton    = new JButton();
  private JButton           editButton      = new JButton();
  /**
   * Strings in display order; the JList is always fed this same vector, so index i in the list is
   * element i here.
   */
  private Vector            items           = null;
  /**
   * Reset to false by each show() and set only by Okay, so any other way of closing reads as a
   * cancel.
   */
  private boolean           okayPressed     = false;
  JPanel jPanel1 = new JPanel();
  VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
  JPanel jPanel2 = new JPanel();
  JPanel jPanel3 = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel jPanel4 = new JPanel();
  BorderLayout borderLayout2 = new BorderLayout();
  BorderLayout borderLayout3 = new BorderLayout();
  Border border1;
  
  public ComboFieldItemsDialog(Frame frame, String title, boolean modal)
  {
    super(frame, title, modal);
    try
    {
      initComponents();
      
      Utils.centerDialog(frame,this);
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }
  
  public ComboFieldItemsDialog()
  {
    this(null, "", false);
  }
  
  /**
   * A null array gives an empty list rather than an error, so the user can start from nothing.
   */
  public ComboFieldItemsDialog(Frame frame, String[] comboList)
  {
    this(frame, "Edit Field Items", true);
    
    // Display the current list items
    items = new Vector();
    if(comboList != null)
    {
      for(int i=0; i<comboList.length; i++) items.add(comboList[i]);
    }
    itemList.setListData(items);
  }
  
  private void initComponents() throws Exception
  {
    border1 = BorderFactory.createEmptyBorder(10,10,10,10);
    // Size is fixed here; no constructor calls pack(), so this is the size the dialog opens at.
    this.setSize(new Dimension(344, 302));
    contentPanel.setLayout(borderLayout2);
    listLabel.setHorizontalAlignment(SwingConstants.CENTER);
    listLabel.setText("List of Items in the Field");
    addButton.setFont(new java.awt.Font("Dialog", 0, 10));
    addButton.setMargin(new Insets(2, 2, 2, 2));
    addButton.setText("Add");
    addButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        btnAdd_actionPerformed(e);
      }
    });
    editButton.setEnabled(false);
    editButton.setFont(new java.awt.Font("Dialog", 0, 10));
    editButton.setMargin(new Insets(2, 2, 2, 2));
    editButton.setText("Edit");
    editButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        btnEdit_actionPerformed(e);
      }
    });
    deleteButton.setEnabled(false);
    deleteButton.setFont(new java.awt.Font("Dialog", 0, 10));
    deleteButton.setMargin(new Insets(2, 2, 2, 2));
    deleteButton.setText("Delete");
    deleteButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        btnDelete_actionPerformed(e);
      }
    });
    moveUpButton.setEnabled(false);
    moveUpButton.setFont(new java.awt.Font("Dialog", 0, 10));
    moveUpButton.setMargin(new Insets(2, 2, 2, 2));
    moveUpButton.setText("Move Up");
    moveUpButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        btnMoveUp_actionPerformed(e);
      }
    });
    moveDownButton.setEnabled(false);
    moveDownButton.setFont(new java.awt.Font("Dialog", 0, 10));
    moveDownButton.setMargin(new Insets(2, 2, 2, 2));
    moveDownButton.setText("Move Down");
    moveDownButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        btnMoveDown_actionPerformed(e);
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
    cancelButton.setPreferredSize(new Dimension(80, 23));
    cancelButton.setText("Cancel");
    cancelButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        btnCancel_actionPerformed(e);
      }
    });
    // Every selection change, including the clearing done by setListData, goes through
    // list_valueChanged to refresh the buttons.
    itemList.addListSelectionListener(
    new javax.swing.event.ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent e)
      {
        list_valueChanged(e);
      }
    });
    jPanel1.setLayout(verticalFlowLayout1);
    jPanel2.setLayout(borderLayout1);
    jPanel4.setLayout(borderLayout3);
    jPanel4.setBorder(border1);
    verticalFlowLayout1.setAlignment(1);
    this.getContentPane().add(contentPanel);
    contentPanel.add(jPanel1, BorderLayout.EAST);
    jPanel1.add(addButton, null);
    jPanel1.add(editButton, null);
    jPanel1.add(deleteButton, null);
    jPanel1.add(moveUpButton, null);
    jPanel1.add(moveDownButton, null);
    contentPanel.add(jPanel2, BorderLayout.SOUTH);
    jPanel2.add(jPanel3, BorderLayout.EAST);
    jPanel3.add(okayButton, null);
    jPanel3.add(cancelButton, null);
    contentPanel.add(jPanel4, BorderLayout.CENTER);
    jPanel4.add(listScrollPane, BorderLayout.CENTER);
    jPanel4.add(listLabel, BorderLayout.NORTH);
    listScrollPane.getViewport().add(itemList, null);
  }
  
  /**
   * Only a cancelled prompt (null) is rejected; an empty or duplicate string is appended at the
   * end like any other item.
   */
  void btnAdd_actionPerformed(ActionEvent e)
  {
    // Ask the user for the name of the item to add (new name)
    String newItem = JOptionPane.showInputDialog(this,
                                                 "Enter new item",
                                                 "New Item",
                                                 JOptionPane.QUESTION_MESSAGE);
    // The user cancelled the input
    if(newItem == null) return;
    
    // Update our list
    items.add(newItem);
    // Display our list
    itemList.setListData(items);
  }
  
  /**
   * The four buttons are enabled together for any selection, even the first or last row; the move
   * handlers check the ends themselves. Because setListData clears the selection, Add, Edit and
   * Delete leave these buttons disabled afterwards.
   */
  void list_valueChanged(ListSelectionEvent e)
  {
    boolean selection = (itemList.getSelectedIndex() != -1);
    
    // If anything is selected, enable the items associated with the list
    editButton.setEnabled(selection);
    deleteButton.setEnabled(selection);
    moveUpButton.setEnabled(selection);
    moveDownButton.setEnabled(selection);
  }
  
  /**
   * The prompt starts filled with the current text; the reply overwrites the item at the selected
   * index, so the order is kept.
   */
  void btnEdit_actionPerformed(ActionEvent e)
  {
    // Get the current name of the selected item
    String oldItem = (String)itemList.getSelectedValue();
    
    // Ask the user for the name of the item to edit (new name)
    String newItem = (String)JOptionPane.showInputDialog(this,
                                                 "Enter new item",
                                                 "New Item",
                                                 JOptionPane.QUESTION_MESSAGE,
                                                 null,
                                                 null,
                                                 oldItem);
    // The user cancelled the input
    if(newItem == null) return;
    
    // Update our list
    items.setElementAt(newItem, itemList.getSelectedIndex());
    // Display our list
    itemList.setListData(items);
  }
  
  void btnCancel_actionPerformed(ActionEvent e)
  {
    hide();
  }
  
  /**
   * Only this path sets the flag, which the caller reads after the modal show() returns.
   */
  void btnOkay_actionPerformed(ActionEvent e)
  {
    okayPressed = true;
    hide();
  }

  /**
   * Clearing the flag before showing means a dialog reused a second time does not keep an earlier
   * Okay.
   */
  public void show()
  {
    okayPressed = false;
    super.show();
  }
  
  /**
   * Relies on the button being enabled only while a row is selected, so the index is never -1
   * here.
   */
  void btnDelete_actionPerformed(ActionEvent e)
  {
    // Update our list
    items.removeElementAt(itemList.getSelectedIndex());
    // Display our list
    itemList.setListData(items);
  }

  /**
   * Example: items a, b, c with c selected (index 2): remove gives a, b, then insert at 1 gives a,
   * c, b. Reselecting index 1 is needed because setListData cleared the selection, and it keeps
   * the buttons enabled for repeated moves.
   */
  void btnMoveUp_actionPerformed(ActionEvent e)
  {
    int index = itemList.getSelectedIndex();
    // Test for top
    if(index == 0) return;
    
    // Get the selected item
    String item = (String)itemList.getSelectedValue();
    // Remove it from the list
    items.remove(index);
    // Place it into the previous place
    index += -1;
    items.add(index, item);
    // Update the list
    itemList.setListData(items);
    // Select the item
    itemList.setSelectedIndex(index);
  }
  
  /**
   * Example: items a, b, c with a selected (index 0): 0 is not >= 2, so remove gives b, c, then
   * insert at 1 gives b, a, c, and index 1 is reselected. Selecting c (index 2) returns at once.
   */
  void btnMoveDown_actionPerformed(ActionEvent e)
  {
    int index = itemList.getSelectedIndex();
    // Test for bottom
    if(index >= items.size() - 1) return;
    
    // Get the selected item
    String item = (String)itemList.getSelectedValue();
    // Remove it from the list
    items.remove(index);
    // Place it into the next place
    index += 1;
    items.add(index, item);
    // Update the list
    itemList.setListData(items);
    // Select the item
    itemList.setSelectedIndex(index);
  }
  
  /**
   * Meaningful only after show() returns; before any showing it is false.
   */
  public boolean isOkayPressed()
  {
    return okayPressed;
  }
  
  /**
   * Returns a new array in the current list order, with length equal to the item count, so an
   * emptied list gives a zero-length array.
   */
  public String[] getComboListData()
  {
    String[] comboListData = new String[items.size()];
    for(int i=0; i<comboListData.length; i++)
    {
      comboListData[i] = (String)items.elementAt(i);
    }
    return comboListData;
  }
}
