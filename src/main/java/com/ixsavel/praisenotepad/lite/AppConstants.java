/*
 * Holds the app's names, flags and storage paths as compile-time constants. Each path is built by
 * concatenation from a parent path, so changing a root moves every folder under it. The database
 * file names carry a leading "/" so they can be appended directly to a directory string.
 */
package com.ixsavel.praisenotepad.lite;

public final class AppConstants {
	
	public static final String APP_NAME = "Praise Notepad";
	public static final boolean PRAISE = true;
	public static final boolean PRO = true;
	public static final boolean PROX = false;
	public static final boolean DEBUG = false;
	public static final String MARKET = "gp";
	public static final String VERSION = "A3";	
	
	
	public static final String SHARE_SUBJECT = "Praise Notepad (Android App)";
	public static final String SHARE_TEXT = 
			"Praise Notepad\n\n" +
			"Make taking notes during a sermon a little easier.\n" +
			"A notepad for taking notes during a sermon, keeping verses, other notes and todo or check lists.\n\n" +
			"Download from Google Play -\n https://play.google.com/store/apps/details?id=com.ixsavel.praisenotepad.lite";
	
	public static final String SHORTCUT_PACKAGE = "com.ixsavel.praisenotepad.lite";
	/**
	 * Joins the package with ".DetailsList" to give the fully qualified class name
	 * "com.ixsavel.praisenotepad.lite.DetailsList".
	 */
	public static final String SHORTCUT_ACTIVITY = SHORTCUT_PACKAGE + ".DetailsList";
	
	public static final String DB_NAME 			= "notes.db";
	public static final String DB_OLD_NAME 		= "notes_old.db";
	
	/**
	 * The leading "/" lets the name be appended straight to a directory, e.g. DB_PATH +
	 * DB_FILENAME gives "/data/com.ixsavel.praisenotepad.lite/databases/notes.db".
	 */
	public static final String DB_FILENAME 		= "/" + DB_NAME;
	/**
	 * Uses the same leading-slash pattern as DB_FILENAME, so DB_PATH + DB_OLD_FILENAME ends in
	 * "/databases/notes_old.db".
	 */
	public static final String DB_OLD_FILENAME 	= "/" + DB_OLD_NAME;
	public static final String DB_FREE_PATH 	= "";

	public static final String BASE_PATH = "/data/com.ixsavel.praisenotepad.lite";
	/**
	 * DB_PATH and FILE_PATH both extend BASE_PATH, so changing BASE_PATH moves both folders.
	 */
	public static final String DB_PATH  = BASE_PATH + "/databases";
	public static final String FILE_PATH = BASE_PATH + "/files";

	/**
	 * SAVE_PATH is a separate root from BASE_PATH, and the backup, text, markup and temp folders
	 * below all derive from it; for example, AUTO_BACKUP_PATH becomes
	 * "/data/com.ixsavel.praise/backup/auto".
	 */
	public static final String SAVE_PATH 		       = "/data/com.ixsavel.praise";
	public static final String BACKUP_PATH 				= SAVE_PATH + "/backup";
	public static final String AUTO_BACKUP_PATH 		= BACKUP_PATH + "/auto";
	public static final String TEXT_PATH 				= SAVE_PATH + "/text";
	public static final String MARKUP_TEXT_PATH         = SAVE_PATH + "/markup-text";
	public static final String TEMP_PATH 				= SAVE_PATH + "/temp";
	
}
