/*
 * Holds one details row in public fields and converts it both ways between a cursor row and
 * ContentValues. The empty constructor makes a new note with mId -1 and "" in every text field.
 * The cursor constructor first looks up column positions by name in setColumnsIndex and then reads
 * the current row in setDetails. setContentDetails feeds DataHelper's insertDetails and
 * updateDetails.
 */
package com.ixsavel.praisenotepad.lite.data;

import android.content.ContentValues;
import android.database.Cursor;

public class DetailsRecord {
	public long mId;
	public String mTitle;
	public String mNoteType;
	public String mNoteDate;
	public String mLabels;
	public String mSpeaker;
	public String mUuid;
	public String mCreatedDate;
	public String mModifiedDate;
	public String mStatus;
	public String mRemarks;
	/**
	 * Column positions cached by setColumnsIndex; a position is -1 if the cursor lacks that
	 * column. They must be set before setDetails reads a row.
	 */
	public int colId;
	public int colTitle;
	public int colNoteType;
	public int colNoteDate;
	public int colLabels;
	public int colUuid;
	public int colCreatedDate;
	public int colModifiedDate;
	public int colSpeaker;
	public int colStatus;
	public int colRemarks;

	public DetailsRecord(){
		// -1 marks a note that is not stored yet; updateDetails with this id matches no row.
		mId = -1;
		mTitle = ""; //MUST NOT BE NULL FOR INSERT/UPDATE
		mNoteType = "";
		mNoteDate = ""; //MUST NOT BE NULL
		mLabels = "";
		mSpeaker = ""; //MUST NOT BE NULL
		mUuid = "";  //MUST NOT BE NULL
		mCreatedDate = ""; //MUST NOT BE NULL
		mModifiedDate = ""; //MUST NOT BE NULL
		mStatus = ""; //MUST NOT BE NULL
		mRemarks = ""; //MUST NOT BE NULL
	}

	/**
	 * The cursor must already be on a row, as getDetails leaves it after moveToFirst.
	 */
	public DetailsRecord(Cursor listCursor) {
		setColumnsIndex(listCursor);
		setDetails(listCursor);
	}

	public void setColumnsIndex(Cursor listCursor) {
		colId =	listCursor.getColumnIndex(DataConstants.DetTable._ID);
		colTitle = listCursor.getColumnIndex(DataConstants.DetTable.TITLE);
		colNoteType = listCursor.getColumnIndex(DataConstants.DetTable.NOTETYPE);
		colNoteDate = listCursor.getColumnIndex(DataConstants.DetTable.NOTE_DATE);
		colLabels = listCursor.getColumnIndex(DataConstants.DetTable.LABELS);
		colUuid = listCursor.getColumnIndex(DataConstants.DetTable.UUID);
		colCreatedDate = listCursor.getColumnIndex(DataConstants.DetTable.CREATED_DATE);
		colModifiedDate = listCursor.getColumnIndex(DataConstants.DetTable.MODIFIED_DATE);
		colSpeaker = listCursor.getColumnIndex(DataConstants.DetTable.SPEAKER);
		colStatus = listCursor.getColumnIndex(DataConstants.DetTable.STATUS);
		colRemarks = listCursor.getColumnIndex(DataConstants.DetTable.REMARKS);

	}

	/**
	 * When stepping through a cursor, move it and call this alone; the cached column positions
	 * stay valid for the same projection.
	 */
	public void setDetails(Cursor listCursor) {
		mId =	listCursor.getLong(colId);
		mTitle = listCursor.getString(colTitle);
		mNoteType = listCursor.getString(colNoteType);
		mNoteDate = listCursor.getString(colNoteDate);
		mLabels = listCursor.getString(colLabels);
		mSpeaker = listCursor.getString(colSpeaker);
		mUuid = listCursor.getString(colUuid);
		mCreatedDate = listCursor.getString(colCreatedDate);
		mModifiedDate = listCursor.getString(colModifiedDate);
		mStatus = listCursor.getString(colStatus);
		mRemarks = listCursor.getString(colRemarks);
	}

	/**
	 * _id is left out, so an insert lets SQLite assign it and an update keeps the existing one;
	 * mId is used only in the WHERE clause.
	 */
	public ContentValues setContentDetails() {
		ContentValues args = new ContentValues();
		args.put(DataConstants.DetTable.TITLE, mTitle);
		args.put(DataConstants.DetTable.NOTETYPE, mNoteType);
		args.put(DataConstants.DetTable.LABELS, mLabels);
		args.put(DataConstants.DetTable.NOTE_DATE, mNoteDate);
		args.put(DataConstants.DetTable.SPEAKER, mSpeaker);
		args.put(DataConstants.DetTable.CREATED_DATE, mCreatedDate);
		args.put(DataConstants.DetTable.MODIFIED_DATE, mModifiedDate);
		args.put(DataConstants.DetTable.UUID, mUuid);
		args.put(DataConstants.DetTable.STATUS, mStatus);
		args.put(DataConstants.DetTable.REMARKS, mRemarks);
		return args;
	}

}
