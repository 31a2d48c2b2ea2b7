package com.ixsavel.praisenotepad.lite.data;

import android.content.Context;

import com.ixsavel.praisenotepad.lite.NotesConstants;
import com.ixsavel.praisenotepad.lite.util.NotesUtils;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.UUID;

/**
 * Reads an exported file back into a new note and returns its row id, or FAIL (-1).
 */
public class ImportNote
{
	private static final long FAIL = -1;
	private String mFilepath;
	private Context mContext;
	
	public ImportNote(Context context)
	{
		mContext = context;
	}

	public long importText(NotesConstants.ExportType exportType, String filepath) {
		long rowId = FAIL;		// id of insertion is DB row
		
		File infile = new File(filepath);
		
		String filename = infile.getName();
		// index > 0 keeps names that only start with a dot whole, e.g. "Shopping.txt" becomes
		// "Shopping" but ".notes" stays.
		int index = filename.lastIndexOf(".");
		if (index > 0) {
			filename = filename.substring(0, index);		// remove ext.
		}
		
		// Any other export type returns FAIL without reading the file.
		switch (exportType) {
		case TEXT:
			rowId = importText(infile, filename);
			break;
		case HTML:
		case MARKUP:
			// Strips one more extension, so "a.b.c" becomes "a".
			index = filename.lastIndexOf(".");
			if (index > 0) {
				filename = filename.substring(0, index);		// remove ext.
			}
			rowId = importMarkup(infile, filename);
			break;
		}
		return rowId;
	}

	/*
	 * Function to read text and return as a string.
	 */
    public String getText(String filepath)
	{
        StringBuilder text = new StringBuilder();
        String line;
        FileInputStream fstream = null;

	    try
	    {
	        fstream = new FileInputStream(filepath);
	        DataInputStream in = new DataInputStream(fstream);
	        BufferedReader br = new BufferedReader(new InputStreamReader(in));

	        // Lines are joined with "\n" and no trailing newline; an empty file gives "". Any
	        // exception ends reading silently and returns what was read so far.
	        line = br.readLine();
	        if (line != null) text.append(line);
	        while ((line = br.readLine()) != null)
	        {
            	text.append("\n" + line);
	        }
	        in.close();
	    } 
	    catch (Exception e)
	    {
	    }
	    finally
	    {
	    	close(fstream);
	    }
	    return text.toString();
	}

	private long importText(File file, String filename) {
		long rowId = FAIL;		// id of insertion is DB row
		DataHelper dataHelper = new DataHelper(mContext).open();	// database helper for note
		SegmentRecord sr = new SegmentRecord();					// initialize to a new note record
		DetailsRecord dr;
		// Sequence numbers go 128, 256, 384, …; export orders segments by this value.
		int seqno = NotesConstants.SEQNO_STEP;
		
		// Details and segments are committed together. An exception from the details insert or
		// from reading the file rolls back and returns FAIL.
		FileInputStream fstream = null;
		dataHelper.beginTransaction();
		try {
			dr = setDetails(filename);
			rowId = dataHelper.insertDetails(dr);
			
		    try {
		    	fstream = new FileInputStream(file);
		    	DataInputStream in = new DataInputStream(fstream);
		    	BufferedReader br = new BufferedReader(new InputStreamReader(in));
		    	String line;
		    	
		    	// Every line, including blank ones, becomes its own segment; the reused record
		    	// shares one timestamp.
		    	sr.mCreatedDate = NotesUtils.getTimestamp();
		    	sr.mModifiedDate = sr.mCreatedDate;
		    	while ((line = br.readLine()) != null)
		    	{
		    		sr.mUuid = dr.mUuid;
		    		sr.mSeqno = seqno;
		    		sr.mNote = line;
		            dataHelper.insertSegment(sr);
		            seqno += NotesConstants.SEQNO_STEP;
		    	}
		    	in.close();
		    } 
		    catch (Exception e)
		    {
		    	return FAIL;
		    }
		    dataHelper.setTransactionSuccessful();
		} catch (Exception e) {
    		return FAIL;
		} finally {
			dataHelper.endTransaction();			
			dataHelper.close();
			close(fstream);
		}
	    return rowId;
	}


	private long importMarkup(File file, String filename) {
		long rowId = FAIL;		// id of insertion is DB row
		DataHelper dataHelper = new DataHelper(mContext).open();	// database helper for note
		DetailsRecord dr;
		
		dataHelper.beginTransaction();
		try {
			dr = setDetails(filename);
			// Tags in the file override the defaults; with no .dtttl tag, the name from the file
			// name stays as the title.
			getDetailsFromMarkup(file, dr);
			rowId = dataHelper.insertDetails(dr);
			
			// save markup forms of detail
			insertMarkupSegments(dataHelper, file, dr.mUuid);
			dataHelper.setTransactionSuccessful();
		} catch (Exception e) {
    		return FAIL;
		} finally {
			dataHelper.endTransaction();			
			dataHelper.close();
		}
	    return rowId;
	}

	private void getDetailsFromMarkup(File file, DetailsRecord dr) {		
		FileInputStream fstream = null;
	    try {
	    	fstream = new FileInputStream(file);
	    	DataInputStream in = new DataInputStream(fstream);
	    	BufferedReader br = new BufferedReader(new InputStreamReader(in));
	    	String line;
	    	String markup;
	    	String data;
	    	
	    	while ((line = br.readLine()) != null)
	    	{
	    		markup = getMarkup(line);
	    		data = getData(line);
	    		// check for markup headers
	    		if (".dtttl".equals(markup)) {
	    			dr.mTitle = data;
	    		} else if (".dtlbl".equals(markup)) {
	    			dr.mLabels = data;
	    		} else if (".dtnty".equals(markup)) {
	    			dr.mNoteType = data;
	    		}
	    	}
	    	in.close();
	    } 
	    catch (Exception e)
	    {
	    	// A file that can't be read fails the import, which adds no note.
	    	throw new RuntimeException(e);
	    }
	    finally
	    {
	    	close(fstream);
	    }
	}

	
	public void insertMarkupSegments(DataHelper dataHelper, File file, String uuid) {		
		String line;
		FileInputStream fstream = null;
	    try {
	    	fstream = new FileInputStream(file);
	    	DataInputStream in = new DataInputStream(fstream);
	    	BufferedReader br = new BufferedReader(new InputStreamReader(in));
	    	int seqno = NotesConstants.SEQNO_STEP;
	    	String markup;
	    	String data;
	    	boolean insertSegment;
	    	// create an empty segment
	    	SegmentRecord sr = new SegmentRecord();
	    	sr.mCreatedDate = NotesUtils.getTimestamp();
	    	sr.mModifiedDate = sr.mCreatedDate;
	    	sr.mUuid = uuid;	// initially saved new note and got this id
	    	
	    	insertSegment = false;
	    	// process each line of segments but skip all other details
	    	while ((line = br.readLine()) != null)
	    	{
	    		markup = getMarkup(line);
	    		data = getData(line);
	    		// check for markup headers
	    		if (insertSegment) {
		    		// check for segment markup headers
		    		if (".sgttl".equals(markup)) {
		    			// Repeated .sgttl/.sgnot lines are joined with "\n", undoing the
		    			// exporter's split. After a reset the fields are empty, so the first line
		    			// is not prefixed.
		    			if (!"".equals(sr.mTitle)) {
		    				data = sr.mTitle + "\n" + data;	// combine multiple lines of text
		    			}
		    			sr.mTitle = data;
		    		} else if (".sgnot".equals(markup)) {
		    			if (!"".equals(sr.mNote)) {
		    				data = sr.mNote + "\n" + data;	// combine multiple lines of text
		    			}
		    			sr.mNote = data;
		    		} else if (".sgtyp".equals(markup)) {
		    			sr.mSegType = data;
		    		} else if (".sgtdo".equals(markup)) {
		    			sr.mSegStatus = data;
		    		} else if (".sgbok".equals(markup)) {
		    			sr.mBook = data;
		    		} else if (".sgchp".equals(markup)) {
		    			// A non-numeric value throws, which fails the whole import.
		    			sr.mChapter = Integer.parseInt(data);
		    		} else if (".sgvfr".equals(markup)) {
		    			sr.mVerseFrom = Integer.parseInt(data);
		    		} else if (".sgvto".equals(markup)) {
		    			sr.mVerseTo = Integer.parseInt(data);
		    		} else if (".sgend".equals(markup)) {
		    			// The segment is inserted only at .sgend. Content without a closing tag is
		    			// dropped.
		    			sr.mSeqno = seqno;
			            dataHelper.insertSegment(sr);
			            seqno += NotesConstants.SEQNO_STEP;
			            // reset segment fields
			            insertSegment = false;
				    	// clear the existing segment
			            sr.mTitle = "";
			            sr.mNote = "";
			            sr.mSegType = "";
			            sr.mSegStatus = "";
			            sr.mBook = "";
			            sr.mChapter = 0;
			            sr.mVerseFrom = 0;
			            sr.mVerseTo = 0;
		    		}
	    		}
	    		// check if beginning of new segment
	    		if (".sgbeg".equals(markup)) {
	    			insertSegment = true;
	    		}
	    	}
	    	in.close();
	    } 
	    catch (Exception e)
	    {
	    	throw new RuntimeException(e);
	    }
	    finally
	    {
	    	close(fstream);
	    }
	}

	private void close(FileInputStream fstream) {
		try {
			if (fstream != null) fstream.close();
		} catch (Exception e) {
		}
	}


	private String getMarkup(String line) {
		String markup = "";
		if ((line.startsWith(MarkupConstants.MARKUP_CHAR)) && (line.length() >= MarkupConstants.MARKUP_LENGTH)) {
			markup = line.substring(0, MarkupConstants.MARKUP_LENGTH);
		}
		return markup;
	}
	
	private String getData(String line) {
		String data = "";
		// Skips the tag and one separator character; a line holding only the tag and a space
		// yields "".
		if (line.length() >= MarkupConstants.MARKUP_LENGTH + 2) {	// markup + space + non-blank data
			data = line.substring(MarkupConstants.MARKUP_LENGTH + 1);
		}
		return data;
	}
	
	private DetailsRecord setDetails(String title) {
		DetailsRecord dr = new DetailsRecord();
		
		dr.mTitle = title;
		dr.mNoteType = NotesConstants.NOTE_TYPE_NOTE;
		// A fresh UUID each time, so importing the same file twice makes two separate notes.
		dr.mUuid = UUID.randomUUID().toString();
		dr.mCreatedDate = NotesUtils.getTimestamp();
		dr.mModifiedDate = NotesUtils.getTimestamp();
		return dr;
	}
}
