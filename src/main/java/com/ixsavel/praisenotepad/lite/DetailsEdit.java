package com.ixsavel.praisenotepad.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixsavel.praisenotepad.lite.NotesConstants.ListAction;
import com.ixsavel.praisenotepad.lite.data.DataHelper;
import com.ixsavel.praisenotepad.lite.data.DetailsRecord;
import com.ixsavel.praisenotepad.lite.util.NotesUtils;

import java.util.UUID;

/**
 * Details Editing screen (EDIT or ADD)
 */

public class DetailsEdit extends Activity {

	private Cursor mCursor;
	private DataHelper mDb;
	private EditText mEditTitle;
	private EditText mEditLabels;
	private Spinner mSpinnerNoteType;
	private TextView mTextCreatedDate;
	private TextView mTextModifiedDate;
	private long mRowId;
	private DetailsRecord mDetailsRecord;
	private AlertDialog mAlert;
	/**
	 * Shared with NotesConstants.DEFAULT_LABELS. The index of a dialog item is used directly as an
	 * index into this array.
	 */
	private static String[] mLabels = NotesConstants.DEFAULT_LABELS;
	
	// If 'ACTION' value is EDIT then mRowId contains details row id; ADD implies creating new Details record 
	private ListAction mListAction; 

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.notesdetails);

		// Buttons
		Button btnSave = (Button) findViewById(R.id.btnsave);
		Button btnDiscard = (Button) findViewById(R.id.btndiscard);
		Button btnEditSegments = (Button) findViewById(R.id.btnedit);
		Button btnLabels = (Button) findViewById(R.id.btnlabels);
		// With Discard hidden, Save, Edit Segments and Back are the only exits, and each of them
		// saves.
		btnDiscard.setVisibility(View.GONE);		// Discard button is hidden

		// Widgets
		mEditTitle = (EditText)findViewById(R.id.edittitle);
		mSpinnerNoteType = (Spinner)findViewById(R.id.spinnernotetype);
		mEditLabels = (EditText)findViewById(R.id.editlabels);
		mTextCreatedDate = (TextView)findViewById(R.id.textcreateddate);
		mTextModifiedDate = (TextView)findViewById(R.id.textmodifieddate);
		
		mDetailsRecord = new DetailsRecord();

		// Open database
		mDb = new DataHelper(this).open();

		// Determine whether editing or adding
		Bundle extras = getIntent().getExtras();
		// Extras must be present and LIST_ACTION must hold an exact ListAction name. Enum.valueOf
		// throws on null or on an unknown name.
		mListAction = ListAction.valueOf(extras.getString(NotesConstants.LIST_ACTION));
	
		// Only EDIT updates an existing row. Every other action, including DELETE and ADD_VERSE,
		// is saved as an insert in updateDetails.
		if(mListAction.equals(ListAction.EDIT))
		{
			// The incoming row id is read under "_id", not DETAILS_ROWID.
			mRowId = extras.getLong("_id");
			getDetailsFromDB(mRowId);
		}				
		else if(mListAction.equals(ListAction.ADD))
		{
			showNewNote();
		}
	
        // The note type reaches mDetailsRecord only through this listener; updateDetails never
        // reads the spinner itself.
        mSpinnerNoteType.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				
				mDetailsRecord.mNoteType = (String)parent.getItemAtPosition(pos);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
	
			}

        });

        // Setup 'labels' button to pop up list of labels; right now, the 'labels' are retrieved from NotesConstants.DEFAULT_LABELS
        btnLabels.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                buildLabelsDialog();
                // The dialog is rebuilt on each click, so mAlert is always the dialog that the
                // item click dismisses.
                mAlert.show();
            }
        });

        // Setup Save button to save contents and return
        btnSave.setOnClickListener(new OnClickListener() {
        	public void onClick(View view) {
            	updateDetails(NotesConstants.DO_REFRESH);
        	}
        });

        // Setup Discard button to return without saving
        btnDiscard.setOnClickListener(new OnClickListener() {
        	public void onClick(View view) {
            	doFinish(RESULT_OK, NotesConstants.DO_NOTHING);
        	}
        });

        // Setup button to go to the screen editing Segments or Items for this Note Details 
        btnEditSegments.setOnClickListener(new OnClickListener() {
        	public void onClick(View view) {
            	updateDetails(NotesConstants.DO_GOTO_SEGMENTS);
        	}
        });

	}
	
    /**
     *  Save the details and return on back press.
     */
    @Override
    public void onBackPressed () { 
	
	    // super is not called, so Back never finishes the activity without first going through a
	    // save.
	    updateDetails(NotesConstants.DO_REFRESH);
	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// doFinish closes it too; this covers a screen that goes away without it.
		mDb.close();
	}
    
    private void buildLabelsDialog() {
  	
        AlertDialog.Builder builder;

    	builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Label");

        // -1 leaves no label pre-checked.
        builder.setSingleChoiceItems(mLabels, -1, new DialogInterface.OnClickListener() {
        	          
            public void onClick(DialogInterface dialog, int item) {
           		mEditLabels.setText(mLabels[item]);
           		mAlert.dismiss();
            }
        });
        
        mAlert = builder.create();

    }

	// Show a new note (empty fields)
	private void showNewNote() 
	{
		mEditTitle.setText("");
		mSpinnerNoteType.setSelection(0);
		mEditLabels.setText(NotesConstants.DEFAULT_LABEL);
		mTextCreatedDate.setText("");
		mTextModifiedDate.setText("");
	}
	
	// Show details
	private void getDetailsFromDB(long rowid)
	{
			mCursor = mDb.getDetails(rowid);
			
			mDetailsRecord.setColumnsIndex(mCursor);			
			mDetailsRecord.setDetails(mCursor);
			mCursor.close();

			mEditTitle.setText(mDetailsRecord.mTitle);			
			mEditLabels.setText(mDetailsRecord.mLabels);
			@SuppressWarnings("unchecked")
			ArrayAdapter<String> adapter = (ArrayAdapter<String>) mSpinnerNoteType.getAdapter();
			// getPosition returns -1 when the stored type is not one of the spinner entries.
			int pos = adapter.getPosition(mDetailsRecord.mNoteType);
			mSpinnerNoteType.setSelection(pos);
			mTextCreatedDate.setText(mDetailsRecord.mCreatedDate);	
			mTextModifiedDate.setText(mDetailsRecord.mModifiedDate);
	}

	
	private void updateDetails(int action) {

		// Update the mDetailsRecord with fields from form
		mDetailsRecord.mTitle = mEditTitle.getText().toString();
		mDetailsRecord.mLabels = mEditLabels.getText().toString();
		// Set before branching so an edit records the time. The insert path stamps it again.
		mDetailsRecord.mModifiedDate = NotesUtils.getTimestamp();
	
		if(mListAction.equals(ListAction.EDIT))
		{
			Boolean success = mDb.updateDetails(mDetailsRecord);
			if(success) { doFinish(RESULT_OK, action); } 
			else {
				// Error updating record, to return to DetailsList, and show error toast
				NotesUtils.showToastLong("Save Error");
				// RESULT_CANCELED with DO_NOTHING tells the caller there is nothing to refresh.
				doFinish(RESULT_CANCELED, NotesConstants.DO_NOTHING);
			} 

		}
		else		
		{	
			// Add a new record
			mDetailsRecord.mSpeaker = "";
			mDetailsRecord.mCreatedDate = NotesUtils.getTimestamp();		
			mDetailsRecord.mModifiedDate = NotesUtils.getTimestamp();
			// A UUID is assigned only on insert; an edit keeps the one loaded from the database.
			mDetailsRecord.mUuid = UUID.randomUUID().toString();
			mDetailsRecord.mNoteDate = "";
			mDetailsRecord.mStatus = NotesConstants.NOTE_STATUS_ACTIVE;
			mDetailsRecord.mRemarks = "";

			mDetailsRecord.mId = mDb.insertDetails(mDetailsRecord);
			// A negative id is treated as a failed insert.
			if(mDetailsRecord.mId >= 0 ) { doFinish(RESULT_OK, action); }
			else {
				// Error adding record, to return to DetailsList, and show error toast
				NotesUtils.showToastLong("Save Error");
				doFinish(RESULT_CANCELED, NotesConstants.DO_NOTHING);
			}
		 
		}

	}
	
	/**
	 * Closes the database, so call this only after the last database use. The result carries the
	 * row id, the DO_* code and the uuid.
	 */
	private void doFinish(int results, int action) {
	
		// Close the db connection
		mDb.close();

		Intent intent = new Intent();
		intent.putExtra(NotesConstants.DETAILS_ROWID, mDetailsRecord.mId);
		intent.putExtra(NotesConstants.ACTION, action);
		intent.putExtra("uuid", mDetailsRecord.mUuid);
		setResult(results, intent);
     	finish(); 
	}

}
