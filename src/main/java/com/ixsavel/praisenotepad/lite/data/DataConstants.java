/*
 * Names the columns of the two note tables and the sort orders and filter prefixes used with them.
 * DetTable lists the columns of the details table, and SegTable lists the columns of the segments
 * table. DataHelper builds both CREATE statements and both projections from these names.
 * DetailsRecord uses them to find columns in a cursor and to fill ContentValues.
 */
package com.ixsavel.praisenotepad.lite.data;

public final class DataConstants {
	/**
	 * Position of _id in DataHelper's details projection; deleteNote reads the row id with getLong
	 * at this index rather than by name.
	 */
	public static final int COL_ROWID = 0;
	public static final class DetTable {
		public static final String _ID = "_id";
		public static final String TITLE = "title";
		public static final String SORT_ID = _ID;
		public static final String SORT_TITLE = TITLE;
		/**
		 * Dates are stored as text, so this sorts the strings in reverse; it is newest first only
		 * if the stored date strings sort in time order.
		 */
		public static final String SORT_MODIFIED = DetTable.MODIFIED_DATE+" desc";
		public static final String DEFAULT_SORT_ORDER = SORT_MODIFIED;
		public static final String NOTETYPE = "notetype";
		public static final String LABELS = "labels";
		public static final String DEFAULT_FILTER_LABEL = "";
		/**
		 * Ends in " = ", so a caller must append a quoted SQL value to get a complete condition
		 * for getAllDetails' label_filter.
		 */
		public static final String FILTER_LABEL = LABELS + " = ";
		public static final String SPEAKER = "speaker";
		public static final String CREATED_DATE = "created";
		public static final String MODIFIED_DATE = "modified";
		public static final String UUID = "uuid";
		public static final String NOTE_DATE = "note_date";
		public static final String STATUS = "status";
		public static final String REMARKS = "remarks";
	}
	public static final class SegTable {
		public static final String _ID = "_id";
		public static final String UUID = "uuid";
		public static final String SEQNO = "seqno";
		/**
		 * Segments of a note default to ascending seqno order.
		 */
		public static final String DEFAULT_SORT_ORDER = SEQNO;
		public static final String TITLE = "title";
		public static final String SEGTYPE = "segtype";
		public static final String LABELS = "labels";
		public static final String CREATED_DATE = "created";
		public static final String MODIFIED_DATE = "modified";
		public static final String NOTE = "note";
		public static final String SEGSTATUS = "segstatus";
		public static final String ALTSTATUS = "altstatus";
		public static final String BOOK = "book";
		public static final String CHAPTER = "chapter";
		public static final String VERSEFROM = "versefrom";
		public static final String VERSETO = "verseto";
		public static final String PRIORITY = "priority";
		
	}
}
