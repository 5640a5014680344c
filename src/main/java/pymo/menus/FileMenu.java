/*
 * Builds the File menu of the main window and routes each item to a method that opens a dialog for
 * the front database or for the whole application. Each time the menu's selection state changes,
 * it saves every open database and re-enables items by how many databases are open and whether the
 * front one is an iPAS database. The two print commands first pass a printing-restriction check
 * read from the shared settings. Exit saves, tidies up and ends the program.
 */
package pymo.menus;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import pymo.dataBases.DataBase;
import pymo.dataBases.DataBaseManager;
import pymo.dataBases.DataBasePrefsDialog;
import pymo.iPasDBTools.reports.IPasReportSelectorDialog;
import pymo.io.BackupRestore;
import pymo.io.FileManagerDialog;
import pymo.io.TemplateEditorDialog;
import pymo.reports.LabelWizard;
import pymo.reports.SpreadsheetReport;
import pymo.security.ApplicationOptionsDialog;
import pymo.security.Settings;

import drasanor.toolkit.Utils;

public class FileMenu extends JMenu
{
    /**
     * Parent for every dialog and message this menu shows; it stays null when the no-argument
     * constructor is used.
     */
    private Frame mainFrame;

    /**
     * Source of the open databases, the settings and the iPAS helpers; each action reads it when
     * clicked, not when the menu is built.
     */
    private DataBaseManager dbManager;

    private JMenuItem fileManagerItem = new JMenuItem();
    private JMenuItem backupItem = new JMenuItem();
    private JMenuItem templateItem = new JMenuItem();
    
    private JMenuItem printItem = new JMenuItem();
    private JMenuItem printLabelsItem = new JMenuItem();
    private JMenuItem ipasReportsItem = new JMenuItem();
    private JMenuItem databasePrefsItem = new JMenuItem();
    private JMenuItem applicationOptionsItem = new JMenuItem();
    private JMenuItem exitItem = new JMenuItem();
    

    /**
     * Builds the items only; any exception raised while building is printed and the menu keeps
     * whatever was added before it.
     */
    public FileMenu(){
        try{
            buildMenu();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    public FileMenu(Frame mainFrame, DataBaseManager dbManager){
        // The items are built before the frame and manager are assigned, which works because the
        // listeners read both fields only when an item is clicked.
        this();
        this.mainFrame = mainFrame;
        this.dbManager = dbManager;
    }

    private void buildMenu(){
        this.setText("File");

        fileManagerItem.setText("File Manager");
        // Ctrl+O opens the file manager without the menu having to be opened first; Print and Exit
        // below get Ctrl+P and Ctrl+X the same way.
        fileManagerItem.setAccelerator (KeyStroke.getKeyStroke (KeyEvent.VK_O, ActionEvent.CTRL_MASK));
        fileManagerItem.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                open();
            }
        });

        backupItem.setText("Backup / Restore");
        backupItem.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                backupFrontDB();
            }
        });

        templateItem.setText("Template Library");
        templateItem.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                createTemplate();
            }
        });

        printItem.setText("Print");
        printItem.setAccelerator (KeyStroke.getKeyStroke (KeyEvent.VK_P, ActionEvent.CTRL_MASK));
        printItem.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                print();
            }
        });

        printLabelsItem.setText("Print Labels");
        printLabelsItem.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                printLabels();
            }
        });
        
        ipasReportsItem.setText("IPas Reports");
        ipasReportsItem.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                printIpas();
            }
        });

        databasePrefsItem.setText("Database Preferences");
        databasePrefsItem.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                documentOptions();
            }
        });

        applicationOptionsItem.setText("Application Options");
        applicationOptionsItem.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                applicationOptions();
            }
        });

        exitItem.setText("Exit");
        exitItem.setAccelerator (KeyStroke.getKeyStroke (KeyEvent.VK_X, ActionEvent.CTRL_MASK));
        exitItem.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                exit();
            }
        });
        
        // Items are added in a different order than they were configured: the template library
        // sits alone between separators, away from the print items.
        this.add(fileManagerItem);
        this.add(backupItem);
        this.add(printItem);
        this.add(printLabelsItem);
        this.add(ipasReportsItem);
        this.addSeparator();
        this.add(templateItem);
        this.addSeparator();
        this.add(databasePrefsItem);
        this.add(applicationOptionsItem);
        this.addSeparator();
        this.add(exitItem);
    }

    /**
     * Swing calls this when the menu is selected and again when it is deselected, so every opening
     * and closing of the menu saves all databases and recomputes which items are enabled.
     */
    public void menuSelectionChanged(final boolean isIncluded){
        super.menuSelectionChanged(isIncluded);

        // A failed save is shown as an error dialog and does not stop the enabling below.
        try{
            dbManager.saveAllDataBases();
        }
        catch(Exception e){
            JOptionPane.showMessageDialog(mainFrame, e, "Saving All DataBases", JOptionPane.ERROR_MESSAGE);
        }

        // With a count of 0, every item that needs a database is disabled; the file manager,
        // template library, application options and exit items are never touched here.
        boolean opened = dbManager.getDataBaseCount() > 0;
        backupItem.setEnabled(opened);
        printItem.setEnabled(opened);
        printLabelsItem.setEnabled(opened);
        ipasReportsItem.setEnabled(opened);
        databasePrefsItem.setEnabled(opened);
        backupItem.setEnabled(opened);

        // The reports item was first set from the database count and is now narrowed: it is
        // enabled only when the front database is an iPAS database, and it stays disabled when
        // nothing is open.
        if(opened){
            DataBase frontDB = dbManager.getFrontDataBase();
            ipasReportsItem.setEnabled(dbManager.getIPasDBOrganizer().isIPasDB(frontDB));
        }
    }

    /**
     * Shows a message naming the application and returns false when the settings carry the print
     * restriction; print and printLabels return at once in that case.
     */
    private boolean isPrintingAllowed(){
        Settings settings = dbManager.getSettings();
        if(settings.isRestrictionSet(Settings.PRINT_RESTRICTION)){
            JOptionPane.showMessageDialog(   mainFrame,
                                            "This installation of " + settings.getApplicationName() + " is restricted from printing."
                                         );
            return false;
        }
        else return true;
    }

    /**
     * Saves only if some database has unsaved changes; if the save throws, the error is shown and
     * the shutdown continues after the message.
     */
    public void exit(){
        if(dbManager.anyFilesUnsaved()){
            try{
                dbManager.saveAllDataBases();
            }
            catch(IOException e){
                JOptionPane.showMessageDialog(mainFrame, e, "Unable to save file.", JOptionPane.ERROR_MESSAGE);
            }
        }

        // Settings are saved and the iPAS librarian cleaned up before System.exit, which ends the
        // JVM and never returns.
        dbManager.getSettings().trySave();
        dbManager.getIPasLibrarian().cleanup();
        System.exit(0);
    }

    /**
     * Closes whatever database is in front; any exception is shown under the title Close File
     * Error.
     */
    public void closeFrontDB(){
        try{
            dbManager.closeDataBase(dbManager.getFrontDataBase());
        }
        catch(Exception e){
            JOptionPane.showMessageDialog(mainFrame, e, "Close File Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    public void backupFrontDB(){
        (new BackupRestore(mainFrame, dbManager)).show();
    }

    public void open(){
        (new FileManagerDialog(mainFrame, dbManager)).show();
    }

    /**
     * Opens preferences for the front database together with the shared settings; an exception
     * while building or showing the dialog is reported through Utils.showErrorMessage.
     */
    public void documentOptions(){
        try{
            (new DataBasePrefsDialog(mainFrame, dbManager.getSettings(), dbManager.getFrontDataBase())).show();
        }
        catch(Exception e){
            Utils.showErrorMessage(mainFrame, e, "Document Options Error");
        }
    }
    
    public void applicationOptions(){
        try{
            (new ApplicationOptionsDialog(mainFrame, dbManager.getIPasLibrarian(), dbManager.getSettings())).show();
        }
        catch(Exception e){
            Utils.showErrorMessage(mainFrame, e, "Application Options Error");
        }
    }

    public void print(){
        if(!isPrintingAllowed()){ return; }

        (new SpreadsheetReport(mainFrame, dbManager.getFrontDataBase(), dbManager.getSettings())).show();
    }

    public void printLabels(){
        if(!isPrintingAllowed()){ return; }

        (new LabelWizard(mainFrame, dbManager.getFrontDataBase(), dbManager.getSettings())).show();
    }

    /**
     * The report selector receives the whole manager rather than the front database, and this path
     * does not consult the print restriction.
     */
    public void printIpas(){
        try{
            (new IPasReportSelectorDialog(mainFrame, dbManager)).show();
        }
        catch(Exception e){
            Utils.showErrorMessage(mainFrame, e, "iPAS Reports");
        }
    }
    
    public void createTemplate(){
        (new TemplateEditorDialog(mainFrame, dbManager)).show();
    }
}
