/*
 * Copies the app's database file between the internal data directory and a backup folder on
 * external storage. Each route ends in copyFile, which streams the whole file through
 * FileChannels. Manual backups write one named file, while autoBackup keeps numbered copies in an
 * "auto" subfolder and shifts older copies along by renaming. Both restore methods first save the
 * live database as notes_old.db through backup, and only then copy a backup over it.
 */
package com.ixsavel.praisenotepad.lite.data;

import android.os.Environment;

import com.ixsavel.praisenotepad.lite.util.NotesUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/****************************************************************************************
 * Utility class to provide methods to manage database (backup & restore)
 ****************************************************************************************/
public class ManageDb {
	
	/**
	 * Manual backup under the default name, reporting the result in a toast.
	 */
	public static void backup() {
		backup ("/notes.db", true);
	}

	public static void backup(String fileName, boolean showToast) {
		File sd = Environment.getDataDirectory();
		File data = new File(sd + "/data/com.ixsavel.praisenotepad.lite/databases/notes.db");
		File dest_file = new File(Environment.getExternalStorageDirectory()+"/data/com.ixsavel.praise/backup", "");
		// If the folder cannot be created, createNewFile below throws IOException and the catch
		// reports the failure.
		if (!dest_file.exists()) dest_file.mkdirs();
		File dest = new File (dest_file, fileName);
		try {
			// createNewFile returns false when the file already exists, but FileOutputStream in
			// copyFile truncates it, so an earlier backup of the same name is overwritten.
			dest.createNewFile();
			copyFile (data, dest);
			if (showToast) NotesUtils.showToastLong("Backup successful. \nBackup folder " + dest_file);
		} catch (IOException e) {
			if (showToast) NotesUtils.showToastLong("Backup failed");} 
	}
		
	private static void copyFile (File from, File to) throws IOException {
		// A missing source file throws FileNotFoundException here, which callers catch as an
		// IOException. Both channels are closed in the finally block, even when the transfer
		// fails.
		FileChannel src = new FileInputStream(from).getChannel();
		FileChannel dst = null;
		try {
			dst = new FileOutputStream(to).getChannel();
			src.transferTo(0, src.size(), dst);
		} finally {
			if (src != null) src.close();
			if (dst != null) dst.close();
		}
	}
	
	/**
	 * Scheduled backup under the default name, in the rotating slots.
	 */
	public static void autoBackup(boolean isLastBackupToday)  {
		 autoBackup("/notes.db", isLastBackupToday, true);
	}
		
	// Keeps up to four rotating copies; a backup already made today is only overwritten
	public static void autoBackup(String fileName, boolean isLastBackupToday, boolean showToast) {
		// Slot names are the base name plus a digit, e.g. "/notes.db" gives "/notes.db0" through
		// "/notes.db3".
		String fileName0 = fileName + "0"; String fileName1 = fileName + "1"; String fileName2 = fileName + "2"; String fileName3 = fileName + "3"; 
		File sd = Environment.getDataDirectory();
		File data = new File(sd + "/data/com.ixsavel.praisenotepad.lite/databases/notes.db");
		File dest_file = new File(Environment.getExternalStorageDirectory()+"/data/com.ixsavel.praise/backup/auto", "");
		if (!dest_file.exists()) dest_file.mkdirs();
		File dest0 = new File (dest_file, fileName0); File dest1 = new File (dest_file, fileName1); File dest2  = new File (dest_file, fileName2); File dest3  = new File (dest_file, fileName3); 
		// A second backup on the same day replaces slot 0 only, so the older slots keep the copies
		// from earlier days.
		if (isLastBackupToday) {
			copyBackupFile (data, dest0, false, dest_file);
		} else {
			// Shifts run oldest first (2→3, 1→2, 0→1) so that each slot is moved on before it is
			// overwritten. The old slot 3 is deleted when slot 2 takes its name.
			renameBackupFile (dest2, dest3, false, dest_file);
			renameBackupFile (dest1, dest2, false, dest_file);
			renameBackupFile (dest0, dest1, false, dest_file);
			copyBackupFile (data, dest0, false, dest_file);
		}
	}
	
	// Copy backup file
	private static void copyBackupFile (File data, File dest, boolean showToast, File dest_file) {
		// If the live database does not exist yet, nothing is written.
		if (data.exists()) {
			try {
				dest.createNewFile();
				copyFile (data, dest);
				if (showToast) NotesUtils.showToastLong("Auto backup successful. \nBackup folder " + dest_file); 
			} catch (IOException e) {
				if (showToast) NotesUtils.showToastLong("Auto Backup Failed"); 
			}
		}
	}
	
	// Backup by renaming file
	private static void renameBackupFile (File data, File dest, boolean showToast, File dest_file) {
		// A missing source slot leaves the target untouched. With only slot 0 present, the 2→3 and
		// 1→2 steps do nothing and 0 becomes 1.
		if (data.exists()) {
			dest.delete();
			data.renameTo(dest);
			if (showToast) NotesUtils.showToastLong("Auto backup successful. \nBackup folder " + dest_file); 
		}
	}

	/**
	 * Returns true only when the copy into the live database completes. The current database is
	 * kept first as notes_old.db in the backup folder, without a toast.
	 */
	public static boolean restore() {
		backup("/notes_old.db", false);
		File sd = Environment.getDataDirectory(); File data = new File(sd + "/data/com.ixsavel.praisenotepad.lite/databases/notes.db");
		File src_file = new File(Environment.getExternalStorageDirectory()+"/data/com.ixsavel.praise/backup", "");
		File src = new File (src_file, "/notes.db");
		boolean success = false;
		try {
			// createNewFile makes sure the live database file exists before it is truncated and
			// overwritten by copyFile.
			data.createNewFile();
			copyFile (src, data);
			NotesUtils.showToastLong("Restore successful");
			success = true;
		} catch (IOException e) {NotesUtils.showToastLong("Restore failed");}
		return success;
	}
	
	/**
	 * Same as restore, but reads notes.db from the root of external storage instead of the backup
	 * folder.
	 */
	public static boolean restoreFromFree() {
		backup("/notes_old.db", false);
		File sd = Environment.getDataDirectory(); File data = new File(sd + "/data/com.ixsavel.praisenotepad.lite/databases/notes.db");
		File src_file = new File(Environment.getExternalStorageDirectory()+"", "");
		File src = new File (src_file, "/notes.db");
		boolean success = false;
		try {
			data.createNewFile();
			copyFile (src, data);
			NotesUtils.showToastLong("Restored Notes from Free version");
			success = true;
		} catch (IOException e) {NotesUtils.showToastLong("Restore failed");}
		return success;
	}
}
