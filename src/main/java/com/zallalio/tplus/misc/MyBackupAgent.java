package com.zallalio.tplus.misc;

import android.app.backup.BackupAgentHelper;
import android.app.backup.FileBackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.util.Log;

import java.io.File;

public class MyBackupAgent extends BackupAgentHelper {
	private static final String DB_NAME = "tplus.sql";
	static final String PREFS = "myprefs";
	// A key to uniquely identify the set of backup data
	static final String PREFS_BACKUP_KEY = "myprefs";

	// Allocate a helper and add it to the backup agent
	@Override
	public void onCreate() {
		Log.d("BKP", "EXEC MyBackupAgent");
		addHelper("dbs", new FileBackupHelper(this, DB_NAME));
		Log.d("BKP", "DB_NAME:" + DB_NAME);
		// Backup data is stored under these helper keys, so renaming one stops earlier backups
		// from being restored to it.
		addHelper("myprefs", new SharedPreferencesBackupHelper(this, PREFS));
		Log.d("BKP", "PREFS_BACKUP_KEY:" + PREFS_BACKUP_KEY);
	}

	/**
	 * FileBackupHelper resolves names against getFilesDir, so returning the databases folder makes
	 * it back up tplus.sql.
	 */
	@Override
	public File getFilesDir() {
		Log.d("BKP", "DB path:" + DB_NAME);
		File path = new File("/data/data/com.zallalio.tplus/databases/" + DB_NAME);
		Log.d("BKP", "path:" + path.toString());
		return path.getParentFile();
	}
}
