/*
 * Holds build-time switches and the default label list. DEFAULT_LABELS here is the same array that
 * NotesConstants exposes and that the label picker in DetailsEdit shows.
 */
package com.ixsavel.praisenotepad.lite;

public final class Settings {
	
	public static final Boolean SHOW_ADS = false;
	public static final Boolean TESTING = false;
	public static final Boolean TEST_ONE_ADNETWORK = true;
	public static final int ADNETWORK = 0;
	public static final String ADMOB_UNIT_ID = "";
	public static final String TRACKER_ID = "UA-XXXXXXXX-X";		// Google Analytics
	
	public static final String FOLDER_KJV  = "KJV";

	public static final String BOOKS_FILENAME = "books.txt";
	public static final String BIBLE_NIV = "NIV";
	/**
	 * Unlike the other fields, this one is not final and can be reassigned at run time; it starts
	 * as BIBLE_NIV.
	 */
	public static String mBibleVersion = BIBLE_NIV;
	
	public static String[] DEFAULT_LABELS = 
			{ "sermon", "verse", "general", "list", "work", "play", "project"};

}
