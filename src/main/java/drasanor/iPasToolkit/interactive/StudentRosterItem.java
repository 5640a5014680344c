/*
 * Holds one student's names, ID, password and database key, formats the name for display, and
 * compares IDs and passwords without regard to case.
 */
package drasanor.iPasToolkit.interactive;

public class StudentRosterItem
{
	String firstName, lastName, iPasID, password;
	long dbID;


public StudentRosterItem (String firstName, String lastName, String studentID, String password, long dbID)
{
	this.firstName = firstName;
	this.lastName = lastName;
	iPasID = studentID;
	this.password = password;
	this.dbID = dbID;
}

public StudentRosterItem ()
{
}

public long getDataBaseID ()
{
	return dbID;
}

public String getFullName ()
{
	return firstName + ' ' + lastName;
}

public String getFullNameLastFirst ()
{
	return lastName + ", " + firstName;
}

public String getIPasID ()
{
	return iPasID;
}

public String getPassword ()
{
	return password;
}

/**
 * Fails with an exception when the other student's ID is null, but a null ID on this side just
 * gives false.
 */
public boolean sameIDas (StudentRosterItem student)
{
	return student.getIPasID ().equalsIgnoreCase (getIPasID ());
}

public String toString ()
{
	return firstName + ' ' + lastName + " id:" + iPasID;
}

/**
 * Two null passwords count as a match and a single null as a mismatch; only the tested value is
 * trimmed, so a stored "ABC" matches "abc " but a stored trailing space never matches.
 */
public boolean verifyPassword (String testPassword)
{
	if ((password == null) && (testPassword == null))
		return true;
	if ((password == null) | (testPassword == null))
		return false;
	return password.equalsIgnoreCase (testPassword.trim ());
}

} // end class StudentRosterItem
