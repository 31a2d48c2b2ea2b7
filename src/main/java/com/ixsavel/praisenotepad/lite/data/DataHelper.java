/*
 * Wraps the app's SQLite file: details rows, one per note, and segments rows that belong to a note
 * through a shared uuid text. The constructor only builds the open helper, and mDb stays null
 * until open() is called, so open() must come before any other method. Inserts and updates take
 * either raw strings or a record whose setContentDetails supplies the ContentValues. Queries
 * return cursors over fixed projections. The transaction methods forward to mDb so that callers
 * can group several writes, such as the two deletes in deleteNote.
 */
package com.ixsavel.praisenotepad.lite.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DataHelper {

	private static final String DATABASE_NAME = "notes.db";
	/**
	 * Opening a version 1 file with this value makes SQLiteOpenHelper run onUpgrade instead of
	 * onCreate.
	 */
	private static final int DATABASE_VERSION = 2;
	public static final String DETAILS_TABLE = "details";
	/**
	 * Every details column is NOT NULL, so an insert or update that puts a null string fails;
	 * DetailsRecord's empty constructor fills "" for this reason.
	 */
	private static final String DETAILS_TABLE_CREATE =
			"create table "+DETAILS_TABLE+"(" + DataConstants.DetTable._ID + " integer primary key autoincrement, "
					+ DataConstants.DetTable.TITLE + " text not null, "
					+ DataConstants.DetTable.NOTETYPE + " text not null, "
					+ DataConstants.DetTable.LABELS + " text not null, "
					+ DataConstants.DetTable.NOTE_DATE + " text not null, "
					+ DataConstants.DetTable.SPEAKER + " text not null, "
					+ DataConstants.DetTable.CREATED_DATE + " text not null, "
					+ DataConstants.DetTable.MODIFIED_DATE + " text not null, "
					+ DataConstants.DetTable.UUID + " text not null, "
					+ DataConstants.DetTable.STATUS + " text not null, "
					+ DataConstants.DetTable.REMARKS + " text not null" + " );";
	public final static String SEGMENTS_TABLE = "segments";
	/**
	 * seqno, chapter, versefrom, verseto and priority are nullable integers; all other segment
	 * columns are NOT NULL text.
	 */
	private static final String SEGMENTS_TABLE_CREATE =
			"create table "+SEGMENTS_TABLE+"(" + DataConstants.SegTable._ID + " integer primary key autoincrement, "
					+ DataConstants.SegTable.UUID + " text not null, "
					+ DataConstants.SegTable.SEQNO + " integer, "
					+ DataConstants.SegTable.TITLE + " text not null, "
					+ DataConstants.SegTable.SEGTYPE + " text not null, "
					+ DataConstants.SegTable.LABELS + " text not null, "
					+ DataConstants.SegTable.CREATED_DATE + " text not null, "
					+ DataConstants.SegTable.MODIFIED_DATE + " text not null, "
					+ DataConstants.SegTable.SEGSTATUS + " text not null, "
					+ DataConstants.SegTable.ALTSTATUS + " text not null, "
					+ DataConstants.SegTable.NOTE + " text not null, "
					+ DataConstants.SegTable.BOOK + " text not null, "
					+ DataConstants.SegTable.CHAPTER + " integer, "
					+ DataConstants.SegTable.VERSEFROM + " integer, "
					+ DataConstants.SegTable.VERSETO + " integer, "
					+ DataConstants.SegTable.PRIORITY + " integer" + " );";
	public final static String SEG_UUID_INDEX = "seguuid";
	/**
	 * The composite (uuid, seqno) index serves getSegments, which matches on uuid, and the
	 * system-segment lookups, which match on both uuid and seqno.
	 */
	private static final String SEG_UUID_INDEX_CREATE =
			"create index " + SEG_UUID_INDEX + " on " + SEGMENTS_TABLE+"("+DataConstants.SegTable.UUID+","+DataConstants.SegTable.SEQNO+")";

	/**
	 * segtype value that marks a segment holding system data for a note rather than user content.
	 */
	private static final String SEG_TYPE_SYSTEM = "SYS";

	/**
	 * Keep _id first: DataConstants.COL_ROWID is 0.
	 */
	private static final String[] DETAILS_TABLE_FIELDS = new String[]{
			DataConstants.DetTable._ID, DataConstants.DetTable.TITLE, DataConstants.DetTable.NOTETYPE, DataConstants.DetTable.LABELS,
			DataConstants.DetTable.NOTE_DATE, DataConstants.DetTable.SPEAKER, DataConstants.DetTable.CREATED_DATE, DataConstants.DetTable.MODIFIED_DATE,
			DataConstants.DetTable.UUID, DataConstants.DetTable.STATUS, DataConstants.DetTable.REMARKS};
	/**
	 * Column order follows SEGMENTS_TABLE_CREATE, with _id first as in the details projection.
	 */
	private static final String[] SEGMENTS_TABLE_FIELDS = new String[]{
			DataConstants.SegTable._ID, DataConstants.SegTable.UUID, DataConstants.SegTable.SEQNO, DataConstants.SegTable.TITLE, DataConstants.SegTable.SEGTYPE, DataConstants.SegTable.LABELS,
			DataConstants.SegTable.CREATED_DATE, DataConstants.SegTable.MODIFIED_DATE, DataConstants.SegTable.SEGSTATUS, DataConstants.SegTable.ALTSTATUS,
			DataConstants.SegTable.NOTE, DataConstants.SegTable.BOOK, DataConstants.SegTable.CHAPTER, DataConstants.SegTable.VERSEFROM, DataConstants.SegTable.VERSETO, DataConstants.SegTable.PRIORITY};

	private Context mContext;
	/**
	 * Null until open(); every method below except close() dereferences it.
	 */
	private SQLiteDatabase mDb;
	private DatabaseHelper mDbHelper;

	public DataHelper(Context context) {
		this.mContext = context;
		mDbHelper = new DatabaseHelper(context);
	}

	/**
	 * getWritableDatabase creates the file, or upgrades it, on first use. Returning this allows
	 * new DataHelper(ctx).open() in one expression.
	 */
	public DataHelper open() throws SQLException {
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Closing the helper closes the database mDb points to, so open() must be called again before
	 * any further query.
	 */
	public void close() {
		mDbHelper.close();
	}

	/**
	 * The usual order is beginTransaction, the writes, setTransactionSuccessful, and then
	 * endTransaction in a finally block; ending without the success call rolls the writes back.
	 */
	public void beginTransaction() {
		mDb.beginTransaction();
	}

	public void setTransactionSuccessful() {
		mDb.setTransactionSuccessful();
	}

	public void endTransaction() {
		mDb.endTransaction();
	}

	public long insertDetails(String title, String notetype, String labels, String notedate,
							  String speaker, String createddate, String modifieddate, String uuid,
							  String status, String remarks) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(DataConstants.DetTable.TITLE, title);
		initialValues.put(DataConstants.DetTable.NOTETYPE, notetype);
		initialValues.put(DataConstants.DetTable.LABELS, labels);
		initialValues.put(DataConstants.DetTable.NOTE_DATE, notedate);
		initialValues.put(DataConstants.DetTable.SPEAKER, speaker);
		initialValues.put(DataConstants.DetTable.CREATED_DATE, createddate);
		initialValues.put(DataConstants.DetTable.MODIFIED_DATE, modifieddate);
		initialValues.put(DataConstants.DetTable.UUID, uuid);
		initialValues.put(DataConstants.DetTable.STATUS, status);
		initialValues.put(DataConstants.DetTable.REMARKS, remarks);
		// insert returns the new _id, or -1 when the insert fails, for example when a null
		// argument breaks a NOT NULL column.
		long rowid = mDb.insert(DETAILS_TABLE, null, initialValues);
		return rowid;
	}

	public long insertDetails(DetailsRecord details) {
		ContentValues initialValues = details.setContentDetails();
		return mDb.insert(DETAILS_TABLE, null, initialValues);
	}

	public long insertSegment(SegmentRecord segment) {
		ContentValues initialValues = segment.setContentDetails();
		return mDb.insert(SEGMENTS_TABLE, null, initialValues);
	}

	/**
	 * The cursor must be on a row and must have _id at index 0 and a uuid column, as getAllDetails
	 * and getDetails cursors do. Segments are deleted first, and deleteSegments reports true even
	 * when it removes none, so the result depends on the details delete. The segment rows are gone
	 * even if that delete matches nothing, unless the call runs inside a transaction.
	 */
	public boolean deleteNote(Cursor current) {
		boolean success = false;
		if(deleteSegments(current.getString(current.getColumnIndex(DataConstants.DetTable.UUID)))
				&& deleteDetails(current.getLong(DataConstants.COL_ROWID)))
			success = true;
		return success;
	}

	/**
	 * Delete the data with the given rowId
	 *
	 * @param rowId id of data to delete
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteDetails(long rowId) {
		// The id is a long concatenated into the clause, so no quoting is needed; the result is
		// true when at least one row was removed.
		return mDb.delete(DETAILS_TABLE, DataConstants.DetTable._ID + "=" + rowId, null) > 0;
	}

	public boolean deleteSegment(long rowId) {
		return mDb.delete(SEGMENTS_TABLE, DataConstants.SegTable._ID + "=" + rowId, null) > 0;
	}

	public boolean deleteSegments(String uuid) {
		// Uses >= 0, so a note with no segments still counts as success; that lets deleteNote go
		// on to the details row.
		return mDb.delete(SEGMENTS_TABLE, DataConstants.SegTable.UUID + "= ?", new String[]{String.valueOf(uuid)}) >= 0;
	}

	/**
	 * Return a Cursor over all details whose status is empty
	 *
	 * @return Cursor over those details
	 */
	public Cursor getAllDetails(String orderby) {
		return getAllDetails(orderby, null);
	}

	/**
	 * Return a Cursor over all details whose status is empty,
	 * further restricted by the given label filter if one is given
	 *
	 * @return Cursor over those details
	 */
	public Cursor getAllDetails(String orderby, String label_filter) {
		// Only rows whose status is the empty string are listed. label_filter is raw SQL joined
		// after "and"; for example "labels = 'work'" gives the clause status= ''and labels =
		// 'work'. The caller must quote any values inside the filter.
		String where = DataConstants.DetTable.STATUS + "= ''";
		if(label_filter != null)
			where += "and "+label_filter;
		Cursor cur = mDb.query(DETAILS_TABLE, DETAILS_TABLE_FIELDS, where , null, null, null, orderby);
		return cur;
	}

	/**
	 * An orderby of null leaves the row order to SQLite. Pass DataConstants.SegTable.DEFAULT_SORT_ORDER to
	 * order by seqno.
	 */
	public Cursor getSegments(String uuid, String orderby) {
		// uuid is bound as an argument. String.valueOf turns a null uuid into the text "null", so
		// the query matches nothing rather than throwing.
		Cursor cur = mDb.query(SEGMENTS_TABLE, SEGMENTS_TABLE_FIELDS, DataConstants.SegTable.UUID + "=?",
				new String[]{String.valueOf(uuid)}, null, null, orderby);
		return cur;
	}

	/**
	 * Return a Cursor positioned at the data that matches the given rowId
	 *
	 * @param rowId id of data to retrieve
	 * @return Cursor positioned to matching data, if found
	 * @throws android.database.SQLException if data could not be retrieved
	 */
	public Cursor getDetails(long rowId) throws SQLException {
		// moveToFirst puts the cursor on the matching row. When no row matches, the cursor is
		// empty and reading from it fails, so callers should check getCount() first.
		Cursor cur = mDb.query(true, DETAILS_TABLE, DETAILS_TABLE_FIELDS, DataConstants.DetTable._ID + "=" + rowId, null,
				null, null, null, null);
		if(cur != null)
			cur.moveToFirst();
		return cur;
	}

	public Cursor getSegment(long rowId) throws SQLException {
		Cursor cur = mDb.query(true, SEGMENTS_TABLE, SEGMENTS_TABLE_FIELDS, DataConstants.SegTable._ID + "=" + rowId, null,
				null, null, null, null);
		if(cur != null)
			cur.moveToFirst();
		return cur;
	}

	/**
	 * Replaces the whole labels string of one note; it does not merge with the old value.
	 */
	public boolean updateLabel(long rowId, String label) {
		ContentValues args = new ContentValues();
		args.put(DataConstants.DetTable.LABELS, label);
		return mDb.update(DETAILS_TABLE, args, DataConstants.DetTable._ID + "=" + rowId, null) > 0;
	}

	/**
	 * Update the data using the details provided. The data to be updated is
	 * specified using the rowId, and it is altered to use the values passed in
	 *
	 * @param rowId     id of data to update
	 * @param title       value to set data title to
	 * @param notetype    value to set data notetype to
	 * @return true if the data was successfully updated, false otherwise
	 */
	public boolean updateDetails(long rowId, String title, String notetype, String labels, String notedate,
							  String speaker, String createddate, String modifieddate, String uuid,
							  String status, String remarks) {
		ContentValues args = new ContentValues();
		args.put(DataConstants.DetTable.TITLE, title);
		args.put(DataConstants.DetTable.NOTETYPE, notetype);
		args.put(DataConstants.DetTable.LABELS, labels);
		args.put(DataConstants.DetTable.NOTE_DATE, notedate);
		args.put(DataConstants.DetTable.SPEAKER, speaker);
		args.put(DataConstants.DetTable.CREATED_DATE, createddate);
		args.put(DataConstants.DetTable.MODIFIED_DATE, modifieddate);
		args.put(DataConstants.DetTable.UUID, uuid);
		args.put(DataConstants.DetTable.STATUS, status);
		args.put(DataConstants.DetTable.REMARKS, remarks);
		return mDb.update(DETAILS_TABLE, args, DataConstants.DetTable._ID + "=" + rowId, null) > 0;
	}

	/**
	 * ContentValues has no _id, so the row keeps its id. A record from the empty constructor has
	 * mId -1, matches no row, and returns false.
	 */
	public boolean updateDetails(DetailsRecord details) {
		ContentValues args = details.setContentDetails();
		return mDb.update(DETAILS_TABLE, args, DataConstants.DetTable._ID + "=" + details.mId, null) > 0;
	}

	public boolean updateSegment(SegmentRecord segment) {
		ContentValues args = segment.setContentDetails();
		return mDb.update(SEGMENTS_TABLE, args, DataConstants.SegTable._ID + "=" + segment.mId, null) > 0;
	}

	/**
	 * Changes only seqno; the ordering of the note's segments follows from getSegments with
	 * SegTable.DEFAULT_SORT_ORDER.
	 */
	public boolean updateSegmentSeqNo(long rowId, int seqNo) {
		ContentValues args = new ContentValues();
		args.put(DataConstants.SegTable.SEQNO, seqNo);
		return mDb.update(SEGMENTS_TABLE, args, DataConstants.SegTable._ID + "=" + rowId, null) > 0;
	}

	public boolean updateSegmentAltStatus(long rowId, String show) {
		ContentValues args = new ContentValues();
		args.put(DataConstants.SegTable.ALTSTATUS, show);
		return mDb.update(SEGMENTS_TABLE, args, DataConstants.SegTable._ID + "=" + rowId, null) > 0;
	}

	/**
	 * Sets altstatus on every segment of one note; returns false when the note has no segments.
	 */
	public boolean updateAllSegmentAltStatus(String uuid, String show) {
		ContentValues args = new ContentValues();
		args.put(DataConstants.SegTable.ALTSTATUS, show);
		return mDb.update(SEGMENTS_TABLE, args, DataConstants.SegTable.UUID + "=?", new String[]{String.valueOf(uuid)}) > 0;
	}

	/**
	 * column is used as a ContentValues key without any check, so it must be one of the SegTable
	 * names; the value is stored as text.
	 */
	public boolean updateSegment(long rowId, String column, String type) {
		ContentValues args = new ContentValues();
		args.put(column, type);
		return mDb.update(SEGMENTS_TABLE, args, DataConstants.SegTable._ID + "=" + rowId, null) > 0;
	}

	public boolean updateAllSegments(String uuid, String column, String type) {
		ContentValues args = new ContentValues();
		args.put(column, type);
		return mDb.update(SEGMENTS_TABLE, args, DataConstants.SegTable.UUID + "=?", new String[]{String.valueOf(uuid)}) > 0;
	}

	/* system segment - for storing system data related to a note */
	public long insertSegmentSystem(SegmentRecord segment) {
		return insertSegment(segment);
	}

	/**
	 * Builds a segment with segtype SYS from uuid, seqNo and note; its other fields keep
	 * SegmentRecord's initial values. Returns true when insert gives a positive id; a failure
	 * returns -1.
	 */
	public boolean insertSegmentSystem(String uuid, int seqNo, String note) {
		//special note type to store system data
		SegmentRecord segment = new SegmentRecord();
		segment.mUuid = uuid;
		segment.mSeqno = seqNo;
		segment.mSegType = SEG_TYPE_SYSTEM;
		segment.mNote = note;
		segment.mId = insertSegment(segment);
		return (segment.mId > 0);
	}

	public boolean updateSegmentSystem(SegmentRecord segment) {
		return updateSegment(segment);
	}

	/**
	 * Finds the row by uuid and seqno, not by _id. The stored values are replaced with whatever
	 * the fresh record's setContentDetails emits, and that is not limited to the note text.
	 */
	public boolean updateSegmentSystem(String uuid, int seqNo, String note) {
		SegmentRecord segment = new SegmentRecord();
		segment.mUuid = uuid;
		segment.mSeqno = seqNo;
		segment.mSegType = SEG_TYPE_SYSTEM;
		segment.mNote = note;
		ContentValues args = segment.setContentDetails();
		return mDb.update(SEGMENTS_TABLE, args, DataConstants.SegTable.UUID+"= ? AND "+DataConstants.SegTable.SEQNO+"=" + seqNo,
				new String[]{String.valueOf(uuid)}) > 0;
	}

	/**
	 * Return a Cursor positioned at the segment that matches the given uuid and sequence number
	 *
	 * @param uuid uuid of the note the segment belongs to
	 * @param seqNo sequence number of the segment
	 * @return Cursor positioned to matching data, if found
	 * @throws android.database.SQLException if data could not be retrieved
	 */
	public Cursor getSegmentSystem(String uuid, int seqNo) throws SQLException {
		// seqNo is an int concatenated into the clause, while uuid is bound. The cursor is moved
		// to the first match, or is left empty when no row matches.
		Cursor cur = mDb.query(true, SEGMENTS_TABLE, SEGMENTS_TABLE_FIELDS, DataConstants.SegTable.UUID+"= ? AND "+DataConstants.SegTable.SEQNO+"=" + seqNo,
				new String[]{String.valueOf(uuid)}, null, null, null, null);
		if(cur != null)
			cur.moveToFirst();
		return cur;
	}


	/**
	 * Creates the schema when the file is new and handles version changes; DataHelper reaches the
	 * database through it.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The tables must be created before the index, because the index refers to the
			// segments table.
			db.execSQL(DETAILS_TABLE_CREATE);
			db.execSQL(SEGMENTS_TABLE_CREATE);
			db.execSQL(SEG_UUID_INDEX_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w("Example", "Upgrading database, this will drop tables and recreate.");
			db.execSQL(SEG_UUID_INDEX_CREATE);
		}
	}
}
