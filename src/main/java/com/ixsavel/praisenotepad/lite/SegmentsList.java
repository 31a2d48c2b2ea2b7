/*
 * Shows and edits the ordered segments of one note, whose details row id arrives as the "_id"
 * intent extra. The details record and its uuid are loaded first, and the segments for that uuid
 * are then read into a cursor ordered by seqno and bound to a SimpleCursorAdapter. Segments are
 * added, edited, copied, cut and pasted through buttons, the context menu and SegmentEdit, which
 * is started for a result; each path requeries the cursor and restores a saved row position. New
 * rows get a seqno halfway between their neighbours, and all rows are renumbered when no gap is
 * left. Changes to title, type, labels or segments reach the details record through updateDetails.
 */
package com.ixsavel.praisenotepad.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsavel.praisenotepad.lite.data.DataConstants;
import com.ixsavel.praisenotepad.lite.data.DataHelper;
import com.ixsavel.praisenotepad.lite.data.DetailsRecord;
import com.ixsavel.praisenotepad.lite.data.ExportNote;
import com.ixsavel.praisenotepad.lite.data.ImportNote;
import com.ixsavel.praisenotepad.lite.data.SegmentRecord;
import com.ixsavel.praisenotepad.lite.util.NotesUtils;

import java.util.ArrayList;

public class SegmentsList extends Activity {
	
	private static final String TAG = "SegmentsList";
	/**
	 * Changed from the options menu; each change requeries the cursor and notifies the adapter so
	 * the rows are bound again.
	 */
	public FontSize mFontSize = FontSize.MEDIUM;
	
	Context mContext;
	Button mBtnTitle;
	ListView mSegList;
	TextView mStatusText;
	TextView mCountText;
	TextView mNoteDetailsText;
	private DataHelper mDb;
	private Cursor	mDetCursor;
	private Cursor	mSegCursor;	
	private DetailsRecord mDetails;
	private SimpleCursorAdapter mAdapter;
	/**
	 * Set from the "_id" intent extra; mUuid, read from the details record, is the key used to
	 * fetch and update this note's segments.
	 */
	private long mDetailsRowId;
	private String mUuid;
	/**
	 * Kept in the "NotesPrefs" preferences under "ShowDone", so the choice holds across notes and
	 * launches.
	 */
	boolean mShowDone = true;
	/**
	 * Last action handed to SegmentEdit; requerySegmentsList reads it to pick the row position to
	 * restore, and treats null as EDIT.
	 */
	private NotesConstants.ListAction mListAction;
	/**
	 * The state the Show button applies next; its ordinal also picks the button text from
	 * SEG_SHOW_STRINGS.
	 */
	private NotesConstants.SegShow mShow = NotesConstants.SegShow.COLLAPSE;
	/**
	 * Once true, every later updateDetails call writes the details record and stamps a new
	 * modified date; no code here sets it back to false.
	 */
	private boolean mUpdated = false;
	/**
	 * mPos is the row to return to after a requery; mPosTemp is copied from it when SegmentEdit
	 * starts, so a returned ADD_SEGMENT request can insert just after the edited row.
	 */
	private int mPos;
	private int mPosTemp;
	private String mOrderBy = "seqno";
	/**
	 * Clipboard for copy, cut and paste; while null the context menu has no paste entries.
	 */
	private SegmentRecord mSegmentCopy;
	/**
	 * Row ids ticked done since the Done view was last toggled; showTodoDone empties it.
	 */
	public ArrayList<Long> mTodoDoneList = new ArrayList<Long>();
	/**
	 * Context menu item ids are indexes into these arrays, and onContextItemSelected maps an id
	 * back to its label, so the labels also act as commands and the first four entries of both
	 * arrays must stay in the same order.
	 */
	private static String[] mContextMenuNoPaste = {"Insert Before", "Insert After", "Copy", "Cut (Delete)"};
	private static String[] mContextMenuPaste = {"Insert Before", "Insert After", "Copy", "Cut (Delete)", "Paste Before", "Paste After"};

	/**
	 * Position value meaning "append after the last segment" for addSegment, calcSeqNo and
	 * calcSeqNo2.
	 */
	private static final int NEW_RECORD = -1;
	private enum DialogType {LABELS, NOTETYPE, NOTETITLE};
	private static String[] mNoteTypes = NotesConstants.NOTE_TYPE_STRINGS;
	private static String[] mLabels = NotesConstants.DEFAULT_LABELS;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.segmentslist);	    	    
	    
	    // The application context is used to build intents for the child screens and is given to
	    // NotesUtils.
	    mContext = getApplicationContext();

		// Get pointers to views
	    Button btnAddSegment = (Button)findViewById(R.id.btnaddsegment);
	    Button btnEditDetails = (Button)findViewById(R.id.btneditdetails); 
	    Button btnLabels = (Button)findViewById(R.id.btnlabels);
	    Button btnLabelsList = (Button)findViewById(R.id.btnlabelslist);
	    Button btnNoteType = (Button)findViewById(R.id.btnnotetype); 
	    Button btnShow = (Button)findViewById(R.id.btnshow);
	    Button btnTodo = (Button)findViewById(R.id.btntodo); 
	    Button btnAddVerse = (Button)findViewById(R.id.btnaddverse);
	    // Button text comes from the enum ordinal, so SEG_SHOW_STRINGS must follow the SegShow
	    // order.
	    btnShow.setText(NotesConstants.SEG_SHOW_STRINGS[mShow.ordinal()]);
	    mBtnTitle = (Button)findViewById(R.id.btntitle);
	    Button btnBack = (Button)findViewById(R.id.btnback); 
	    Button btnAddSeg = (Button)findViewById(R.id.btnaddseg);
	    Button btnMore = (Button)findViewById(R.id.btnmore);
	    
	    //More options buttons
	    Button btnChangeNoteType = (Button)findViewById(R.id.btnchangenotetype);
	    Button btnChangeLabel = (Button)findViewById(R.id.btnchangelabel);
	    Button btnExpandAll = (Button)findViewById(R.id.btnexpandall);
	    Button btnCollapseAll = (Button)findViewById(R.id.btncollapseall);
	    Button btnHideShowDone = (Button)findViewById(R.id.btnhideshowdone);
	    
	    mSegList = (ListView)findViewById(R.id.segmentslist);
	    mStatusText = (TextView)findViewById(R.id.statustext); 
	    mCountText = (TextView)findViewById(R.id.segmentcounttext);
	    mNoteDetailsText = (TextView)findViewById(R.id.notedetailstext);

	    //Set focus away from mBtnTitle so keyboard won't open automatically
	    mCountText.setFocusable(true);
	    mCountText.requestFocus();
	    
	    // initialize NotesUtils class
	    NotesUtils.mContext = getApplicationContext();
	    
	    // The keyboard stays hidden on this list screen; only the title dialog asks for it to be
	    // shown.
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	    // The db stays open for the activity's life and is closed in doFinish, or in onDestroy
	    // when the screen goes away without it.
	    mDb = new DataHelper(this).open();
	   	    
	    // The caller must pass "_id"; without extras the bundle is null and the read that follows
	    // throws.
	    Bundle bundle = this.getIntent().getExtras(); 
	    mDetailsRowId = bundle.getLong("_id");
	    
        // Get data about note
        getDetailsFromDb();
	    
        // Set Labels button to label value in details record
        if (!"".equals(mDetails.mLabels)) {
        	btnLabels.setText(mDetails.mLabels);
        }
        
        // Set NoteType button to note type in details record
        btnNoteType.setText(mDetails.mNoteType);
        showTodoButton();
                                
        // Load preferences
	    SharedPreferences settings = getSharedPreferences("NotesPrefs", MODE_PRIVATE);

        // Show or not show Done check boxes 
        mShowDone = settings.getBoolean("ShowDone", true);
        showTodoDone();  
	    
	    // Get segments for this note
	    mSegCursor = mDb.getSegments(mUuid, mOrderBy);
        // Ties the cursor to the activity lifecycle, so the platform deactivates and requeries it
        // with the screen.
        startManagingCursor(mSegCursor);
	    
		// Create an array to specify the fields we want to display in the list
		String[] from = new String[]{"note"};

		// and an array of the fields we want to bind those fields to 
		int[] to = new int[]{R.id.seglist_note};

		// Now create a simple cursor adapter and set it to display
		mAdapter = new SegmentsListAdapter(this, R.layout.segmentslist_item, mSegCursor, from, to);

	    mSegList.setAdapter(mAdapter);
	    // Puts the cursor on a row so the code that reads its current row has data at once.
	    mAdapter.getCursor().moveToFirst();
		
	    registerForContextMenu(mSegList);
	    
	    updateSegmentCount();
	    
	    // An empty note opens the editor for a first segment right away.
	    if (mAdapter.getCount() == 0) { addSegment(NEW_RECORD); }
	    
		updateNoteDetailsText();
	    
        
        // Register Event Handlers
	    mSegList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
	        	// Saved before editing so the list can return to this row once SegmentEdit reports
	        	// back.
	        	mPos = pos;
	            editSegment(mAdapter.getCursor().getLong(DataConstants.COL_ROWID));
	        }
	    });
	    
		//DETAILS EVENT HANDLERS
	    btnEditDetails.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Saves a pending title change before another screen takes over.
				updateDetails();
				editDetails();
	        }
	    });		
		
	    //ADD BUTTON
		btnAddSegment.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				updateDetails();
				addSegment(NEW_RECORD);				
	        }
	    });
		
		//Add Verse Button
		btnAddVerse.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				updateDetails();
				// Same as adding a segment, but SegmentEdit receives ADD_VERSE as its action.
				addSegment(NEW_RECORD, NotesConstants.ListAction.ADD_VERSE);				
	        }
	    });
		
		// Label Button(s) (EDIT button and NOTE details line)
		btnLabels.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// LabelsList returns the chosen label under "LABEL"; onActivityResult stores it.
				Bundle bundle = new Bundle(); 
				bundle.putString("LABEL", mDetails.mLabels);
				Intent myIntent = new Intent(mContext, LabelsList.class);
				myIntent.putExtras(bundle);
				startActivityForResult(myIntent, NotesConstants.LABELSLIST_SCREEN);					
			}
		});	 
	    
	    //SHOW BUTTON (Expand All, Collapse All)
		btnShow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showNotes();				
	        }
	    });
		
		//NOTE TYPE BUTTON
		btnNoteType.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showDialog(DialogType.NOTETYPE);				
			}
		});		

		//TODO BUTTON
		btnTodo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The toggle is saved with commit, which writes synchronously, and the rows are
				// then notified so their check boxes are drawn again.
				mShowDone = !mShowDone;
			    SharedPreferences settings = getSharedPreferences("NotesPrefs", MODE_PRIVATE);
			    SharedPreferences.Editor editor = settings.edit();
			    editor.putBoolean("ShowDone", mShowDone);
			    editor.commit();
				showTodoDone();
				mAdapter.notifyDataSetChanged();
			}
		});				

		//List Labels button		
		btnLabelsList.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle(); 
				bundle.putString("LABEL", mDetails.mLabels);
				Intent myIntent = new Intent(mContext, LabelsList.class);
				myIntent.putExtras(bundle);
				startActivityForResult(myIntent, NotesConstants.LABELSLIST_SCREEN);				
			}
		});

		//Back button		
		btnBack.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The on-screen Back goes through the same title save and finish as the hardware
				// key.
				onBackPressed();
			}
		});		

		//Title button		
		mBtnTitle.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				showDialog(DialogType.NOTETITLE);
			}
		});
		
		btnAddSeg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				updateDetails();
				addSegment(NEW_RECORD);				
	        }
	    });		
		btnMore.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Opens the option bar, or closes it when it is already showing.
				handleOptionBar();				
			}
		});
		
		btnChangeNoteType.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showDialog(DialogType.NOTETYPE);
				// Called after the dialog opens, which closes the option bar it was pressed from.
				handleOptionBar();
			}
		});		

		btnChangeLabel.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle(); 
				bundle.putString("LABEL", mDetails.mLabels);
				Intent myIntent = new Intent(mContext, LabelsList.class);
				myIntent.putExtras(bundle);
				startActivityForResult(myIntent, NotesConstants.LABELSLIST_SCREEN);
				handleOptionBar();
			}
		});

		btnHideShowDone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				mShowDone = !mShowDone;
			    SharedPreferences settings = getSharedPreferences("NotesPrefs", MODE_PRIVATE);
			    SharedPreferences.Editor editor = settings.edit();
			    editor.putBoolean("ShowDone", mShowDone);
			    editor.commit();
				showTodoDone();
				mAdapter.notifyDataSetChanged();
				handleOptionBar();
			}
		});				
		btnExpandAll.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Every segment of the note is set to the given state, and the option bar is
				// closed.
				expandOrCollapseAll(NotesConstants.SegShow.EXPAND);						
				handleOptionBar();
			}
		});		
		btnCollapseAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				expandOrCollapseAll(NotesConstants.SegShow.COLLAPSE);
				handleOptionBar();
			}
		});
		
	    //END OF ONCREATE
	}

	private void updateNoteDetailsText() {
		mNoteDetailsText.setText(
				mDetails.mNoteType 
				+ ": " 
				+ mDetails.mLabels 
				+ "  ( " 
				+ mSegList.getCount()
				+ " segs )");
	}
	
	private void handleOptionBar() {	
		ScrollView optionbar = (ScrollView)findViewById(R.id.optionbar);
		if (optionbar.getVisibility() == View.GONE) {
			optionbar.setVisibility(View.VISIBLE);
			Button btnHideShowDone = (Button)findViewById(R.id.btnhideshowdone);
			if (mDetails.mNoteType.equals(NotesConstants.NoteType.TODO.name())) { 
				btnHideShowDone.setVisibility(View.VISIBLE);
				if (mShowDone) {
					btnHideShowDone.setText(getResources().getString(R.string.hidedonebtn));
				} else {
					btnHideShowDone.setText(getResources().getString(R.string.showdonebtn));
				}				
			} else {
				btnHideShowDone.setVisibility(View.GONE);
			}
		} else {
			optionbar.setVisibility(View.GONE);
		}	
	}
	
	private void showTodoDone() {
		mTodoDoneList.clear();
		Button btnTodo = (Button)findViewById(R.id.btntodo);
		if (mShowDone) {
			btnTodo.setBackgroundResource(R.drawable.btn_check_on);
		} else {
			btnTodo.setBackgroundResource(R.drawable.btn_check_off);
		}		
    }
    
	/**
	 * The uuid comes from the cursor's current row; at position -1, for example before any row is
	 * read, no update is made, but the cursor is still requeried and moved back to the same
	 * position.
	 */
	private void expandOrCollapseAll(NotesConstants.SegShow action) {
		Cursor cursor = mAdapter.getCursor();
		mPos = cursor.getPosition();
        if (mPos >= 0) {
        	String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
        	mDb.updateAllSegmentAltStatus(uuid, action.name());            						
        }
        cursor.requery();
        cursor.moveToPosition(mPos);
	    mAdapter.notifyDataSetChanged();							
	}
	
	
	/**
	 * Applies the current mShow to every segment, then flips mShow so the button names the next
	 * action; starting at COLLAPSE, the first press collapses all and the button then offers
	 * EXPAND.
	 */
	private void showNotes() {
		Button btnShow = (Button)findViewById(R.id.btnshow);
        
        Cursor cursor = mAdapter.getCursor();
		mPos = cursor.getPosition();
			
        if (mPos >= 0) {
        	String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
        	mDb.updateAllSegmentAltStatus(uuid, mShow.name());            						
        }
                
        switch (mShow) {
			case EXPAND:
				mShow = NotesConstants.SegShow.COLLAPSE;
				break;
				
			case COLLAPSE:
				mShow = NotesConstants.SegShow.EXPAND;
				break;

			default:
				break;
		}		
        btnShow.setText(NotesConstants.SEG_SHOW_STRINGS[mShow.ordinal()]);	
        
        cursor.requery();
        cursor.moveToPosition(mPos);
	    mAdapter.notifyDataSetChanged();
	}


	
	/**
	 * Public with a View argument, the form an XML onClick handler needs. Toggles the altstatus of
	 * the pressed row, then gives the same value to each following row with an empty title,
	 * stopping at the next titled row; for titles "Verse", "", "", "Chorus", pressing "Verse"
	 * changes rows 0 to 2 and stops at row 3.
	 */
	public void expandOrCollapse(View view) {
		int pos;
		Button btnShow = (Button)findViewById(R.id.btnshow);
		String show;
        
        Cursor cursor = mAdapter.getCursor();
        long rowid;
        
        // The first child of the row holds the row position
        RelativeLayout parentRow = (RelativeLayout)view.getParent();
        TextView text = (TextView)parentRow.getChildAt(0);
        // The hidden position text must hold a plain integer, or parseInt throws.
        pos = Integer.parseInt(text.getText().toString());
        cursor.moveToPosition(pos);
        int colShow = cursor.getColumnIndex("altstatus");
        // Column 0 of the segments cursor is taken as the row id, as COL_ROWID is read elsewhere
        // in this class.
        int colRowId = DataConstants.COL_ROWID;
        int colSegType = cursor.getColumnIndex("title");
                                            
		show = cursor.getString(colShow);
        // Any stored value other than COLLAPSE, EXPAND included, switches to COLLAPSE.
        if (show.equals(NotesConstants.SegShow.COLLAPSE.name())) 
        { 
        	show = NotesConstants.SegShow.EXPAND.name(); 
        } else {
        	show = NotesConstants.SegShow.COLLAPSE.name(); 
        }

        rowid = cursor.getLong(colRowId); 
		mDb.updateSegmentAltStatus(rowid, show);		
        
        // Apply the same state to the following segments until the next titled one
        for(int i=pos+1; i < cursor.getCount(); i++) {
        	cursor.moveToNext();
        	if ("".equals(cursor.getString(colSegType))) { 
                rowid = cursor.getLong(colRowId); 
        		mDb.updateSegmentAltStatus(rowid, show);
        	} else { break; }
        }
        
        // Requery makes the new altstatus values visible before the rows are bound again.
        cursor.requery();
        cursor.moveToPosition(mPos);
	    mAdapter.notifyDataSetChanged();
	}
	
	public void updateTodo(View view) {
		int pos;
        
		LinearLayout findTodolist = (LinearLayout)view.getParent();
        TextView postext = (TextView)findTodolist.getChildAt(0);
        pos = Integer.parseInt(postext.getText().toString());
		
        Cursor cursor = mAdapter.getCursor();
        
        cursor.moveToPosition(pos);
        String todo = cursor.getString(cursor.getColumnIndex("segstatus"));
		// Declared as Long, so mTodoDoneList.remove below picks remove(Object) and removes by
		// value, not by index.
		Long rowid = cursor.getLong(cursor.getColumnIndex("_id"));
        if (todo.equals(NotesConstants.TODO_DONE)) 
        { 
        	todo = NotesConstants.TODO_NOT_DONE; 
    		view.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_check_off));
    		mTodoDoneList.remove(rowid);
        } else {
        	todo = NotesConstants.TODO_DONE; 
    		view.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_check_on));
    		mTodoDoneList.add(rowid);
        }
		mDb.updateSegment(rowid, "segstatus", todo);
		cursor.requery();
	}
	
	@Override
	public void onBackPressed() {
		// The title is derived and saved before doFinish closes the database.
		updateNoteTitle();
        doFinish(Activity.RESULT_OK);  
	}
	
	
	/**
	 * When the title button is empty and the note has segments, takes the first segment's title
	 * or, if that is empty, the first 30 characters of its note, trimmed; a 45-character note
	 * gives characters 0 to 29. updateDetails then stores any title that differs.
	 */
	private void updateNoteTitle() {
    
		if (mAdapter.getCount() > 0)
		{
	        if ("".equals(mBtnTitle.getText().toString())) {
	        	Cursor cursor = mAdapter.getCursor();

	        	//Get title from the segment title
	        	cursor.moveToFirst();
	        	String title = cursor.getString(cursor.getColumnIndex("title"));     	
	        	
	        	//If segment title is empty then use the note text (middle) from the segment
	        	if ("".equals(title)) {
	        		String note = cursor.getString(cursor.getColumnIndex("note"));
	        		if (!"".equals(note)) {
	        			int maxLen = 30;
	        			int noteLen;
	        			if (note.length() <= maxLen) {
	        				noteLen = note.length();
	        			} else {
	        				noteLen = maxLen;
	        			}
	        			mBtnTitle.setText(note.substring(0, noteLen).trim());
	        		}
	        	} else {
	        		mBtnTitle.setText(title.trim());
	        	}
	        }
		}
		
		updateDetails();
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.seglist_menu, menu);
        return true;
    }
	
	/**
	 * Rebuilt each time the menu opens: seglist_menu while the title frame is visible,
	 * seglist_menu2 while it is hidden by the full-screen item.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		MenuInflater inflater = getMenuInflater();
		if (findViewById(R.id.titleframe05).getVisibility() == View.VISIBLE) {
			inflater.inflate(R.menu.seglist_menu, menu);
		} else {
			inflater.inflate(R.menu.seglist_menu2, menu);
		}
        return true;
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Export items return their own result; unknown ids go to the superclass.
        boolean ok = false;
        switch (item.getItemId()) {
        	case R.id.menu_fullscreen:
	            	ok = true;
	            	findViewById(R.id.titleframe05).setVisibility(View.GONE);	
	                break;
	        case R.id.menu_normalscreen:
	        		ok = true;
	        		findViewById(R.id.titleframe05).setVisibility(View.VISIBLE);
	                break;
        	case R.id.menu_fontbig:
	            	ok = true;
	                mFontSize = FontSize.LARGE;
	            	// Requery and notify so every row is bound again with the new font size.
	            	mAdapter.getCursor().requery();
	            	mAdapter.notifyDataSetChanged();
	                break;
	        case R.id.menu_fontnormal:
	        		ok = true;
	        		mFontSize = FontSize.MEDIUM;
	            	mAdapter.getCursor().requery();
	            	mAdapter.notifyDataSetChanged();
	                break;
        	case R.id.menu_share:
        			ok = true;
            		share();
            		break;
        	case R.id.menu_exporttext:
	            	ok = exportText(NotesConstants.ExportType.TEXT, mDetailsRowId);
	                break;
	        case R.id.menu_exportmarkup:
	            	ok = exportText(NotesConstants.ExportType.MARKUP, mDetailsRowId);
	                break;
	        default:
	            	ok = super.onOptionsItemSelected(item);
	                break;
	    }
        return ok;
    }
	
    /**
     * Shows a toast and returns false when the note has no segments; otherwise ExportNote does the
     * work, and a success toast adds the location for the chosen type.
     */
    private boolean exportText(NotesConstants.ExportType type, long rowId) {

    	ExportNote exportNote;
    	boolean ok = false;
    	
    	if (mAdapter.getCount() <= 0) { 
    		NotesUtils.showToastLong(getResources().getString(R.string.exporttext_no_seg)); 
    	} else {
    		exportNote = new ExportNote(this);
    		ok = exportNote.exportText(type, rowId);
    		if (ok) {
    			String path="";
    			switch (type){
    				case TEXT: path = " /sdcard/data/com.ixsavel.praise/text"; break;
    				case MARKUP: path = " /sdcard/data/com.ixsavel.praise/markup-text"; break;
    				default: break;
    			}
    			NotesUtils.showToastLong(getResources().getString(R.string.exporttext_ok) + path);    			
    		} else { 
    			NotesUtils.showToastLong(getResources().getString(R.string.exporttext_not_ok)); 
    		}
    	}   
    	
    	return ok;
    }	
	
	/**
	 * Sends the note title as the subject and the full exported text as the body through the
	 * system chooser.
	 */
	public void share() {
	    Intent shareIntent = new Intent(Intent.ACTION_SEND);
	    shareIntent.setType("text/plain");
	    shareIntent.putExtra(Intent.EXTRA_SUBJECT, mDetails.mTitle);
	    shareIntent.putExtra(Intent.EXTRA_TEXT, getNoteText());
	    startActivity(Intent.createChooser(shareIntent, "Share"));
	}	
	
	/**
	 * Round trip through a file: the three-argument exportText writes the note as TEXT under a
	 * temp folder and returns the file name, and ImportNote.getText reads that file back as one
	 * string.
	 */
	public String getNoteText() {
		ExportNote exportNote = new ExportNote(this); 
		String fullFilename = exportNote.exportText(NotesConstants.ExportType.TEXT, mDetails.mId, "/data/com.ixsavel.praise/temp");
		ImportNote importNote = new ImportNote(this);
		return importNote.getText(fullFilename);			
	}
	

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	    if (v.getId() == R.id.segmentslist) {
	        Cursor cursor = mAdapter.getCursor();
	        //Get title from the segment title
        	String title = cursor.getString(cursor.getColumnIndex("title"));     	
        	
        	//If segment title is empty then use the note text (middle) from the segment
        	if ("".equals(title)) {
        		title = cursor.getString(cursor.getColumnIndex("note"));
        		}
        	int len = 20;
        	// Keeps substring in range: a 7-character title is used whole, while longer text is
        	// cut to 20 characters.
        	if (title.length() < len) len = title.length();
        	menu.setHeaderTitle(title.substring(0, len));
	        
	        String[] menuItems = getContextMenu();
	        for (int i = 0; i<menuItems.length; i++) {
	            menu.add(Menu.NONE, i, i, menuItems[i]);
	        }
	    }
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
	  AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	  int     menuItemIndex = item.getItemId();
	  String[] menuItems = getContextMenu();
	  // The item id indexes the same array the menu was built from, since getContextMenu depends
	  // only on mSegmentCopy.
	  String   menuItemName = menuItems[menuItemIndex];
	  // Copy and cut read the cursor's current row, so it is put on the pressed row.
	  mAdapter.getCursor().moveToPosition(info.position);

	  if (menuItemName.equals("Insert Before")) {
		  // Long-pressing row 2 and choosing Insert After calls addSegment(3), which gives a seqno
		  // between rows 2 and 3.
		  addSegment(info.position); 
	      }
	  else if (menuItemName.equals("Insert After")){
		  addSegment(info.position + 1); 
	  } else if (menuItemName.equals("Copy")) {
		  copySegment(info.position);
	  } else if (menuItemName.equals("Cut (Delete)")) {
		  cutSegment(info.position);
	  } else if (menuItemName.equals("Paste Before")) {
		  pasteSegment(info.position);
	  } else if (menuItemName.equals("Paste After")) {
		  pasteSegment(info.position + 1);
	  }
	  return true;
	}

	/**
	 * Returns the menu with paste entries once anything has been copied or cut.
	 */
	private String[] getContextMenu() {
		String[] rtn;
		if (mSegmentCopy == null) rtn = mContextMenuNoPaste;  
		else  rtn = mContextMenuPaste;
		return rtn;
	}

	/**
	 * Private overload taking DialogType, separate from Activity.showDialog(int). LABELS and
	 * NOTETYPE save their choice at once; NOTETITLE only changes the title button, and that text
	 * reaches the database at the next updateDetails.
	 */
	private void showDialog(DialogType dialogType) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		switch (dialogType) {
			case LABELS:		
				final String[] items = mLabels;
				builder.setTitle("Select a Label");
				
				builder.setItems(items, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int item) {
				    	mDetails.mLabels = items[item];
				    	Button btnLabels = (Button)findViewById(R.id.btnlabels);
						btnLabels.setText(mDetails.mLabels);
				    	mUpdated = true;
						updateDetails();
						updateNoteDetailsText();
				    }
				});
				break;
				
	
			case NOTETYPE:
				final String[] items2 = mNoteTypes;
				builder.setTitle("Select Note Type");
				builder.setItems(items2, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int item) {
				    	mDetails.mNoteType = items2[item];
				    	Button btnNoteType = (Button)findViewById(R.id.btnnotetype);
				    	btnNoteType.setText(mDetails.mNoteType);
				    	mUpdated = true;
				    	updateDetails();
				    	// Writes the new type into the segtype column of every segment with this
				    	// uuid, so the rows follow the note type.
				    	mDb.updateAllSegments(mDetails.mUuid, "segtype", mDetails.mNoteType);
				    	mAdapter.getCursor().requery();
				    	mAdapter.notifyDataSetChanged();
				    	
				    	//Show or hide Todo Button
				    	showTodoButton();
				    	updateNoteDetailsText();
				    }
				});
				break;
				
			case NOTETITLE:
				LayoutInflater factory = LayoutInflater.from(this);
				final View textEntryView = factory.inflate(R.layout.titleedit_dialog, null);
				((TextView)textEntryView.findViewById(R.id.edittitle)).setText(mBtnTitle.getText());
				builder.setTitle("Edit Note Title");
				builder.setView(textEntryView);
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
                    
				builder.setPositiveButton(R.string.savebtn, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
							TextView title = (TextView)textEntryView.findViewById(R.id.edittitle);
							String str = title.getText().toString().trim();
	                        // Only the button changes here; updateDetails later sees it differ
	                        // from mDetails.mTitle and stores it.
	                        mBtnTitle.setText(str);
					}
				});
				
                break;
		
		}

		AlertDialog dialog = builder.create();
		// Opens the keyboard for the dialog, unlike the list screen, which keeps it hidden.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.show();
		
	}

	private void showTodoButton() {
		Button btnTodo = (Button)findViewById(R.id.btntodo);
    	if (mDetails.mNoteType.equals(NotesConstants.NoteType.TODO.name())) {
    		btnTodo.setVisibility(View.VISIBLE);
    	} else {
    		btnTodo.setVisibility(View.GONE);
    	}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		Boolean addSeg;
		
		switch(requestCode) {
			case NotesConstants.DETAILSLIST_SCREEN: 
				if (resultCode == RESULT_OK) {
					getDetailsFromDb();
					((Button)findViewById(R.id.btnlabels)).setText(mDetails.mLabels);
					((Button)findViewById(R.id.btnnotetype)).setText(mDetails.mNoteType);
					showTodoButton();
					updateNoteDetailsText();
				}
				break;
				
			case NotesConstants.LABELSLIST_SCREEN:
				if (resultCode == RESULT_OK) {
					// On RESULT_OK, LabelsList is expected to return an intent with a "LABEL"
					// extra.
					mDetails.mLabels = data.getStringExtra("LABEL");
					Button btnLabels = (Button)findViewById(R.id.btnlabels);
					btnLabels.setText(mDetails.mLabels);
					mDb.updateDetails(mDetails);
					updateNoteDetailsText();
				}
				break;
				
			case NotesConstants.SEGMENTDETAILS_SCREEN:
				addSeg = data.getBooleanExtra("ADD_SEGMENT", false);				
				// SegmentEdit can ask for another segment with ADD_SEGMENT, even when it does not
				// return RESULT_OK. It returns RESULT_CANCELED after removing an emptied segment,
				// so the list is requeried whatever the result.
				if ((resultCode == RESULT_OK) || addSeg) {
					mUpdated = true;
					updateDetails();
				}
				requerySegmentsList();
				if (addSeg) { 
					// Inserts just after the segment that was edited; if it sat at position 4, the
					// new one goes to 5, and editSegment copies mPos into mPosTemp again so the
					// next request gives 6.
					mPosTemp++;
					addSegment(mPosTemp);
				}
				break;
		}
		
	}

	/**
	 * Gives the clipboard record the seqno for pos and inserts it; the same object stays in
	 * mSegmentCopy, so each later paste inserts another copy of its contents.
	 */
	private void pasteSegment(int pos) {
		mSegmentCopy.mSeqno = calcSeqNo(pos);
		mDb.insertSegment(mSegmentCopy);
		mAdapter.getCursor().requery();
		updateSegmentCount();
		updateNoteDetailsText();
		mUpdated = true;
		updateDetails();
	}

	/**
	 * Copies the cursor's current row into the clipboard; onContextItemSelected has already moved
	 * the cursor to the long-pressed row.
	 */
	private void copySegment(int pos) {
		mAdapter.getCursor().getString(1);
		if (mSegmentCopy == null) mSegmentCopy = new SegmentRecord();
		Cursor cursor = mAdapter.getCursor();
		mSegmentCopy.setColumnsIndex(cursor);
		mSegmentCopy.setDetails(cursor);		
	}

	private void cutSegment(int pos) {
		copySegment(pos);
		// Deletes the row now under the cursor, the one just copied, by its row id.
		boolean ok = mDb.deleteSegment(mAdapter.getCursor().getLong(DataConstants.COL_ROWID));
		if (ok) {
			// DELETE makes requerySegmentsList keep the cursor's position, which the next line
			// sets to the cut row's index.
			mListAction = NotesConstants.ListAction.DELETE;
			mAdapter.getCursor().moveToPosition(pos);
			requerySegmentsList();
			mUpdated = true;
			updateDetails();
			updateNoteDetailsText();
		}
	}

	/**
	 * Picks the row to restore: EDIT and DELETE keep the cursor's position, ADD uses count + 1,
	 * and other actions such as ADD_VERSE use the last row. It then requeries, moves there and
	 * refreshes the count and details line.
	 */
	private void requerySegmentsList() {
		if (mListAction== null ) {mListAction = NotesConstants.ListAction.EDIT;}
		switch (mListAction) {
			case EDIT: 
				mPos = mSegCursor.getPosition();
				break; 
			case ADD: 
				mPos = mSegCursor.getCount() + 1; 
				break;
			case DELETE:
				mPos = mSegCursor.getPosition();
				break; 
			default: 
				mPos = (mSegCursor.getCount()-1);
				break;
		}
		mAdapter.getCursor().requery();
		updateSegmentCount();
		updateNoteDetailsText();
		mAdapter.getCursor().moveToPosition(mPos);
		mAdapter.notifyDataSetChanged();
		updateSegmentCount();
		updateNoteDetailsText();
	}
	
	/**
	 * Returns a seqno for a new row at pos: last + SEQNO_STEP for pos equal to the row count,
	 * otherwise the midpoint from calcSeqNo2. With seqnos 20 and 30 at positions 1 and 2, pos 2
	 * gets 25.
	 */
	private int calcSeqNo(int pos) {
		int seqno;
		Cursor cursor = mAdapter.getCursor();		
		int column = cursor.getColumnIndex("seqno");
		int curr_seqno;
		
		if (pos == NEW_RECORD) 
		{
			curr_seqno = 0;
			seqno = calcSeqNo2(pos);
		} else if (pos == cursor.getCount()){
			cursor.moveToLast();
			curr_seqno = cursor.getInt(column);
			seqno = curr_seqno + NotesConstants.SEQNO_STEP;
		} else 
		{               
			cursor.moveToPosition(pos);
    		curr_seqno = cursor.getInt(column);
			seqno = calcSeqNo2(pos);
		}
		
		//If before +/- 1 or exactly the position of the record at pos,
		//then recalculate.
		if ((seqno + 1 == curr_seqno) || (seqno == curr_seqno)){
			Toast.makeText(getApplicationContext(), "Inserting segment. Please wait...", Toast.LENGTH_SHORT).show();
			
    		cursor.moveToFirst();
    		int seq2 = NotesConstants.SEQNO_STEP;
    		// Assigns SEQNO_STEP, 2 * SEQNO_STEP and so on in the cursor's seqno order, so the
    		// order stays the same and a full step opens between rows.
    		for (int i=0; i < cursor.getCount(); i++) {
    			long rowid = cursor.getLong(cursor.getColumnIndex("_id"));
    			mDb.updateSegmentSeqNo(rowid, seq2);
    			cursor.moveToNext();
    			seq2 = seq2 + NotesConstants.SEQNO_STEP;
    		}
    		cursor.requery();
    		// calcSeqNo2 reads the upper neighbour from the cursor's current row, so the cursor
    		// must be on pos before it runs.
    		cursor.moveToPosition(pos);
    		column = cursor.getColumnIndex("seqno");
			seqno = calcSeqNo2(pos);
			return seqno;
			
		} else 
		{
			return seqno;
		}
		
	}
	
	/**
	 * Midpoint between the row before pos and the cursor's current row; at pos 0 the lower bound
	 * is 0, so a first seqno of 10 gives 5, while a first seqno of 1 gives 0 and makes calcSeqNo
	 * renumber.
	 */
	private int calcSeqNo2(int pos) {
		int seq;
		Cursor cursor = mAdapter.getCursor();		
		int column = cursor.getColumnIndex("seqno");
		int seqFrom = 0;
		int seqTo = 0;
		if (mAdapter.getCount() > 0) {
			seqTo = cursor.getInt(column);
		}
		
		switch (pos) {
		case NEW_RECORD:
			// NEW_RECORD gets SEQNO_STEP in an empty note, otherwise the last seqno plus
			// SEQNO_STEP.
			if (mAdapter.getCount() == 0) {seq = NotesConstants.SEQNO_STEP;}
			else {
				cursor.moveToLast();
				seq = cursor.getInt(column);
				seq = seq + NotesConstants.SEQNO_STEP;
			}
			break;
		case 0: 
			seq = (seqFrom + seqTo)/2;
			break;
		default:
			cursor.moveToPosition(pos-1);
			seqFrom = cursor.getInt(column);
			seq = (seqFrom + seqTo)/2;
			break;
		}
		return seq;
	}
	
	private void addSegment(int pos) {
		addSegment(pos, NotesConstants.ListAction.EDIT);
	}

	
	/**
	 * Inserts an empty segment with this note's uuid and type at the seqno for pos, requeries,
	 * sets mPos, marks the note changed and opens the new row in SegmentEdit.
	 */
	private void addSegment(int pos, NotesConstants.ListAction listAction) {
		SegmentRecord segment = new SegmentRecord();
		segment.mUuid = this.mUuid;
		segment.mSeqno = calcSeqNo(pos);
		segment.mSegType = mDetails.mNoteType;
		
		//Insert segment
    	segment.mId = mDb.insertSegment(segment);
    	mAdapter.getCursor().requery();
    	
    	if (pos == NEW_RECORD) { 
    		// Appended rows are last, so the list is scrolled to the final row.
    		mPos = (mAdapter.getCount()-1);
    		mSegList.setSelection(mPos);
    	} else {
    		mPos = pos;
    	}
    	mUpdated = true;
		updateDetails();
    	editSegment(segment.mId, listAction);
	}
	
	private void editSegment (long rowId) {
		editSegment(rowId, NotesConstants.ListAction.EDIT);
	}
	
	/**
	 * Records the action for requerySegmentsList and snapshots mPos into mPosTemp before
	 * SegmentEdit starts; SegmentEdit receives the row id and the action name.
	 */
	private void editSegment (long rowId, NotesConstants.ListAction listAction) {
		mListAction = listAction;
		mPosTemp = mPos;
		Bundle bundle = new Bundle();
		bundle.putLong("_id", rowId);
		bundle.putString("ACTION", mListAction.toString());
		Intent myIntent = new Intent(mContext, SegmentEdit.class);
		myIntent.putExtras(bundle);
		startActivityForResult(myIntent, NotesConstants.SEGMENTDETAILS_SCREEN);//LAUNCH EDIT SEGMENT				
	}

	/**
	 * DetailsEdit gets the details row id; its result triggers a reload of mDetails in
	 * onActivityResult.
	 */
	private void editDetails () {
		mListAction = NotesConstants.ListAction.EDIT;
		Bundle bundle = new Bundle();
		bundle.putLong("_id", mDetailsRowId);
		bundle.putString("ACTION", mListAction.toString());
		Intent myIntent = new Intent(mContext, DetailsEdit.class);
		myIntent.putExtras(bundle);
		startActivityForResult(myIntent, NotesConstants.DETAILSLIST_SCREEN);//LAUNCH EDIT DETAILS				
	}
	
	/**
	 * Writes only when the title button differs from the stored title or mUpdated is set; a
	 * title-only change with mUpdated false is written without a new modified date.
	 */
	private void updateDetails() {
        if (!mBtnTitle.getText().toString().equals(mDetails.mTitle) || mUpdated) {
        	mDetails.mTitle = mBtnTitle.getText().toString();
        	if (mUpdated) {
        		mDetails.mModifiedDate = NotesUtils.getTimestamp();
        	}
        	mDb.updateDetails(mDetails);
        }
	}
	        
	/**
	 * Reads the details row into a new record, takes its uuid for the segment queries and shows
	 * its trimmed title on the title button.
	 */
	private void getDetailsFromDb() {
	    mDetCursor = mDb.getDetails(mDetailsRowId);
	    mDetails = new DetailsRecord(mDetCursor);
        mUuid = mDetails.mUuid;
        mBtnTitle.setText(mDetails.mTitle.trim());
	}
	    
	/**
	 * Closes the database before returning RESULT_OK with an empty intent, so nothing may use mDb
	 * after this call.
	 */
	private void doFinish(int results) {
		mDb.close();
        Intent mIntent = new Intent();
        setResult(results, mIntent);
        finish();        
	}

	@Override
	protected void onResume() {
		super.onResume();
	}	    

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDb.close();
	}
	
	/**
	 * Shows the row count and, when the list is empty, a hint to add segments.
	 */
	private void updateSegmentCount() {
		mCountText.setText("" + mSegList.getCount());
		
		if (mSegList.getCount() == 0) {
			updateStatusText(getString(R.string.newnoteaddsegments));
		} else {
			updateStatusText("");
		}
	}
	
	private void updateStatusText(String str) {
		mStatusText.setText(str);
	}

	/**
	 * Shows columns 0 and 1 of the given details cursor in a long toast.
	 */
	private void displayDetails(Cursor c){
		NotesUtils.showToastLong(
	        "id: " + c.getString(0) + "\n" +
	        "TITLE: " + c.getString(1)
	    );	
	}

	
	/**
	 * Inserts a segment for this note with seqno 10 and a title made from the uuid and that seqno.
	 */
	private void testInsertSegment() {
		NotesUtils.getTimestamp();    	 
	    SegmentRecord seg = new SegmentRecord();
	    seg.mUuid = mUuid;
	    seg.mSeqno = 10L;
	    seg.mTitle = "" + mUuid + seg.mSeqno;
	    
	    mDb.insertSegment(seg);
                			
	}

	/**
	 * Reads the details row with id 1, shows it or a "No title found" toast, then closes the
	 * cursor.
	 */
	private void testGetDetails() {
	    Cursor c = mDb.getDetails(1L);
	    if (c.moveToFirst()) { 
	    	displayDetails(c);
	    } else {
 	    	Toast.makeText(this, "No title found", Toast.LENGTH_LONG).show();
    	}
	    c.close();
	}
	
	/**
	 * Only MEDIUM and LARGE are set in this class, from the options menu.
	 */
	public enum FontSize {
		SMALL,
		MEDIUM,
		LARGE,
	}	
}
