/*
 * Assembles the six top-level menus of the main window, handing each the same frame and database
 * manager, and exposes five of them through getters so the toolbar can call their actions. When a
 * database is brought to the front, it enables the iPAS menu only if that database can serve as an
 * iPAS database.
 */
package pymo.menus;

import javax.swing.JFrame;
import javax.swing.JMenuBar;

import pymo.dataBases.DataBaseEvent;
import pymo.dataBases.DataBaseListener;
import pymo.dataBases.DataBaseManager;

public class MOMenuBar extends JMenuBar
{
    private JFrame mainFrame;

    private DataBaseManager dbManager;

    private FileMenu fileMenu;
    private EditMenu editMenu;
    private SearchMenu searchMenu;
    private SortMenu sortMenu;
    private UtilitiesMenu utilitiesMenu;
    private IPasMenu ipasMenu;

    /**
     * Builds the menus with a null frame and manager, and registers no database listener.
     */
    public MOMenuBar(){
        try{
            buildMenus();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    public MOMenuBar(JFrame mainFrame, DataBaseManager dbManager){
        // The fields are set before buildMenus because each menu's constructor receives them as
        // arguments.
        this.mainFrame = mainFrame;
        this.dbManager = dbManager;

        try{
            buildMenus();

            registerListener();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The order of the add calls fixes the left-to-right order of the menus on the bar.
     */
    private void buildMenus(){
        fileMenu = new FileMenu(mainFrame, dbManager);
        editMenu = new EditMenu(mainFrame, dbManager);
        searchMenu = new SearchMenu(mainFrame, dbManager);
        sortMenu = new SortMenu(mainFrame, dbManager);
        utilitiesMenu = new UtilitiesMenu(mainFrame, dbManager);
        ipasMenu = new IPasMenu(mainFrame, dbManager);

        add(fileMenu);
        add(editMenu);
        add(searchMenu);
        add(sortMenu);
        add(utilitiesMenu);
        add(ipasMenu);
        
        
    }
    
    private void registerListener(){
        // Within this class the iPAS menu's enabled state changes only on this event, not when
        // databases are opened or closed.
        dbManager.addListener(new DataBaseListener(){
            public void dbBroughtForward(DataBaseEvent e){
                boolean canipas = dbManager.getIPasDBOrganizer().canBeIPasDB(e.getDataBase());

                ipasMenu.setEnabled(canipas);
            }    
        });
    }

    public FileMenu getFileMenu(){
        return fileMenu;
    }

    public EditMenu getEditMenu(){
        return editMenu;
    }

    public SearchMenu getSearchMenu(){
        return searchMenu;
    }

    public SortMenu getSortMenu(){
        return sortMenu;
    }

    public UtilitiesMenu getUtilitiesMenu(){
        return utilitiesMenu;
    }
}
