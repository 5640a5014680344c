/*
 * Holds a named, ordered list of SearchItem conditions, all of which Searcher requires a record to
 * meet. It is stored as a 32-character fixed name, a short item count and then each item in order,
 * and getSize adds up those sizes. toStringList renders the items as one sentence spread across
 * several lines.
 */
package pymo.searcher;

import java.io.IOException;
import java.util.Vector;

import pymo.descriptors.DescriptorList;
import pymo.io.MOFileReader;
import pymo.io.MOFileWriter;

public class SearchModel
{
    private String      name = null;
    private Vector      searchItems = new Vector();
    
    public SearchModel()
    {}
    
    /**
     * Copies each item through SearchItem's copy constructor, so the two models share no items;
     * the name comes through getName, so a null name becomes "untitled".
     */
    public SearchModel(SearchModel searchModel)
    {
        name = searchModel.getName();
        for (int i = 0; i < searchModel.getSearchItemCount(); i++)
        {
            addSearchItem(new SearchItem(searchModel.searchItemAt(i)));
        }
    }
    
    public SearchModel(MOFileReader reader) throws IOException
    {
        name        = reader.readFixedString(32);
        short numItems = reader.readShort();
        
        // Items are read in the order they were written, which is also the order Searcher tests
        // them.
        for (int i = 0; i < numItems; i++)
        {
            searchItems.add(new SearchItem(reader));
        }
    }
    
    public void write(MOFileWriter writer) throws IOException
    {
        writer.writeFixedString(name, 32);
        writer.writeShort((short)(searchItems.size()));
        
        for (int i = 0; i < searchItems.size(); i++)
        {
            (searchItemAt(i)).write(writer);
        }
    }
    
    public void addSearchItem(SearchItem searchItem)
    {
        searchItems.addElement(searchItem);
    }
    
    /**
     * Unlike the copy constructor, this adds the same SearchItem references, so both models share
     * their items.
     */
    void setModel(SearchModel searchModel)
    {
        name              = searchModel.name;
        searchItems.removeAllElements();
        for (int i = 0; i < searchModel.getSearchItemCount(); i++)
        	searchItems.add(searchModel.searchItemAt(i));
    }
    
    void removeSearchItem(int index)
    {
        searchItems.remove(index);
    }
    
    boolean isEmpty()
    {
        return searchItems.isEmpty();
    }
    
    int getSearchItemCount()
    {
        return searchItems.size();
    }
    	
    /**
     * Returns one StringBuffer per item: for items A and B it gives "Search for A" then "and B.",
     * for one item it gives "Search for A.", and for an empty model it gives an empty Vector.
     */
    Vector toStringList(DescriptorList descriptors)
    {
        StringBuffer s;
        Vector v = new Vector();
        SearchItem searchItem;
        String str;
        int last;
        for(int i=0; i < searchItems.size(); i++)
        {
            s = new StringBuffer();
            searchItem = searchItemAt(i);
            str        = searchItem.toString(descriptors);
            
            if (i == 0)
                s.append("Search for ");

            s.append(str);        
            
            // "and " is inserted at the front after the append, so it comes before the item text.
            if (i >0)
                s.insert(0, "and ");
            
            v.addElement(s);
        }

        // Only the last line gets the full stop; for an empty list last is -1, which skips this
        // block.
        last = v.size()-1;
        if (last >=0)
        {
            s = (StringBuffer)v.elementAt(last);
            s.append(".");
            v.setElementAt(s, last);
        }
        return v;
    }
    
    SearchItem searchItemAt(int index)
    {
        return (SearchItem)searchItems.elementAt(index);
    }
    
    void clear()
    {
        searchItems.removeAllElements();
        name = null;
    }
    
    void setName(String modelName)
    {
        name = modelName;
    }
    
    public int getSize()
    {
    	// The 34 matches the 32-length fixed name and the short count that write puts before the
    	// items.
    	int size = 34;
    	for (int i = 0; i < getSearchItemCount(); i++)
    		size += searchItemAt(i).getSize();
    	
    	return size;
    }
    
    public String getName()
    {
        // A null name, left by clear or by the no-argument constructor, reads as "untitled".
        if (name == null)
            return "untitled";
        return name;
    }

}
