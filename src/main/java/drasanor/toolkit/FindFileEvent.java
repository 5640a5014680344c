/*
 * Carries a search outcome as one file, a file list and a status code; the setters derive the
 * status from what was found, and a null file or empty list leaves FILE_NOT_FOUND.
 */
package drasanor.toolkit;

import java.io.File;
import java.util.Vector;

public class FindFileEvent
{
	public static int FILE_NOT_FOUND = 0, FILE_FOUND = 1, MANY_FILES_FOUND = 2, SEARCH_ABORTED = 3;

	Vector fileList;
	File foundFile = null;
	int status = FILE_NOT_FOUND;


public FindFileEvent (File file)
{

	super ();
	fileList = new Vector ();
	foundFile = file;
}

public FindFileEvent ()
{
	fileList = new Vector ();
}

public File getFile ()
{
	return foundFile;
}

public Vector getFileList ()
{
	return fileList;
}

public int getStatus ()
{
	return status;
}

public boolean isAborted ()
{
	return (status == SEARCH_ABORTED);
}

public void setFileFound (File file)
{
	if (file != null)
	{
		status = FILE_FOUND;
		foundFile = file;
	}
}

/**
 * One entry gives FILE_FOUND and more give MANY_FILES_FOUND, with the first entry becoming
 * getFile; a null list throws.
 */
public void setFileList (Vector fileList)
{
	this.fileList = fileList;
	if (fileList.size () > 0)
	{
		if (fileList.size () == 1)
			status = FILE_FOUND;
		else
			status = MANY_FILES_FOUND;
		foundFile = (File) fileList.elementAt (0);
	}
}

public void setStatus (int status)
{
	this.status = status;
}

} // end class FindFileEvent
