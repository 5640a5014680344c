package pymo.searcher;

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
import java.util.Calendar;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;

import jbc.beans.JbcDateTimeChooser;

import pymo.components.MORadioButtons;
import pymo.dataBases.DataBase;
import pymo.descriptors.AbstractFieldDescriptor;
import pymo.descriptors.CheckBoxDescriptor;
import pymo.descriptors.ComboBoxDescriptor;
import pymo.descriptors.DateDescriptor;
import pymo.descriptors.DescriptorList;
import pymo.descriptors.RadioDescriptor;
import pymo.descriptors.SearchDescriptor;
import pymo.records.RecordList;
import pymo.security.Constants;

import drasanor.toolkit.Utils;

/**
 * The Front-End GUI interface for searching records in the database. This dialog isn't meant to
 * be outright stand-alone i.e., you need an active pymo database to properly pass in. The
 * descriptors are loaded from the database in order to gleam the rudimentary information about
 * what fields of that database are searchable.
 */

public class SearchDialogII extends JDialog {
  /**
   * whether or not the user just exited via ok or just cancelled.
   */
  private boolean okayPressed = false;

  /**
   * the database being searched.
   */
  private DataBase dataBase;

  /**
   * the original selected records to restore in case the user presses cancel.
   */
  private RecordList originalSelection = null;

  /**
   * where all the search items resulting from the user selecting from this dialog goes into for executing of
   * a linear search.
   */
  private SearchModel searchModel = new SearchModel();

  /**
   * after the user presses the search button then it goes here to return to the client.
   */
  private RecordList searchResult = null;

  /**
   * the source set to search through linearly comparing for matches.
   */
  private RecordList sourceRecords = null;

  /**
   * the presets acquired from the database descriptors.
   */
  private SearchDescriptor searchDescriptor = null;

  /**
   * just in case any messages or confirm dialogs need to be brought up.
   */
  private Frame owner;

  /**
   * place where every pymo field descriptor is loaded
   */
  private AbstractFieldDescriptor[] fieldDescriptors;

  /**
   * The database descriptors
   */
  private DescriptorList descriptors = null;

  //JavaBuilder GUI code
  JPanel panel1 = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel topPanel = new JPanel();
  JPanel jPanel2 = new JPanel();
  JPanel jPanel3 = new JPanel();
  JPanel jPanel4 = new JPanel();
  JButton btnSearch = new JButton();
  JButton btnCancel = new JButton();
  BorderLayout borderLayout2 = new BorderLayout();
  JLabel jLabel1 = new JLabel();
  BorderLayout borderLayout3 = new BorderLayout();
  JPanel fleldNamePanel = new JPanel();
  JComboBox comboFieldList = new JComboBox();
  JPanel valuePanel = new JPanel();
  JPanel comparerPanel = new JPanel();
  JComboBox comboComparer = new JComboBox();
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
  CardLayout valuePanelLayout = new CardLayout();
  JPanel textFieldPanel = new JPanel();
  JLabel jLabel6 = new JLabel();
  VerticalFlowLayout verticalFlowLayout4 = new VerticalFlowLayout();
  JTextField tbFieldValue1 = new JTextField();
  JLabel lblBetween = new JLabel();
  JTextField tbFieldValue2 = new JTextField();
  Border border7;
  Border border8;
  JPanel checkBoxPanel = new JPanel();
  JCheckBox cbFieldValue = new JCheckBox();
  JPanel comboBoxPanel = new JPanel();
  JComboBox comboFieldValue = new JComboBox();
  MORadioButtons rbFieldValue = new MORadioButtons();
  JPanel radioBoxPanel = new JPanel();
  JPanel dateFieldPanel = new JPanel();
  JbcDateTimeChooser dateFieldValue = new JbcDateTimeChooser();
  BorderLayout borderLayout8 = new BorderLayout();

  public SearchDialogII(Frame frame, String title, boolean modal) {
    super(frame, title, modal);
    try {
      initComponents();
      pack();
    }
    catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  /**
   * Builds an unowned, non-modal dialog with no database; the search, cancel and add handlers
   * dereference the database and its descriptors, so this form only suits layout work.
   */
  public SearchDialogII() {
    this(null, "", false);
  }

  /**
   * The primary constructor for initializing the dialog box with all the necessary items.
   *
   * @param owner  the parent frame, so the dialog can be managed correctly.
   * @param dataBase the database with so much info like the records and descriptors packed to the brim.
   * @param searchList the current set to search within. this is not necessartily all records as there might be other selected records.
   */
  public SearchDialogII(Frame owner, DataBase dataBase, RecordList searchList) {
    // Always modal, so the caller's show() blocks until search or cancel hides the dialog; results
    // are read afterwards through wasOkayPressed and getResult.
    super(owner,"Search Records",true);
    this.dataBase = dataBase;
    sourceRecords = searchList;
    this.owner = owner;
    // Descriptors are fetched before initComponents so the item listeners wired there find them
    // set once the combo boxes get filled.
    this.descriptors = dataBase.getDescriptors();
    try {
      initComponents();
      setSize(new Dimension(650,450));
      Utils.centerDialog(owner, this);
      // Any exception from here on is only printed, so a failure in presets or fields leaves the
      // dialog open with whatever was loaded so far.
      searchDescriptor = SearchDescriptor.aquire(descriptors);
      loadSearchableFields();
      loadPresets();
      // A clone is kept because the database selection may change while searching; cancel restores
      // this snapshot rather than the live list.
      originalSelection = (RecordList)dataBase.getSelectedRecords().clone();
    }
    catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  /**
   * The GUI Java Builder Code procreated here.
   * @throws Exception trouncing out any chances of an 'oops!' moment.
   */
  private void initComponents() throws Exception {
    border1 = BorderFactory.createEmptyBorder(10,10,10,10);
    border2 = BorderFactory.createEmptyBorder(0,0,10,10);
    border3 = BorderFactory.createEmptyBorder(0,0,20,0);
    border4 = BorderFactory.createBevelBorder(BevelBorder.LOWERED,Color.white,Color.white,new Color(109, 109, 110),new Color(156, 156, 158));
    border5 = BorderFactory.createEmptyBorder(0,10,10,10);
    border6 = BorderFactory.createEmptyBorder(10,0,0,0);
    border7 = BorderFactory.createEmptyBorder(0,0,10,0);
    border8 = BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(Color.white,new Color(156, 156, 158)),BorderFactory.createEmptyBorder(10,10,10,10));
    panel1.setLayout(borderLayout1);
    btnSearch.setPreferredSize(new Dimension(80, 23));
    btnSearch.setFocusPainted(false);
    btnSearch.setText("Search");
    btnSearch.addActionListener(new SearchDialogII_btnSearch_actionAdapter(this));
    btnCancel.setPreferredSize(new Dimension(80, 23));
    btnCancel.setFocusPainted(false);
    btnCancel.setText("Cancel");
    btnCancel.addActionListener(new SearchDialogII_btnCancel_actionAdapter(this));
    jPanel2.setLayout(borderLayout2);
    jLabel1.setFont(new Font("Dialog", 1, 12));
    jLabel1.setBorder(border7);
    jLabel1.setText("Search for records that match:");
    topPanel.setLayout(borderLayout3);
    valuePanel.setBorder(BorderFactory.createEtchedBorder());
    valuePanel.setPreferredSize(new Dimension(200, 125));
    valuePanel.setLayout(valuePanelLayout);
    comboFieldList.setPreferredSize(new Dimension(200, 19));
    comboFieldList.addItemListener(new SearchDialogII_comboFieldList_itemAdapter(this));
    comboComparer.setPreferredSize(new Dimension(150, 19));
    comboComparer.addItemListener(new SearchDialogII_comboComparer_itemAdapter(this));
    panel1.setBorder(border1);
    jPanel3.setLayout(borderLayout4);
    btnAdd.setFocusPainted(false);
    btnAdd.setText("Add");
    btnAdd.addActionListener(new SearchDialogII_btnAdd_actionAdapter(this));
    btnDelete.setEnabled(false);
    btnDelete.setFocusPainted(false);
    btnDelete.setText("Remove");
    btnDelete.addActionListener(new SearchDialogII_btnDelete_actionAdapter(this));
    btnClear.setEnabled(false);
    btnClear.setFocusPainted(false);
    btnClear.setText("Clear");
    btnClear.addActionListener(new SearchDialogII_btnClear_actionAdapter(this));
    jPanel1.setLayout(verticalFlowLayout1);
    jPanel5.setLayout(borderLayout5);
    jPanel6.setLayout(borderLayout6);
    jPanel6.setBorder(border2);
    jPanel3.setBorder(border8);
    jLabel3.setFont(new Font("Dialog", 1, 12));
    jLabel3.setText("Presets:  ");
    btnAddPreset.setEnabled(false);
    btnAddPreset.setFocusPainted(false);
    btnAddPreset.setText("Save");
    btnAddPreset.addActionListener(new SearchDialogII_btnAddPreset_actionAdapter(this));
    btnDeletePreset.setEnabled(false);
    btnDeletePreset.setFocusPainted(false);
    btnDeletePreset.setText("Delete");
    btnDeletePreset.addActionListener(new SearchDialogII_btnDeletePreset_actionAdapter(this));
    topPanel.setBorder(border3);
    jLabel2.setFont(new Font("Dialog", 0, 9));
    jLabel2.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel2.setText("Search Summary");
    jPanel8.setBorder(border4);
    jPanel8.setLayout(borderLayout7);
    jLabel4.setFont(new Font("Dialog", 0, 9));
    jLabel4.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel4.setText("Field Name");
    fleldNamePanel.setLayout(verticalFlowLayout2);
    jLabel5.setFont(new Font("Dialog", 0, 9));
    jLabel5.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel5.setText("Comparer");
    comparerPanel.setLayout(verticalFlowLayout3);
    jPanel7.setLayout(boxLayout21);
    jPanel2.setBorder(border6);
    jLabel6.setFont(new Font("Dialog", 1, 12));
    jLabel6.setText("Field Value");
    textFieldPanel.setLayout(verticalFlowLayout4);
    lblBetween.setFont(new Font("Dialog", 0, 11));
    lblBetween.setText("between");
    tbFieldValue1.setText("");
    tbFieldValue1.addKeyListener(new SearchDialogII_tbFieldValue1_keyAdapter(this));
    tbFieldValue2.setText("");
    listResult.addListSelectionListener(new SearchDialogII_listResult_listSelectionAdapter(this));
    comboPresets.addItemListener(new SearchDialogII_comboPresets_itemAdapter(this));
    verticalFlowLayout1.setVgap(5);
    comboPresets.setMaximumSize(new Dimension(250, 32767));
    comboPresets.setPreferredSize(new Dimension(250, 19));
    cbFieldValue.setFocusPainted(false);
    cbFieldValue.setText("(field name)");
    comboFieldValue.addItemListener(new SearchDialogII_comboFieldValue_itemAdapter(this));
    dateFieldValue.setStylePattern(0);
    dateFieldValue.setChooserType(0);
    dateFieldValue.setPopupMenuAlignment(2);
    dateFieldValue.setPopupVisible(true);
    dateFieldValue.setSecondEnabled(true);
    dateFieldPanel.setLayout(borderLayout8);
    comboFieldValue.setEditable(true);
    getContentPane().add(panel1);
    panel1.add(topPanel, BorderLayout.NORTH);
    panel1.add(jPanel2, BorderLayout.SOUTH);
    jPanel2.add(jPanel4, BorderLayout.EAST);
    jPanel4.add(btnSearch, null);
    jPanel4.add(btnCancel, null);
    panel1.add(jPanel3, BorderLayout.CENTER);
    topPanel.add(jLabel1, BorderLayout.NORTH);
    topPanel.add(fleldNamePanel, BorderLayout.WEST);
    fleldNamePanel.add(comboFieldList, null);
    topPanel.add(valuePanel, BorderLayout.EAST);
    // Each card name added to valuePanel must match the string passed to valuePanelLayout.show in
    // showValueEditor, or the switch silently does nothing.
    valuePanel.add(textFieldPanel,  "textFieldPanel");
    textFieldPanel.add(jLabel6, null);
    textFieldPanel.add(tbFieldValue1, null);
    textFieldPanel.add(lblBetween, null);
    textFieldPanel.add(tbFieldValue2, null);
    valuePanel.add(checkBoxPanel,  "checkBoxPanel");
    topPanel.add(comparerPanel, BorderLayout.CENTER);
    comparerPanel.add(comboComparer, null);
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
    checkBoxPanel.add(cbFieldValue, null);
    valuePanel.add(comboBoxPanel,  "comboBoxPanel");
    comboBoxPanel.add(comboFieldValue, null);
    valuePanel.add(radioBoxPanel,  "radioBoxPanel");
    radioBoxPanel.add(rbFieldValue, null);
    valuePanel.add(dateFieldPanel,  "dateFieldPanel");
    dateFieldPanel.add(dateFieldValue,  BorderLayout.NORTH);
  }

  /**
   * From the database descriptors, only load the searchable ones into the field name
   * directory. This table is later referenced to point to individual pymo field descriptors and from there
   * to return the underlying pymo record field of that database.
   */
  private void loadSearchableFields() {
    // Every descriptor is kept in the array, but only searchable ones reach the combo; adding the
    // first item selects it and fires the field-list listener, loading comparers and the value
    // editor.
    fieldDescriptors = descriptors.getFieldDescriptorList();
    for (int i=0; i < fieldDescriptors.length; i++)
      if (fieldDescriptors[i].isSearchable())
        comboFieldList.addItem(fieldDescriptors[i]);
  }

  /**
   * Using the search descriptor as a lookup, load each preset name (if at least one is present) into the
   * presets combobox.
   */
  private void loadPresets() {
    Vector list = searchDescriptor.getModelNameList();
    // Index 0 is the placeholder entry, so preset n in the search descriptor sits at combo index
    // n+1; the preset delete and select handlers subtract one for that offset.
    comboPresets.addItem("use above summary");
    for (int i=0; i < list.size(); i++)
        comboPresets.addItem(list.elementAt(i));
 }

  /**
   * Based on the current field selected, this populates the comparer box to retain just the appropriate
   * comparer type for that field type. For instance, a numeric field won't have an entry such as contains, ends
   * with, starts with.
   *
   * @param obj the instance of the field descriptor elected by the combobox -- fieldlist.
   */
  private void loadComparers(AbstractFieldDescriptor obj) {
    // The list is rebuilt on every field change, so equal and not equal are always the first two
    // choices; boolean fields get only these two.
    comboComparer.removeAllItems();
    comboComparer.addItem(SearchItem.getCompareStr(SearchItem.COMPARE_EQUAL));
    comboComparer.addItem(SearchItem.getCompareStr(SearchItem.COMPARE_NOT_EQUAL));
    if (obj.getSearchType() == Constants.TEXT_SEARCH) {
      comboComparer.addItem(SearchItem.getCompareStr(SearchItem.COMPARE_GREATER_THAN));
      comboComparer.addItem(SearchItem.getCompareStr(SearchItem.COMPARE_LESS_THAN));
      comboComparer.addItem(SearchItem.getCompareStr(SearchItem.COMPARE_CONTAINS));
      comboComparer.addItem(SearchItem.getCompareStr(SearchItem.COMPARE_STARTS_WITH));
      comboComparer.addItem(SearchItem.getCompareStr(SearchItem.COMPARE_ENDS_WITH));
    }
    else if (obj.getSearchType() == Constants.NUMERIC_SEARCH) {
      comboComparer.addItem(SearchItem.getCompareStr(SearchItem.COMPARE_GREATER_THAN));
      comboComparer.addItem(SearchItem.getCompareStr(SearchItem.COMPARE_LESS_THAN));      
    }
    else if (obj.getSearchType() == Constants.BOOLEAN_SEARCH) {
    }
  }

  /**
   * Loads up the appropriate value editor panel to the value panel.
   * @param obj the field descriptor determining which value editor to show.
   */
  private void showValueEditor(AbstractFieldDescriptor obj) {
    if (obj.getSignature() == CheckBoxDescriptor.CHECKBOX_DESCRIPTOR_SIGNATURE) {
      valuePanelLayout.show(valuePanel, "checkBoxPanel");
      cbFieldValue.setText(obj.getName());
      fieldValueChanged();
    }
    else if (obj.getSignature() == ComboBoxDescriptor.COMBOBOX_DESCRIPTOR_SIGNATURE) {
      valuePanelLayout.show(valuePanel, "comboBoxPanel");
      // The combo is emptied before the values are added, so only the chosen field's values are
      // listed.
      comboFieldValue.removeAllItems();
      String[] values = ((ComboBoxDescriptor)obj).getValues();
      for (int i=0; i < values.length; i++)
        comboFieldValue.addItem(values[i]);
      fieldValueChanged();
    }
    else if (obj.getSignature() == DateDescriptor.DATE_DESCRIPTOR_SIGNATURE) {
      valuePanelLayout.show(valuePanel, "dateFieldPanel");
      fieldValueChanged();
    }
    else if (obj.getSignature() == RadioDescriptor.RADIO_DESCRIPTOR_SIGNATURE) {
      valuePanelLayout.show(valuePanel, "radioBoxPanel");
      // A new radio group is built per descriptor and the field is reassigned, so getFieldValue
      // reads the group currently shown rather than the one created at construction.
      radioBoxPanel.removeAll();
      rbFieldValue = new MORadioButtons(obj);
      radioBoxPanel.add(rbFieldValue, null);
      fieldValueChanged();
    }
    else
      valuePanelLayout.show(valuePanel, "textFieldPanel");
  }

  /**
   * Refreshes the search items list box in 'Search Summary'
   * @param items  the set of search items in String format to populate the summary list entries.
   */
  private void showSearchItems(Vector items) {
    listResult.setListData(items);
    // An empty summary disables search and preset save; other handlers turn search back on
    // whenever a field value or comparer changes.
    btnSearch.setEnabled(!items.isEmpty());
    btnAddPreset.setEnabled(!items.isEmpty());
  }

  /**
   * When a user selects a new field name to reference against the list of valid comparers are refreshed
   * here.
   * @param e the change event from the JComboBox* representing fields available for picking.
   */

  void comboFieldList_itemStateChanged(ItemEvent e) {
    int index = comboFieldList.getSelectedIndex();
    // Removing all items or clearing the selection fires an event with index -1, which is ignored
    // here.
    if (index == -1) return;
    loadComparers((AbstractFieldDescriptor)comboFieldList.getSelectedItem());
    showValueEditor((AbstractFieldDescriptor)comboFieldList.getSelectedItem());
  }

  /**
   * When a user selects a comparer from the list, this double-checks the value text box to see if the
   * two value text box should be made visible.
   * @param e the change event from the JComboBox* representing all the comparers.
   */

  void comboComparer_itemStateChanged(ItemEvent e) {
    String str = (String)comboComparer.getSelectedItem();
    // removeAllItems in loadComparers fires a change with nothing selected, giving a null string
    // here.
    if (str == null) return;
    // Only the between comparer shows the second value box; for any other, its text is cleared so
    // a stale upper bound is never left over.
    if (SearchItem.getComparerType(str) == SearchItem.COMPARE_IS_BETWEEN) {
      tbFieldValue2.setVisible(true);
      lblBetween.setVisible(true);
    }
    else {
      tbFieldValue2.setText("");
      tbFieldValue2.setVisible(false);
      lblBetween.setVisible(false);
    }
    // code disgust: the following two lines should be elsewhere!
    btnAdd.setEnabled(true);
    btnSearch.setEnabled(true);
  }

  void fieldValueChanged() {
    btnAdd.setEnabled(true);
    btnSearch.setEnabled(true);
  }

  void listResult_valueChanged(ListSelectionEvent e) {
    // Mouse drags fire several events; only the final one is acted on.
    if (e.getValueIsAdjusting()) return;
    btnDelete.setEnabled(e.getFirstIndex() != -1);
  }

  /**
   * Retrieves the value field based on the field Descriptor and casts it to the correct
   * reference type.
   * @param fieldDescriptor the current field descriptor from the field name combobox selected item.
   * @return the value of the editor matching the field descriptor.
   */
  private Object getFieldValue(AbstractFieldDescriptor fieldDescriptor) {
    if (fieldDescriptor.getSignature() == CheckBoxDescriptor.CHECKBOX_DESCRIPTOR_SIGNATURE)
      return new Boolean(cbFieldValue.isSelected());
    else if (fieldDescriptor.getSignature() == ComboBoxDescriptor.COMBOBOX_DESCRIPTOR_SIGNATURE)
      return (String)comboFieldValue.getSelectedItem();
    else if (fieldDescriptor.getSignature() == DateDescriptor.DATE_DESCRIPTOR_SIGNATURE) {
      // getTime replaces the whole instant, so the year, month and day set just before it are
      // overwritten; only the time-of-day clearing that follows takes effect.
      Calendar temp = Calendar.getInstance();
      temp.set(Calendar.YEAR, 0);
      temp.set(Calendar.MONTH, 0);
      temp.set(Calendar.DAY_OF_MONTH, 0);
      temp.setTimeInMillis(dateFieldValue.getTime());
      // Hour, minute and millisecond are zeroed but SECOND is not, so two picks on the same day
      // can still differ by seconds.
      temp.set(Calendar.HOUR_OF_DAY, 0);
      temp.set(Calendar.MINUTE, 0);
      temp.set(Calendar.MILLISECOND,0);
      return temp;
    }
    else if (fieldDescriptor.getSignature() == RadioDescriptor.RADIO_DESCRIPTOR_SIGNATURE)
      return rbFieldValue.getSelectedButton().getText();
    else
      return tbFieldValue1.getText();
  }

  /**
   * Whatever info is present in the field broken into field value editors is shaped to our form for further
   * processing i.e. refreshing the 'search summary' on the bottom left.
   * @param e from the add button in the middle on the right.
   */
  void btnAdd_actionPerformed(ActionEvent e) {
    AbstractFieldDescriptor fd = (AbstractFieldDescriptor)comboFieldList.getSelectedItem();
    // The comparer string is mapped back to its constant by name, so the text from getCompareStr
    // must round-trip through getComparerType.
    searchModel.addSearchItem(new SearchItem(fd.getID(), SearchItem.getComparerType((String)comboComparer.getSelectedItem()), fd.toField(getFieldValue(fd))));
    showSearchItems(searchModel.toStringList(descriptors));
    btnClear.setEnabled(true);
  }

  /**
   * Saves a copy of the summary as a preset under the name the user enters; a cancelled prompt
   * saves nothing. Selecting the new name loads the saved copy back into the summary.
   */
  void btnAddPreset_actionPerformed(ActionEvent e) {
    String rslt = JOptionPane.showInputDialog(owner, "Enter new preset name.", "New Preset", JOptionPane.QUESTION_MESSAGE);
    if (rslt == null) return;
    searchModel.setName(rslt);
    searchDescriptor.addModel(new SearchModel(searchModel));
    comboPresets.addItem(rslt);
    comboPresets.setSelectedItem(rslt);
  }

  /**
   * If a user wants to delete a given preset then the routine can be found here.
   * @param e from the delete button on the bottom-most far right.
   */
  void btnDeletePreset_actionPerformed(ActionEvent e) {
    int index = comboPresets.getSelectedIndex();
    // Index 0 is the placeholder and -1 means nothing selected; neither maps to a stored preset.
    if (index <= 0) return;
    if (JOptionPane.showConfirmDialog(owner, "Okay to delete the preset ["+comboPresets.getSelectedItem()+"] from the list.", "Delete Preset", JOptionPane.YES_NO_OPTION) == JOptionPane.OK_OPTION) {
      // Shifts back by one for the placeholder: combo index 3 removes model 2. The model goes
      // first, then the combo item, keeping both lists aligned.
      searchDescriptor.removeModel(index-1);
      comboPresets.removeItemAt(index);
    }
  }

  /**
   * Changing between the presets and actual user defined search summary is handled here and shows correct
   * searchitems / expressions respectively.
   * @param e item event from the presets combobox when the user changes option.
   */

  void comboPresets_itemStateChanged(ItemEvent e) {
    // Placeholder entry 0 becomes -1 and returns early, so choosing it keeps whatever summary is
    // already shown.
    int index = comboPresets.getSelectedIndex() - 1;
    if (index < 0) return;
    // The chosen preset replaces the current summary items rather than adding to them.
    searchModel.setModel(searchDescriptor.searchModelAt(index));
    showSearchItems(searchModel.toStringList(descriptors));
    btnDeletePreset.setEnabled(index >= 0);
    btnClear.setEnabled(!searchModel.isEmpty());
  }

  /**
   * To remove a search expression from the summary list, click delete
   * @param e from the delete button to the near top right.
   */
   void btnDelete_actionPerformed(ActionEvent e) {
    if (listResult.isSelectionEmpty()) return;
    // Uses the lead selection, so with several rows selected only one item is removed per press.
    searchModel.removeSearchItem(listResult.getLeadSelectionIndex());
    if (searchModel.isEmpty())
      btnClear.setEnabled(false);
    btnDelete.setEnabled(false);
    showSearchItems(searchModel.toStringList(descriptors));
    btnDelete.setEnabled(false);
  }

  /**
   * Clears the Search List summary for future retargeted searches.
   * @param e by the @btnClear clear button.
   */

  void btnClear_actionPerformed(ActionEvent e) {
    searchModel.clear();
    showSearchItems(new Vector());
    btnDelete.setEnabled(false);
    btnClear.setEnabled(false);
  }

  /**
   * Here is where the perfmoring of search actually happens with the database.
   * @param e from the search button on the bottom right.
   */
  void btnSearch_actionPerformed(ActionEvent e) {
    okayPressed = false;
    try {
      // The database is saved before searching; an IOException from either step shows an error and
      // leaves the dialog open.
      dataBase.save();
      // With no summary items, the current editor values are added as a single item so a
      // one-condition search needs no Add press.
      if (searchModel.getSearchItemCount() == 0)
        btnAdd_actionPerformed(null);
      Searcher searcher = new Searcher(dataBase);
      // Only sourceRecords are searched, which may be a subset of all records in the database.
      searchResult = searcher.linearSearch(sourceRecords,searchModel);
      if (searchResult.isEmpty()) {
        if (JOptionPane.showOptionDialog(owner, "No records found. Do you want to refine your search?","No Records Match",JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,null,null,null) == JOptionPane.YES_OPTION)
          btnClear_actionPerformed(null);
        else
          hide();
        return;
      }
    }
    catch (IOException ex) {
      Utils.showErrorMessage(owner, ex, "Search Error");
      return;
    }
    // Reached only when the result is non-empty, so a true flag always comes with usable records.
    okayPressed = true;
    hide();
  }

  /**
   * When this button is hit, the original selection is restored and the state written back to the client
   * that this is a null set.
   * @param e by the cancel button on the bottom right.
   */
  void btnCancel_actionPerformed(ActionEvent e) {
    okayPressed = false;
    // Puts back the snapshot taken at construction; if that snapshot failed, null is passed.
    dataBase.setSelectedRecords(originalSelection);
    hide();
  }

  /**
   * Whether the user presed ok or not
   * @return true if this result set can be utilized from @getResult
   */
  public boolean wasOkayPressed() { return okayPressed; }

  /**
   * If the user hit ok, this returns the cardinal record list enjoining all the matching records.
   * @return the set of matching records.
   */
  public RecordList getResult() { return searchResult; }

}
