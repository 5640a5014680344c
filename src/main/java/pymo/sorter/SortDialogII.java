/*
 * Presents a modal dialog where the user builds an ordered list of sort keys (field plus
 * direction) for a database, saves or recalls named presets of those lists, and then sorts the
 * database's selected records. Each button, combo and list event reaches a package-private handler
 * here through a small adapter class. The handlers share one SortModel that holds the current
 * keys; every change redraws the summary list through updateResults and then adjusts which buttons
 * are enabled. Presets live in the SortDescriptor obtained from the database's descriptor list,
 * and the preset combo mirrors it one position later, because its first entry is a fixed
 * placeholder.
 */
package pymo.sorter;

import com.borland.jbcl.layout.BoxLayout2;
import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.IOException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;

import pymo.dataBases.DataBase;
import pymo.descriptors.AbstractFieldDescriptor;
import pymo.descriptors.DescriptorList;
import pymo.descriptors.SortDescriptor;

import drasanor.toolkit.Utils;

public class SortDialogII extends JDialog {
  /**
   * Set true only after a sort finishes without an IOException. Cancel, and a failed sort, leave
   * it false.
   */
  private boolean sorted = false;
  private DataBase database;
  /**
   * The working list of sort keys shown in listResult and passed to the Sorter. Loading a preset
   * replaces its contents through setModel.
   */
  private SortModel sortModel = new SortModel();
  /**
   * Holds the saved presets. Preset i appears at comboPresets index i + 1.
   */
  private SortDescriptor sortDescriptor = null;
  private Frame parentFrame;
  /**
   * Every field descriptor of the database, filled by populateFieldList. btnAdd_actionPerformed
   * reads the entry at the field combo's selected index.
   */
  private AbstractFieldDescriptor[] fieldDescriptors;
  private DescriptorList descriptorList = null;

  JPanel panel1 = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel topPanel = new JPanel();
  JPanel jPanel2 = new JPanel();
  JPanel jPanel3 = new JPanel();
  JPanel jPanel4 = new JPanel();
  JButton btnSort = new JButton();
  JButton btnCancel = new JButton();
  BorderLayout borderLayout2 = new BorderLayout();
  JLabel jLabel1 = new JLabel();
  BorderLayout borderLayout3 = new BorderLayout();
  JPanel fleldNamePanel = new JPanel();
  JComboBox comboFieldList = new JComboBox();
  JPanel valuePanel = new JPanel();
  JPanel comparerPanel = new JPanel();
  JComboBox comboSortDirection = new JComboBox();
  Border border1;
  BorderLayout borderLayout4 = new BorderLayout();
  JPanel jPanel1 = new JPanel();
  JButton btnAdd = new JButton();
  JButton btnDelete = new JButton();
  JButton btnClear = new JButton();
  VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
  JPanel jPanel5 = new JPanel();
  BorderLayout borderLayout5 = new BorderLayout();
  JPanel jPanel6 = new JPanel();
  BorderLayout borderLayout6 = new BorderLayout();
  Border border2;
  JPanel jPanel7 = new JPanel();
  JLabel jLabel3 = new JLabel();
  JComboBox comboPresets = new JComboBox();
  JButton btnAddPreset = new JButton();
  JButton btnDeletePreset = new JButton();
  Border border3;
  JPanel jPanel8 = new JPanel();
  JLabel jLabel2 = new JLabel();
  Border border4;
  BorderLayout borderLayout7 = new BorderLayout();
  JLabel jLabel4 = new JLabel();
  VerticalFlowLayout verticalFlowLayout2 = new VerticalFlowLayout();
  JLabel jLabel5 = new JLabel();
  VerticalFlowLayout verticalFlowLayout3 = new VerticalFlowLayout();
  BoxLayout2 boxLayout21 = new BoxLayout2();
  Border border5;
  JList listResult = new JList();
  Border border6;
  CardLayout cardLayout1 = new CardLayout();
  JPanel jPanel9 = new JPanel();
  VerticalFlowLayout verticalFlowLayout4 = new VerticalFlowLayout();
  Border border7;
  Border border8;

  /**
   * Builds the layout only, with no database. Field and preset data are not loaded.
   */
  public SortDialogII(Frame frame, String title, boolean modal) {
    super(frame, title, modal);
    try {
      initComponents();
      pack();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public SortDialogII() {
    this(null, "", false);
  }

  /**
   * Main constructor: it stores the database, lays out the dialog, sizes and centres it, and then
   * loads the field, preset and direction choices. populatePresets needs sortDescriptor, so
   * sortDescriptor has to be acquired first.
   */
  public SortDialogII(Frame frame, DataBase db) {
    super(frame, "Sort Records", true);
    database = db;
    parentFrame = frame;
    descriptorList = db.getDescriptors();

    try {
      initComponents();
      setSize(new Dimension(650, 450));
      Utils.centerDialog(frame, this);
      sortDescriptor = SortDescriptor.aquire(descriptorList);

      populateFieldList();
      populatePresets();
      // The direction combo's index is stored as the SortItem direction, so this order must match
      // SortItem.directionStr: 0 is ascending and 1 is descending.
      comboSortDirection.addItem("ascending");
      comboSortDirection.addItem("descending");
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }

  }

  /**
   * Lays out three regions. The top holds the field combo, the direction combo and a card-layout
   * panel. The centre holds the summary list, the Add/Remove/Clear column and the presets row. The
   * bottom holds Sort and Cancel.
   */
  private void initComponents() throws Exception {
    border1 = BorderFactory.createEmptyBorder(10, 10, 10, 10);
    border2 = BorderFactory.createEmptyBorder(0, 0, 10, 10);
    border3 = BorderFactory.createEmptyBorder(0, 0, 20, 0);
    border4 = BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.white, Color.white,
                              new Color(109, 109, 110), new Color(156, 156, 158));
    border5 = BorderFactory.createEmptyBorder(0, 10, 10, 10);
    border6 = BorderFactory.createEmptyBorder(10, 0, 0, 0);
    border7 = BorderFactory.createEmptyBorder(0, 0, 10, 0);
    border8 = BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(Color.white, new Color(156, 156, 158)), BorderFactory.createEmptyBorder(10, 10, 10, 10));
    panel1.setLayout(borderLayout1);
    btnSort.setPreferredSize(new Dimension(80, 23));
    btnSort.setFocusPainted(false);
    btnSort.setText("Sort");
    btnSort.addActionListener(new SortDialogII_btnSort_actionAdapter(this));
    btnCancel.setPreferredSize(new Dimension(80, 23));
    btnCancel.setFocusPainted(false);
    btnCancel.setText("Cancel");
    btnCancel.addActionListener(new SortDialogII_btnCancel_actionAdapter(this));
    jPanel2.setLayout(borderLayout2);
    jLabel1.setFont(new java.awt.Font("Dialog", 1, 12));
    jLabel1.setBorder(border7);
    jLabel1.setText("Search for records that match:");
    topPanel.setLayout(borderLayout3);
    valuePanel.setBorder(null);
    valuePanel.setPreferredSize(new Dimension(200, 125));
    valuePanel.setLayout(cardLayout1);
    comboFieldList.setPreferredSize(new Dimension(200, 19));
    comboFieldList.addItemListener(new SortDialogII_comboFieldList_itemAdapter(this));
    comboSortDirection.setPreferredSize(new Dimension(150, 19));
    comboSortDirection.addItemListener(new SortDialogII_comboSortDirection_itemAdapter(this));
    panel1.setBorder(border1);
    jPanel3.setLayout(borderLayout4);
    btnAdd.setFocusPainted(false);
    btnAdd.setText("Add");
    btnAdd.addActionListener(new SortDialogII_btnAdd_actionAdapter(this));
    // Remove, Clear and both preset buttons start disabled. Later handlers enable them only once a
    // key, a selection or a preset exists.
    btnDelete.setEnabled(false);
    btnDelete.setFocusPainted(false);
    btnDelete.setText("Remove");
    btnDelete.addActionListener(new SortDialogII_btnDelete_actionAdapter(this));
    btnClear.setEnabled(false);
    btnClear.setFocusPainted(false);
    btnClear.setText("Clear");
    btnClear.addActionListener(new SortDialogII_btnClear_actionAdapter(this));
    jPanel1.setLayout(verticalFlowLayout1);
    jPanel5.setLayout(borderLayout5);
    jPanel6.setLayout(borderLayout6);
    jPanel6.setBorder(border2);
    jPanel3.setBorder(border8);
    jLabel3.setFont(new java.awt.Font("Dialog", 1, 12));
    jLabel3.setText("Presets:  ");
    btnAddPreset.setEnabled(false);
    btnAddPreset.setFocusPainted(false);
    btnAddPreset.setText("Save");
    btnAddPreset.addActionListener(new SortDialogII_btnAddPreset_actionAdapter(this));
    btnDeletePreset.setEnabled(false);
    btnDeletePreset.setFocusPainted(false);
    btnDeletePreset.setText("Delete");
    btnDeletePreset.addActionListener(new SortDialogII_btnDeletePreset_actionAdapter(this));
    topPanel.setBorder(border3);
    jLabel2.setFont(new java.awt.Font("Dialog", 0, 9));
    jLabel2.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel2.setText("Search Summary");
    jPanel8.setBorder(border4);
    jPanel8.setLayout(borderLayout7);
    jLabel4.setFont(new java.awt.Font("Dialog", 0, 9));
    jLabel4.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel4.setText("Field Name");
    fleldNamePanel.setLayout(verticalFlowLayout2);
    jLabel5.setFont(new java.awt.Font("Dialog", 0, 9));
    jLabel5.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel5.setText("Sort Order");
    comparerPanel.setLayout(verticalFlowLayout3);
    jPanel7.setLayout(boxLayout21);
    jPanel2.setBorder(border6);
    jPanel9.setLayout(verticalFlowLayout4);
    verticalFlowLayout1.setVgap(5);
    comboPresets.setMaximumSize(new Dimension(250, 32767));
    comboPresets.setPreferredSize(new Dimension(250, 19));
    comboPresets.addItemListener(new SortDialogII_comboPresets_itemAdapter(this));
    listResult.addListSelectionListener(new SortDialogII_listResult_listSelectionAdapter(this));
    getContentPane().add(panel1);
    panel1.add(topPanel, BorderLayout.NORTH);
    panel1.add(jPanel2, BorderLayout.SOUTH);
    jPanel2.add(jPanel4, BorderLayout.EAST);
    jPanel4.add(btnSort, null);
    jPanel4.add(btnCancel, null);
    panel1.add(jPanel3, BorderLayout.CENTER);
    topPanel.add(jLabel1, BorderLayout.NORTH);
    topPanel.add(fleldNamePanel, BorderLayout.WEST);
    fleldNamePanel.add(comboFieldList, null);
    topPanel.add(valuePanel, BorderLayout.EAST);
    valuePanel.add(jPanel9, "jPanel9");
    topPanel.add(comparerPanel, BorderLayout.CENTER);
    comparerPanel.add(comboSortDirection, null);
    jPanel3.add(jPanel1, BorderLayout.EAST);
    jPanel1.add(btnAdd, null);
    jPanel1.add(btnDelete, null);
    jPanel1.add(btnClear, null);
    jPanel3.add(jPanel5, BorderLayout.CENTER);
    jPanel5.add(jPanel6, BorderLayout.CENTER);
    jPanel6.add(jPanel8, BorderLayout.CENTER);
    jPanel8.add(listResult, BorderLayout.CENTER);
    jPanel6.add(jLabel2, BorderLayout.SOUTH);
    jPanel5.add(jPanel7, BorderLayout.SOUTH);
    jPanel7.add(jLabel3, null);
    jPanel7.add(comboPresets, null);
    jPanel7.add(btnAddPreset, null);
    jPanel7.add(btnDeletePreset, null);
    fleldNamePanel.add(jLabel4, null);
    comparerPanel.add(jLabel5, null);
  }

  /**
   * Only sortable fields are offered in the combo. fieldDescriptors still keeps the full array.
   */
  private void populateFieldList() {
    fieldDescriptors = database.getDescriptors().getFieldDescriptorList();
    for (int i = 0; i < fieldDescriptors.length; i++) {
      if (fieldDescriptors[i].isSortable()) {
        comboFieldList.addItem(fieldDescriptors[i].getName());
      }
    }
  }

  private void populatePresets() {
    java.util.Vector list = sortDescriptor.getModelNameList();
    // The placeholder takes index 0, so each saved preset sits one position after its index in
    // sortDescriptor.
    comboPresets.addItem("use above summary");

    for (int i = 0; i < list.size(); i++) {
      comboPresets.addItem(list.elementAt(i));
    }
  }

  /**
   * Shows the key summaries and allows Sort and Save only when at least one key exists. An empty
   * vector disables both.
   */
  private void updateResults(java.util.Vector words) {
    listResult.setListData(words);
    btnSort.setEnabled(!words.isEmpty());
    btnAddPreset.setEnabled(!words.isEmpty());

  }

  /**
   * Any change to the field choice re-enables Add and Sort, which Clear may have disabled.
   */
  void comboFieldList_itemStateChanged(ItemEvent e) {
    btnAdd.setEnabled(true);
    btnSort.setEnabled(true);
  }

  void comboSortDirection_itemStateChanged(ItemEvent e) {
    btnAdd.setEnabled(true);
    btnSort.setEnabled(true);
  }

  /**
   * Appends one key made from the two combos. The direction is the combo index narrowed to a
   * short, so picking "descending" stores 1. btnSort_actionPerformed also calls this with a null
   * event, which is never read.
   */
  void btnAdd_actionPerformed(ActionEvent e) {
    long descriptorID = fieldDescriptors[comboFieldList.getSelectedIndex()].
        getID();

    sortModel.addSortItem(new SortItem(descriptorID,
                                       (short) comboSortDirection.
                                       getSelectedIndex()));
    updateResults(sortModel.toStringList(descriptorList));
    btnClear.setEnabled(true);
  }


  /**
   * Does nothing without a selection. Otherwise it removes the key at the lead selection index and
   * redraws the list.
   */
  void btnDelete_actionPerformed(ActionEvent e) {
    if (listResult.isSelectionEmpty()) {
      return;
    }

    sortModel.removeSortItem(listResult.getLeadSelectionIndex());
    btnClear.setEnabled(!sortModel.isEmpty());
    updateResults(sortModel.toStringList(descriptorList));
    // Rebuilding the list data drops the selection, so Remove stays off until the user selects a
    // row again.
    btnDelete.setEnabled(false);
  }

  /**
   * Empties the model and the summary, and disables every button that needs at least one key.
   */
  void btnClear_actionPerformed(ActionEvent e) {
    sortModel.clear();
    updateResults(new java.util.Vector());
    btnDelete.setEnabled(false);
    btnClear.setEnabled(false);
    btnSort.setEnabled(false);
  }

  void listResult_valueChanged(ListSelectionEvent e) {
    // Waits for the final event of a drag or multi-step selection change, so the button is updated
    // once.
    if (e.getValueIsAdjusting()) {
      return;
    }

    btnDelete.setEnabled(e.getFirstIndex() != -1);
  }

  /**
   * The item listener fires on deselect as well as on select, and both calls read the current
   * selection. Selecting the placeholder (index 0) gives -1 and leaves the current keys untouched.
   * Selecting the third combo entry loads preset 1.
   */
  void comboPresets_itemStateChanged(ItemEvent e) {
    int index = comboPresets.getSelectedIndex() - 1;//ignore preset entry;
    if (index < 0) {
      return;
    }
    sortModel.setModel(sortDescriptor.sortModelAt(index));
    updateResults(sortModel.toStringList(descriptorList));
    btnDeletePreset.setEnabled(index >= 0);
    btnClear.setEnabled(!sortModel.isEmpty());
  }

  /**
   * Asks for a name. Cancelling returns null and saves nothing. Any other text, including an empty
   * string, names the preset.
   */
  void btnAddPreset_actionPerformed(ActionEvent e) {
    String rslt = JOptionPane.showInputDialog(parentFrame,
                                              "Enter new preset name.",
                                              "New Preset",
                                              JOptionPane.QUESTION_MESSAGE);

    if (rslt == null) {
      return;
    }

    sortModel.setName(rslt);
    // A new SortModel is built from the working one before it is stored, so the stored object is
    // not the working model.
    sortDescriptor.addModel(new SortModel(sortModel));
    // Selecting the new entry fires comboPresets_itemStateChanged, which loads the stored preset
    // into the working model and enables Delete.
    comboPresets.addItem(rslt);
    comboPresets.setSelectedItem(rslt);

  }

  /**
   * Index 0 is the placeholder and -1 means nothing is selected, so neither can be deleted.
   */
  void btnDeletePreset_actionPerformed(ActionEvent e) {
    int index = comboPresets.getSelectedIndex();

    if (index <= 0) {
      return;
    }

    if (JOptionPane.showConfirmDialog(
        parentFrame,
        "Okay to delete the preset [" + comboPresets.getSelectedItem() +
        "] from the list.",
        "Delete Preset",
        JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
      // Removes the same preset from both places. The descriptor uses index - 1 because of the
      // placeholder, so selecting combo entry 2 removes preset 1.
      sortDescriptor.removeModel(index - 1);
      comboPresets.removeItemAt(index);
    }

  }

  /**
   * Hides the dialog with sorted false so the caller can tell no sort happened.
   */
  void btnCancel_actionPerformed(ActionEvent e) {
    sorted = false;
    hide();
  }

  /**
   * The database is saved before any sorting. When no key was added, the current combo choices are
   * used as a single key, so one field and direction can be sorted without pressing Add.
   */
  void btnSort_actionPerformed(ActionEvent e) {
    sorted = false;

    try {
      database.save();

      if (sortModel.getSortItemCount() == 0) {
        btnAdd_actionPerformed(null);
      }
      // Only the database's selected records are sorted, using the keys in sortModel in list
      // order.
      new Sorter(database).sort(database.getSelectedRecords(), sortModel);
    }
    catch (IOException ex) {
      // On an IOException the error is shown, and the dialog stays open with sorted false so the
      // user can retry or cancel.
      Utils.showErrorMessage(parentFrame, ex, "Sort Error");
      return;
    }

    sorted = true;
    hide();
  }

}
