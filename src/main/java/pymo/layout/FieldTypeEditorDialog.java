/*
 * Builds a modal Swing dialog where the user picks a field type, enters a caption and chooses a
 * location, then turns those choices into an AbstractFieldDescriptor. Type radios, key releases in
 * the caption, max-length, initial-value and fraction-digit fields, the initially-checked box and
 * list edits all call updateSample, which asks getFieldDescriptor for a fresh descriptor and shows
 * its non-editable component as a preview. setValues loads an existing descriptor into the widgets
 * and can lock the type choice, and resetValues clears the location and list state. Callers show
 * the dialog, then read okayPressed and call getFieldDescriptor.
 */
package pymo.layout;

import com.borland.jbcl.layout.BoxLayout2;
import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

import pymo.components.MOComponent;
import pymo.descriptors.AbstractFieldDescriptor;
import pymo.descriptors.CheckBoxDescriptor;
import pymo.descriptors.ComboBoxDescriptor;
import pymo.descriptors.DateDescriptor;
import pymo.descriptors.EMailAddressDescriptor;
import pymo.descriptors.MoneyDescriptor;
import pymo.descriptors.RadioDescriptor;
import pymo.descriptors.RealNumberDescriptor;
import pymo.descriptors.TextDescriptor;
import pymo.descriptors.WholeNumberDescriptor;

import drasanor.toolkit.Utils;

/**
 * Apart from listItems and fieldTypesEditable, the dialog keeps its state only in its widgets, and
 * getFieldDescriptor reads them anew on each call, so there is no separate model to keep in step
 * with the controls.
 */
public class FieldTypeEditorDialog extends JDialog {

  /**
   * Cleared by show() and set to true only by the Okay handler, so after a modal show returns,
   * true means the dialog was closed with Okay.
   */
  public boolean okayPressed = false;
  /**
   * When false, updateEnabledStates disables every type radio so an existing field keeps its type;
   * setValues sets it and resetValues puts it back to true.
   */
  private boolean fieldTypesEditable = true;

  private JPanel mainPanel = new JPanel();
  private JPanel captionPanel = new JPanel();
  private JLabel captionLabel = new JLabel();
  private JTextField captionField = new JTextField();
  private JPanel fieldTypePanel = new JPanel();
  private JRadioButton textRadio = new JRadioButton();
  private JRadioButton wholeNumberRadio = new JRadioButton();
  private JRadioButton realNumberRadio = new JRadioButton();
  private JRadioButton moneyRadio = new JRadioButton();
  private JRadioButton dateRadio = new JRadioButton();
  private JRadioButton comboBoxRadio = new JRadioButton();
  private JRadioButton checkBoxRadio = new JRadioButton();
  private JRadioButton radioButtonRadio = new JRadioButton();

  private JRadioButton emailRadio = new JRadioButton();

  private JLabel fieldTypeLabel = new JLabel();
  private JTextField textMaxLengthField = new JTextField();
  private JLabel maxCharactersLabel = new JLabel();
  private JTextField realFractionDigitsField = new JTextField();
  private JLabel decimalsLabel = new JLabel();
  private JPanel samplePanel = new JPanel();
  private JLabel fieldSampleLabel = new JLabel();
  private JButton okayButton = new JButton();
  private JButton cancelButton = new JButton();
  private JCheckBox initiallyCheckedBox = new JCheckBox();
  private JButton comboListButton = new JButton();
  private JButton radioListButton = new JButton();
  private JTextField initialValueField = new JTextField();
  private JLabel initialValueLabel = new JLabel();
  /**
   * One array serves both the combo box and the radio button types, so items edited under one type
   * are still there after switching to the other; it is null until the list is edited or loaded by
   * setValues.
   */
  private String[] listItems = null;
  /**
   * Assigned only by the one-argument constructor and used as the owner of the list editor dialog;
   * with the other constructors it stays null.
   */
  private Frame parentFrame;
  private JPanel locationPanel = new JPanel();
  private JRadioButton topPanelRadio = new JRadioButton();
  private JRadioButton generalInfoRadio = new JRadioButton();
  private JLabel locationLabel = new JLabel();
  private JTextField wholeNumberDigitsField = new JTextField();
  private JLabel wholeNumberDigitsLabel = new JLabel();
  private JTextField moneyDigitsField = new JTextField();
  private JLabel moneyDigitsLabel = new JLabel();
  private JTextField realDigitsField = new JTextField();
  private JLabel realDigitsLabel = new JLabel();

  /**
   * The preview currently inside samplePanel; null until the first updateSample, which is how that
   * method knows whether there is an old preview to remove.
   */
  private MOComponent sampleComponent = null;
  private BorderLayout sampleLayout = new BorderLayout();
  /**
   * Each jPanel/BoxLayout2 pair below is one horizontal row of the type panel, holding a type
   * radio followed by its options.
   */
  JPanel jPanel1 = new JPanel();
  BoxLayout2 boxLayout21 = new BoxLayout2();
  JPanel jPanel2 = new JPanel();
  BoxLayout2 boxLayout22 = new BoxLayout2();
  JPanel jPanel3 = new JPanel();
  BoxLayout2 boxLayout23 = new BoxLayout2();
  JPanel jPanel4 = new JPanel();
  BoxLayout2 boxLayout24 = new BoxLayout2();
  JPanel jPanel5 = new JPanel();
  BoxLayout2 boxLayout25 = new BoxLayout2();
  JPanel jPanel6 = new JPanel();
  BoxLayout2 boxLayout26 = new BoxLayout2();
  JPanel jPanel7 = new JPanel();
  BoxLayout2 boxLayout27 = new BoxLayout2();
  JPanel jPanel8 = new JPanel();
  JPanel jPanel9 = new JPanel();
  BoxLayout2 boxLayout28 = new BoxLayout2();
  VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
  BoxLayout2 boxLayout29 = new BoxLayout2();
  JPanel jPanel10 = new JPanel();
  JPanel jPanel11 = new JPanel();
  VerticalFlowLayout verticalFlowLayout2 = new VerticalFlowLayout();
  VerticalFlowLayout verticalFlowLayout3 = new VerticalFlowLayout();
  JPanel jPanel12 = new JPanel();
  BorderLayout borderLayout2 = new BorderLayout();
  JPanel jPanel13 = new JPanel();
  BorderLayout borderLayout3 = new BorderLayout();
  VerticalFlowLayout verticalFlowLayout5 = new VerticalFlowLayout();
  BoxLayout2 boxLayout210 = new BoxLayout2();
  JPanel jPanel14 = new JPanel();
  Border border1;
  Border border2;

  /**
   * Exceptions from building the widgets are printed and not rethrown, so construction always
   * returns a dialog, possibly only partly laid out.
   */
  public FieldTypeEditorDialog( Frame frame, String title, boolean modal ) {
    super( frame, title, modal );
    try {
      initComponents();
      Utils.centerDialog( frame, this );
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  /**
   * Non-modal with no owner; no type radio is selected here, so getFieldDescriptor falls through
   * to its text branch until one is picked.
   */
  public FieldTypeEditorDialog() {
    this( null, "", false );
  }
  /**
   * parentFrame is set after the delegated constructor, which is fine because initComponents does
   * not use it; selecting the text type here also runs the first updateEnabledStates.
   */
  public FieldTypeEditorDialog( Frame frame ) {
    this( frame, "Field Editor", true );
    parentFrame = frame;
    setDefaultFieldType();
  }

  /**
   * Configures every widget and wires its listener first, then assembles the panel tree at the
   * end; a new widget needs both a setup step and an add step to appear.
   */
  private void initComponents() throws Exception {
    border1 = BorderFactory.createCompoundBorder( BorderFactory.createEtchedBorder( Color.white,new Color( 156, 156, 158 ) ),
        BorderFactory.createEmptyBorder( 5, 0, 5, 0 ) );
    border2 = BorderFactory.createCompoundBorder( BorderFactory.createBevelBorder( BevelBorder.RAISED, Color.white, Color.white, new Color( 109, 109, 110 ), new Color( 156, 156, 158 ) ),
        BorderFactory.createEmptyBorder( 4, 4, 4, 4 ) );
    // Only the starting size: each updateSample ends in pack(), which resizes the dialog to fit
    // the preview.
    this.setSize( new Dimension( 452, 543 ) );

    mainPanel.setLayout( borderLayout2 );
    captionLabel.setFont( new java.awt.Font( "Dialog", 1, 12 ) );
    captionLabel.setText( "  (2) Enter the field's caption:  " );
    textRadio.setFont( new java.awt.Font( "Dialog", 0, 10 ) );
    textRadio.setFocusPainted( false );
    textRadio.setText( "Standard Text   " );
    // All nine type radios share one handler, which clears every type radio and reselects the
    // clicked one, giving the exclusive choice a group would.
    textRadio.addActionListener( new java.awt.event.ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        rbFieldType_actionPerformed( e );
      }
    } );
    wholeNumberRadio.setFont( new java.awt.Font( "Dialog", 0, 10 ) );
    wholeNumberRadio.setFocusPainted( false );
    wholeNumberRadio.setText( "Whole Numbers   " );
    wholeNumberRadio.addActionListener( new java.awt.event.ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        rbFieldType_actionPerformed( e );
      }
    } );
    // Starts disabled, but updateEnabledStates sets every type radio's enabled state from
    // fieldTypesEditable, so this is undone as soon as that method runs with the flag true.
    realNumberRadio.setEnabled( false );
    realNumberRadio.setFont( new java.awt.Font( "Dialog", 0, 10 ) );
    realNumberRadio.setFocusPainted( false );
    realNumberRadio.setText( "Real Numbers   " );
    realNumberRadio.addActionListener( new java.awt.event.ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        rbFieldType_actionPerformed( e );
      }
    } );
    moneyRadio.setFont( new java.awt.Font( "Dialog", 0, 10 ) );
    moneyRadio.setFocusPainted( false );
    moneyRadio.setText( "Dollars and Cents   " );
    moneyRadio.addActionListener( new java.awt.event.ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        rbFieldType_actionPerformed( e );
      }
    } );
    dateRadio.setFont( new java.awt.Font( "Dialog", 0, 10 ) );
    dateRadio.setFocusPainted( false );
    dateRadio.setText( "Date" );
    dateRadio.addActionListener( new java.awt.event.ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        rbFieldType_actionPerformed( e );
      }
    } );
    fieldTypeLabel.setFont( new java.awt.Font( "Dialog", 1, 12 ) );
    fieldTypeLabel.setText( "(1) Pick a field type:" );
    comboBoxRadio.setFont( new java.awt.Font( "Dialog", 0, 10 ) );
    comboBoxRadio.setFocusPainted( false );
    comboBoxRadio.setText( "Combo Box   " );
    comboBoxRadio.addActionListener( new java.awt.event.ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        rbFieldType_actionPerformed( e );
      }
    } );
    checkBoxRadio.setFont( new java.awt.Font( "Dialog", 0, 10 ) );
    checkBoxRadio.setFocusPainted( false );
    checkBoxRadio.setText( "Check Box   " );
    checkBoxRadio.addActionListener( new java.awt.event.ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        rbFieldType_actionPerformed( e );
      }
    } );
    radioButtonRadio.setFont( new java.awt.Font( "Dialog", 0, 10 ) );
    radioButtonRadio.setFocusPainted( false );
    radioButtonRadio.setText( "Radio Button   " );
    radioButtonRadio.addActionListener( new java.awt.event.ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        rbFieldType_actionPerformed( e );
      }
    } );
    emailRadio.setFont( new java.awt.Font( "Dialog", 0, 10 ) );
    emailRadio.setText( "eMail Address" );
    emailRadio.setFocusPainted(false);
    emailRadio.addActionListener( new java.awt.event.ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        rbFieldType_actionPerformed( e );
      }
    } );
    maxCharactersLabel.setEnabled( false );
    maxCharactersLabel.setFont( new java.awt.Font( "Dialog", 0, 10 ) );
    maxCharactersLabel.setText( "Max Characters: " );
    decimalsLabel.setEnabled( false );
    decimalsLabel.setFont( new java.awt.Font( "Dialog", 0, 10 ) );
    decimalsLabel.setText( " decimals   " );
    fieldSampleLabel.setFont( new java.awt.Font( "Dialog", 3, 12 ) );
    fieldSampleLabel.setHorizontalAlignment( SwingConstants.CENTER );
    fieldSampleLabel.setText( "Field Sample" );
    okayButton.setPreferredSize( new Dimension( 80, 23 ) );
    okayButton.setText( "Okay" );
    okayButton.addActionListener( new java.awt.event.ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        btnOkay_actionPerformed( e );
      }
    } );
    cancelButton.setPreferredSize( new Dimension( 80, 23 ) );
    cancelButton.setText( "Cancel" );
    cancelButton.addActionListener( new java.awt.event.ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        btnCancel_actionPerformed( e );
      }
    } );
    // Each key release in the caption rebuilds the preview, so the sample follows the text as it
    // is typed.
    captionField.addKeyListener( new java.awt.event.KeyAdapter() {
      public void keyReleased( KeyEvent e ) {
        processKeyReleased( e );
      }
    } );
    initiallyCheckedBox.setEnabled( false );
    initiallyCheckedBox.setFont( new java.awt.Font( "Dialog", 0, 10 ) );
    initiallyCheckedBox.setFocusPainted( false );
    initiallyCheckedBox.setText( "Initially checked" );
    initiallyCheckedBox.addActionListener( new java.awt.event.ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        cbInitiallyChecked_actionPerformed( e );
      }
    } );
    comboListButton.setEnabled( false );
    comboListButton.setFont( new java.awt.Font( "Dialog", 0, 10 ) );
    comboListButton.setFocusPainted( false );
    comboListButton.setText( "Edit Combo List" );
    comboListButton.addActionListener( new java.awt.event.ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        btnComboList_actionPerformed( e );
      }
    } );
    radioListButton.setEnabled( false );
    radioListButton.setFont( new java.awt.Font( "Dialog", 0, 10 ) );
    radioListButton.setFocusPainted(false);
    radioListButton.setText( "Edit Radio List" );
    radioListButton.addActionListener( new java.awt.event.ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        btnRadioList_actionPerformed( e );
      }
    } );
    initialValueLabel.setEnabled( false );
    initialValueLabel.setFont( new java.awt.Font( "Dialog", 0, 10 ) );
    initialValueLabel.setToolTipText( "" );
    initialValueLabel.setText( "    Initial Value: " );
    textMaxLengthField.setEnabled( false );
    // Width capped at 50 while height may grow to Integer.MAX_VALUE, so the row's box layout can
    // stretch the field vertically but not widen it.
    textMaxLengthField.setMaximumSize( new Dimension( 50, 2147483647 ) );
    // Default text limit of 40 characters, read by getTextMaxLength.
    textMaxLengthField.setText( "40" );
    textMaxLengthField.addKeyListener( new java.awt.event.KeyAdapter() {
      public void keyReleased( KeyEvent e ) {
        processKeyReleased( e );
      }
    } );
    initialValueField.setEnabled( false );
    initialValueField.setMaximumSize( new Dimension( 50, 2147483647 ) );
    initialValueField.addKeyListener( new java.awt.event.KeyAdapter() {
      public void keyReleased( KeyEvent e ) {
        processKeyReleased( e );
      }
    } );
    realFractionDigitsField.setEnabled( false );
    realFractionDigitsField.setMaximumSize( new Dimension( 50, 2147483647 ) );
    // Default of 2 digits after the decimal point for real numbers.
    realFractionDigitsField.setText( "2" );
    realFractionDigitsField.addKeyListener( new java.awt.event.KeyAdapter() {
      public void keyReleased( KeyEvent e ) {
        processKeyReleased( e );
      }
    } );
    captionPanel.setBorder(border1);
    captionPanel.setLayout(boxLayout210);
    fieldTypePanel.setBorder(BorderFactory.createEtchedBorder());
    fieldTypePanel.setLayout(verticalFlowLayout1);
    locationPanel.setBorder(BorderFactory.createEtchedBorder());
    locationPanel.setLayout(verticalFlowLayout5);
    topPanelRadio.setFont(new java.awt.Font("Dialog", 0, 10));
    topPanelRadio.setFocusPainted(false);
    topPanelRadio.setText("Top Panel Area");
    topPanelRadio.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        rbLocationClicked(( JRadioButton ) e.getSource());
      }
    });
    generalInfoRadio.setFont(new java.awt.Font("Dialog", 0, 10));
    generalInfoRadio.setFocusPainted(false);
    generalInfoRadio.setText("General Info Area");
    generalInfoRadio.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        rbLocationClicked(( JRadioButton ) e.getSource());
      }
    });
    locationLabel.setFont(new java.awt.Font("Dialog", 1, 12));
    locationLabel.setText("(3) Location");
    samplePanel.setBorder(border2);
    samplePanel.setPreferredSize(new Dimension(432, 62));
    samplePanel.setLayout(sampleLayout);
    // The whole-number, money and real digit fields have no key listener, so a change to them
    // reaches the preview only on the next refresh from another control, and reaches the result
    // when getFieldDescriptor runs.
    wholeNumberDigitsField.setEnabled(false);
    wholeNumberDigitsField.setMaximumSize(new Dimension(50, 2147483647));
    wholeNumberDigitsField.setText("8");
    wholeNumberDigitsLabel.setEnabled(false);
    wholeNumberDigitsLabel.setFont(new java.awt.Font("Dialog", 0, 10));
    wholeNumberDigitsLabel.setText(" digits");
    moneyDigitsField.setEnabled(false);
    moneyDigitsField.setMaximumSize(new Dimension(50, 2147483647));
    moneyDigitsField.setText("7");
    moneyDigitsLabel.setEnabled(false);
    moneyDigitsLabel.setFont(new java.awt.Font("Dialog", 0, 10));
    moneyDigitsLabel.setText(" digits");
    realDigitsField.setEnabled(false);
    realDigitsField.setMaximumSize(new Dimension(50, 2147483647));
    realDigitsField.setText("8");
    // This label, unlike the others, starts enabled; updateEnabledStates later ties it to the
    // real-number radio.
    realDigitsLabel.setFont(new java.awt.Font("Dialog", 0, 10));
    realDigitsLabel.setText(" digits");
    jPanel1.setLayout(boxLayout21);
    jPanel2.setLayout(boxLayout22);
    jPanel3.setLayout(boxLayout23);
    jPanel4.setLayout(boxLayout24);
    jPanel5.setLayout(boxLayout25);
    jPanel6.setLayout(boxLayout26);
    jPanel7.setLayout(boxLayout27);
    jPanel9.setLayout(boxLayout28);
    jPanel8.setLayout(boxLayout29);
    jPanel11.setLayout(verticalFlowLayout2);
    jPanel10.setLayout(verticalFlowLayout3);
    jPanel12.setLayout(borderLayout3);
    captionField.setMaximumSize(new Dimension(100, 2147483647));
    captionField.setPreferredSize(new Dimension(100, 20));
    verticalFlowLayout5.setVgap(0);
    // Assembly starts here: the caption panel lines up label, field and a spacer panel left to
    // right.
    captionPanel.add(captionLabel, null);
    captionPanel.add(captionField, null);
    captionPanel.add(jPanel14, null);
    mainPanel.add(jPanel12, BorderLayout.SOUTH);
    jPanel12.add(jPanel13, BorderLayout.EAST);
    jPanel13.add(okayButton, null);
    jPanel13.add(cancelButton, null);
    jPanel11.add(fieldSampleLabel, null);
    jPanel11.add(samplePanel, null);
    fieldTypePanel.add(fieldTypeLabel, null);
    fieldTypePanel.add(jPanel1, null);
    jPanel1.add(textRadio, null);
    jPanel1.add(maxCharactersLabel, null);
    jPanel1.add(textMaxLengthField, null);
    jPanel1.add(initialValueLabel, null);
    jPanel1.add(initialValueField, null);
    fieldTypePanel.add(jPanel2, null);
    jPanel2.add(wholeNumberRadio, null);
    jPanel2.add(wholeNumberDigitsField, null);
    jPanel2.add(wholeNumberDigitsLabel, null);
    // Rows are added out of numeric order, so the type panel shows text, whole numbers, money,
    // combo box, real numbers, date, check box, radio button and e-mail, from top to bottom.
    fieldTypePanel.add(jPanel4, null);
    jPanel3.add(realNumberRadio, null);
    jPanel3.add(realFractionDigitsField, null);
    jPanel3.add(decimalsLabel, null);
    jPanel3.add(realDigitsField, null);
    jPanel3.add(realDigitsLabel, null);
    fieldTypePanel.add(jPanel6, null);
    jPanel4.add(moneyRadio, null);
    jPanel4.add(moneyDigitsField, null);
    jPanel4.add(moneyDigitsLabel, null);
    fieldTypePanel.add(jPanel3, null);
    jPanel6.add(comboBoxRadio, null);
    jPanel6.add(comboListButton, null);
    fieldTypePanel.add(jPanel5, null);
    jPanel5.add(dateRadio, null);
    fieldTypePanel.add(jPanel7, null);
    jPanel7.add(checkBoxRadio, null);
    jPanel7.add(initiallyCheckedBox, null);
    fieldTypePanel.add(jPanel8, null);
    jPanel8.add(radioButtonRadio, null);
    jPanel8.add(radioListButton, null);
    fieldTypePanel.add(jPanel9, null);
    jPanel9.add(emailRadio, null);
    // The center column stacks the type panel, the caption panel, the location panel and the
    // preview, in that order, with Okay and Cancel in the south-east corner.
    mainPanel.add(jPanel10, BorderLayout.CENTER);
    jPanel10.add(fieldTypePanel, null);
    jPanel10.add(captionPanel, null);
    jPanel10.add(locationPanel, null);
    locationPanel.add(locationLabel, null);
    locationPanel.add(topPanelRadio, null);
    locationPanel.add(generalInfoRadio, null);
    jPanel10.add(jPanel11, null);
    getContentPane().add(mainPanel);
}




  /**
   * Selects the text type and brings the option controls in line with it; the preview is built
   * later, when the window opens.
   */
  private void setDefaultFieldType(){
    textRadio.setSelected(true);
    updateEnabledStates();
  }

  /**
   * Rebuilds the preview from scratch: the old component is removed, a new descriptor is made from
   * the current widget values, its panel component is added at WEST, and pack() resizes the
   * dialog.
   */
  private void updateSample(){
    if ( sampleComponent != null ) {
      samplePanel.removeAll();
      samplePanel.repaint();
    }

    // Every refresh builds a full descriptor, so getFieldDescriptor must cope with any half-typed
    // input; the number getters turn bad text into 0 for this reason.
    AbstractFieldDescriptor aDescriptor = getFieldDescriptor();
    sampleComponent = aDescriptor.makePanelComponent();
    sampleComponent.setEditable(false);
    samplePanel.add( sampleComponent, BorderLayout.WEST );
    pack();
  }

  /**
   * Parses the max-length field as a short; text that is empty, not a number or outside the short
   * range gives 0, for example "40" gives 40 and "40000" gives 0 since it is over 32767.
   */
  private short getTextMaxLength(){
    short length = 0;
    try {
      String s = textMaxLengthField.getText();
      length = Short.parseShort( s );
    } catch ( NumberFormatException e) {
    }
    return length;
  }


  /**
   * Enables only the option controls of the selected type and disables the rest; for example, with
   * the check box type selected, initiallyCheckedBox is the only option control left enabled.
   */
  private void updateEnabledStates(){
    textMaxLengthField.setEnabled( textRadio.isSelected() );
    initialValueField.setEnabled( textRadio.isSelected() );
    maxCharactersLabel.setEnabled( textRadio.isSelected() );
    initialValueLabel.setEnabled( textRadio.isSelected() );

    wholeNumberDigitsField.setEnabled( wholeNumberRadio.isSelected() );
    wholeNumberDigitsLabel.setEnabled( wholeNumberRadio.isSelected() );

    realFractionDigitsField.setEnabled( realNumberRadio.isSelected() );
    decimalsLabel.setEnabled( realNumberRadio.isSelected() );

    comboListButton.setEnabled( comboBoxRadio.isSelected() );
    initiallyCheckedBox.setEnabled( checkBoxRadio.isSelected() );

    radioListButton.setEnabled( radioButtonRadio.isSelected() );

    moneyDigitsLabel.setEnabled( moneyRadio.isSelected() );
    moneyDigitsField.setEnabled( moneyRadio.isSelected() );

    realDigitsField.setEnabled( realNumberRadio.isSelected() );
    realDigitsLabel.setEnabled( realNumberRadio.isSelected() );

    //if fieldTypesEditable is false, changing the state of those fields disables
    // other choices because the field types should not be changed.
    textRadio.setEnabled( fieldTypesEditable );
    // Runs on each call, so after setValues(descriptor, false) the type radios stay disabled
    // through later type changes until resetValues sets the flag back.
    wholeNumberRadio.setEnabled( fieldTypesEditable );
    realNumberRadio.setEnabled( fieldTypesEditable );
    moneyRadio.setEnabled( fieldTypesEditable );
    dateRadio.setEnabled( fieldTypesEditable );
    comboBoxRadio.setEnabled( fieldTypesEditable );
    checkBoxRadio.setEnabled( fieldTypesEditable );
    radioButtonRadio.setEnabled( fieldTypesEditable );
    emailRadio.setEnabled( fieldTypesEditable);
  }





  /**
   * Builds the first preview once the window has opened, so the sample matches the widget values
   * in place when the dialog is shown.
   */
  protected void processWindowEvent( WindowEvent e ) {
    super.processWindowEvent( e );
    if ( e.getID() == WindowEvent.WINDOW_OPENED )  updateSample();
  }

  /**
   * The source is cast to JRadioButton, so callers such as setValues must build their ActionEvent
   * with a type radio as source; clicking the already-selected radio also reselects it, because
   * everything is cleared first.
   */
  void rbFieldType_actionPerformed( ActionEvent e ) {
    textRadio.setSelected(false);
    wholeNumberRadio.setSelected(false);
    realNumberRadio.setSelected(false);
    moneyRadio.setSelected(false);
    dateRadio.setSelected(false);
    comboBoxRadio.setSelected(false);
    checkBoxRadio.setSelected(false);
    radioButtonRadio.setSelected(false);
    emailRadio.setSelected(false);

    ((JRadioButton)e.getSource()).setSelected(true);
    updateEnabledStates();
    updateSample();
  }

  /**
   * updateSample removes and adds components and calls pack(), which can move focus, so the focus
   * owner is saved first and focus is handed back to it afterwards.
   */
  void processKeyReleased( KeyEvent e ) {
    final Component c = getFocusOwner();
    updateSample();
    c.requestFocus();
  }

  void cbInitiallyChecked_actionPerformed( ActionEvent e ) {
    updateSample();
  }

  void cbInitiallySelected_actionPerformed( ActionEvent e ) {
    updateSample();
  }

  /**
   * Opens the list editor with the current items; listItems and the preview change only when that
   * dialog reports Okay, so Cancel keeps the old list.
   */
  void btnComboList_actionPerformed( ActionEvent e ) {
    ComboFieldItemsDialog fieldsDialog = new ComboFieldItemsDialog(parentFrame,listItems);
    fieldsDialog.show();
    if (fieldsDialog.isOkayPressed()) {
      listItems = fieldsDialog.getComboListData();
      updateSample();
    }
  }

  /**
   * Edits the same listItems array as the combo list button, using the same dialog.
   */
  void btnRadioList_actionPerformed( ActionEvent e ) {
    ComboFieldItemsDialog fieldsDialog = new ComboFieldItemsDialog(parentFrame,listItems);
    fieldsDialog.show();
    if (fieldsDialog.isOkayPressed()) {
      listItems = fieldsDialog.getComboListData();
      updateSample();
    }
  }

  /**
   * A blank or all-space caption triggers a single prompt; if that prompt is cancelled or left
   * empty, the dialog still closes with okayPressed true and the caption left blank.
   */
  void btnOkay_actionPerformed( ActionEvent e ) {
    if ( captionField.getText().trim().length() == 0 ) {



      String captionStr = JOptionPane.showInputDialog(this, "Enter a field caption.","Field Caption",JOptionPane.QUESTION_MESSAGE);
      if ( captionStr != null && captionStr.length() > 0 ) {
        captionField.setText(captionStr);
      }
    }
    okayPressed = true;
    this.hide();
  }

  /**
   * Only hides; okayPressed keeps the false value set by show(), which is how callers tell a
   * cancel from an Okay.
   */
  void btnCancel_actionPerformed( ActionEvent e ) {
    this.hide();
  }
  /**
   * Same parsing rule as the other digit getters: text that is not a number or is out of short
   * range gives 0 rather than an exception.
   */
  private short getRealFractionDigits() {
    try {
      Short out = new Short(realFractionDigitsField.getText());
      return out.shortValue();
    } catch ( NumberFormatException e ){
      return 0;
    }
  }

  private short getRealLimit() {
    try {
      Short out = new Short(realDigitsField.getText());
      return out.shortValue();
    } catch ( NumberFormatException e ){
      return 0;
    }
  }

  private short getWholeNumberLimit() {
    try {
      Short out = new Short(wholeNumberDigitsField.getText());
      return out.shortValue();
    } catch ( NumberFormatException e ){
      return 0;
    }
  }

  private short getMoneyLimit() {
    try {
      Short out = new Short(moneyDigitsField.getText());
      return out.shortValue();
    } catch ( NumberFormatException e ){
      return 0;
    }
  }

  /**
   * Resetting here keeps a reused dialog from reporting an Okay from an earlier showing.
   */
  public void show() {
    okayPressed = false;
    super.show();
  }

  /**
   * Checks the type radios in a fixed order and uses the text type as the fallback when none of
   * the others is selected, then applies location and caption, which are shared by all types.
   */
  public AbstractFieldDescriptor getFieldDescriptor(){
    AbstractFieldDescriptor returnDescriptor;
    if ( wholeNumberRadio.isSelected())  {
      // Each numeric type gets its digit limit from its own field, and bad text becomes a limit of
      // 0.
      returnDescriptor = new WholeNumberDescriptor();
      ((WholeNumberDescriptor)returnDescriptor).setLimit(getWholeNumberLimit());
    } else if (realNumberRadio.isSelected())  {
      returnDescriptor = new RealNumberDescriptor();
      ((RealNumberDescriptor)returnDescriptor).setLimit(getRealLimit());
      ((RealNumberDescriptor)returnDescriptor).setFractionDigits(getRealFractionDigits());
    } else if (moneyRadio.isSelected())  {
      returnDescriptor = new MoneyDescriptor();
      ((MoneyDescriptor)returnDescriptor).setLimit(getMoneyLimit());
    } else if (dateRadio.isSelected())  {
      returnDescriptor = new DateDescriptor();
    } else if (comboBoxRadio.isSelected())  {
      // The combo box and radio button types both receive the shared listItems as they are, which
      // may be null if no list was ever entered.
      returnDescriptor = new ComboBoxDescriptor();
      ((ComboBoxDescriptor)returnDescriptor).setValues(listItems);
    } else if (checkBoxRadio.isSelected())  {
      returnDescriptor = new CheckBoxDescriptor();
      ((CheckBoxDescriptor)returnDescriptor).setInitialValue(new Boolean(initiallyCheckedBox.isSelected()));
    } else if (radioButtonRadio.isSelected())  {
      returnDescriptor = new RadioDescriptor();
      ((RadioDescriptor) returnDescriptor).setValues(listItems);
    } else if (emailRadio.isSelected()) {
      returnDescriptor = new EMailAddressDescriptor();
    } else {
      returnDescriptor = new TextDescriptor();

      // The initial value is trimmed; for example, "  abc " is stored as "abc".
      returnDescriptor.setInitialValue(initialValueField.getText().trim());

      short maxLength = getTextMaxLength();
      returnDescriptor.setLimit(maxLength);
    }
    // panel 0 is the top panel area, panel 1 the general info area
    if (topPanelRadio.isSelected())
      returnDescriptor.setPanelID((short) 0);
    else
      returnDescriptor.setPanelID((short) 1);
    // The caption is stored exactly as typed, without trimming, unlike the text initial value.
    returnDescriptor.setName(captionField.getText());
    return returnDescriptor;
  }

  /**
   * Puts back the top location, drops the item list and unlocks the type radios; the caption, the
   * selected type and the option fields keep their current values.
   */
  public void resetValues()
  {
    fieldTypesEditable = true;
    rbLocationClicked(topPanelRadio);
    listItems = null;
    updateEnabledStates();
  }

  /**
   * fieldTypesEditable is set first, so the updateEnabledStates run inside each synthetic type
   * click already applies the lock; a signature matching none of the branches leaves the current
   * type selection as it is.
   */
  public void setValues(AbstractFieldDescriptor descriptor, boolean canEditFieldType)
  {
    fieldTypesEditable = canEditFieldType;

    if (descriptor.getPanelID() == 0)
      rbLocationClicked(topPanelRadio);
    else
      rbLocationClicked(generalInfoRadio);

    captionField.setText(descriptor.getName());
    String sig = descriptor.getSignature();

    if (sig.equals(TextDescriptor.TEXT_DESCRIPTOR_SIGNATURE))
    {
      // The synthetic click selects the radio and refreshes the preview before the type-specific
      // fields are filled in, so that preview shows the old values until the final updateSample.
      rbFieldType_actionPerformed(new ActionEvent(textRadio, 0, ""));
      initialValueField.setText((String)descriptor.getInitialValue());
      textMaxLengthField.setText(Integer.toString(descriptor.getLimit()));
    }
    else if (sig.equals(EMailAddressDescriptor.EMAIL_DESCRIPTOR_SIGNATURE))
      rbFieldType_actionPerformed(new ActionEvent(emailRadio, 0, ""));
    else if (sig.equals(ComboBoxDescriptor.COMBOBOX_DESCRIPTOR_SIGNATURE))
    {
      rbFieldType_actionPerformed(new ActionEvent(comboBoxRadio, 0, ""));
      // listItems is assigned after the synthetic click, so only the closing updateSample shows
      // the loaded list.
      listItems = ((ComboBoxDescriptor)descriptor).getValues();
    }
    else if (sig.equals(RadioDescriptor.RADIO_DESCRIPTOR_SIGNATURE))
    {
      rbFieldType_actionPerformed(new ActionEvent(radioButtonRadio, 0, ""));
      listItems = ((RadioDescriptor)descriptor).getValues();
    }
    else if (sig.equals(WholeNumberDescriptor.WHOLE_NUMBER_DESCRIPTOR_SIGNATURE))
    {
      rbFieldType_actionPerformed(new ActionEvent(wholeNumberRadio, 0, ""));
      wholeNumberDigitsField.setText(Integer.toString(descriptor.getLimit()));
    }
    else if (sig.equals(RealNumberDescriptor.REAL_NUMBER_DESCRIPTOR_SIGNATURE))
    {
      rbFieldType_actionPerformed(new ActionEvent(realNumberRadio, 0, ""));
      realDigitsField.setText(Integer.toString(descriptor.getLimit()));
      realFractionDigitsField.setText(Integer.toString(((RealNumberDescriptor)descriptor).getFractionDigits()));
    }
    else if (sig.equals(MoneyDescriptor.MONEY_DESCRIPTOR_SIGNATURE))
    {
      rbFieldType_actionPerformed(new ActionEvent(moneyRadio, 0, ""));
      moneyDigitsField.setText(Integer.toString(descriptor.getLimit()));
    }
    else if (sig.equals(DateDescriptor.DATE_DESCRIPTOR_SIGNATURE))
      rbFieldType_actionPerformed(new ActionEvent(dateRadio, 0, ""));
    else if (sig.equals(CheckBoxDescriptor.CHECKBOX_DESCRIPTOR_SIGNATURE))
    {
      rbFieldType_actionPerformed(new ActionEvent(checkBoxRadio, 0, ""));
      // The initial value must be a Boolean here; the cast does not accept any other type.
      initiallyCheckedBox.setSelected(((Boolean)descriptor.getInitialValue()).booleanValue());
    }
    // The final refresh shows the preview with every loaded value in place.
    updateSample();
  }
  /**
   * Selects the given button and clears the other; a button that is neither location radio leaves
   * both unselected, and getFieldDescriptor then uses panel 1.
   */
  void rbLocationClicked(JRadioButton rb)
  {
    topPanelRadio.setSelected(rb.equals(topPanelRadio));
    generalInfoRadio.setSelected(rb.equals(generalInfoRadio));
  }




}
