/*
 * Shows a two-tab dialog for editing a GradingScheme taken from an IPasDescriptor. One tab holds
 * the grade style, past-due rules and merit points. The other holds custom note pitch, attack and
 * release tolerances. The descriptor constructor builds the widgets, then loadSettings fills the
 * combo boxes and copies the scheme's fields into the controls; Save runs saveSettings, which
 * writes the controls back into that same scheme object and calls setChanged, while Cancel only
 * hides the dialog. Parallel arrays translate between combo indexes and stored tolerance numbers,
 * and small adapter classes forward each control's action event to a handler here.
 */
package pymo.iPasDBTools;

import com.borland.jbcl.layout.BoxLayout2;
import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

import jbc.beans.JbcLongSpinButton;

import pymo.descriptors.IPasDescriptor;

import drasanor.iPasToolkit.interactive.GradingScheme;
import drasanor.toolkit.Utils;

public class GradingOptions extends JDialog {
  /**
   * Labels for the three relative tolerance combos; entry i pairs with relativeSpinValues[i], so
   * both arrays must keep the same length and order.
   */
  String[] relativeSpinChoices = {
      "Much Easier (twice as easy)",
      "Somewhat Easier (50% easier)",
      "No Change",
      "Somewhat Harder (50% harder)",
      "Much Harder (twice as hard)"};
  /**
   * Stored relative values per combo entry: 100 is "No Change", larger numbers are the easier
   * entries (200 for twice as easy) and smaller ones the harder entries (50 for twice as hard).
   */
  int[] relativeSpinValues = {200, 150, 100, 75, 50};

  /**
   * Labels for the absolute pitch combo, paired by index with absPitchValues; six entries, so
   * absPitchIndex may return 0 through 5.
   */
  String[] absPitchChoices = {
      "+/-50 cents (very easy)",
      "+/-40 cents (easy)",
      "+/-30 cents (somewhat easy)",
      "+/-20 cents (challenging)",
      "+/-10 cents (difficult)",
      "+/-5 cents  (very difficult)",
  };
  /**
   * Labels for the absolute attack and release combos, paired by index with absRhythmValues; five
   * entries, so absRhythmIndex may return 0 through 4.
   */
  String[] absRhythmChoices = {
      " 1/2 second (very easy)",
      "4/10 second (somewhat easy)",
      "3/10 second (challenging)",
      "2/10 second (difficult)",
      "1/10 second (very difficult)",
  };
  /**
   * Stored absolute pitch values, one per absPitchChoices entry; saveSettings reads this array
   * with the pitch combo's selected index.
   */
  int[] absPitchValues = {50, 40, 30, 20, 10, 5};
  /**
   * Stored absolute attack and release values, one per absRhythmChoices entry, listed from largest
   * to smallest to match absRhythmIndex's thresholds.
   */
  int[] absRhythmValues = {600, 500, 400, 300, 200};

  JPanel panel1 = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel jPanel1 = new JPanel();
  JPanel jPanel2 = new JPanel();
  JPanel jPanel3 = new JPanel();
  JButton btnSave = new JButton();
  JButton btnCancel = new JButton();
  BorderLayout borderLayout2 = new BorderLayout();
  VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
  JPanel jPanel4 = new JPanel();
  JTextArea jTextArea1 = new JTextArea();
  Border headerBorder;
  Border panelBorder;
  JRadioButton rbAveraging = new JRadioButton();
  JRadioButton rbMerit = new JRadioButton();
  JPanel jPanel5 = new JPanel();
  JPanel jPanel6 = new JPanel();
  JLabel jLabel1 = new JLabel();
  VerticalFlowLayout verticalFlowLayout2 = new VerticalFlowLayout();
  Border averagingIndentBorder;
  BoxLayout2 jPanel6Layout = new BoxLayout2();
  JCheckBox cbPastDue = new JCheckBox();
  JbcLongSpinButton spinDeductPerDay = new JbcLongSpinButton();
  JPanel jPanel7 = new JPanel();
  JLabel jLabel2 = new JLabel();
  JbcLongSpinButton spinMinScoreForMerit = new JbcLongSpinButton();
  BoxLayout2 jPanel7Layout = new BoxLayout2();
  Border meritMinScoreBorder;
  JPanel jPanel8 = new JPanel();
  JLabel jLabel3 = new JLabel();
  JbcLongSpinButton spinPointsForMerit = new JbcLongSpinButton();
  Border meritPointsBorder;
  BoxLayout2 jPanel8Layout = new BoxLayout2();
  JPanel jPanel9 = new JPanel();
  JLabel jLabel4 = new JLabel();
  JbcLongSpinButton spinDemeritPerDay = new JbcLongSpinButton();
  Border demeritBorder;
  BoxLayout2 jPanel9Layout = new BoxLayout2();
  /**
   * The scheme being edited; only the descriptor constructor sets it, and saveSettings writes into
   * this object directly.
   */
  GradingScheme gradingScheme;
  BorderLayout borderLayout3 = new BorderLayout();
  /**
   * tol1, tol2 and tol3 are the release, pitch and attack rows of the absolute tolerance panel,
   * each a label followed by a combo.
   */
  JPanel tol2 = new JPanel();
  JLabel jLabel5 = new JLabel();
  JPanel tol3 = new JPanel();
  JLabel jLabel6 = new JLabel();
  JCheckBox cbTolerance = new JCheckBox();
  JLabel jLabel8 = new JLabel();
  JPanel tol1 = new JPanel();
  BoxLayout2 tol2Layout = new BoxLayout2();
  BoxLayout2 tol3Layout = new BoxLayout2();
  BoxLayout2 tol1Layout = new BoxLayout2();
  Border tol2Border;
  Border tol3Border;
  Border tol1Border;
  JPanel panelToleranceType = new JPanel();
  JRadioButton rbAbsoluteTolerance = new JRadioButton();
  JRadioButton rbRelativeTolerance = new JRadioButton();
  BoxLayout2 panelToleranceTypeLayout = new BoxLayout2();
  Border panelToleranceTypeBorder;
  JPanel panelToleranceAbsolute = new JPanel();
  VerticalFlowLayout verticalFlowLayout3 = new VerticalFlowLayout();
  JPanel panelToleranceRelative = new JPanel();
  JPanel jPanel13 = new JPanel();
  JLabel jLabel11 = new JLabel();
  VerticalFlowLayout verticalFlowLayout4 = new VerticalFlowLayout();
  BoxLayout2 jPanel13Layout = new BoxLayout2();
  Border relPitchBorder;
  JPanel jPanel14 = new JPanel();
  JLabel jLabel12 = new JLabel();
  BoxLayout2 jPanel14Layout = new BoxLayout2();
  Border relAttackBorder;
  JPanel jPanel15 = new JPanel();
  JLabel jLabel13 = new JLabel();
  BoxLayout2 jPanel15Layout = new BoxLayout2();
  Border relReleaseBorder;
  Border panelToleranceRelativeBorder;
  Border panelToleranceAbsoluteBorder;
  JPanel jPanel10 = new JPanel();
  JTabbedPane jTabbedPane1 = new JTabbedPane();
  JPanel jPanel11 = new JPanel();
  JPanel jPanel12 = new JPanel();
  BorderLayout borderLayout4 = new BorderLayout();
  JTextArea jTextArea2 = new JTextArea();
  JPanel jPanel16 = new JPanel();
  BorderLayout borderLayout5 = new BorderLayout();
  VerticalFlowLayout verticalFlowLayout5 = new VerticalFlowLayout();
  Border tolerancesPanelBorder;
  JComboBox comboRelAttack = new JComboBox();
  JComboBox comboRelRelease = new JComboBox();
  JComboBox comboRelPitch = new JComboBox();
  JComboBox comboAbsPitch = new JComboBox();
  JComboBox comboAbsAttack = new JComboBox();
  JComboBox comboAbsRelease = new JComboBox();
  JPanel jPanel17 = new JPanel();
  JPanel jPanel18 = new JPanel();
  JPanel jPanel19 = new JPanel();
  JPanel jPanel20 = new JPanel();
  JPanel jPanel21 = new JPanel();
  JPanel jPanel22 = new JPanel();

  /**
   * Builds and sizes the dialog but loads no settings, so the combos stay empty and gradingScheme
   * stays null until loadSettings runs. An exception from initComponents is printed and the partly
   * built dialog is still returned. The fixed 550x425 size set after pack() replaces the packed
   * size.
   */
  public GradingOptions(Frame frame, String title, boolean modal) {
    super(frame, title, modal);
    try {
      initComponents();
      pack();
      this.setSize(new Dimension(550, 425));
      Utils.centerDialog(frame, this);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Non-modal dialog with no owner frame and an empty title.
   */
  public GradingOptions() { this(null, "", false); }

  /**
   * Main entry: builds a modal dialog, titles it from the descriptor's database header and loads
   * that descriptor's grading scheme into the controls.
   */
  public GradingOptions(Frame frame, IPasDescriptor descriptor) {
    this(frame, "", true);
    setTitle("iPAS Grading Options for " + descriptor.getDataBase().getHeader().getTitle());
    gradingScheme = descriptor.getGradingScheme();
    loadSettings(gradingScheme);
  }

  /**
   * Creates the borders, styles every control, wires each action listener through its adapter
   * class and assembles the two tabs. The font style numbers 0 and 1 are Font.PLAIN and Font.BOLD.
   */
  private void initComponents() throws Exception {
    headerBorder = BorderFactory.createCompoundBorder(
        BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.white, Color.white, new Color(109, 109, 110), new Color(156, 156, 158)),
        BorderFactory.createEmptyBorder(5, 5, 5, 5));
    panelBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
    // Indents of 30 pixels push the option rows to the right of the radio buttons and checkboxes
    // that govern them.
    averagingIndentBorder = BorderFactory.createEmptyBorder(0, 30, 0, 0);
    meritMinScoreBorder = BorderFactory.createEmptyBorder(0, 30, 0, 0);
    meritPointsBorder = BorderFactory.createEmptyBorder(0, 30, 0, 0);
    demeritBorder = BorderFactory.createEmptyBorder(0, 30, 15, 0);
    tol2Border = BorderFactory.createEmptyBorder(0, 30, 0, 0);
    tol3Border = BorderFactory.createEmptyBorder(0, 30, 0, 0);
    tol1Border = BorderFactory.createEmptyBorder(0, 30, 0, 0);
    panelToleranceTypeBorder = BorderFactory.createEmptyBorder(10, 25, 0, 0);
    relPitchBorder = BorderFactory.createEmptyBorder(0, 30, 0, 0);
    relAttackBorder = BorderFactory.createEmptyBorder(0, 30, 0, 0);
    relReleaseBorder = BorderFactory.createEmptyBorder(0, 30, 0, 0);
    panelToleranceRelativeBorder = BorderFactory.createEmptyBorder(0, 20, 0, 0);
    panelToleranceAbsoluteBorder = BorderFactory.createEmptyBorder(0, 20, 0, 0);
    tolerancesPanelBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);

    panel1.setLayout(borderLayout1);
    btnSave.setPreferredSize(new Dimension(80, 23));
    btnSave.setText("Save");
    // Each adapter holds this dialog and forwards the action event to the matching package-private
    // handler below.
    btnSave.addActionListener(new GradingOptions_btnSave_actionAdapter(this));
    btnCancel.setPreferredSize(new Dimension(80, 23));
    btnCancel.setText("Cancel");
    btnCancel.addActionListener(new GradingOptions_btnCancel_actionAdapter(this));
    jPanel1.setLayout(borderLayout2);
    jPanel2.setLayout(verticalFlowLayout1);
    jTextArea1.setFont(new java.awt.Font("Dialog", 0, 12));
    jTextArea1.setOpaque(false);
    jTextArea1.setEditable(false);
    jTextArea1.setText("These options control the way in which iPAS Assignments are " +
                       "graded.  There are two styles: Averaging and Merit/Demerit. " +
                       " The Averaging style averages all assignments. Merit/Demerit " +
                       "gives points for completed assignments.");
    jTextArea1.setLineWrap(true);
    jTextArea1.setWrapStyleWord(true);
    jPanel4.setBackground(Color.lightGray);
    jPanel4.setBorder(headerBorder);
    jPanel4.setLayout(borderLayout3);
    panel1.setBorder(panelBorder);
    rbAveraging.setFont(new java.awt.Font("Dialog", 1, 12));
    rbAveraging.setFocusPainted(false);
    rbAveraging.setText("Grade by Averaging");
    rbAveraging.addActionListener(new GradingOptions_rbAveraging_actionAdapter(this));
    rbMerit.setFont(new java.awt.Font("Dialog", 1, 12));
    rbMerit.setFocusPainted(false);
    rbMerit.setText("Grade by Merit Points");
    rbMerit.addActionListener(new GradingOptions_rbMerit_actionAdapter(this));
    jLabel1.setFont(new java.awt.Font("Dialog", 0, 11));
    jLabel1.setText("Points deducted from an assignment per day past due:  ");
    jPanel5.setLayout(verticalFlowLayout2);
    jPanel5.setBorder(averagingIndentBorder);
    jPanel6.setLayout(jPanel6Layout);
    cbPastDue.setFont(new java.awt.Font("Dialog", 1, 12));
    cbPastDue.setFocusPainted(false);
    cbPastDue.setText("Allow students to turn in assignments past due.");
    cbPastDue.addActionListener(new GradingOptions_cbPastDue_actionAdapter(this));
    spinDeductPerDay.setMaximumSize(new Dimension(75, 32767));
    jLabel2.setFont(new java.awt.Font("Dialog", 0, 11));
    jLabel2.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel2.setText("Minimum assignment score that can earn merit points:  ");
    spinMinScoreForMerit.setMaximumSize(new Dimension(75, 32767));
    jPanel7.setLayout(jPanel7Layout);
    jPanel7.setBorder(meritMinScoreBorder);
    jLabel3.setFont(new java.awt.Font("Dialog", 0, 11));
    jLabel3.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel3.setText("Maximum merit points that can be earned per assignment:  ");
    jPanel8.setBorder(meritPointsBorder);
    jPanel8.setLayout(jPanel8Layout);
    spinPointsForMerit.setMaximumSize(new Dimension(75, 32767));
    spinPointsForMerit.setPreferredSize(new Dimension(75, 20));
    jLabel4.setFont(new java.awt.Font("Dialog", 0, 11));
    jLabel4.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel4.setText("Points to deduct from merit points earned for an assignment per day overdue:  ");
    spinDemeritPerDay.setMaximumSize(new Dimension(75, 32767));
    spinDemeritPerDay.setPreferredSize(new Dimension(75, 20));
    jPanel9.setBorder(demeritBorder);
    jPanel9.setLayout(jPanel9Layout);
    verticalFlowLayout1.setAlignment(1);
    verticalFlowLayout1.setVgap(2);
    jLabel5.setFont(new java.awt.Font("Dialog", 0, 11));
    jLabel5.setText("Note pitch accuracy:  ");
    jLabel6.setFont(new java.awt.Font("Dialog", 0, 11));
    jLabel6.setText("Note attacks within:  ");
    cbTolerance.setFont(new java.awt.Font("Dialog", 1, 12));
    cbTolerance.setToolTipText("");
    cbTolerance.setFocusPainted(false);
    cbTolerance.setText("Use the custom Grading Tolerances below.");
    cbTolerance.addActionListener(new GradingOptions_cbTolerance_actionAdapter(this));
    jLabel8.setFont(new java.awt.Font("Dialog", 0, 11));
    jLabel8.setText("Note releases within:  ");
    tol2.setLayout(tol2Layout);
    tol3.setLayout(tol3Layout);
    tol1.setLayout(tol1Layout);
    tol2.setBorder(tol2Border);
    tol3.setBorder(tol3Border);
    tol1.setBorder(tol1Border);
    rbAbsoluteTolerance.setFont(new java.awt.Font("Dialog", 0, 11));
    rbAbsoluteTolerance.setFocusPainted(false);
    rbAbsoluteTolerance.setText("Absolute Settings");
    rbAbsoluteTolerance.addActionListener(new GradingOptions_rbAbsoluteTolerance_actionAdapter(this));
    rbRelativeTolerance.setFont(new java.awt.Font("Dialog", 0, 11));
    rbRelativeTolerance.setFocusPainted(false);
    rbRelativeTolerance.setText("Relative Settings  ");
    rbRelativeTolerance.addActionListener(new GradingOptions_rbRelativeTolerance_actionAdapter(this));
    panelToleranceType.setLayout(panelToleranceTypeLayout);
    panelToleranceType.setBorder(panelToleranceTypeBorder);
    panelToleranceAbsolute.setLayout(verticalFlowLayout3);
    jLabel11.setFont(new java.awt.Font("Dialog", 0, 11));
    jLabel11.setText("Note pitch accuracy:  ");
    panelToleranceRelative.setLayout(verticalFlowLayout4);
    jPanel13.setLayout(jPanel13Layout);
    jPanel13.setBorder(relPitchBorder);
    jLabel12.setFont(new java.awt.Font("Dialog", 0, 11));
    jLabel12.setText("Note attack accuracy:  ");
    jPanel14.setLayout(jPanel14Layout);
    jPanel14.setBorder(relAttackBorder);
    jLabel13.setFont(new java.awt.Font("Dialog", 0, 11));
    jLabel13.setText("Note release accuracy:  ");
    jPanel15.setLayout(jPanel15Layout);
    jPanel15.setBorder(relReleaseBorder);
    verticalFlowLayout4.setVgap(4);
    verticalFlowLayout3.setVgap(4);
    panelToleranceRelative.setBorder(panelToleranceRelativeBorder);
    panelToleranceAbsolute.setBorder(panelToleranceAbsoluteBorder);
    jPanel12.setLayout(borderLayout4);
    jPanel12.setBorder(headerBorder);
    jPanel12.setBackground(Color.lightGray);
    jTextArea2.setFont(new java.awt.Font("Dialog", 0, 12));
    jTextArea2.setOpaque(false);
    jTextArea2.setEditable(false);
    jTextArea2.setText("These options change the grading tolerances for the " +
                       "assigned exercises.  There are two ways tolerances can " +
                       "be modified: Relative Settings and Absolute Settings.  " +
                       "Relative Settings modify pre-existing settings already " +
                       "established in an exercise.  Absolute Settings replace " +
                       "pre-existing settings with your settings.  These modifica" +
                       "tions will apply to a student's assignment only when the " +
                       "student starts a lesson directly from their assignment list.");
    jTextArea2.setLineWrap(true);
    jTextArea2.setWrapStyleWord(true);
    jPanel11.setLayout(borderLayout5);
    jPanel16.setLayout(verticalFlowLayout5);
    jPanel11.setBorder(tolerancesPanelBorder);
    comboRelAttack.setFont(new java.awt.Font("Dialog", 0, 11));
    comboRelAttack.setMaximumSize(new Dimension(200, 32767));
    comboRelAttack.setPreferredSize(new Dimension(200, 19));
    comboRelRelease.setFont(new java.awt.Font("Dialog", 0, 11));
    comboRelRelease.setMaximumSize(new Dimension(200, 32767));
    comboRelRelease.setPreferredSize(new Dimension(200, 19));
    comboRelPitch.setFont(new java.awt.Font("Dialog", 0, 11));
    comboRelPitch.setMaximumSize(new Dimension(200, 32767));
    comboRelPitch.setPreferredSize(new Dimension(200, 19));
    comboAbsPitch.setFont(new java.awt.Font("Dialog", 0, 11));
    comboAbsPitch.setMaximumSize(new Dimension(200, 32767));
    comboAbsPitch.setPreferredSize(new Dimension(200, 19));
    comboAbsAttack.setFont(new java.awt.Font("Dialog", 0, 11));
    comboAbsAttack.setMaximumSize(new Dimension(200, 32767));
    comboAbsAttack.setPreferredSize(new Dimension(200, 19));
    comboAbsRelease.setFont(new java.awt.Font("Dialog", 0, 11));
    comboAbsRelease.setMaximumSize(new Dimension(200, 32767));
    comboAbsRelease.setPreferredSize(new Dimension(200, 19));
    verticalFlowLayout5.setAlignment(1);

    // The tabbed pane fills the content area and the Save/Cancel row sits at the south edge,
    // outside the tabs, so both buttons apply to both tabs.
    this.getContentPane().add(jTabbedPane1, BorderLayout.CENTER);
    jPanel14.add(jLabel12, null);
    jPanel14.add(comboRelAttack, null);
    jPanel14.add(jPanel21, null);
    jPanel16.add(cbTolerance, null);
    // Both the absolute and the relative tolerance panels are added to jPanel16;
    // updateToleranceType later shows only the one matching the selected type.
    jPanel16.add(panelToleranceType, null);
    panelToleranceType.add(rbRelativeTolerance, null);
    panelToleranceType.add(rbAbsoluteTolerance, null);
    jPanel16.add(panelToleranceAbsolute, null);
    jPanel11.add(jPanel12, BorderLayout.NORTH);
    jPanel12.add(jTextArea2, BorderLayout.CENTER);
    jPanel11.add(jPanel16, BorderLayout.CENTER);
    this.getContentPane().add(jPanel1, BorderLayout.SOUTH);
    jPanel1.add(jPanel3, BorderLayout.EAST);
    tol1.add(jLabel8, null);
    panelToleranceAbsolute.add(tol2, null);
    jPanel2.add(rbAveraging, null);
    jPanel2.add(jPanel5, null);
    jPanel5.add(jPanel6, null);
    jPanel3.add(btnSave, null);
    jPanel3.add(btnCancel, null);
    panel1.add(jPanel4, BorderLayout.NORTH);
    jPanel4.add(jTextArea1, BorderLayout.CENTER);
    panel1.add(jPanel2, BorderLayout.CENTER);
    jPanel6.add(jLabel1, null);
    jPanel6.add(spinDeductPerDay, null);
    jPanel2.add(rbMerit, null);
    jPanel2.add(jPanel7, null);
    jPanel7.add(jLabel2, null);
    jPanel7.add(spinMinScoreForMerit, null);
    jPanel2.add(jPanel8, null);
    jPanel2.add(jPanel9, null);
    jPanel9.add(jLabel4, null);
    jPanel9.add(spinDemeritPerDay, null);
    tol2.add(jLabel5, null);
    tol2.add(comboAbsPitch, null);
    // Each tolerance row ends with an empty panel added after its combo.
    tol2.add(jPanel17, null);
    jPanel16.add(panelToleranceRelative, null);
    panelToleranceAbsolute.add(tol3, null);
    panelToleranceAbsolute.add(tol1, null);
    jPanel8.add(jLabel3, null);
    jPanel8.add(spinPointsForMerit, null);
    jPanel2.add(cbPastDue, null);
    jPanel2.add(jPanel10, null);
    jPanel15.add(jLabel13, null);
    jPanel15.add(comboRelRelease, null);
    jPanel15.add(jPanel22, null);
    panelToleranceRelative.add(jPanel13, null);
    panelToleranceRelative.add(jPanel14, null);
    panelToleranceRelative.add(jPanel15, null);
    jPanel13.add(jLabel11, null);
    jPanel13.add(comboRelPitch, null);
    jPanel13.add(jPanel20, null);
    // panel1 becomes the "Grading Scheme" tab and jPanel11 the "Grading Tolerances" tab, in that
    // order.
    jTabbedPane1.add(panel1, "Grading Scheme");
    jTabbedPane1.add(jPanel11, "Grading Tolerances");
    tol1.add(comboAbsRelease, null);
    tol1.add(jPanel19, null);
    tol3.add(jLabel6, null);
    tol3.add(comboAbsAttack, null);
    tol3.add(jPanel18, null);
  }

  // An unset value (0) selects the "No Change" entry
  private int relativeSpinIndex(int value) {
    // A relative value of 100 also selects index 2, through the table lookup.
    if (value == 0) return 2;
    // Linear search of relativeSpinValues. Example: 75 returns 3 ("Somewhat Harder"). A value not
    // in the table, such as 120, returns -1, which leaves the combo with no selection.
    for (int i=0; i<relativeSpinValues.length; i++) {
      if (relativeSpinValues[i] == value) return i;
    }
    return -1;
  }

  /**
   * Maps a combo index back to its stored value. Example: index 1 gives 150. The long parameter
   * accepts the int from getSelectedIndex, which is narrowed back to int here.
   */
  private int relativeSpinValue(long index) {
    int intVal = new Long(index).intValue();
    return relativeSpinValues[intVal];
  }

  /**
   * Picks the largest listed tolerance not above the given value, so a value between two entries
   * rounds down. Example: 35 fails the 50 and 40 tests and passes 30, returning index 2 (30
   * cents). Anything below 10, including 0 or a negative value, returns 5 (5 cents).
   */
  private int absPitchIndex(int pitch) {
    if (pitch >= 50) return 0; else
    if (pitch >= 40) return 1; else
    if (pitch >= 30) return 2; else
    if (pitch >= 20) return 3; else
    if (pitch >= 10) return 4;
    return 5;
  }

  /**
   * Same rounding-down rule as absPitchIndex, applied to absRhythmValues and used for both attack
   * and release. Example: 450 passes the 400 test and returns index 2 (value 400). Anything below
   * 300 returns 4 (value 200).
   */
  private int absRhythmIndex(int attack)  {
    if (attack >= 600) return 0; else
    if (attack >= 500) return 1; else
    if (attack >= 400) return 2; else
    if (attack >= 300) return 3;
    return 4;
  }

  /**
   * Copies a scheme into the controls. The six combos must be filled first, because
   * setSelectedIndex on an empty JComboBox rejects any index other than -1. Calling this twice
   * would add every choice again, doubling each combo's entries.
   */
  private void loadSettings(GradingScheme gradingScheme) {
    for (int i=0; i<relativeSpinChoices.length; i++) {
      comboRelPitch.addItem(relativeSpinChoices[i]);
    }
    for (int i=0; i<relativeSpinChoices.length; i++) {
      comboRelAttack.addItem(relativeSpinChoices[i]);
    }
    for (int i=0; i<relativeSpinChoices.length; i++) {
      comboRelRelease.addItem(relativeSpinChoices[i]);
    }
    for (int i=0; i<absPitchChoices.length; i++) {
      comboAbsPitch.addItem(absPitchChoices[i]);
    }
    for (int i=0; i<absRhythmChoices.length; i++) {
      comboAbsAttack.addItem(absRhythmChoices[i]);
    }
    for (int i=0; i<absRhythmChoices.length; i++) {
      comboAbsRelease.addItem(absRhythmChoices[i]);
    }

    // Sets the radio buttons and the past-due checkbox before the spinners. updatePastDueControls
    // also enables or disables the two spinners that depend on past-due work.
    updateGradeStyle(gradingScheme.gradeStyle);
    updatePastDueControls(gradingScheme.canTurnInPastDue);

    spinDeductPerDay.setValue(gradingScheme.deductPerDayPastDue);
    spinMinScoreForMerit.setValue(gradingScheme.meritPassScore);
    spinPointsForMerit.setValue(gradingScheme.meritPassPoints);
    spinDemeritPerDay.setValue(gradingScheme.demeritPerDayPastDue);

    cbTolerance.setSelected(gradingScheme.useCustomTolerances);
    // The tolerance type is applied before updateToleranceControls, so the visible panel is chosen
    // first and its controls are then enabled or disabled from the checkbox state.
    updateToleranceType(gradingScheme.toleranceType);
    updateToleranceControls(cbTolerance.isSelected());

    // Absolute values are mapped by threshold, so a stored value between table entries comes back
    // rounded down when saved. Relative values must match a table entry exactly.
    comboRelRelease.setSelectedIndex(relativeSpinIndex(gradingScheme.relRelease));
    comboRelAttack.setSelectedIndex(relativeSpinIndex(gradingScheme.relAttack));
    comboRelPitch.setSelectedIndex(relativeSpinIndex(gradingScheme.relPitch));

    comboAbsPitch.setSelectedIndex(absPitchIndex(gradingScheme.absPitch));
    comboAbsAttack.setSelectedIndex(absRhythmIndex(gradingScheme.absAttack));
    comboAbsRelease.setSelectedIndex(absRhythmIndex(gradingScheme.absRelease));

  }

  /**
   * Writes every control back into gradingScheme, whatever the grade style or tolerance checkbox,
   * so values from disabled or hidden controls are stored too. The spinners hold long values,
   * which are narrowed to int. setChanged is called last, after all fields are assigned.
   */
  private void saveSettings() {
    gradingScheme.gradeStyle = selectedGradeStyle();
    gradingScheme.canTurnInPastDue = cbPastDue.isSelected();
    gradingScheme.deductPerDayPastDue = new Long(spinDeductPerDay.getValue()).intValue();
    gradingScheme.meritPassScore = new Long(spinMinScoreForMerit.getValue()).intValue();
    gradingScheme.meritPassPoints = new Long(spinPointsForMerit.getValue()).intValue();
    gradingScheme.demeritPerDayPastDue = new Long(spinDemeritPerDay.getValue()).intValue();

    gradingScheme.useCustomTolerances = cbTolerance.isSelected();
    // Can store -1 if neither tolerance radio button is selected, which happens when the loaded
    // type matched neither constant and the user picked no type.
    gradingScheme.toleranceType = selectedToleranceType();

    // Absolute and relative values are both saved each time, not just those for the selected type.
    // Each selected combo index is looked up in its value array.
    gradingScheme.absPitch = absPitchValues[comboAbsPitch.getSelectedIndex()];
    gradingScheme.absAttack = absRhythmValues[comboAbsAttack.getSelectedIndex()];
    gradingScheme.absRelease = absRhythmValues[comboAbsRelease.getSelectedIndex()];

    gradingScheme.relPitch = relativeSpinValue(comboRelPitch.getSelectedIndex());
    gradingScheme.relAttack = relativeSpinValue(comboRelAttack.getSelectedIndex());
    gradingScheme.relRelease = relativeSpinValue(comboRelRelease.getSelectedIndex());

    gradingScheme.setChanged();
  }

  /**
   * Only rbAveraging is checked; any other state, including neither button selected, counts as
   * merit style.
   */
  private int selectedGradeStyle() {
    if (rbAveraging.isSelected()) return GradingScheme.GRADE_STYLE_AVERAGE;
    return GradingScheme.GRADE_STYLE_MERIT;
  }

  /**
   * Used both when loading a stored flag and when the checkbox is clicked. The checkbox is set
   * only when it differs from the requested state. The deduct-per-day and demerit-per-day spinners
   * and their labels follow the flag.
   */
  private void updatePastDueControls(boolean state) {
    if (cbPastDue.isSelected() != state) {
      cbPastDue.setSelected(state);
    }
    spinDeductPerDay.setEnabled(state);
    spinDemeritPerDay.setEnabled(state);
    jLabel1.setEnabled(state);
    jLabel4.setEnabled(state);
  }

  /**
   * The radio buttons are in no ButtonGroup, so this method keeps them exclusive by setting both
   * from one style value. A style matching neither constant leaves both unselected.
   */
  private void updateGradeStyle(int gradeStyle) {
    rbAveraging.setSelected(gradeStyle == GradingScheme.GRADE_STYLE_AVERAGE);
    rbMerit.setSelected(gradeStyle == GradingScheme.GRADE_STYLE_MERIT);
  }

  /**
   * Re-enables or disables the per-day deduction controls to match the new checkbox state.
   */
  void cbPastDue_actionPerformed(ActionEvent e) {
    updatePastDueControls(cbPastDue.isSelected());
  }

  /**
   * Writes the controls into gradingScheme before hiding. Hiding a modal dialog returns control to
   * the code that showed it.
   */
  void btnSave_actionPerformed(ActionEvent e) {
    saveSettings();
    this.hide();
  }

  /**
   * Hides without calling saveSettings, so gradingScheme keeps the values it had when loaded.
   */
  void btnCancel_actionPerformed(ActionEvent e) {
    this.hide();
  }

  /**
   * Clicking a radio button outside a ButtonGroup toggles it, even off. Calling updateGradeStyle
   * here re-selects the clicked button and clears the other, so one style stays selected.
   */
  void rbAveraging_actionPerformed(ActionEvent e) {
    updateGradeStyle(GradingScheme.GRADE_STYLE_AVERAGE);
  }

  void rbMerit_actionPerformed(ActionEvent e) {
    updateGradeStyle(GradingScheme.GRADE_STYLE_MERIT);
  }

  /**
   * Checks the relative button first and returns -1 when neither button is selected.
   */
  private int selectedToleranceType() {
    if (rbRelativeTolerance.isSelected()) return GradingScheme.TOLERANCE_RELATIVE;
    if (rbAbsoluteTolerance.isSelected()) return GradingScheme.TOLERANCE_ABSOLUTE;
    return -1;
  }

  /**
   * Sets both tolerance radio buttons and shows only the panel for the chosen type. A type
   * matching neither constant hides both panels.
   */
  private void updateToleranceType(int toleranceType) {
    rbRelativeTolerance.setSelected(toleranceType == GradingScheme.TOLERANCE_RELATIVE);
    rbAbsoluteTolerance.setSelected(toleranceType == GradingScheme.TOLERANCE_ABSOLUTE);
    panelToleranceAbsolute.setVisible(toleranceType == GradingScheme.TOLERANCE_ABSOLUTE);
    panelToleranceRelative.setVisible(toleranceType == GradingScheme.TOLERANCE_RELATIVE);
  }

  /**
   * Enables or disables the tolerance type buttons and every tolerance combo and label together,
   * in both panels. Visibility is left as updateToleranceType set it, so the hidden panel's
   * controls also follow the checkbox.
   */
  private void updateToleranceControls(boolean state) {
    rbRelativeTolerance.setEnabled(state);
    rbAbsoluteTolerance.setEnabled(state);
    comboRelPitch.setEnabled(state);
    comboRelAttack.setEnabled(state);
    comboRelRelease.setEnabled(state);

    comboAbsPitch.setEnabled(state);
    comboAbsAttack.setEnabled(state);
    comboAbsRelease.setEnabled(state);

    jLabel5.setEnabled(state);
    jLabel6.setEnabled(state);
    jLabel8.setEnabled(state);

    jLabel11.setEnabled(state);
    jLabel12.setEnabled(state);
    jLabel13.setEnabled(state);
  }

  /**
   * As with the grade style buttons, this re-selects the clicked button and swaps the visible
   * tolerance panel.
   */
  void rbRelativeTolerance_actionPerformed(ActionEvent e) {
    updateToleranceType(GradingScheme.TOLERANCE_RELATIVE);
  }

  void rbAbsoluteTolerance_actionPerformed(ActionEvent e) {
    updateToleranceType(GradingScheme.TOLERANCE_ABSOLUTE);
  }

  /**
   * Turning custom tolerances off only disables the controls; their selections are kept and still
   * written by saveSettings.
   */
  void cbTolerance_actionPerformed(ActionEvent e) {
    updateToleranceControls(cbTolerance.isSelected());
  }

}


/**
 * Forwards clicks on the past-due checkbox to GradingOptions.cbPastDue_actionPerformed; the other
 * adapters below follow the same pattern for their own control.
 */
class GradingOptions_cbPastDue_actionAdapter implements java.awt.event.ActionListener {
  GradingOptions adaptee;

  GradingOptions_cbPastDue_actionAdapter(GradingOptions adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.cbPastDue_actionPerformed(e);
  }
}

/**
 * Forwards Save clicks to the dialog, which saves the settings and then hides.
 */
class GradingOptions_btnSave_actionAdapter implements java.awt.event.ActionListener {
  GradingOptions adaptee;

  GradingOptions_btnSave_actionAdapter(GradingOptions adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.btnSave_actionPerformed(e);
  }
}

/**
 * Forwards Cancel clicks to the dialog, which hides without saving.
 */
class GradingOptions_btnCancel_actionAdapter implements java.awt.event.ActionListener {
  GradingOptions adaptee;

  GradingOptions_btnCancel_actionAdapter(GradingOptions adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.btnCancel_actionPerformed(e);
  }
}

/**
 * Forwards clicks on the averaging radio button so the dialog can restore exclusive selection.
 */
class GradingOptions_rbAveraging_actionAdapter implements java.awt.event.ActionListener {
  GradingOptions adaptee;

  GradingOptions_rbAveraging_actionAdapter(GradingOptions adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.rbAveraging_actionPerformed(e);
  }
}

/**
 * Forwards clicks on the merit radio button so the dialog can restore exclusive selection.
 */
class GradingOptions_rbMerit_actionAdapter implements java.awt.event.ActionListener {
  GradingOptions adaptee;

  GradingOptions_rbMerit_actionAdapter(GradingOptions adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.rbMerit_actionPerformed(e);
  }
}

/**
 * Forwards clicks on the relative tolerance button, which also makes the relative panel the
 * visible one.
 */
class GradingOptions_rbRelativeTolerance_actionAdapter implements java.awt.event.ActionListener {
  GradingOptions adaptee;

  GradingOptions_rbRelativeTolerance_actionAdapter(GradingOptions adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.rbRelativeTolerance_actionPerformed(e);
  }
}

/**
 * Forwards clicks on the absolute tolerance button, which also makes the absolute panel the
 * visible one.
 */
class GradingOptions_rbAbsoluteTolerance_actionAdapter implements java.awt.event.ActionListener {
  GradingOptions adaptee;

  GradingOptions_rbAbsoluteTolerance_actionAdapter(GradingOptions adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.rbAbsoluteTolerance_actionPerformed(e);
  }
}

/**
 * Forwards clicks on the custom tolerance checkbox, which enables or disables all tolerance
 * controls together.
 */
class GradingOptions_cbTolerance_actionAdapter implements java.awt.event.ActionListener {
  GradingOptions adaptee;

  GradingOptions_cbTolerance_actionAdapter(GradingOptions adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.cbTolerance_actionPerformed(e);
  }
}
