/*
 * Filters a RecordList by a SearchModel, keeping the records that satisfy every SearchItem.
 * linearSearch stores the records and the model in fields, then for each record calls matchesItem
 * on each item in turn, stopping at the first miss. matchesItem looks up the item's descriptor,
 * takes the record's field and applies the item's comparison. Matches go into one results list
 * built from the database's record manager.
 */
package pymo.searcher;

import java.io.IOException;

import pymo.dataBases.DataBase;
import pymo.descriptors.AbstractFieldDescriptor;
import pymo.descriptors.DescriptorList;
import pymo.fields.Field;
import pymo.records.RecordList;

public class Searcher
{
    DataBase    dataBase;
    private     SearchModel searchModel;
    private     RecordList  records;
    private     RecordList  results;

    public Searcher(DataBase dataBase) throws IOException{
    	this.dataBase = dataBase;
    	// The results list is created once here and linearSearch only appends to it, so records
    	// matched by earlier calls stay in later results.
    	results = new RecordList(dataBase.getRecordManager());

    }

    private boolean matchesItem(int recordIndex, int descriptionIndex) throws IOException
    {
        SearchItem item = 
            searchModel.searchItemAt(descriptionIndex);
        
        DescriptorList descriptors = dataBase.getDescriptors();
        long         id  = item.getDescriptorID();
        int			 mod = item.getModifier();

        AbstractFieldDescriptor descriptor
            = descriptors.getFieldDescriptor(id);
        
        // An unknown descriptor id returns false, so that item makes every record fail.
        if (descriptor == null)
            return false;
        
        // getFieldIndex locates the field inside the record; field2 is the value stored in the
        // search item.
        Field field1 = records.getField(recordIndex, descriptor.getFieldIndex());
        Field field2 = item.getField();
        
        int comparer = item.getComparer();
        
        // The ordering tests use compare with the item's modifier; a negative result, for example,
        // meets COMPARE_LESS_THAN and COMPARE_NOT_EQUAL but not COMPARE_EQUAL.
        if (comparer == SearchItem.COMPARE_EQUAL)
            return (descriptor.compare(mod, field1, field2) == 0);
        else if (comparer == SearchItem.COMPARE_LESS_THAN)
            return (descriptor.compare(mod, field1, field2) < 0);
        else if (comparer == SearchItem.COMPARE_GREATER_THAN)
            return (descriptor.compare(mod, field1, field2) > 0);
        else if (comparer == SearchItem.COMPARE_NOT_EQUAL)
            return (descriptor.compare(mod, field1, field2) != 0);
        else if (comparer == SearchItem.COMPARE_CONTAINS)
            return descriptor.contains(field1, field2);
        else if (comparer == SearchItem.COMPARE_STARTS_WITH)
            return descriptor.startsWith(field1, field2);
        else if (comparer == SearchItem.COMPARE_ENDS_WITH)
            return descriptor.endsWith(field1, field2);
        else
        {
            // COMPARE_IS_BETWEEN, -1 and any other code reach this branch and match nothing.
            return false;
        }
    }
        
    public RecordList
    linearSearch(RecordList records, SearchModel searchModel) throws IOException
    {
        // An empty model returns the current results without looking at the records.
        if (searchModel.isEmpty())
        {
            return this.results;
        }
        
        // matchesItem reads these fields, so they must be set before the loop runs.
        this.records     = records;
        this.searchModel = searchModel;
        
        int     len     = records.size();
        boolean match   = false;
        
        for (int i = 0; i < len; i++)
        {
            match = true;
            
            // Items are combined with AND: once match turns false, the inner loop stops and the
            // remaining items are not tested.
            for (int k = 0; match && (k < searchModel.getSearchItemCount()); k++)
                match = matchesItem(i, k);
            
            if (match)
                this.results.addElement(records.elementAt(i));
            
        }
        
        return results;
    } 
}
