/*
 * Lets the user edit one stored segment's title and note, and can fill both from a verse chosen on
 * the VerseSelect screen. onCreate loads the record named by the "_id" extra and keeps its loaded
 * title and note as a baseline. Save, save-and-add, back and discard compare the fields against
 * that baseline. They either finish at once or write the record, and each path ends in doFinish.
 * doFinish deletes the segment if both title and note are empty, closes the database and returns
 * the row id, action code, add flag and uuid to the caller.
 */
package com.ixsavel.praisenotepad.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixsavel.praisenotepad.lite.data.DataHelper;
import com.ixsavel.praisenotepad.lite.data.SegmentRecord;
import com.ixsavel.praisenotepad.lite.praise.VerseSelect;
import com.ixsavel.praisenotepad.lite.util.NotesUtils;

public class SegmentEdit extends Activity {

    private Cursor mCursor;
    private SegmentRecord mSegRecord;
    private DataHelper mDb;
    private EditText mEditTitle;
    private EditText mEditNote;
    /**
     * mNote and mTitle keep the text as loaded; a verse result changes only mSegRecord, so they
     * stay the baseline for spotting unsaved edits.
     */
    private String mNote;
    private String mTitle;
    private AlertDialog mAlert;

    private NotesConstants.ListAction mListAction;
    /**
     * Set only by save-and-add and sent back as the ADD_SEGMENT extra.
     */
    private Boolean mAddSeg = false;
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.segmentedit);
        
        Button saveBtn = (Button) findViewById(R.id.btnsavesegedit);
        Button saveAndAddBtn = (Button) findViewById(R.id.btnsaveandadd);
        Button discardBtn = (Button) findViewById(R.id.btndiscardsegedit);

        Button verseBtn = (Button) findViewById(R.id.btn_verse);
        verseBtn.setVisibility(View.VISIBLE);
        
        mEditTitle = (EditText) findViewById(R.id.editsegtitle);
        mEditNote = (EditText) findViewById(R.id.editsegnote);

        mSegRecord = new SegmentRecord();
        mDb = new DataHelper(this).open();

        Bundle extras = getIntent().getExtras(); 
        // "ACTION" must be the exact name of a NotesConstants.ListAction constant, because valueOf throws on
        // any other string.
        mListAction =NotesConstants.ListAction.valueOf(extras.getString("ACTION"));
        
        // EDIT, ADD and ADD_VERSE load the stored segment (the caller inserts an added one first),
        // and its title and note become the baseline that save and discard compare against.
        if (mListAction.equals(NotesConstants.ListAction.EDIT) || mListAction.equals(NotesConstants.ListAction.ADD) || mListAction.equals(NotesConstants.ListAction.ADD_VERSE)) {
        	mSegRecord.mId = extras.getLong("_id");
        	getSegmentFromDB(mSegRecord.mId);
        	mTitle = mSegRecord.mTitle;
        	mNote = mSegRecord.mNote;
        }
        
        // ADD_VERSE opens the verse picker straight away instead of focusing the note field.
        if (mListAction.equals(NotesConstants.ListAction.ADD_VERSE)) {
        	addVerseActivity();
        }
        else {
            mEditNote.requestFocus();
        }
        
		verseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				addVerseActivity();
			}
		});		        

        

        discardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String title = mEditTitle.getText().toString();
                String note = mEditNote.getText().toString();
                // Unchanged text leaves at once as cancelled; any edit first asks through the
                // discard dialog.
                if (mTitle.equals(title) && mNote.equals(note)) {
                	doFinish(RESULT_CANCELED, NotesConstants.DO_NOTHING);
                }
                else {
                	discardChangesDialog();
                }
            }
            
        });

        
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	updateDetails(NotesConstants.DO_REFRESH);

            }
        });

        saveAndAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	// Save-and-add does nothing while both fields are empty; mAddSeg is set before
            	// updateDetails so doFinish puts it in the result.
            	if (!"".equals(mEditTitle.getText().toString()) || !"".equals(mEditNote.getText().toString())) {
            		mAddSeg = true;
                	updateDetails(NotesConstants.DO_REFRESH_AND_ADD);            		
            	}

            }
        });

    }
    
    @Override
    public void onBackPressed() {
		// Back saves like the Save button rather than discarding; unchanged text still finishes as
		// cancelled.
		updateDetails(NotesConstants.DO_REFRESH);
    }
    
    /**
     * Must run after the edit fields are found, because it writes the loaded title and note into
     * them; the cursor is closed here once the record holds its values.
     */
    private void getSegmentFromDB(long rowId) {
        mCursor = mDb.getSegment(rowId);
        mSegRecord.setColumnsIndex(mCursor);
        mSegRecord.setDetails(mCursor);
        mCursor.close();
        mEditTitle.setText(mSegRecord.mTitle);
        mEditNote.setText(mSegRecord.mNote);
    }
    

    
    /**
     * The dialog cannot be dismissed without a choice; "Yes" leaves through doFinish, so an
     * emptied segment is still deleted, while "No" only closes the dialog and keeps editing.
     */
    public void discardChangesDialog() {
        AlertDialog.Builder builderDiscard = new AlertDialog.Builder(this);
        builderDiscard.setMessage("Discard Changes?")
               .setCancelable(false)
               .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                			doFinish(RESULT_CANCELED, NotesConstants.DO_NOTHING);
                   }
               })
               .setNegativeButton("No", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                   }
               });    	
        
        AlertDialog alert = builderDiscard.create();
        alert.show();
    }

    
    
    /**
     * The action value is returned in the result's "ACTION" extra. Unchanged fields finish as
     * cancelled with DO_NOTHING. EDIT, ADD and ADD_VERSE write to the database, and each write
     * stamps the modified date first.
     */
    private void updateDetails(int action) {

    	// The record takes the current text before the comparison, so doFinish sees what the user
    	// typed when it checks for an empty segment.
    	mSegRecord.mTitle = mEditTitle.getText().toString();
    	mSegRecord.mNote = mEditNote.getText().toString();



    	// Example: loaded title "A" and note "B" with the note changed to "C" fails this test;
    	// under EDIT the record is stamped and updated, and finishes RESULT_OK with the given
    	// action.
    	if (mTitle.equals(mSegRecord.mTitle) && mNote.equals(mSegRecord.mNote)) {
			doFinish(RESULT_CANCELED, NotesConstants.DO_NOTHING);
    	}
        else if (mListAction.equals(NotesConstants.ListAction.EDIT) || mListAction.equals(NotesConstants.ListAction.ADD) || mListAction.equals(NotesConstants.ListAction.ADD_VERSE)) {
        	mSegRecord.mModifiedDate = NotesUtils.getTimestamp();
            Boolean success = mDb.updateSegment(mSegRecord);
            if (success == true) {
            	doFinish(RESULT_OK, action);
            }
            else { 
            	// A failed update tells the user and finishes as cancelled, so the caller
            	// refreshes nothing.
            	NotesUtils.showToastLong("Save Error");
            	doFinish(RESULT_CANCELED, NotesConstants.DO_NOTHING);          	
            }
        }
    	
    }

    
	void addVerseActivity() {
		// No extras are passed; the picker starts with an empty bundle.
		Bundle b = new Bundle();
		Intent myIntent = new Intent(getApplicationContext(), VerseSelect.class);
		myIntent.putExtras(b);

		// The request code must match the case handled in onActivityResult.
		startActivityForResult(myIntent, NotesConstants.VERSESELECT_SCREEN);
	}

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        switch(requestCode) {

	        case NotesConstants.VERSESELECT_SCREEN : {
	            if (resultCode == RESULT_OK){
	            	// A chosen verse replaces title and note even if the user had typed over them;
	            	// absent chapter and verse extras become 0.
	            	mSegRecord.mTitle = data.getStringExtra("TITLE");
	            	mSegRecord.mBook = data.getStringExtra("BOOK");
	            	mSegRecord.mChapter = data.getIntExtra("CHAPTER", 0);
	            	mSegRecord.mVerseFrom = data.getIntExtra("VERSE_FROM", 0);
	            	mSegRecord.mVerseTo = data.getIntExtra("VERSE_TO", 0);
	            	mEditTitle.setText(mSegRecord.mTitle);
	            	mSegRecord.mNote = data.getStringExtra("VERSE_TEXT");
	                mEditNote.setText(mSegRecord.mNote);
	                
	                // ADD_VERSE saves as soon as a verse comes back; if the verse text equals the
	                // loaded baseline, updateDetails finishes as cancelled instead.
	                if (mListAction.equals(NotesConstants.ListAction.ADD_VERSE)) {
	                	updateDetails(NotesConstants.DO_REFRESH);
	                }

	            }
	            break;
	        }
	        
        }
        
	
	
	}

	private void doFinish(int results, int action) {

		// An empty segment is removed instead of being kept
		if ("".equalsIgnoreCase(mSegRecord.mTitle) && "".equals(mSegRecord.mNote)) {
			mDb.deleteSegment(mSegRecord.mId);
    		// Forcing cancelled with DO_NOTHING makes the caller treat the removed segment as not
    		// saved.
    		results = RESULT_CANCELED;
    		action = NotesConstants.DO_NOTHING;                		
        }

		// The database is closed before the result is built, and nothing below touches it.
		mDb.close();	

		
		Intent resultIntent = new Intent();

		// The row id goes back even when the segment was just deleted, together with the possibly
		// forced action code.
		resultIntent.putExtra("ROWID", mSegRecord.mId);
	    resultIntent.putExtra("ACTION", action);
	    resultIntent.putExtra("ADD_SEGMENT", mAddSeg);
	    resultIntent.putExtra("uuid", mSegRecord.mUuid);
		
	    setResult(results, resultIntent);
	    finish();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// doFinish closes it too; this covers a screen that goes away without it.
		mDb.close();
	}

	

}
