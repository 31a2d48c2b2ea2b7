package com.ixsavel.praisenotepad.lite.data;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Environment;
import android.text.Html;

import com.ixsavel.praisenotepad.lite.NotesConstants;
import com.ixsavel.praisenotepad.lite.R;
import com.ixsavel.praisenotepad.lite.util.NotesUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Writes one note, its details row and then its segments, to a file under external storage, either
 * as plain text or as markup where each line is a dot tag, a space and its data. Fields carry
 * state between calls on the same instance.
 */
public class ExportNote {

	private BufferedWriter mWriter = null;			// output writer stream
	private Context mContext;						// parent context
	private NotesConstants.ExportType mExportType;				// type of export
	private String mVersion = "1.0";				// version		
	private String mFilePath = "/data/com.ixsavel.praise/text";
	private String mFullFilename = "";		
	private String mFileExt;
	private boolean mShowSectionNo = false;
	private boolean mExportToTemp = false;
	private boolean DONT_WRITE_IF_BLANK = false;
	
	public ExportNote(Context context) {
		mContext = context;
	}

	/**
	 * Public method to export text to a given folder.
	 * @param exportType	file type to export
	 * @param rowId			id of record to export
	 * @param filePath		folder path below the external storage directory
	 * @return full path name of file exported
	 */
	public String exportText(NotesConstants.ExportType exportType, long rowId, String filePath) {
		// Once set, this stays true for the instance, so the two-argument overload keeps the
		// caller's folder instead of resetting to the default.
		mExportToTemp = true;
		mShowSectionNo = false;
		mFilePath = filePath;
		exportText(exportType, rowId);
		// mFullFilename is set before any writing, so the path is returned even when writing
		// fails.
		return mFullFilename; 
	}

	/**
	 * Public method to export text to the default folder on external storage.
	 * @param exportType	file type to export
	 * @param rowId			id of record to export
	 * @return success or failure
	 */
	public boolean exportText(NotesConstants.ExportType exportType, long rowId) {
		if (!mExportToTemp) {
			switch (exportType) {
			case TEXT:
				mFilePath = "/data/com.ixsavel.praise/text";
				break;
			case MARKUP:
				mFilePath = "/data/com.ixsavel.praise/markup-text";
				break;
			}						
		}
		mExportType = exportType;
		// The extension is looked up by ordinal, so NotesConstants.FILE_EXTENSION must list entries in
		// ExportType declaration order.
		mFileExt = NotesConstants.FILE_EXTENSION[exportType.ordinal()];
		return exportText(rowId);
	}
	
	private boolean exportText(long rowId) {
		boolean success = false;
		Cursor cursorSegments;
		DetailsRecord dr; 
        
		DataHelper dataHelper = new DataHelper(mContext).open();
		Cursor cursor = dataHelper.getDetails(rowId);
		dr = new DetailsRecord(cursor); 
		cursor.close();

		// create/open the output file
		File outfile = openFile(dr.mTitle);
		// Record the path before opening the writer; the overload that takes a folder returns it.
		mFullFilename = outfile.getAbsolutePath();

		try {
			mWriter = new BufferedWriter(new FileWriter(outfile));
		} catch (IOException e1) {
			mWriter = null;
			e1.printStackTrace();
		}
		// A null writer means the output could not be opened, so nothing is written and false is
		// returned.
		if (mWriter == null) {
			success = false;
		} else {
			// write out the details information
			success = writeDetails(dr);
			// write out the segments
			if (success) {
				// Segments are fetched ordered by seqno, so the file keeps the note's order.
				cursorSegments = dataHelper.getSegments(dr.mUuid, "seqno");
				success = writeSegments(dr.mNoteType, cursorSegments);
				cursorSegments.close();
			}
		}
		
		// close the output file
		if (mWriter != null) {
			try {
				mWriter.close();
			} catch (IOException e) {
				success = false;
				e.printStackTrace();
			}
		}
		dataHelper.close();
		return success;
	}
	
	// create a file to export notes into
	private File openFile(String filename) {
		// use default name if none
		if("".equals(filename)) {
			// An empty title falls back to "note " plus a timestamp, so the file name is never
			// just the extension.
			filename = "note " + NotesUtils.getTimestamp();
		}
		// sanitize and add extension to filename
		filename = NotesUtils.sanitizeFilename(filename) + "." + mFileExt;
		// get path of export folder
		File path = new File(Environment.getExternalStorageDirectory() + mFilePath, "");
		// check if directory exists, if not then create it
		if (!path.exists()) {
			path.mkdirs();
		}
		File file = new File(path, filename);
		try {
			// If the file already exists this does nothing, and FileWriter then truncates it, so
			// exporting the same title again overwrites the earlier file.
			file.createNewFile();			
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}
	
	// write file output
	private boolean write(boolean success, String text) {
		// A false flag skips the write. An IO error is printed and turns the flag false.
		if (success) {
			try {					
				mWriter.write(text);					
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				success = false;
				e.printStackTrace();
			}
		}
		return success;
	}

	// write file output
	private boolean write(boolean success, String markup, String text) {
		return write(success, markup, text, true);
	}
	
	// write file output
	private boolean write(boolean success, String markup, String text, boolean writeIfBlankText) {
		try {
			// Writes "tag text", e.g. ".dtttl Shopping". With writeIfBlankText false, empty text
			// writes no line; with true it writes the tag followed by a trailing space.
			if (success && (writeIfBlankText || !"".equals(text))) {  
				mWriter.write(markup+" "+text+"\n");
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			success = false;
			e.printStackTrace();
		}
		return success;
	}

	// write file output
	private boolean writeMultiLine(boolean success, String markup, String text, boolean writeIfBlankText) {
		if (success) {
			// split into lines
			String[] lines = text.split("\\r?\\n");
			for (int i = 0;i < lines.length;i++) {			
				try {
					// This tests the whole text, not each line, so blank lines inside non-empty
					// text are still written.
					if (writeIfBlankText || !"".equals(text)) {  
						mWriter.write(markup+" "+lines[i]+"\n");
					}
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					success = false;
					e.printStackTrace();
				}
			}
		}
		return success;
	}

	// call method to write note details based on type of export
	private boolean writeDetails(DetailsRecord dr) {
		// Plain text has no header; only segments are written.
		boolean success = true;
		
		switch (mExportType) {
		case TEXT:
			break;
		case MARKUP:
			success = writeDetailsMarkup(dr);
			break;
		}
		return success;
	}

	/**
	 * Method to write note details in markup format.
	 */
	private boolean writeDetailsMarkup(DetailsRecord dr) {
		boolean success = true;
		
		// output version and details information
		success = write(success, ".versn", mVersion);
		// .dtbeg and .dtend bracket the details. The importer picks .dt tags up anywhere in the
		// file.
		success = write(success, ".dtbeg", "");
		success = write(success, ".dtnty", dr.mNoteType);
		success = write(success, ".dtttl", dr.mTitle);
		success = write(success, ".dtlbl", dr.mLabels);
		success = write(success, ".dtend", "");
		return success;
	}

	private boolean writeSegments(String noteType, Cursor cursor) { 
		boolean success = true;
		
		switch (mExportType) {
		case TEXT:
			success = writeSegmentsText(noteType, cursor);
			break;
		case MARKUP:
			success = writeSegmentsMarkup(noteType, cursor);
			break;
		}
		return success;
	}
	
	/**
	 * Method to write note segments in markup format.
	 */
	private boolean writeSegmentsMarkup(String noteType, Cursor cursor) {
		boolean success = true;
		SegmentRecord sr;
		
		if (!success || mWriter == null) {
			success = false;	// couldn't open output
		} else {
			// check if there's any entries
			if (cursor.getCount() <= 0) {
				// export a blank segment even if no records
				success = write(success, ".sgbeg", "");
				success = write(success, ".sgend", "");
			} else {
				// start at top of list
				cursor.moveToFirst();
				
				// init to first row
				sr = new SegmentRecord(cursor); 
				// write each segment of entire list
				for(int i = 0; i < cursor.getCount(); i++) {
					if (success) {
						// output each line: Title, Note, Type, Book, Chapter, Verse from/to
						success = write(success, ".sgbeg", "");
						sr.setDetails(cursor);
						success = writeMultiLine(success, ".sgttl", sr.mTitle, DONT_WRITE_IF_BLANK);
						success = writeMultiLine(success, ".sgnot", sr.mNote, DONT_WRITE_IF_BLANK);
						success = write(success, ".sgtyp", sr.mSegType, DONT_WRITE_IF_BLANK);
						if (noteType.equals(NotesConstants.NOTE_TYPE_TODO)) {
							if (sr.mSegStatus.equals(NotesConstants.TODO_DONE)) {
								success = write(success, ".sgtdo", NotesConstants.TODO_DONE);
							} 
						}
						success = write(success, ".sgbok", sr.mBook, DONT_WRITE_IF_BLANK);
						// Chapter 0 means no reference, so verse numbers are skipped as well; the
						// importer leaves all three at 0.
						if (sr.mChapter > 0) {
							success = write(success, ".sgchp", Integer.toString(sr.mChapter), DONT_WRITE_IF_BLANK);
							success = write(success, ".sgvfr", Integer.toString(sr.mVerseFrom), DONT_WRITE_IF_BLANK);
							success = write(success, ".sgvto", Integer.toString(sr.mVerseTo), DONT_WRITE_IF_BLANK);	
						}
						success = write(success, ".sgend", "");
						// move to next record. stop loop if at end
						cursor.moveToNext();														
					}
				}
			}
		}
		return success;
	}

	/**
	 * Method to write note in text (plain text) format.
	 */
	private boolean writeSegmentsText(String noteType, Cursor cursor) {
		boolean success = true;
		SegmentRecord sr;
		int iLine = 1;
		final String TODO_DONE = "[x] ";
		final String TODO_NOT_DONE = "[ ] ";
		
		// check if opened for write
		if (!success || mWriter == null) {
			// couldn't open output
			success = false;
		} else {
			// check if there's any entries
			if (cursor.getCount() <= 0) {
				// export a placeholder text if no records
				success = write(success, mContext.getResources().getString(R.string.export_notext));
			} else {
				// start at top of list
				cursor.moveToFirst();
				// init to first row
				sr = new SegmentRecord(cursor); 
				// write each segment of entire list
				for(int i = 0; i < cursor.getCount(); i++) {
					if (success) {
						sr.setDetails(cursor);
						// add blank line before each subsequent title, with optional numbering
						if (!"".equals(sr.mTitle)) {
							// A blank line goes before every titled row except the first.
							if (i > 0) {
								success = write(success, "\n");
							}	
							if (mShowSectionNo) {
								// iLine counts only titled rows, so numbering stays consecutive
								// when some rows have no title.
								success = write(success, Integer.toString(iLine++)+". "+sr.mTitle + "\n");
							} else {
								success = write(success, sr.mTitle + "\n");
							}
						}
						// output note text
						if (!"".equals(sr.mNote)) {
							if (noteType.equals(NotesConstants.NOTE_TYPE_TODO)) {
								if (sr.mSegStatus.equals(NotesConstants.TODO_DONE)) {
									success = write(success, TODO_DONE);
								} else {
									success = write(success, TODO_NOT_DONE);
								}
							}
							// Notes starting with "<HTML>" go through Html.fromHtml, so the file
							// holds the rendered text rather than the tags.
							if (sr.mNote.startsWith("<HTML>")) {
					            success = write(success, Html.fromHtml(sr.mNote) + "\n");
							} else {
								success = write(success, sr.mNote + "\n");
							}
						}
						// move to next record. stop loop if at end
						cursor.moveToNext();														
					}
				}
			}
		}
		return success;
	}

	/**
	 * Method to write note in text (plain text) format.
	 */
	private boolean writeSegments(File file, String noteType, Cursor cursor) {
		boolean success = true;
		SegmentRecord sr;
		BufferedWriter out = null; 
		int iLine = 1;
		final String TODO_DONE = "[x] ";
		final String TODO_NOT_DONE = "[ ] ";
		
		try {
			out = new BufferedWriter(new FileWriter(file));
		} catch (IOException e1) {
			success = false;
			e1.printStackTrace();
		}

		// check if it worked
		if (!success || out == null) {
			// couldn't open output
			success = false;
		} else {
			// check if there's any entries
			if (cursor.getCount() <= 0) {
				// export a placeholder text if no records
				try {
					out.write(mContext.getResources().getString(R.string.export_notext));
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				// start at top of list
				cursor.moveToFirst();
				// init to first row
				sr = new SegmentRecord(cursor); 
				// write each segment of entire list
				for(int i = 0; i < cursor.getCount(); i++) {
					sr.setDetails(cursor);
					try {
						// output each line as a point: number. title
						if (!"".equals(sr.mTitle)) {
							if (i > 0) {
								out.write("\n");
							}							
							out.write(Integer.toString(iLine++)+". "+sr.mTitle + "\n");
						}
						if (!"".equals(sr.mNote)) {
							if (noteType.equals(NotesConstants.NOTE_TYPE_TODO)) {
								if (sr.mSegStatus.equals(NotesConstants.TODO_DONE)) {
									out.write(TODO_DONE);
								} else {
									out.write(TODO_NOT_DONE);
								}
							}
							out.write(sr.mNote + "\n");
						}
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// move to next record. stop loop if at end
					cursor.moveToNext();														
				}
			}
			// Closed only when it was opened.
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return success;
	}
}
