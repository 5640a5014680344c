/*
 * Keeps up to ten students ordered by grade, highest first, stamped with a creation time, and
 * writes them as a count byte followed by each item's name and grade.
 */
package drasanor.iPasToolkit.interactive;

import java.io.DataOutputStream;
import java.util.Vector;

public class Top10List
{
	private long creationDate = 0;
	private Vector items = new Vector ();


public Top10List ()
{
}

public long getCreationDate ()
{
	return creationDate;
}

public boolean isEmpty ()
{
	return items.isEmpty ();
}

private Top10Item itemAt (int index)
{
	return (Top10Item)items.elementAt (index);
}

/**
 * Sets the new creation time and empties the list together, so the stamp always describes the
 * current entries.
 */
public void reset (long creationDate)
{
	this.creationDate = creationDate;
	items.removeAllElements ();
}

public String toString ()
{
	StringBuffer str = new StringBuffer ();
	for (int i = 0; i < items.size (); i++)
	{
		str.append ((i + 1) + ") " + itemAt (i).studentName);
		str.append ("\r\n");
	}
	return str.toString ();
}

/**
 * Finds the last entry with a strictly higher grade and inserts just after it, so a tie goes ahead
 * of existing equal grades; e.g. grades 90, 80, 80 and a new 80 inserts at index 1. When bigger is
 * 9 or more, nine or more entries outrank it and nothing is added; the loop then trims anything
 * past ten.
 */
public void update (String studentName, int grade)
{
	int i, bigger = -1;
	for (i = 0; i < items.size (); i++)
		if (itemAt (i).grade > grade)
			bigger = i;
	if (bigger < 9)
		items.add (bigger + 1, new Top10Item (studentName, grade));
	while (items.size () > 10)
		items.removeElementAt (10);
}

public void write (DataOutputStream os)
	throws Exception
{
	os.writeByte (items.size ());
	for (int i = 0; i < items.size (); i++)
		itemAt (i).write (os);
}

} // end class Top10List
