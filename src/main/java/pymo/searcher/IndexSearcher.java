/*
 * Follows a named relationship between two databases opened by the same database manager. Children
 * are found by a linear search of the child database for records whose parent-ID field equals the
 * given ID. A parent is located by looking up the given ID in the parent database's record list.
 */
package pymo.searcher;

import java.io.IOException;

import pymo.dataBases.DataBase;
import pymo.descriptors.DBChildDescriptor;
import pymo.descriptors.DBParentDescriptor;
import pymo.fields.Field;
import pymo.records.RecordList;

public class IndexSearcher extends Searcher
{
    
    /** Creates a new instance of IndexSearcher */
    public IndexSearcher(DataBase dataBase) throws IOException
    {
        super(dataBase);
    }
    
    public RecordList findChildrenOf(String relationship, long parentRecordID) throws Exception
    {
        // The relationship name must map to a child descriptor in this database, since the lookup
        // result is cast to one.
        DBChildDescriptor childDescriptor = (DBChildDescriptor)dataBase.getDescriptors().getNamedDescriptor(relationship);
        if (childDescriptor == null)
            throw new Exception("No children relationship descriptor in parent database.");
        
        DataBase childrenBase = dataBase.getDataBaseManager().getDataBase(childDescriptor.getChildDBID());
        
        if (childrenBase == null)
            throw new Exception("Children database not opened.");
        
        // The children database is expected to hold a parent descriptor under the same
        // relationship name; its ID selects the field to compare.
        DBParentDescriptor parentDescriptor = (DBParentDescriptor)childrenBase.getDescriptors().getNamedDescriptor(relationship);            
        long parentIDDescriptorID = parentDescriptor.getID();
        
        SearchModel model = new SearchModel();
        Field field = parentDescriptor.toField(new Long(parentRecordID));
        // A single equality item means a child matches when its parent-ID field equals
        // parentRecordID.
        model.addSearchItem(new SearchItem(parentIDDescriptorID, SearchItem.COMPARE_EQUAL, field));
        
        // The search runs through a new Searcher bound to the children database, not this
        // searcher's database.
        return new Searcher(childrenBase).linearSearch(childrenBase.getRecords(), model);
    }
    
    public int findParentOf(String relationship, long parentRecordID) throws Exception
    {
        DBParentDescriptor parentDescriptor = (DBParentDescriptor)dataBase.getDescriptors().getNamedDescriptor(relationship);
        if (parentDescriptor == null)
            throw new Exception("No parent relationship descriptor in the children data base");
        
        DataBase parentBase = dataBase.getDataBaseManager().getDataBase(parentDescriptor.getParentDBID());
        if (parentBase == null)
            throw new Exception("Parent database not opened.");
        
        // Returns a position in the parent database's record list rather than a record.
        return parentBase.getRecords().indexOf(parentRecordID);
    }
}
