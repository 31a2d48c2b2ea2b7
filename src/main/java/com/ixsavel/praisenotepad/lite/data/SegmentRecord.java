/*
 * Holds one row of a segment table as public fields, next to the cursor column index of each
 * field. A record starts either empty, with "" and zero defaults, or from a Cursor. In the Cursor
 * case, setColumnsIndex resolves the indexes by column name and setDetails then reads the current
 * row through them. setContentDetails maps the fields back to ContentValues under the same column
 * names, leaving out _id.
 */
package com.ixsavel.praisenotepad.lite.data;

import android.content.ContentValues;
import android.database.Cursor;

public class SegmentRecord {
    /**
     * Stays -1 until setDetails reads a row id. The no-argument constructor never changes it.
     */
    public long mId = -1;
    public String mUuid;
    public long mSeqno;
    public String mTitle;
    public String mSegType;
    public String mLabels;
    public String mCreatedDate;
    public String mModifiedDate;
    public String mSegStatus;
    public String mAltStatus;
    public String mNote;
    public String mBook;
    public int mChapter;
    public int mVerseFrom;
    public int mVerseTo;
    public int mPriority;
    
    /**
     * Column indexes filled by setColumnsIndex. getColumnIndex yields -1 for a column the cursor
     * lacks.
     */
    public int colId;
    public int colUuid;
    public int colSeqno;
    public int colTitle;
    public int colSegType;
    public int colLabels;
    public int colCreatedDate;
    public int colModifiedDate;
    public int colSegStatus;
    public int colAltStatus;
    public int colNote;
    public int colBook;
    public int colChapter;
    public int colVerseFrom;
    public int colVerseTo;
    public int colPriority;
	
    /**
     * Strings start as "" rather than null, so setContentDetails writes empty text for a new
     * record.
     */
    public SegmentRecord () {
    	mUuid = "";
    	mSeqno = 0;
    	mTitle = "";
    	mSegType = "";
    	mLabels = "";
    	mCreatedDate = "";
    	mModifiedDate = "";
    	mSegStatus = "";
    	mAltStatus = "";
    	mNote = "";
    	mBook = "";
    	mChapter = 0;
    	mVerseFrom = 0;
    	mVerseTo = 0;
    	mPriority = 0;
    }
    
    /**
     * The cursor must already be on a row. Indexes are resolved first because setDetails reads
     * through them.
     */
    public SegmentRecord (Cursor cursor) {
    	setColumnsIndex (cursor);
        setDetails(cursor);
    }

    /**
     * Runs once per cursor. After that, setDetails can be called for each row without looking the
     * names up again.
     */
    public void setColumnsIndex(Cursor cursor) {
        this.colId = cursor.getColumnIndex("_id");
        this.colUuid = cursor.getColumnIndex("uuid");
        this.colSeqno = cursor.getColumnIndex("seqno");
        this.colTitle = cursor.getColumnIndex("title");
        this.colSegType = cursor.getColumnIndex("segtype");
        this.colLabels = cursor.getColumnIndex("labels");
        this.colCreatedDate = cursor.getColumnIndex("created");
        this.colModifiedDate = cursor.getColumnIndex("modified");
        this.colSegStatus = cursor.getColumnIndex("segstatus");
        this.colAltStatus = cursor.getColumnIndex("altstatus");
        this.colNote = cursor.getColumnIndex("note");
        this.colBook = cursor.getColumnIndex("book");
        this.colChapter = cursor.getColumnIndex("chapter");
        this.colVerseFrom = cursor.getColumnIndex("versefrom");
        this.colVerseTo = cursor.getColumnIndex("verseto");
        this.colPriority = cursor.getColumnIndex("priority");
    }

    /**
     * Reads the cursor's current row using the stored indexes. These indexes must come from a
     * cursor with the same column layout, or values land in the wrong fields.
     */
    public void setDetails(Cursor cursor) {
        this.mId = cursor.getLong(colId);
        this.mUuid = cursor.getString(colUuid);
        this.mSeqno = cursor.getLong(colSeqno);
        this.mTitle = cursor.getString(colTitle);
        this.mSegType = cursor.getString(colSegType);
        this.mLabels = cursor.getString(colLabels);
        this.mCreatedDate = cursor.getString(colCreatedDate);
        this.mModifiedDate = cursor.getString(colModifiedDate);
        this.mSegStatus = cursor.getString(colSegStatus);
        this.mAltStatus = cursor.getString(colAltStatus);
        this.mNote = cursor.getString(colNote);
        this.mBook = cursor.getString(colBook);
        this.mChapter = cursor.getInt(colChapter);
        this.mVerseFrom = cursor.getInt(colVerseFrom);
        this.mVerseTo = cursor.getInt(colVerseTo);
        this.mPriority = cursor.getInt(colPriority);
    }


	/**
	 * Builds the values for an insert or update. The keys match the names looked up in
	 * setColumnsIndex, and _id is absent, so mId is never written back.
	 */
	public ContentValues setContentDetails() {
		ContentValues args = new ContentValues();
		args.put("uuid", this.mUuid);
        args.put("seqno", this.mSeqno);
        args.put("title", this.mTitle);
        args.put("segtype", this.mSegType);
        args.put("labels", this.mLabels);
        args.put("created", this.mCreatedDate);
        args.put("modified", this.mModifiedDate);
        args.put("segstatus", this.mSegStatus);
        args.put("altstatus", this.mAltStatus);
        args.put("note", this.mNote);
        args.put("book", this.mBook);
        args.put("chapter", this.mChapter);
        args.put("versefrom", this.mVerseFrom);
        args.put("verseto", this.mVerseTo);
        args.put("priority", this.mPriority);
		return args;
	}
}
