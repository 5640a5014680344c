package pymo.io;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import pymo.security.Constants;
import pymo.security.FilePath;

/**
 * Shows folders and database files in the Get Copy From chooser.
 */
public class MyFileFilter extends FileFilter {
	public boolean accept(File file) {
		// Folders must pass so the user can browse into them. Other files pass only when
		// FilePath.hasSuffix finds the database suffix.
		return file.isDirectory() || FilePath.hasSuffix(file.getName(), Constants.DATA_FILE_SUFFIX);
	}

	public String getDescription() {
		return "Database Files (*" + Constants.DATA_FILE_SUFFIX + ")";
	}
}
