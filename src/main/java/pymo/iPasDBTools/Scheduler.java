/*
 * A modal dialog for choosing which iPAS lessons are assigned for one database, with assign and
 * due dates and Record, Graph and Redo options. The application constructor configures the
 * database for iPAS, acquires its IPasDescriptor and offers bridging when the lesson list is
 * empty. It then builds a SchedulerTableModel, which installs itself in the table. Edits stay in
 * the model until saveChanges copies the assigned rows into the descriptor and clears results of
 * dropped assignments; Save and a Yes in the close prompt lead there. When configuration fails,
 * the descriptor and model stay null: Save stays disabled and the other handlers that use them
 * check for null.
 */
package pymo.iPasDBTools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;

import pymo.dataBases.DataBase;
import pymo.descriptors.IPasDescriptor;

import drasanor.iPasToolkit.interactive.IPasLibrarian;
import drasanor.iPasToolkit.interactive.LessonList;
import drasanor.toolkit.Utils;

/**
 * Only the two-argument constructor sets db, descriptor and model; the other two constructors
 * leave them null, and the Swing members are wired in initComponents.
 */
public class Scheduler extends JDialog {

  Frame frame;
  JPanel mainPanel = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel bottomPanel = new JPanel();
  JButton btnCancel = new JButton();
  JPanel centerPanel = new JPanel();
  JScrollPane scrollPane = new JScrollPane();
  JTable table = new JTable();
  JButton btnSave = new JButton();
  DataBase db;
  SchedulerTableModel model;
  BorderLayout borderLayout2 = new BorderLayout();
  Border border1;
  BorderLayout borderLayout3 = new BorderLayout();
  JPanel jPanel1 = new JPanel();
  IPasDescriptor descriptor;
  JPanel jPanel2 = new JPanel();
  JButton btnBridge = new JButton();
  JButton jButton1 = new JButton();
  JButton btnReset = new JButton();

  public Scheduler() {
    this(null, "", false);
  }
  /**
   * A failure in initComponents is printed and the dialog is still created, possibly without all
   * of its widgets.
   */
  public Scheduler(Frame frame, String title, boolean modal) {
    super(frame, title, modal);
    this.frame = frame;
    try {
      initComponents();
      pack();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  // Application-level constructor
  public Scheduler(Frame frame, DataBase db) {
    this(frame, "iPAS Lesson Scheduler", true);  // Builds the dialog through the constructor above
    this.db = db;

    // Load the table from the descriptor
    if(db.getDataBaseManager().getIPasDBOrganizer().
       configureForIPas(db, true)) {
      // Reached only when configureForIPas reports success; otherwise descriptor and model stay
      // null and Save stays disabled.
      descriptor = IPasDescriptor.aquire(db.getDescriptors());
      // Bridging is offered before the model is built, so loadLessonModel reloads a lesson list
      // the bridge dialog may just have filled.
      ensureLessonsBridged();
      loadLessonModel();
      btnSave.setEnabled(true);
    }
    // Packs again now that the table may hold rows, then centers the dialog over the owner frame.
    pack();
    Utils.centerDialog(frame, this);

    // Collapse the main table.
    db.getPanelManager().getMainTablePanel().collapseTable();
    // Replaces the generic title given to the delegating constructor.
    this.setTitle("iPAS Assignment Scheduler for " +
                  db.getHeader().getTitle());
  }


  // Component initialization
  private void initComponents() throws Exception  {
    // Ten pixels of empty space on top, left and right, none at the bottom.
    border1 = BorderFactory.createEmptyBorder(10,10,0,10);
    mainPanel.setLayout(borderLayout1);
    btnCancel.setFocusPainted(false);
    btnCancel.setText("Cancel");
    btnCancel.addActionListener(new IPasScheduler_btnCancel_actionAdapter(this));
    mainPanel.setBorder(border1);
    mainPanel.setPreferredSize(new Dimension(790, 550));
    // Save needs both a model and a descriptor, so it stays off until the application constructor
    // finds the database configured for iPAS.
    btnSave.setEnabled(false);
    btnSave.setFocusPainted(false);
    btnSave.setText("Save");
    btnSave.addActionListener(new IPasScheduler_btnSave_actionAdapter(this));
    centerPanel.setLayout(borderLayout2);
    bottomPanel.setLayout(borderLayout3);
    btnBridge.setFocusPainted(false);
    btnBridge.setText("Find Lessons");
    btnBridge.addActionListener(new IPasScheduler_btnBridge_actionAdapter(this));
    jButton1.setFocusPainted(false);
    jButton1.setText("Grading Options");
    jButton1.addActionListener(new IPasScheduler_jButton1_actionAdapter(this));
    btnReset.setFocusPainted(false);
    btnReset.setText("Clear Schetule");
    btnReset.addActionListener(new Scheduler_btnReset_actionAdapter(this));
    getContentPane().add(mainPanel);
    // South strip: Save and Cancel at the east; Find Lessons, Grading Options and the reset button
    // at the west.
    mainPanel.add(bottomPanel,  BorderLayout.SOUTH);
    bottomPanel.add(jPanel1, BorderLayout.EAST);
    jPanel1.add(btnSave, null);
    jPanel1.add(btnCancel, null);
    bottomPanel.add(jPanel2, BorderLayout.WEST);
    jPanel2.add(btnBridge, null);
    jPanel2.add(jButton1, null);
    jPanel2.add(btnReset, null);
    mainPanel.add(centerPanel,  BorderLayout.CENTER);
    centerPanel.add(scrollPane,  BorderLayout.CENTER);
    scrollPane.getViewport().add(table, null);
    table.getTableHeader().setFont(new Font("Dialog", Font.PLAIN, 10));
    table.setFont(new Font("Dialog", Font.PLAIN, 10));
    table.setRowSelectionAllowed(true);
    table.setColumnSelectionAllowed(false);
    // One row at a time can be selected; columns cannot be selected.
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
  }






  /**
   * Asks only when the lesson list is empty; on Yes it shows IPasBridgeDialog and returns that
   * dialog's isSuccess result. Returns false when the list already has lessons or the user answers
   * No.
   */
  private boolean ensureLessonsBridged() {
    IPasLibrarian librarian = descriptor.getIPasFileLibrarian();
    LessonList lessonList = librarian.getLessonList();
    if ( lessonList.size() == 0 ) {
      int rslt = JOptionPane.showConfirmDialog(frame,
                                               "In order do display lessons,"
                                               + " an iPAS Student Edition\n"
                                               + "installation must be"
                                               + " bridged to the iPAS Student"
                                               + " Manager.\n\n"
                                               + "Do you want to do that now?",
                                               "iPAS Librarian",
                                               JOptionPane.YES_NO_OPTION,
                                               JOptionPane.QUESTION_MESSAGE
                                               );
      if ( rslt == JOptionPane.YES_OPTION ) {
        IPasBridgeDialog dialog =
          new IPasBridgeDialog(frame,
                               librarian,
                               db.getDataBaseManager().getSettings());
        dialog.show();
        return dialog.isSuccess();
      }
    }
    return false;
  }









  /**
   * Reloads the lesson list, then builds a fresh model whose constructor installs it in the table.
   * The previous model and any edits not yet saved are replaced by what the descriptor holds.
   */
  private void loadLessonModel() {
    descriptor.getIPasFileLibrarian().getLessonList().reload();
    model = new SchedulerTableModel(frame, table, descriptor);
    // Also notify other containers
    db.getPanelManager().getMainTablePanel().fireModelChanged();
  }

  /**
   * Writes the model's assigned rows into the descriptor, replacing its items, then tells the main
   * table panel to refresh.
   */
  private void pushDescriptorToModel() {
    model.updateDescriptor(descriptor);
    // Notify others
    db.getPanelManager().getMainTablePanel().fireModelChanged();
  }


  /**
   * Stop cell editing if in progress and update the descriptor.
   */

  private void saveChanges() {
    // An open cell editor still holds its value. Stopping it first commits that value through
    // setValueAt, so it reaches the descriptor. An index of -1 means no cell is being edited.
    int rowIndex = table.getEditingRow();
    int colIndex = table.getEditingColumn();
    if (rowIndex > -1 && colIndex > -1) {
      table.getCellEditor(rowIndex, colIndex).stopCellEditing();
    }
    pushDescriptorToModel();
    // Remove any results that belong to assignments that were just removed.
    db.getDataBaseManager().getIPasDBOrganizer().
       removeDeadAssignmentResults(db);
  }


  /**
   * Hides only if canClose allows it; a Yes in its prompt saves first.
   */
  void btnCancel_actionPerformed(ActionEvent e) {
    if ( canClose() ) {
      this.hide();
    }
  }

  /**
   * On opening, checkRecordOveruse reports an existing excess of Record assignments. A closing
   * request is passed on only when canClose agrees, so Cancel in its prompt keeps the dialog open.
   */
  protected void processWindowEvent(WindowEvent e) {
    if (e.getID() == WindowEvent.WINDOW_OPENED && model != null) {
      // No model when the database was not configured for iPAS.
      model.checkRecordOveruse();
    }
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      if ( canClose() ) super.processWindowEvent(e);
    }
  }

  /**
   * Returns true without asking when there is no model or nothing was edited. Yes saves and
   * closes, No closes without saving, and Cancel keeps the dialog open. Dismissing the prompt
   * gives CLOSED_OPTION, which also closes without saving.
   */
  private boolean canClose() {
    // Check for changed data
    if (model == null) return true;
    if (model.hasChanged() == false) return true;
    int rslt = JOptionPane.showConfirmDialog(this,
                                    "Do you want to save the changes?",
                                    "iPAS Scheduler",
                                    JOptionPane.YES_NO_CANCEL_OPTION);
    if (rslt == JOptionPane.YES_OPTION) saveChanges();
    if (rslt == JOptionPane.CANCEL_OPTION) return false;
    return true;
  }

  /**
   * Saves and hides with no confirmation.
   */
  void btnSave_actionPerformed(ActionEvent e) {
    saveChanges();
    this.hide();
  }


  /**
   * Lets the user bridge again, then rebuilds the model from the reloaded lesson list and from the
   * descriptor. Table edits not yet saved are replaced by the descriptor's items.
   */
  void btnBridge_actionPerformed(ActionEvent e) {
    if (descriptor == null) return;
    IPasLibrarian librarian = descriptor.getIPasFileLibrarian();
    new IPasBridgeDialog(frame,
                         librarian,
                         db.getDataBaseManager().getSettings()).show();
    loadLessonModel();
  }

  /**
   * Does nothing without a descriptor, that is, when the database was not configured for iPAS.
   */
  void jButton1_actionPerformed(ActionEvent e) {
    if (descriptor == null) return;
    new GradingOptions(frame, descriptor).show();
    // Its Save edits the scheme in place; the descriptor must be written for the scheme to be.
    if (descriptor.getGradingScheme().isChanged()) descriptor.setChanged();
  }

  /**
   * Needs two Yes answers before clearing; any other answer leaves the schedule as it is. Only the
   * model changes here, so the descriptor and the students' results change only when the edits are
   * saved.
   */
  void btnReset_actionPerformed(ActionEvent e) {
    if (model == null) return;
    int rslt = JOptionPane.showConfirmDialog(frame,
           "You are about to remove all of the assignments from the class"
           + " schedule.\n"
           + "If any students have turned in results for these assignment,"
           + " the results\n"
           + "will be deleted from their student record."
           + "  This is useful for starting a\n"
           + "new grading period with a new list of assignments.\n\n"
           + "Okay to remove all assignments from the class schedule?",
           "iPAS Librarian Notice",
           JOptionPane.YES_NO_OPTION,
           JOptionPane.QUESTION_MESSAGE);
    if ( rslt != JOptionPane.YES_OPTION ) return;

    rslt = JOptionPane.showConfirmDialog(frame,
           "ARE YOU SURE YOU WANT TO REMOVE ALL ASSIGNMENTS FROM THE CLASS"
           + " SCHEDULE?\n\n"

           + "If any students have turned in results for these assignments,"
           + " the results\n"
           + "will be deleted from their student record.\n",
           "iPAS Librarian Notice",
           JOptionPane.YES_NO_OPTION,
           JOptionPane.QUESTION_MESSAGE);
    if ( rslt == JOptionPane.YES_OPTION ) {
      model.resetAllAssignments();
      db.getPanelManager().getMainTablePanel().fireModelChanged();
    }
  }
}
