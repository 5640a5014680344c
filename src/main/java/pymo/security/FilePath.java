/*
 * Builds paths relative to the working directory for messages, settings, templates, images and
 * data files, and offers case-insensitive suffix helpers and simple queries through java.io.File.
 * compareFiles and copyFile stream bytes through 1024-byte buffers, and any exception makes them
 * return false after closing what was opened. transferFile and transferDirectory are instance
 * methods: they move files by renaming them and never overwrite an existing target. No state is
 * shared, so the methods can be called in any order.
 */
package pymo.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FilePath
{
    public static String toWorkingDir()
    {
        // Falls back to "." when the property is unset, so the result is never null.
        return System.getProperty("user.dir", ".");
    }

    public static String toWorkingDir(String fileName)
    {
        // Unlike appendFileName, this always inserts a separator, even if the directory already
        // ends with one.
        return toWorkingDir() + File.separator + fileName;
    }

    public static String toSystemDir()
    {
        return System.getProperty("user.home", ".");
    }

    public static String toMessageFile()
    {
        return "messages" + File.separator + "messages.ini";
    }

    public static String toMessages(String fileName)
    {
        return "messages" + File.separator + fileName;
    }

    public static String toSettingsFile()
    {
        // The fixed "/" is joined with the platform separator, so on Windows the result is
        // "lib/settings\settings.txt"; the same mix holds for the templates and images paths.
        return "lib/settings" + File.separator + "settings.txt";
    }

    public static String toInitialSettingsFile()
    {
        return "lib/settings" + File.separator + "init.txt";
    }

    public static String toSettings(String fileName)
    {
        return "lib/settings" + File.separator + fileName;
    }

    public static String toDataFiles()
    {
        // The trailing separator lets callers concatenate a file name directly.
        return Constants.LOCAL_DATA_FILES_DIR + File.separator;
    }

    public static String toDataFiles(String fileName)
    {
        return Constants.LOCAL_DATA_FILES_DIR + File.separator + fileName;
    }

    public static String toTemplates()
    {
        return "lib/templates" + File.separator;
    }

    public static String toTemplates(String fileName)
    {
        return "lib/templates" + File.separator + fileName;
    }

    public static String toImages()
    {
        return "lib/images" + File.separator;
    }
    public static String toImages(String fileName)
    {
        return "lib/images" + File.separator + fileName;
    }

	public static String appendFileName(String path, String fileName)
	{
		// With '/' as separator, ("a/", "b") and ("a", "b") both give "a/b", so no separator is
		// doubled.
		if (path.endsWith(File.separator))
		{
			return path + fileName;
		}

		return path + File.separator + fileName;
	}

    // do a case insensitive compare
    public static boolean hasSuffix(String path, String sfx)
    {
        if (path == null) return false;
        if (sfx == null) return false;

        // A bare "txt" becomes ".txt", so "name.TXT" matches but "nametxt" does not.
        if (sfx.startsWith(".") == false){
            // make sure sfx starts with a '.'
            sfx = "." + sfx;
        }

        return path.toLowerCase().endsWith(sfx.toLowerCase());
    }

    // do a case insensitive compare
    public static String appendSuffix(String path, String sfx)
    {
        if (path == null) return null;
        if (sfx == null) return path;
        if (sfx.startsWith(".") == false){
            // make sure sfx starts with a '.'
            sfx = "." + sfx;
        }
        // Case is ignored only for the check; ("Notes.TXT", "txt") is returned unchanged, while
        // ("notes", "TXT") gives "notes.TXT".
        if (!path.toLowerCase().endsWith(sfx.toLowerCase())){
            return path + sfx;
        }
        return path;
    }

    // do a case insensitive compare
    public static String removeSuffix(String path, String sfx)
    {
        if (path == null) return null;
        if (sfx == null) return path;
        if (sfx.startsWith(".") == false) {
            // make sure sfx starts with a '.'
            sfx = "." + sfx;
        }
        if (path.toLowerCase().endsWith(sfx.toLowerCase())){
            // Cuts sfx.length() characters from the original string, keeping its case:
            // ("Data.XML", "xml") gives "Data".
            return path.substring(0, path.length()-sfx.length());
        }
        return path;
    }

    public static boolean isValid(String path)
    {
        File f = new File(path);
        // False for directories and for missing paths alike.
        return f.isFile();
    }

    public static boolean isDir(String path)
    {
        File f = new File(path);
        return f.isDirectory();
    }

    public static void eraseFile(String path)
    {
        File f = new File(path);
        // The boolean from delete is ignored, so a failed delete goes unreported.
        f.delete();
    }

    public static String extractFileName(String path)
    {
        File f = new File(path);
        return f.getName();
    }

    /**
     * Returns the text before the last name's last occurrence, minus the separator;
     * "dir/file.txt" gives "dir".
     */
    public static String extractPath(String path)
    {
        File f = new File(path);
        // For a bare name such as "file.txt", pos is 0 and the whole path is returned unchanged.
        int pos = path.lastIndexOf(f.getName());

        if (pos <= 0)
        {
            return path;
        }

        return path.substring(0, pos - 1);
    }

    public static String[] getFileList(String path)
    {
		// The appended "." names the directory itself, and a null listing (not a directory, or an
		// I/O error) becomes an empty array.
		File f = new File(appendFileName(path, "."));
		if (f.list() == null) return new String[0];
		return f.list();
	}

	public void transferFile(File sourceFile, String destinationPath)
	{
		// Hidden files and ".DS_Store" are left where they are.
		if (sourceFile.isHidden()) return;
        if (sourceFile.getName().compareToIgnoreCase(".DS_Store") == 0) return;
		String child = sourceFile.getName();
		File destFile = new File(destinationPath, child);

		// An existing destination is kept, and the result of renameTo is not checked, so a failed
		// move is silent.
		if (destFile.exists() == false)
		{
			sourceFile.renameTo(destFile);
		}
	}

	public void transferDirectory(String directoryPath, String destinationPath)
	{
		File directory = new File(directoryPath);

		if (directory.exists() == false)
		{
			return;
		}

		File[] fileList = directory.listFiles();

		// Only plain files are moved; subdirectories are neither moved nor entered.
		for (int i = 0; i < fileList.length; i++)
		{
			File aFile = fileList[i];

			if (aFile.isFile())
			{
				transferFile(aFile, destinationPath);
			}
		}
	}


    /**
     * Compares two files to see if they are equal.
     * @param file1 name of file 1.
     * @param file2 name of file 2.
     * @return true if the files are equal; false, otherwise.
     */
    public static boolean compareFiles(String file1, String file2)
    {
        FileInputStream in1 = null, in2 = null;

        try
        {
            // Different lengths fail at once without opening either file; each thrown Exception
            // only steers control into the catch, which returns false.
            if (new File(file1).length() != new File(file2).length())
            {
                throw new Exception();
            }

            in1 = new FileInputStream(file1);
            in2 = new FileInputStream(file2);

            byte[] buffer1 = new byte[1024];
            byte[] buffer2 = new byte[1024];

            int len1 = 0, len2 = 0;

            while ((len1 = in1.read(buffer1)) != -1)
            {
                // Every chunk from the first file must match a read of the same size from the
                // second, byte for byte.
                len2 = in2.read(buffer2);

                if (len1 != len2)
                {
                    throw new Exception();
                }

                for (int i = 0; i < len1; i++)
                {
                    if (buffer1[i] != buffer2[i])
                    {
                        throw new Exception();
                    }
                }
            }

            in1.close();
            in2.close();

            return true;
        }
        catch (Exception ex)
        {
            // Errors while closing are swallowed so the result stays false.
            try
            {
                if (in1 != null)
                    in1.close();
                if (in2 != null)
                    in2.close();
            }
            catch (Exception e)
            {
            }

            return false;
        }
    }

    /**
     * Copies source file to destination file.
     * @param source name of source file.
     * @param destination name of destination file.
     * @return true if copied successfully; false, otherwise.
     */
    public static boolean copyFile(String source, String destination)
    {
        // open selected file for reading
        FileInputStream in = null;
        FileOutputStream out = null;

        try
        {
            in = new FileInputStream(source);
            // Opening the output creates the destination or truncates an existing one.
            out = new FileOutputStream(destination);

            byte[] buffer = new byte[1024];
            int len = 0;

            while ((len = in.read(buffer)) != -1)
            {
                // Only len bytes are written, so the last partial chunk is not padded.
                out.write(buffer, 0, len);
            }

            in.close();
            out.close();
            return true;
        }
        catch (Exception ex)
        {
            try
            {
                if (in!=null)
                    in.close();
                if (out!=null)
                    out.close();
            }
            catch (Exception e)
            {
            }
            return false;
        }
    }
}

// end of FilePath.java
