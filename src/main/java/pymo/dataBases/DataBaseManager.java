/*
 * Keeps the list of open databases for one main frame and broadcasts their lifecycle and record
 * events to registered listeners. openDataBase refuses a file whose name or header ID matches an
 * open one, then checks integrity, appends the database and fires an opened event. closeDataBase
 * fires a closing event, removes the database from the list, then closes it. Lookups scan the open
 * list linearly, by header ID or by case-insensitive file name. The front database is a separate
 * pointer set by callers and cleared only once no database remains open. Other classes report
 * saves, selection, record, title and status changes through the public dispatch methods, which
 * call each listener in the order it was added.
 */
package pymo.dataBases;

import java.awt.Frame;
import java.io.IOException;
import java.util.Vector;

import pymo.iPasDBTools.IPasDBOrganizer;
import pymo.records.Record;
import pymo.security.FilePath;
import pymo.security.Settings;

import drasanor.iPasToolkit.interactive.IPasLibrarian;

public class DataBaseManager
{
    /**
     * Open databases in the order they were opened; the indices used by dataBaseAt and indexOf
     * follow this order and shift down by one for every entry after a closed database.
     */
    private Vector openDataBases = new Vector();
    /**
     * Vector allows duplicates, so a listener added twice receives each event twice.
     */
    private Vector listeners = new Vector();  // DataBaseListener
    /**
     * Reset to null by closeDataBase only when the open list becomes empty.
     */
    private DataBase frontDataBase = null;
    private Settings settings;
    private Frame mainFrame;
    private IPasLibrarian librarian;
    private IPasDBOrganizer dbOrganizer;
    
    public DataBaseManager(Frame frm, Settings oSettings, IPasLibrarian libr)
    {
        settings = oSettings;
        mainFrame = frm;
        librarian = libr;
        // Built once per manager with the frame and this manager, and handed out unchanged by
        // getIPasDBOrganizer.
        dbOrganizer = new IPasDBOrganizer(frm, this);
    }
    
    public DataBase dataBaseAt(int index)
    {
        // The index must lie in 0..getDataBaseCount()-1, otherwise Vector throws
        // ArrayIndexOutOfBoundsException.
        return (DataBase)openDataBases.elementAt(index);
    }
    
    /**
     * Returns the first open database whose header ID equals id, or null when none does;
     * openDataBase uses it to reject a second file carrying an already-open ID.
     */
    public DataBase getDataBase(long id)
    {
        for (int i=0; i < openDataBases.size(); i++)
        {
            DataBase db = dataBaseAt(i);
            if (db.getHeader().getDataBaseID() == id)
                return db;
        }
        return null;
    }
    
    public DataBase getDataBase(String fileName)
    {
        fileName = FilePath.extractFileName(fileName);  // make sure there is no file path
        for (int i=0; i < openDataBases.size(); i++)
        {
            DataBase db = dataBaseAt(i);
            String testFileName = db.getFileName();
            // compareToIgnoreCase returns 0 for names that differ only in case, so a request for
            // "Books.pdb" finds an open "books.pdb".
            if (testFileName.compareToIgnoreCase(fileName) == 0)
                return db;
        }
        return null;
    }
    
    /**
     * Returns a snapshot array in open order; later opens and closes do not change it.
     */
    public DataBase[] getDataBases()
    {
        int count = getDataBaseCount();
        DataBase[] dataBases = new DataBase[count];
        for (int i=0; i < count; i++)
        {
            dataBases[i] = dataBaseAt(i);
        }
        return dataBases;
    }
    
    public DataBase openDataBase(String fileName)
        throws IOException
    {
        DataBase db = null; 
        // The name check runs before the file is read, so a repeated name fails without
        // constructing a DataBase.
        if (getDataBase(fileName) != null)
        {
            throw new IOException("Database " + fileName + " already opened.");
        }
        else
        {
            db = new DataBase(this, fileName, DataBase.VISIBLE);
            if (db != null)
            {
                // The ID is read from the file's header, so this second check can only run after
                // the DataBase has been built.
                DataBase existID = getDataBase(db.getHeader().getDataBaseID());
                if (existID != null)
                {
                    throw new IOException
                    (
                        "Database \"" + fileName + 
                        "\" could not be opened.\n\n" +
                        "You are attempting to open two databases that have the same database ID.\n" +
                        "1) " + existID.getHeader().getTitle() + "  (File: " + existID.getFileName() + ")\n" +
                        "2) " + db.getHeader().getTitle() + "  (File: " + db.getFileName() +")"
                    );
                }
                // The integrity check runs before the database joins the list; only after it is
                // added do listeners hear of it.
                db.checkIntegrity(mainFrame);
                openDataBases.addElement(db);
                fireDataBaseOpened(db);
            }
        }
        return db;
    }
    
    public void closeDataBase(DataBase db)
        throws IOException
    {
        if (db == null)
        {
            return;
        }
        // A database that is not in the list is ignored, just like null, so closing twice does
        // nothing the second time.
        int index = indexOf(db);
        if (index == -1)
        {
            return;
        }
        // Listeners are told while the database is still in the list and not yet closed, so they
        // can still query it.
        fireDataBaseClosing(db);
        openDataBases.removeElementAt(index);
        db.close();
        if (getDataBaseCount() == 0)
        {
            frontDataBase = null;
        }
    }
    
    public void saveAllDataBases()
        throws IOException
    {
        // Only databases reporting unsaved changes are written; an IOException from one ends the
        // loop, so databases after it are not saved.
        for (int i=0; i < getDataBaseCount(); i++)
        {
            DataBase dataBase = dataBaseAt(i);
            if (dataBase.needsSaving())
            {
                dataBase.save();
            }
        }
    }
    
    public void closeAllDataBases()
        throws IOException
    {
        // Walks backwards because each closeDataBase removes its entry; with three open, i takes
        // 2, 1, 0 and every index is still valid when used.
        for (int i = getDataBaseCount()-1; i >= 0; i--)
        {
            closeDataBase(dataBaseAt(i));
        }
    }
    
    public int getDataBaseCount()
    {
        return openDataBases.size();
    }
    
    public int indexOf(DataBase dataBase)
    {
        return openDataBases.indexOf(dataBase);
    }
    
    /**
     * The database is not checked against the open list, and listeners are notified even when it
     * is already the front one.
     */
    public void setFrontDataBase(DataBase dataBase)
    {
        frontDataBase = dataBase;
        fireDataBaseBroughtForward(dataBase);
    }
    
    public DataBase getFrontDataBase()
    {
        return frontDataBase;
    }
    
    /**
     * Returns true as soon as one open database needs saving; with none open it returns false.
     */
    public boolean anyFilesUnsaved()
    {
        for (int i=0; i < openDataBases.size(); i++)
        {
            if (dataBaseAt(i).needsSaving())
                return true;
        }
        return false;
    }
    
    public Settings getSettings()
    {
        return settings;
    }
    
    public Frame getMainFrame()
    {
        return mainFrame;
    }
    
    public IPasLibrarian getIPasLibrarian()
    {
        return librarian;
    }
    
    public IPasDBOrganizer getIPasDBOrganizer()
    {
        return dbOrganizer;
    }
    
    public synchronized void addListener(DataBaseListener listener)
    {
        listeners.addElement(listener);
    }
    
    public synchronized void removeListener(DataBaseListener listener)
    {
        listeners.removeElement(listener);
    }
    
    /**
     * One event object is built and passed to every listener in turn.
     */
    private void fireDataBaseOpened(DataBase db)
    {
        DataBaseEvent e = new DataBaseEvent(db);
        for (int i=0; i < listeners.size(); i++)
            ((DataBaseListener)listeners.elementAt(i)).dbOpened(e);
    }
    
    private void fireDataBaseClosing(DataBase db)
    {
        DataBaseEvent e = new DataBaseEvent(db);
        for (int i=0; i < listeners.size(); i++)
            ((DataBaseListener)listeners.elementAt(i)).dbClosing(e);
    }
    
    /**
     * Public, unlike the opened and closing notifications, so code outside this class can report
     * the close.
     */
    public void dispatchDataBaseClosed(DataBase db)
    {
        DataBaseEvent e = new DataBaseEvent(db);
        for (int i=0; i < listeners.size(); i++)
            ((DataBaseListener)listeners.elementAt(i)).dbClosed(e);
    }
    
    private void fireDataBaseBroughtForward(DataBase db)
    {
        DataBaseEvent e = new DataBaseEvent(db);
        for (int i=0; i < listeners.size(); i++)
            ((DataBaseListener)listeners.elementAt(i)).dbBroughtForward(e);
    }
    
    public void dispatchDataBaseSaved(DataBase db)
    {
        DataBaseEvent e = new DataBaseEvent(db);
        for (int i=0; i < listeners.size(); i++)
            ((DataBaseListener)listeners.elementAt(i)).dbSaved(e);
    }
    
    public void dispatchDataBaseSelectionChanged(DataBase db)
    {
        DataBaseEvent e = new DataBaseEvent(db);
        for (int i=0; i < listeners.size(); i++)
            ((DataBaseListener)listeners.elementAt(i)).dbSelectionChanged(e);
    }
    
    /**
     * Record events carry the record itself and its index in the database.
     */
    public void dispatchDataBaseRecordAdded(DataBase db, Record record, int recordIndex)
    {
        DataBaseEvent e = new DataBaseEvent(db, record, recordIndex);
        for (int i=0; i < listeners.size(); i++)
            ((DataBaseListener)listeners.elementAt(i)).dbRecordAdded(e);
    }
    
    public void dispatchDataBaseRecordDeleted(DataBase db, Record record, int recordIndex)
    {
        DataBaseEvent e = new DataBaseEvent(db, record, recordIndex);
        for (int i=0; i < listeners.size(); i++)
            ((DataBaseListener)listeners.elementAt(i)).dbRecordDeleted(e);
    }
    
    public void dispatchDataBaseRecordChanged(DataBase db, Record record, int recordIndex)
    {
        DataBaseEvent e = new DataBaseEvent(db, record, recordIndex);
        for (int i=0; i < listeners.size(); i++)
            ((DataBaseListener)listeners.elementAt(i)).dbRecordChanged(e);
    }
    
    /**
     * Highlight events carry only the index, with no record.
     */
    public void dispatchDataBaseRecordHighlighted(DataBase db, int recordIndex)
    {
        DataBaseEvent e = new DataBaseEvent(db, recordIndex);
        for (int i=0; i < listeners.size(); i++)
            ((DataBaseListener)listeners.elementAt(i)).dbRecordHighlighted(e);
    }
    
    /**
     * The new title travels in the event as a string.
     */
    public void dispatchDataBaseTitleChanged(DataBase db, String title)
    {
        DataBaseEvent e = new DataBaseEvent(db, title);
        for (int i=0; i < listeners.size(); i++)
            ((DataBaseListener)listeners.elementAt(i)).dbTitleChanged(e);
    }
    
    /**
     * The status message travels in the event as a string.
     */
    public void dispatchDataBaseStatusInfoChanged(DataBase db, String msg)
    {
        DataBaseEvent e = new DataBaseEvent(db, msg);
        for (int i=0; i < listeners.size(); i++)
            ((DataBaseListener)listeners.elementAt(i)).dbStatusInfoChanged(e);
    }
}
