/*
 * Keeps four rotating backups of each database in the configured backup directory. backup drops
 * copy 4, renames copies 3, 2 and 1 to 4, 3 and 2, creates the directory if needed, writes a fresh
 * copy into slot 1 and then compacts the live file. The database field must be set before
 * backupFilePath is called.
 */
package pymo.dataBases;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;

import pymo.records.RecordReader;
import pymo.security.Constants;
import pymo.security.FilePath;
import pymo.security.Settings;

import drasanor.toolkit.Utils;

public class BackupWriter {
	private static int backupCount = 4;
	private DataBase database;
	private Settings settings;
	private Frame frame;

	public BackupWriter(Frame frame, Settings settings) {
		this.settings = settings;
		this.frame = frame;
	}
	
	private String backupFilePath(int index) {
		String aFileName =database.getFileName();
		String aFile = settings.getLine("Backups","Path",Constants.BACKUP_DIR) +
				File.separator + aFileName;
		// The last four characters of the path are dropped and ".index" plus the data suffix
		// appended, so "class" with a four-character extension becomes "class.2" plus the suffix
		// for index 2.
		return aFile.substring(0,aFile.length()-4) + "." + Integer.toString(index) + Constants.DATA_FILE_SUFFIX;
	}

	public void compact(DataBase db) {
		String path;
		try {
			// A failed integrity check has already been reported to the user, so the file is left
			// as it is.
			if (db.checkIntegrity(frame) == false) {
				return;
			}
			path = db.getFullFileName();
			new RecordReader(db.getRecordManager()).calculatePercentEmpty();
			// Saving to its own path rewrites the whole file from a fresh copy.
			db.saveAs(path);
		} catch (Exception e) {
			Utils.showErrorMessage(frame,e,"Compact File Error");
		}
	}

	public void backup(DataBase db) throws IOException {
		database = db;
		// delete last incremental backup if it exists
		String lastBackup = backupFilePath(backupCount);
		if (FilePath.isValid(lastBackup)) {
			File oldBackupFile = new File(lastBackup);
			oldBackupFile.delete();
		}
		// shift the remaining backups up by one
		String previousBackupPath = "";
		String currentBackupPath = "";
		// Stepping down from the highest slot keeps a rename from overwriting a copy that has not
		// yet moved; the last pass leaves previousBackupPath at slot 1, where the new copy goes.
		for (int i = backupCount; i > 1; i--) {
			previousBackupPath = backupFilePath(i - 1);
			currentBackupPath  = backupFilePath(i);
			if (FilePath.isValid(previousBackupPath)) {
				File previousFile = new File(previousBackupPath);
				File currentFile  = new File(currentBackupPath);
				previousFile.renameTo(currentFile);
			}
		}
		// create backup directory if necessary
		String checkDir = FilePath.extractPath(previousBackupPath);		
		File dirFile = new File(checkDir);
		
		if (dirFile.isDirectory() == false) {
			dirFile.mkdirs();
		}
		// create most recent backup
		db.backup(previousBackupPath);
		this.compact(db);
	}

	public void backup(DataBase[] dataBases) throws IOException {
		for (int i = 0; i < dataBases.length; i++) {
			// An IOException stops the loop, so databases after the failing one are not backed up.
			backup(dataBases[i]);
		}
	}
}
