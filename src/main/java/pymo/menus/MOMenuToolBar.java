/*
 * Provides a fixed toolbar of seven icon buttons that run the same actions as menu items by
 * calling into the menus held by the menu bar. Because of this, each button behaves exactly like
 * its menu item, including the print restriction check. All buttons except the file manager start
 * disabled and are switched by database events from the shared manager. Opening a database enables
 * them, and closing one leaves them enabled only while any database remains. Highlighting a record
 * controls the edit button alone.
 */
package pymo.menus;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;

import pymo.dataBases.DataBaseEvent;
import pymo.dataBases.DataBaseListener;
import pymo.dataBases.DataBaseManager;
import pymo.security.FilePath;

public class MOMenuToolBar extends JToolBar
{
    /**
     * This is the only button left enabled at construction; every other one waits for a database
     * event.
     */
    private JButton openButton = new JButton();
    private JButton printButton = new JButton();
    private JButton newRecordButton = new JButton();
    private JButton editRecordButton = new JButton();
    private JButton searchButton = new JButton();
    private JButton displayAllButton = new JButton();
    private JButton changeColumnsButton = new JButton();
    
    /**
     * Looked up on each click, so the buttons reach whatever menus this bar built.
     */
    private MOMenuBar menuBar = null;
    
    private DataBaseManager dbManager;
        
    /**
     * The menu bar must already hold its menus, since every button calls into them; a null
     * dbManager makes addListener throw, which is caught and printed after the buttons already
     * exist.
     */
    public MOMenuToolBar(MOMenuBar menuBar, DataBaseManager dbManager){
        try {
            this.menuBar = menuBar;
            
            buildToolBar();
            
            this.dbManager = dbManager;
            // Only these three events change the toolbar's state.
            dbManager.addListener(new DataBaseListener(){
                public void dbRecordHighlighted(DataBaseEvent e){ recordHighlighted(e); }
                
                public void dbClosed(DataBaseEvent e){ updateOnDataBaseClosed(); }
                
                public void dbOpened(DataBaseEvent e){ updateOnDataBaseOpened(); }
            });
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void buildToolBar(){
        openButton.setBorderPainted(false);
        openButton.setFocusPainted(false);
        openButton.setIcon(new ImageIcon(FilePath.toImages("Open24.gif")));
        openButton.setToolTipText("Open File");
        openButton.setText("File Manager");
        // Style 0 is Font.PLAIN at size 9, the same small caption used on every button.
        openButton.setFont(new Font("Dialog", 0, 9));
        openButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                menuBar.getFileMenu().open();
            }
        });
        
        printButton.setBorderPainted(false);
        printButton.setFocusPainted(false);
        printButton.setIcon(new ImageIcon(FilePath.toImages("Print24.gif")));
        printButton.setToolTipText("Print List");
        printButton.setText("Print List");
        // Stays disabled until a database-opened event arrives.
        printButton.setEnabled(false);
        printButton.setFont(new Font("Dialog", 0, 9));
        printButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                menuBar.getFileMenu().print();
            }
        });

        newRecordButton.setBorderPainted(false);
        newRecordButton.setFocusPainted(false);
        newRecordButton.setIcon(new ImageIcon(FilePath.toImages("Add24.gif")));
        newRecordButton.setToolTipText("New Record");
        newRecordButton.setText("New Record");
        newRecordButton.setEnabled(false);
        newRecordButton.setFont(new Font("Dialog", 0, 9));
        newRecordButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                menuBar.getEditMenu().newRecord();
            }
        });
        
        editRecordButton.setBorderPainted(false);
        editRecordButton.setFocusPainted(false);
        editRecordButton.setIcon(new ImageIcon(FilePath.toImages("Edit24.gif")));
        editRecordButton.setToolTipText("Edit Record");
        editRecordButton.setText("Edit Record");
        editRecordButton.setFont(new Font("Dialog", 0, 9));
        editRecordButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                menuBar.getEditMenu().editRecord();
            }
        });
        // Disabled after its listener is attached, unlike the others; only a highlighted record
        // enables it.
        editRecordButton.setEnabled(false);
                
        searchButton.setBorderPainted(false);
        searchButton.setFocusPainted(false);
        searchButton.setIcon(new ImageIcon(FilePath.toImages("Find24.gif")));
        searchButton.setToolTipText("Search");
        searchButton.setText("Search");
        searchButton.setEnabled(false);
        searchButton.setFont(new Font("Dialog", 0, 9));
        searchButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                menuBar.getSearchMenu().search();
            }
        });
        
        displayAllButton.setBorderPainted(false);
        displayAllButton.setFocusPainted(false);
        displayAllButton.setIcon(new ImageIcon(FilePath.toImages("Replace24.gif")));
        displayAllButton.setToolTipText("Display All");
        displayAllButton.setText("Display All");
        displayAllButton.setEnabled(false);
        displayAllButton.setFont(new Font("Dialog", 0, 9));
        displayAllButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                menuBar.getSearchMenu().selectAll();
            }
        });
        
        changeColumnsButton.setBorderPainted(false);
        changeColumnsButton.setFocusPainted(false);
        changeColumnsButton.setIcon(new ImageIcon(FilePath.toImages("ColumnInsertAfter24.gif")));
        changeColumnsButton.setToolTipText("Change Columns");
        changeColumnsButton.setText("Change Columns");
        changeColumnsButton.setEnabled(false);
        changeColumnsButton.setFont(new Font("Dialog", 0, 9));
        changeColumnsButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                menuBar.getUtilitiesMenu().editColumns();
            }
        });

        // The user cannot drag the toolbar out of the window.
        this.setFloatable(false);

        this.add(openButton);
        // Each pair of buttons is split by two default-size separators, which doubles the gap.
        this.addSeparator();
        this.addSeparator();
        this.add(printButton);
        this.addSeparator();
        this.addSeparator();
        this.add(newRecordButton);
        this.addSeparator();
        this.addSeparator();
        this.add(editRecordButton);
        this.addSeparator();
        this.addSeparator();
        this.add(searchButton);
        this.addSeparator();
        this.addSeparator();
        this.add(displayAllButton);
        this.addSeparator();
        this.addSeparator();
        this.add(changeColumnsButton);
    }
    
    /**
     * The buttons stay enabled while the manager still reports at least one database: a count of 1
     * keeps them on, and a count of 0 turns them off. The edit button is cleared in either case
     * and waits for a new highlight.
     */
    private void updateOnDataBaseClosed(){
        boolean opened = dbManager.getDataBaseCount() > 0;
        newRecordButton.setEnabled(opened);
        printButton.setEnabled(opened);
        changeColumnsButton.setEnabled(opened);
        searchButton.setEnabled(opened);
        displayAllButton.setEnabled(opened);
        
        editRecordButton.setEnabled(false);
    }
    
    /**
     * An opened event means at least one database exists, so the count is not consulted; the edit
     * button is left as it was.
     */
    private void updateOnDataBaseOpened(){
        boolean opened = true;
        newRecordButton.setEnabled(opened);
        printButton.setEnabled(opened);
        changeColumnsButton.setEnabled(opened);
        searchButton.setEnabled(opened);
        displayAllButton.setEnabled(opened);
    }
    
    /**
     * Any index of -1 or below means no record is highlighted and disables editing; for example,
     * index 0 enables the button and -1 disables it.
     */
    public void recordHighlighted(DataBaseEvent e){
        editRecordButton.setEnabled(e.recordIndex > -1);
    }
}
