/*
 * Pairs a student name with a grade and writes them as a modified-UTF string followed by one byte
 * holding the grade.
 */
package drasanor.iPasToolkit.interactive;

import java.io.DataOutputStream;

class Top10Item
{
	int grade;
	String studentName;


public Top10Item (String studentName, int grade)
{
	this.studentName = studentName;
	this.grade = grade;
}

public void write (DataOutputStream os)
	throws Exception
{
	os.writeUTF (studentName);
	os.writeByte (grade);
}

} // end class Top10Item
