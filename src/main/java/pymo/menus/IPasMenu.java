/*
 * Builds the iPAS menu, whose items open tools for scheduling, sending and receiving assignments,
 * editing announcements, setting up the iPAS interface and choosing reports. Actions that need a
 * database take the front one from the shared manager and silently do nothing when there is none.
 * Opening or closing the menu saves all databases first. Online transfer is refused when the
 * settings carry the FTP restriction. Every action catches its own exceptions and reports them
 * through Utils.showErrorMessage, with a title naming the tool.
 */
package pymo.menus;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import pymo.dataBases.DataBase;
import pymo.dataBases.DataBaseManager;
import pymo.iPasDBTools.IPasAnnouncementEditor;
import pymo.iPasDBTools.IPasTeacherManager;
import pymo.iPasDBTools.Scheduler;
import pymo.iPasDBTools.reports.IPasReportSelectorDialog;
import pymo.security.ApplicationOptionsDialog;
import pymo.security.Settings;

import drasanor.toolkit.Utils;

public class IPasMenu extends JMenu
{
    private JFrame mainFrame;

    private DataBaseManager dbManager;

    private JMenuItem scheduleItem = new JMenuItem();
    private JMenuItem uploadItem = new JMenuItem();
    private JMenuItem announcementItem = new JMenuItem();
    private JMenuItem setupItem = new JMenuItem();
    private JMenuItem reportsItem = new JMenuItem();

    public IPasMenu(){
        try{
            buildMenu();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    public IPasMenu(JFrame mainFrame, DataBaseManager dbManager){
        // The items are built before the frame and manager are assigned; the listeners read both
        // only when clicked.
        this();
        this.mainFrame = mainFrame;
        this.dbManager = dbManager;
    }

    private void buildMenu(){
        this.setText("iPAS");

        scheduleItem.setText("Schedule Assignments");
        // Every item is enabled explicitly and nothing in this menu disables them again.
        scheduleItem.setEnabled(true);
        scheduleItem.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                assignmentScheduler();
            }
        });

        uploadItem.setText("Send/Receive Assignments");
        uploadItem.setEnabled(true);
        uploadItem.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                lessonUploader();
            }
        });

        announcementItem.setText("Edit Announcements");
        announcementItem.setEnabled(true);
        announcementItem.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                announcementEditor();
            }
        });
        
        reportsItem.setText("iPAS Reports");
        reportsItem.setEnabled(true);
        reportsItem.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                reports();
            }
        });

        setupItem.setText("iPAS Interface Setup");
        setupItem.setEnabled(true);
        setupItem.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                ipasSetup();
            }
        });

        // Items are added in a different order than they were built: send/receive comes first and
        // reports last.
        this.add(uploadItem);
        this.add(scheduleItem);
        this.add(announcementItem);
        this.add(setupItem);
        this.add(reportsItem);
    }

    /**
     * Runs on both selection and deselection; here the save happens before JMenu updates its own
     * selection state, and a failed save is reported without blocking the menu.
     */
    public void menuSelectionChanged(final boolean isIncluded){
        try{
            dbManager.saveAllDataBases();
        }
        catch(Exception e){
            Utils.showErrorMessage(mainFrame, e, "Saving All DataBases");
        }

        dbManager.getFrontDataBase();
        super.menuSelectionChanged(isIncluded);
    }

    /**
     * Returns without any message when no database is in front.
     */
    public void assignmentScheduler(){
        try{
            DataBase db = dbManager.getFrontDataBase();
            if(db == null) return;
            (new Scheduler(mainFrame, db)).show();
        }
        catch(Exception e){
            Utils.showErrorMessage(mainFrame, e, "iPAS Teacher Assignment Scheduler");
        }
    }

    /**
     * Shows a message naming the application and returns false when the FTP restriction is set; of
     * this menu's actions, only lessonUploader checks it.
     */
    private boolean isOnlineAllowed(){
        Settings settings = dbManager.getSettings();
        if(settings.isRestrictionSet(Settings.FTP_RESTRICTION)){
            JOptionPane.showMessageDialog(   mainFrame,
                                            "This installation of " + settings.getApplicationName() + " is restricted from online access."
                                         );
            return false;
        }
        else return true;
    }

    /**
     * The teacher manager is given the whole database manager, not just the front database.
     */
    public void lessonUploader(){
        if(!isOnlineAllowed()) return;

        try{
            (new IPasTeacherManager(mainFrame, dbManager)).show();
        }
        catch(Exception e){
            Utils.showErrorMessage(mainFrame, e, "iPAS Teacher Assignment Uploader");
        }
    }

    /**
     * Like the scheduler, returns silently when no database is in front.
     */
    public void announcementEditor(){
        try{
            DataBase db = dbManager.getFrontDataBase();
            if(db == null) return;
            (new IPasAnnouncementEditor(mainFrame, db)).show();
        }
        catch(Exception e){
            Utils.showErrorMessage(mainFrame, e, "iPAS Announcement Editor");
        }
    }

    /**
     * Opens the same options dialog as the File menu's Application Options item, but starts it on
     * the iPAS tab.
     */
    public void ipasSetup(){
        try{
            (new ApplicationOptionsDialog(mainFrame, dbManager.getIPasLibrarian(), dbManager.getSettings(), ApplicationOptionsDialog.IPAS_TAB)).show();
        }
        catch(Exception e){
            Utils.showErrorMessage(mainFrame, e, "iPAS Setup");
        }
    }

    
    public void reports(){
        try{
            (new IPasReportSelectorDialog(mainFrame, dbManager)).show();
        }
        catch(Exception e){
            Utils.showErrorMessage(mainFrame, e, "iPAS Reports");
        }
    }
}
