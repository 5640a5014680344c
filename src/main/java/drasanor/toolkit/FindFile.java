/*
 * Searches a directory tree on a background thread for files whose names match any of a set of
 * names, ignoring case, and reports each directory and match to listeners. startSearch stops and
 * joins any running search, resets the results and starts a new thread whose run walks the tree
 * depth-first through searchDirectory, then fires a completion event. The thread field doubles as
 * the stop flag: stop clears it and the walk checks it before each directory and entry. The
 * completion event carries either the first match or the list of all matches, depending on
 * stopAfterFirst.
 */
package drasanor.toolkit;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

public class FindFile implements Runnable
{
	boolean omitSystemFiles, searchSubDir, searching, stopAfterFirst;
	int searchProgress;
	File currentSearchDir, resultFile;
	String[] searchFileNames;
	String startingDirectoryPath = "/", omitDir;
	Vector findFileListenerList, resultFileList;
	volatile Thread thread;


public FindFile ()
{

	super ();
	searchSubDir = true;
	omitDir = null;
	searchProgress = 0;
	resultFile = null;
	searching = false;
	findFileListenerList = new Vector ();
	currentSearchDir = null;
	stopAfterFirst = true;
	omitSystemFiles = true;
	resultFileList = new Vector ();
	thread = null;
}

public synchronized void addFindFileListener (FindFileListener findFileListener)
{
	findFileListenerList.addElement (findFileListener);
}

/**
 * run calls this before it clears thread, so only a search stopped from outside is reported as
 * aborted; with stopAfterFirst, a null result leaves the status at FILE_NOT_FOUND.
 */
public void dispatchFindFileCompleted ()
{
	FindFileEvent e = new FindFileEvent ();
	if (stopAfterFirst)
		e.setFileFound (resultFile);
	else
		e.setFileList (resultFileList);

	if (thread == null)
		e.setStatus (FindFileEvent.SEARCH_ABORTED);

	for (int i = 0; i < findFileListenerList.size (); i++)
		((FindFileListener) findFileListenerList.elementAt (i)).findFileCompleted (e);
}

public void dispatchFound (File file)
{
	FindFileEvent e = new FindFileEvent (file);
	for (int i = 0; i < findFileListenerList.size (); i++)
		((FindFileListener) findFileListenerList.elementAt (i)).found (e);
}

public void dispatchSearching (File directory)
{
	FindFileEvent e = new FindFileEvent (directory);
	for (int i = 0; i < findFileListenerList.size (); i++)
		((FindFileListener) findFileListenerList.elementAt (i)).searching (e);
}

/**
 * searchFileNames is set by startSearch, which must run before the walk.
 */
private boolean matchesSearchName (File aFile)
{
	String aFileName = aFile.getName ();
	for (int i = 0; i < searchFileNames.length; i++)
		if (aFileName.compareToIgnoreCase (searchFileNames [i]) == 0)
			return true;
	return false;
}

/**
 * Returns the first match when stopAfterFirst is set; otherwise it returns null after adding
 * matches to resultFileList. It also returns null for a missing or unlistable directory or a
 * stopped search.
 */
private File searchDirectory (String directoryPath)
{
	if (thread == null)
		return null;

	File directory = new File (directoryPath);
	if (!directory.exists ())
		return null;

	currentSearchDir = directory;
	// Counts directories entered, not files examined.
	searchProgress++;
	dispatchSearching (currentSearchDir);

	File[] fileList = directory.listFiles ();
	// listFiles gives null when the path cannot be listed.
	if (fileList == null)
		return null;

	for (int i = 0; i < fileList.length; i++)
	{
		if (thread == null)
			return null;
		File aFile = fileList [i];
		// Links are not followed: some lead back up the tree (/proc/self/root), and the search would never end.
		if (aFile.isHidden () || Files.isSymbolicLink (aFile.toPath ()))
			continue;

		if (aFile.isFile ())
		{
			if (matchesSearchName (aFile))
			{
				dispatchFound (aFile);
				if (stopAfterFirst)
					return aFile;
				resultFileList.add (aFile);
			}
		} else if (aFile.isDirectory ())
		{
			if (!searchSubDir)
				continue;

			boolean directorySearchable = true;
			File foundFile = null;
			String fileName = aFile.getName ();

			if (omitSystemFiles)
			{
				if (isMacintosh () && (fileName.compareToIgnoreCase ("System Folder") == 0))
					directorySearchable = false;
				if (isMacintosh () && (fileName.compareToIgnoreCase ("Applications (Mac OS 9)") == 0))
					directorySearchable = false;
				if (isMacintosh () && (fileName.compareToIgnoreCase ("Network") == 0))
					directorySearchable = false;
				if (isMacintosh () && (fileName.compareToIgnoreCase ("Private") == 0))
					directorySearchable = false;
				if (isMacintosh () && (fileName.compareToIgnoreCase ("Library") == 0))
					directorySearchable = false;
				// On non-Mac systems a folder named Windows is not skipped but swapped for its
				// Desktop subfolder when one exists, so only that part of it is searched.
				if (!isMacintosh () && (fileName.compareToIgnoreCase ("Windows") == 0))
					aFile = desktopOf (aFile);
			}
			if ((omitDir != null) && (fileName.compareToIgnoreCase (omitDir) == 0))
				directorySearchable = false;
			if (directorySearchable)
				foundFile = searchDirectory (aFile.getPath ());
			// Only a non-null result from a subfolder ends the walk; in collect-all mode every
			// call returns null, so every folder is visited.
			if (foundFile != null)
				return foundFile;
		}
	}

	return null;
}

private File desktopOf (File aFile)
{
	File desktopDirectory = new File (aFile, "Desktop");
	if (desktopDirectory.exists ())
		return desktopDirectory;
	else
		return aFile;
}

public File getCurrentSearchDir ()
{
	if (isSearching ())
		return currentSearchDir;
	else
		return null;
}

public File getResultFile ()
{
	return resultFile;
}

public int getSearchProgress ()
{
	return searchProgress;
}

public boolean isMacintosh ()
{
	return System.getProperty ("os.name").toLowerCase ().indexOf ("mac") != -1;
}

public boolean isSearching ()
{
	return searching;

}

public synchronized void removeFindFileListener (FindFileListener findFileListener)
{
	findFileListenerList.removeElement (findFileListener);
}

public void run ()
{
	searching = true;
	resultFile = searchDirectory (startingDirectoryPath);
	searching = false;
	dispatchFindFileCompleted ();
	// Clears thread only when it still refers to this thread, so a newer search started meanwhile
	// keeps its handle.
	if (thread == Thread.currentThread ())
		thread = null;
}

public void setOmitDirectory (String omitDir)
{
	this.omitDir = omitDir;
}

public void setOmitSystemFiles (boolean omitSystemFiles)
{
	this.omitSystemFiles = omitSystemFiles;
}

public void setStartingDirectory (String directoryPath)
{
	startingDirectoryPath = directoryPath;
}

public void setStopAfterFirstFind (boolean stopAfterFirst)
{
	this.stopAfterFirst = stopAfterFirst;
}

public void setSubDirSearch (boolean searchSubDir)
{
	this.searchSubDir = searchSubDir;
}

/**
 * Calling start without startSearch reuses the previous names and accumulated results.
 */
public void start ()
{
	stopAndWait ();
	thread = new Thread (this);
	thread.setName ("FindFile");
	thread.start ();
}

/**
 * Joins the old thread so two walks never write the result fields at once; the join is skipped
 * when called on the search thread itself, such as from a listener callback, where it would wait
 * forever.
 */
private void stopAndWait ()
{
	Thread oldThread = thread;
	stop ();
	if (oldThread != null && oldThread != Thread.currentThread ())
	{
		try
		{
			oldThread.join ();
		} catch (InterruptedException e)
		{
			Thread.currentThread ().interrupt ();
		}
	}
}

/**
 * State is reset only after the old thread has ended, so it cannot write into the new results.
 */
public void startSearch (String[] fileNames)
{
	stopAndWait ();
	searchFileNames = fileNames;
	searchProgress = 0;
	resultFile = null;
	resultFileList = new Vector ();
	start ();
}

public void startSearch (String fileName)
{
	String[] fileNames = new String[1];
	fileNames[0] = fileName;
	startSearch (fileNames);
}

/**
 * Only signals the stop: the walk notices at its next check, so listeners may still get a callback
 * or two.
 */
public void stop ()
{
	thread = null;
}

public void stopSearch ()
{
	stop ();
}

} // end class FindFile
