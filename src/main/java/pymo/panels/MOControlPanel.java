/*
 * Shows a status strip of five small labels describing the database that is currently in front.
 * The one-argument constructor first runs the no-argument one to build the layout, then stores the
 * manager and subscribes to its events. Every event calls refreshLabels, which reads the title,
 * total and selected record counts, file name and access mode from the front database, or blanks
 * all the labels when no database is open. The placeholder texts set in jbInit stay visible until
 * the first event arrives.
 */
package pymo.panels;

import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import pymo.dataBases.DataBase;
import pymo.dataBases.DataBaseEvent;
import pymo.dataBases.DataBaseListener;
import pymo.dataBases.DataBaseManager;

public class MOControlPanel extends JPanel{
  
  /**
   * This stays null under the no-argument constructor. refreshLabels is reached only through the
   * listener registered alongside this field, so it never runs without the field being set.
   */
  private DataBaseManager dataBaseManager;
  
  private JLabel titleLabel = new JLabel();
  private JLabel totalRecordsLabel = new JLabel();
  private JLabel fileNameLabel = new JLabel();
  private JLabel selectedRecordsLabel = new JLabel();
  private XYLayout layout = new XYLayout();
  private JLabel accessModeLabel = new JLabel();
  
  /**
   * Constructs a control panel
   */
  public MOControlPanel(){
    try{
      jbInit();
    }catch(Exception e){
      e.printStackTrace();
    }
  }
  
  /**
   * Every database event, whatever its kind, redraws all labels from the front database.
   */
  public MOControlPanel(DataBaseManager dbManager){
    // Chaining to this() builds the labels before the listener exists, so no refresh can reach a
    // label that has not been laid out.
    this();
    dataBaseManager = dbManager;
    dbManager.addListener(new DataBaseListener(){

      public void dbBroughtForward(DataBaseEvent dbe) {
        refreshLabels();
      }

      public void dbTitleChanged(DataBaseEvent dbe) {
        refreshLabels();
      }

      public void dbSelectionChanged(DataBaseEvent dbe) {
        refreshLabels();
      }

      public void dbSaved(DataBaseEvent dbe) {
        refreshLabels();
      }

      public void dbRecordAdded(DataBaseEvent dbe) {
        refreshLabels();
      }

      public void dbRecordChanged(DataBaseEvent dbe) {
        refreshLabels();
      }

      public void dbRecordDeleted(DataBaseEvent dbe) {
        refreshLabels();
      }       

      public void dbClosed(DataBaseEvent dbe) {
        refreshLabels();
      }
    });
  }
  
  void jbInit() throws Exception{
    this.setSize(new Dimension(500, 50));
    this.setLayout(layout);
    this.setBorder(BorderFactory.createEtchedBorder());
    // The preferred width of 0 leaves the width to the containing layout and fixes only the
    // 50-pixel height.
    this.setPreferredSize(new Dimension(0, 50));
    titleLabel.setFont(new java.awt.Font("Dialog", 0, 10));
    titleLabel.setText("< file title>");
    totalRecordsLabel.setFont(new java.awt.Font("Dialog", 0, 10));
    totalRecordsLabel.setText("<total records>");
    fileNameLabel.setFont(new java.awt.Font("Dialog", 0, 10));
    fileNameLabel.setText("< file name>");
    selectedRecordsLabel.setFont(new java.awt.Font("Dialog", 0, 10));
    selectedRecordsLabel.setText("<records selected>");
    accessModeLabel.setFont(new java.awt.Font("Dialog", 0, 10));
    accessModeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    accessModeLabel.setText("<access mode>");
    // Labels sit at fixed pixel positions in two rows: the left column starts at x 6, the right at
    // x 162, and the right-aligned access mode label starts at x 367.
    this.add(titleLabel, new XYConstraints(6, 3, 163, 15));
    this.add(totalRecordsLabel, new XYConstraints(6, 18, 136, 15));
    this.add(fileNameLabel, new XYConstraints(162, 4, 330, 17));
    this.add(selectedRecordsLabel, new XYConstraints(162, 20, 116, 17));
    this.add(accessModeLabel, new XYConstraints(367, 20, 120, -1));
  }
  
  /**
   * With no database open, all labels are cleared.
   */
  private void refreshLabels(){
    // The count is checked first, so the front database is only requested when at least one
    // database is open.
    DataBase db = dataBaseManager.getDataBaseCount() == 0 ? null : dataBaseManager.getFrontDataBase();
    if(db == null){
      titleLabel.setText("");
      totalRecordsLabel.setText("");
      fileNameLabel.setText("");
      selectedRecordsLabel.setText("");
      accessModeLabel.setText("");
    }else{
      titleLabel.setText("Title: " + db.getHeader().getTitle());
      totalRecordsLabel.setText("Total Records: " + db.getTotalRecords());
      selectedRecordsLabel.setText("Selected Records: " + db.getTotalSelectedRecords());
      fileNameLabel.setText("File Name: " + db.getFullFileName());
      accessModeLabel.setText("Access: " + db.getHeader().getAccessStr());
    }
  }
}
