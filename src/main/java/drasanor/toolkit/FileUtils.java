package drasanor.toolkit;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * Suffixes may be given with or without their dot and are compared ignoring case.
 */
public class FileUtils
{

/**
 * False for a directory as well as for a missing path.
 */
public static boolean isValid (String path)
{
	return new File (path).isFile ();
}

/**
 * Overwrites the target; false on any failure.
 */
public static boolean copyFile (String from, String to)
{
	try
	{
		Files.copy (Paths.get (from), Paths.get (to), StandardCopyOption.REPLACE_EXISTING);
		return true;
	}
	catch (Exception ex)
	{
		return false;
	}
}

private static String dotted (String suffix)
{
	// "txt" and ".txt" both become ".txt".
	return suffix.startsWith (".") ? suffix : "." + suffix;
}

public static boolean hasSuffix (String name, String suffix)
{
	// A null name gives false and a null suffix throws; "Report.TXT" has suffix "txt".
	return (name != null) && name.toLowerCase ().endsWith (dotted (suffix).toLowerCase ());
}

/**
 * Appends the suffix unless the name already ends with it.
 */
public static String appendSuffix (String name, String suffix)
{
	return hasSuffix (name, suffix) ? name : name + dotted (suffix);
}

/**
 * Removes the last ".ext" of the file name part; null gives null.
 */
public static String removeSuffix (String name)
{
	if (name == null)
		return null;
	int dot = name.lastIndexOf ('.');
	// A dot before the last separator belongs to a folder, so "a.b/c" is kept. With no dot and no
	// separator, both sides are -1 and the name is kept.
	return (dot > Math.max (name.lastIndexOf ('/'), name.lastIndexOf (File.separatorChar))) ? name.substring (0, dot) : name;
}

/**
 * Removes the given suffix when the name ends with it; null gives null.
 */
public static String removeSuffix (String name, String suffix)
{
	// For "a.TXT" and "txt", the four characters of ".txt" are cut, giving "a".
	return hasSuffix (name, suffix) ? name.substring (0, name.length () - dotted (suffix).length ()) : name;
}

/**
 * Names of the files and folders in a directory; empty, never null, when it cannot be listed.
 */
public static String[] getFileList (String dir)
{
	String[] names = new File (dir).list ();
	return (names == null) ? new String[0] : names;
}

/**
 * 0 for a missing file.
 */
public static long fileSize (String path)
{
	return new File (path).length ();
}

/**
 * Replaces each character other than letters, digits, '.', '-' and '_' with '_'; null gives null.
 */
public static String sanatizeFTPDirName (String name)
{
	// Non-ASCII letters are replaced too, since only A-Z, a-z and 0-9 count as letters and digits.
	return (name == null) ? null : name.replaceAll ("[^A-Za-z0-9._-]", "_");
}

} // end class FileUtils
