/*
 * Holds one search condition: a field descriptor id, a comparison code, a modifier and a Field
 * with the value to compare against. The code indexes compareStr, so the COMPARE_ constants,
 * getCompareStr and getComparerType convert between code and text. It is stored as a long id, a
 * short code and then the field, and getSize counts those same parts.
 */
package pymo.searcher;

import java.io.IOException;

import pymo.descriptors.AbstractFieldDescriptor;
import pymo.descriptors.DescriptorList;
import pymo.fields.Field;
import pymo.io.MOFileReader;
import pymo.io.MOFileWriter;

public class SearchItem
{

    private long descriptorId;
    private short comparer = -1;
    private short modifier = 0;
    private Field field;       // the actual field data in the description
    
    /**
     * The order must match the COMPARE_ indexes below, since getCompareStr and getComparerType
     * both use the array position as the code.
     */
    static String compareStr[]={                    // types of compares
        "equals",                                   // gives the English representation
        "does not equal",                           // of the comparisons
        "is less than",
        "is greater than",
        "contains",
        "is between",
        "begins with",
        "ends with"
    };
    
    // indexes of the types of comparisons
    public static short COMPARE_EQUAL       = 0;
    public static short COMPARE_NOT_EQUAL   = 1;
    public static short COMPARE_LESS_THAN   = 2;
    public static short COMPARE_GREATER_THAN= 3;
    public static short COMPARE_CONTAINS    = 4;
    public static short COMPARE_IS_BETWEEN  = 5;
    public static short COMPARE_STARTS_WITH = 6;
    public static short COMPARE_ENDS_WITH   = 7;
    
    /**
     * Copies the id and comparer and builds a new Field from the source field; modifier is not
     * copied and stays 0.
     */
    public SearchItem(SearchItem searchItem){
        descriptorId = searchItem.descriptorId;
        comparer = searchItem.comparer;
        field = new Field(searchItem.field);
    }
    
    public SearchItem(long descriptorID, short comparer, Field field){
        this.comparer = comparer;
        this.descriptorId = descriptorID;
        this.field = field;
    }
    
    public SearchItem(long descriptorID, short comparer, Field field, short modifier)
    {
    	this(descriptorID, comparer, field);
    	this.modifier = modifier;
    }

    /**
     * Reads in the same order that write uses; modifier is not in the stream, so it stays 0.
     */
    public SearchItem(MOFileReader reader) throws IOException
    {
        descriptorId = reader.readLong();
        comparer = reader.readShort();
        field = new Field(reader);
    }
    
    public void write(MOFileWriter writer) throws IOException
    {
        writer.writeLong(descriptorId);
        writer.writeShort(comparer);
        field.write(writer);
    }
    
    static String getCompareStr(int compareType)
    {
        // -1 is the no-comparer value from the field default and from getComparerType; any other
        // out-of-range code throws ArrayIndexOutOfBoundsException.
        if (compareType == -1)
            return "?";
        return compareStr[compareType];
    }
    
    static short getComparerType(String s)
    {
        // The match is case-insensitive, so "Is Less Than" returns 2.
        for(short i = 0; i < compareStr.length; i++)
            if (compareStr[i].compareToIgnoreCase(s) == 0)
                return i;
        return -1;
    }
    
    String toString(DescriptorList descriptors)
    {
        AbstractFieldDescriptor descriptor      
        = descriptors.getFieldDescriptor(descriptorId);
        
        StringBuffer s = new StringBuffer();

		s.append('<');

		// With no descriptor for the id, comparer 0 gives "<unknown field> equals [unknown
		// value]"; otherwise the result reads like "<Name> is less than [value]".
		if (descriptor == null)
			s.append("unknown field");
		else
			s.append(descriptor.getName());

		s.append('>');

		s.append(' ');
		s.append(getCompareStr(comparer));
		s.append(' ');

		s.append('[');

		if (descriptor == null)
			s.append("unknown value");
		else
			s.append(descriptor.toString(field));

		s.append(']');
        
        return s.toString();
    }
    
    long getDescriptorID(){
        return descriptorId;
    }
    
    short getComparer(){
        return comparer;
    }

    int getModifier()
    {
    	return modifier;
    }
    
    Field getField(){
        return field;
    }
    
    int getSize()
    {
    	// The 10 covers the long id and short comparer written before the field, at 8 and 2 bytes.
    	return 10 + field.getSize();
    }

}
