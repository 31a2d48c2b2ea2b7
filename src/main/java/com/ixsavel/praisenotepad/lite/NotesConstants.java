/*
 * Collects the enums, string tables, intent keys and codes shared between screens. Several enums
 * have a parallel String array that holds their stored or shown text in the same order. The intent
 * keys and result codes connect the screens: DetailsEdit, for example, reads LIST_ACTION to choose
 * between EDIT and ADD, and returns DETAILS_ROWID and ACTION in its result intent.
 */
package com.ixsavel.praisenotepad.lite;

public class NotesConstants {

	public static final String LAST_BACKUP_DATE = "LAST_BACKUP_DATE";
	
	public static enum ListAction { EDIT, ADD, DELETE, ADD_VERSE }
	public static enum DetailsStatus { ACTIVE, ARCHIVED, DELETED }

	public static enum Markup { TEXT, HTML }
	/**
	 * Lines up with Markup in declaration order, so TEXT corresponds to "NONE" and HTML to "HTML".
	 */
	public static String[] MARKUP_STRINGS = { "NONE", "HTML" };

	public static enum SegShow { EXPAND, COLLAPSE, SHORT } 
	public static String[] SEG_SHOW_STRINGS = { "expand", "collapse", "short" };
	public static String[] SEG_SHOW_SYMBOLS = { "-", "+" };

	/**
	 * Holds one extension per ExportType value in the same order, so a MARKUP export corresponds
	 * to "m.txt".
	 */
	public static String[] FILE_EXTENSION = { "txt", "html", "m.txt" };
	public static enum ExportType { TEXT, HTML, MARKUP}

	public static enum SegType { TEXT, HTML }						// text or html seg
	public static String[] SEG_TYPE_STRINGS = { "TEXT", "HTML"};
	public static enum SegmentType { TEXT, TODO, VERSE, IMAGE }		// segment screen
	public static enum DetailsSort { CREATE, MODIFY, TITLE }
	/**
	 * Each entry lines up with a DetailsSort value and pairs a column with a sort direction; for
	 * example, MODIFY corresponds to "modified desc".
	 */
	public static String[] SORT_STRINGS = {"created asc", "modified desc", "title asc"}; 
	/**
	 * Refers to the same array object as Settings.DEFAULT_LABELS, so an element changed through
	 * either name shows up in both.
	 */
	public static String[] DEFAULT_LABELS = Settings.DEFAULT_LABELS;
	public static enum NoteType { NOTE, TODO }
	public static String[] NOTE_TYPE_STRINGS = { "NOTE", "TODO" };
	public final static String DEFAULT_NOTETYPE = NOTE_TYPE_STRINGS[0];
	public static String[] Priority = { "High", "Medium", "Low" };
	public static String NOTE_TYPE_TODO = NOTE_TYPE_STRINGS[1];
	public static String NOTE_TYPE_NOTE = NOTE_TYPE_STRINGS[0];
	public static String TODO_DONE = "Y";
	public static String TODO_NOT_DONE = "";
	
	public static String SEP = ";";
	public static String SEP_REPLACE = ":";

	public static final String DetailsDB = "DetailsDB";
	
	public static final String LABEL = "LABEL";
	public final static String DEFAULT_LABEL = "general";
	public final static String DEFAULT_LABEL_FILTER = "(show all)";
	public final static String SERMON_LABEL = "sermon";

	public final static String SERMON_SPEAKER = "Speaker";
	public final static String SERMON_SPEAKER_NAME = "Speaker name";
	public final static String SERMON_DATE = "Date";		
	
	// Preference file 
	public static final String PREFS_FILE = "NotesPrefs";
	/**
	 * DetailsEdit stores NOTE_STATUS_ACTIVE as the status of every new record it inserts; archived
	 * and deleted notes use "A" and "D".
	 */
	public static final String NOTE_STATUS_ACTIVE = "";
	public static final String NOTE_STATUS_ARCHIVED = "A";
	public static final String NOTE_STATUS_DELETED = "D";

	// Preference identifiers
	public static final String LASTUSED_LABEL = "LASTUSEDLABEL";
	
	public static final String PREF_SHOW_DONE = "ShowDone";
	public static final String SCREEN = "SCREEN";
	
	/**
	 * Each screen has its own id, numbered 1 through 9, so no two ids collide.
	 */
	public static final int LIST_SCREEN = 1;			// Main screen (showing Notes)
	public static final int DETAILSLIST_SCREEN = 2;    	// Details Screen (showing segments)
	public static final int SEGMENTSLIST_SCREEN = 3;
	public static final int SEGMENTDETAILS_SCREEN = 4;
	public static final int LABELSLIST_SCREEN = 5;
	public static final int VERSESELECT_SCREEN = 6;
	public static final int FILEDIALOG_SCREEN_TEXT = 7;
	public static final int FILEDIALOG_SCREEN_MARKUP = 8;
	public static final int READBIBLE_SCREEN = 9;
	
	// Parameters passed between screens
	public static final String ACTION = "ACTION";

	/**
	 * LIST_ACTION and ACTION both hold the key "ACTION": DetailsEdit reads the incoming ListAction
	 * name under LIST_ACTION and writes its result code under ACTION in the reply intent.
	 */
	public static final String LIST_ACTION = "ACTION";
	
	public static final String DETAILS_ROWID = "ROWID";

	// Messages passed between screens
	public static final int DO_NOTHING = 1;
	/**
	 * DetailsEdit returns DO_REFRESH after Save or a back press, DO_GOTO_SEGMENTS from the
	 * edit-segments button, and DO_NOTHING when a save fails.
	 */
	public static final int DO_REFRESH = 2;
	public static final int DO_GOTO_SEGMENTS =3;
	public static final int DO_REFRESH_AND_ADD = 4;

	// values for context menu
	public static final String CONTEXT_EDIT = "Edit Details";
	public static final String CONTEXT_SHORTCUT = "Create Shortcut";
	public static final String CONTEXT_DELETE = "Delete";
	

	public static final String CONTEXT_INSERT_AFTER = "Insert After";
	public static final String CONTEXT_INSERT_BEFORE = "Insert Before";
	public static final String CONTEXT_COPY = "Copy";
	public static final String CONTEXT_CUT = "Cut (Delete)";
	public static final String CONTEXT_PASTE_BEFORE = "Paste Before";
	public static final String CONTEXT_PASTE_AFTER = "Paste After";

	public static final String CONTEXT_EXPORT_TEXT = "Export Text";
	public static final String CONTEXT_EXPORT_MARKUP = "Export Text (Markup)";
	
	public static final String CONTEXT_SHARE = "Share";
	
	
	// sequence number step
	public static final int SEQNO_STEP = 128;
	public static final String ADD_SEGMENT = "ADD_SEGMENT";
	public static final String SEG_TYPE = "SEG_TYPE";
	public static final String NOTE_STYPE = "NOTE_STYPE";
	public static final String NOTE_ROWID = "NOTE_ROWID";
	public static final String NOTE_LABEL = "NOTE_LABEL";

	// Verses
	public static final String VERSE_BOOK = "BOOK";
	public static final String VERSE_TITLE = "TITLE";
	public static final String VERSE_CHAPTER = "CHAPTER";
	public static final String VERSE_FROM = "VERSE_FROM";
	public static final String VERSE_TO = "VERSE_TO";
	public static final String VERSE_TEXT = "VERSE_TEXT";
	
	public static final String SDCARD = "/sdcard";

}
