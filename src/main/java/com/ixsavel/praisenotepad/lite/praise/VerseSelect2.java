/*
 * Lets the user pick a Bible passage in four grid steps (book, chapter, first verse, last verse)
 * and returns it to the caller. Selections are held as zero-based indices that stay NOT_SELECTED
 * until chosen. Each step refills the shared mItems list that the grid adapter draws from. Book
 * names and per-chapter verse counts are read from the books.txt asset at creation. Preview loads
 * KJV0 text at once and NIV/NKJV text in a background task, which a UUID token ties to the latest
 * request. Done puts the title, the one-based book, chapter and verse range, and the text into the
 * result Intent, and stores the chosen version in preferences.
 */
package com.ixsavel.praisenotepad.lite.praise;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.ixsavel.praisenotepad.lite.Settings;
import com.ixsavel.praisenotepad.lite.R;
import com.ixsavel.praisenotepad.lite.util.NotesUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.UUID;

public class VerseSelect2 extends Activity {
	private static final int BOOKS_COUNT = 66;
	private static final int MAX_CHAPTER_COUNT = 200;
	private static final int MAX_VERSE_COUNT = 200;
	private static final int NOT_SELECTED = -1;
	/**
	 * Fills the VER_TO grid cells before the first verse, so a grid position still equals the
	 * verse index.
	 */
	private static final String mNoneSymbol = "*";
		
	/**
	 * The grid step shown; resetSelectFields relies on this order to clear the current step and
	 * every later one.
	 */
	private enum SelectType { BOOK, CHAP, VER_FROM, VER_TO }

	private SelectType mSelect = SelectType.BOOK;

			
	/**
	 * The same list object is handed to the adapter, so showItems clears and refills it in place
	 * and then calls notifyDataSetChanged.
	 */
	ArrayList<String> mItems = new ArrayList<String>();
	
	VerseSelectAdapter mAdapter;
	
	private ArrayList<String> mShortName = new ArrayList<String>();
	private ArrayList<String> mLongName = new ArrayList<String>();
	/**
	 * mChapters[i] is the chapter count of book i and mVerses[i][j] the verse count of its chapter
	 * j, so books.txt may hold at most 66 lines with at most 200 chapter fields each.
	 */
	private int[] mChapters = new int[BOOKS_COUNT];
	private int[][] mVerses = new int[BOOKS_COUNT][MAX_CHAPTER_COUNT];
	/**
	 * mCount holds "1" to "200" and mNone holds 200 copies of the none symbol; showItems copies
	 * sublists of them into the grid.
	 */
	private ArrayList<String> mCount = new ArrayList<String>();
	private ArrayList<String> mNone = new ArrayList<String>();
	private int mBook = NOT_SELECTED;
	private int mChapter = NOT_SELECTED;
	private int mVerseFrom = NOT_SELECTED;
	private int mVerseTo = NOT_SELECTED;
	/**
	 * Empty means no text is loaded; every new selection or version change clears it.
	 */
	private String mVerseText = "";
	private boolean mDone = false;
	private VerseConstants.BibleVersion mVersion;
	
	GridView mGridView;
	TextView mVerseTextView;
	TextView mVersionTitle;
	ScrollView mScroll;
	View mFrameDone;
	Button mBtnDone;
	Button mBtnCancel;
	Button mBtnPreview;
		
	/**
	 * Token of the latest background fetch; setting it to null makes a running task's result be
	 * ignored.
	 */
	private String mUUID;

    GoogleAnalyticsTracker tracker;

	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.verseselect);
		NotesUtils.mContext = getApplicationContext();
	   	
		mVerseTextView = (TextView)findViewById(R.id.verse_text);
	   	mVersionTitle = (TextView)findViewById(R.id.bible_version_text);
	   	mScroll = (ScrollView)findViewById(R.id.scroll_verse);
		mGridView = (GridView) findViewById(R.id.grid_book);
		mFrameDone = findViewById(R.id.frame_verse_done);
	
		// init must run after mGridView is found, because it sets the adapter, and before
		// showItems, which reads mShortName.
		init();
		showItems(SelectType.BOOK);
				
		SharedPreferences settings = getSharedPreferences(VerseConstants.PREFS_FILE, MODE_PRIVATE);
		// valueOf throws if the stored name is not a BibleVersion constant; KJV0 is the default
		// when nothing is stored.
		mVersion = VerseConstants.BibleVersion.valueOf(settings.getString("BIBLE_VERSION", VerseConstants.BibleVersion.KJV0.name()));
		mVersionTitle.setText(getVersionTitle(mVersion.ordinal()));
		
		if (!Settings.TESTING) {
			tracker = GoogleAnalyticsTracker.getInstance();
		    tracker.start("UA-XXXXXXXX-X",this);
		}
		
		mBtnDone = (Button)findViewById(R.id.btn_verse_done);
		mBtnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After the first verse is chosen, showItems resets mVerseTo to NOT_SELECTED, so
				// this clamp turns it into a single-verse range.
				if(mVerseTo < mVerseFrom) {
					mVerseTo = mVerseFrom;
				}
				
				// For KJV0, getVerse fills mVerseText before doFinish runs; for the other versions
				// Done is enabled only by onPostExecute, once text has been stored.
				if("".equalsIgnoreCase(mVerseText.trim())) {
					getVerse("");
				}			
				doFinish(RESULT_OK);
			}
		});
		
		mBtnCancel = (Button)findViewById(R.id.btn_verse_cancel);
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves the preview and shows the grid again, the same switch that onBackPressed
				// makes.
				mBtnPreview.setVisibility(View.VISIBLE);
				mBtnCancel.setVisibility(View.GONE);
				mGridView.setVisibility(View.VISIBLE);
				mScroll.setVisibility(View.GONE);
			}
		});
		
		mBtnPreview = (Button)findViewById(R.id.btn_verse_preview);
		mBtnPreview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mVerseTo < mVerseFrom) {
					mVerseTo = mVerseFrom;
				}
				
				// Indices become one-based, e.g. chapter index 2, first 15 and last 16 give "<long
				// name> 3:16-17"; one verse gives "<long name> 3:16".
				String title = mLongName.get(mBook) + " " + (mChapter + 1) + ":" + (mVerseFrom + 1);
				if(mVerseFrom != mVerseTo) {
					title += "-" + (mVerseTo + 1);					
				}
				getVerse(title);
			}
		});
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {				
				itemSelected(position);
			}
        });
	}
		
	/**
	 * KJV0 is read at once through Bible; NIV and NKJV show a placeholder and start getVerseTask,
	 * leaving mVerseText unchanged until it finishes; any other version clears the text.
	 */
	private void getVerse(String title) {
		switch(mVersion) {
			case KJV0:
				Bible bible = new Bible(getApplicationContext(), "KJV");
				mVerseText = bible.getVerse(mLongName.get(mBook), mChapter + 1, mVerseFrom + 1, mVerseTo + 1);
				showVerse2(title, mVerseText);
				break;
			case NIV:
			case NKJV:
				showVerse2(title, "Retrieving from BibleGateway.com ...");
				if (!Settings.TESTING) {
					startTrackerTask("/preview");
				}
				// A new token per request, so a task started earlier keeps its own token and its
				// result is dropped.
				mUUID = UUID.randomUUID().toString();
				getVerseTask task = new getVerseTask();  
				task.execute(new String[] { mUUID });				
				break ;
			default:
				mVerseText = "";
				break ;
		}

	}
	
	/**
	 * Shows the passage in a dialog; Save finishes with RESULT_OK and Cancel only closes the
	 * dialog.
	 */
	private void showVerse(String title, String verse) {
		AlertDialog alertDialog = new AlertDialog.Builder(this)
        	.setTitle(title)
        	.setMessage(Html.fromHtml(verse))
        	.setPositiveButton("Save", new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int whichButton) {
        			doFinish(RESULT_OK);
        		}
        })
        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int whichButton) {
        			// Do nothing.
        		 }
        })
        .create();
		alertDialog.show();
	}
	/**
	 * Swaps the grid for the scrolling text; text that starts with "<HTML>", as getVerseTask
	 * builds it, is parsed as HTML and any other text is shown as plain text.
	 */
	private void showVerse2(String title, String verse) {
		mBtnPreview.setVisibility(View.GONE);
		mBtnCancel.setVisibility(View.VISIBLE);
		mGridView.setVisibility(View.GONE);
		mScroll.setVisibility(View.VISIBLE);
		if (verse.startsWith("<HTML>")) {
			mVerseTextView.setText(Html.fromHtml(verse));
		} else {
			mVerseTextView.setText(verse);
		}
	}
	
	/**
	 * While the preview is shown, Back returns to the grid; otherwise it saves the version and
	 * leaves without setResult, so the caller gets RESULT_CANCELED.
	 */
	public void onBackPressed() {
		if(mGridView.getVisibility() == View.GONE) {
			mBtnPreview.setVisibility(View.VISIBLE);
			mBtnCancel.setVisibility(View.GONE);
			mGridView.setVisibility(View.VISIBLE);
			mScroll.setVisibility(View.GONE);		
		} else {
	      	SharedPreferences settings = getSharedPreferences(VerseConstants.PREFS_FILE, MODE_PRIVATE);
	    	SharedPreferences.Editor editor = settings.edit();
	    	editor.putString("BIBLE_VERSION", mVersion.name());
	    	editor.commit();
			super.onBackPressed();
		}

	}
	
	/**
	 * Besides the adapter, builds the shared label lists that showItems draws its sublists from.
	 */
	private void init() {		
		readBooksData();
		mAdapter = new VerseSelectAdapter(this, R.layout.verse_item, mItems);
		mGridView.setAdapter(mAdapter);

		for(int i = 0; i < MAX_VERSE_COUNT; i++) {
			mCount.add(Integer.toString(i + 1));
			mNone.add(mNoneSymbol);
		}
	}
	
	/**
	 * Highlights the label for the step, brings the grid back, refills it, clears the fields of
	 * this and later steps, and hides the Done frame while any part is unset.
	 */
	private void showItems(SelectType select) {
		mSelect = select;
		setBackground(R.id.verse_book, false);
		setBackground(R.id.verse_chapter, false);
		setBackground(R.id.verse_from, false);
		setBackground(R.id.verse_to, false);
		
		if(mGridView.getVisibility() == View.GONE) {
			mBtnPreview.setVisibility(View.VISIBLE);
			mBtnCancel.setVisibility(View.GONE);
			mGridView.setVisibility(View.VISIBLE);
			mScroll.setVisibility(View.GONE);		
		}
		
		mItems.clear();
				
		switch(mSelect) {
		case BOOK:
			mAdapter.setShowBooks(true);
			mItems.addAll(mShortName);			
			setBackground(R.id.verse_book, true);
			break;
		case CHAP:
			mAdapter.setShowBooks(false);
			// A book with 50 chapters gives the labels "1" to "50".
			mItems.addAll(mCount.subList(0, mChapters[mBook]));
			setBackground(R.id.verse_chapter, true);
			break;
		case VER_FROM:
			mAdapter.setShowBooks(false);
			mItems.addAll(mCount.subList(0, mVerses[mBook][mChapter]));
			setBackground(R.id.verse_from, true);
			break;
		case VER_TO:
			mAdapter.setShowBooks(false);
			// For a 10-verse chapter with first verse index 3, the grid is "*", "*", "*", "4" …
			// "10", so position 3 is still verse 4.
			if(mVerseFrom > 0) {
				mItems.addAll(mNone.subList(0, mVerseFrom));
			}
			mItems.addAll(mCount.subList(mVerseFrom, mVerses[mBook][mChapter]));
			setBackground(R.id.verse_to, true);
			break;
		}
		
		// Runs after the grid is filled; in the VER_TO step it resets only mVerseTo, so mVerseFrom
		// is still valid for the sublist above.
		resetSelectFields();
		
		// In the VER_TO step mVerseTo was just reset, so the frame is hidden here and itemSelected
		// shows it again.
		if(mBook < 0 || mChapter < 0 || mVerseFrom < 0|| mVerseTo < 0) {
			findViewById(R.id.frame_verse_done).setVisibility(View.GONE);
		}
		
		mAdapter.notifyDataSetChanged();
	}
	
	private void setBackground(int textview, boolean selected) {
		if(selected) {
			((TextView)findViewById(textview)).setBackgroundDrawable(getResources().getDrawable(R.drawable.box_verse_selected));
		} else {
			((TextView)findViewById(textview)).setBackgroundDrawable(getResources().getDrawable(R.drawable.box_verse_select));
		}
	}
	
	/**
	 * pos is the tapped position in the current grid, which equals the index of the book, chapter
	 * or verse.
	 */
	private void itemSelected(int pos) {
		
		// Any new selection discards previously loaded text and any fetch still running.
		mVerseText = "";
		mUUID = null;
				
		switch(mSelect) {
		case BOOK:
			TextView view = (TextView)findViewById(R.id.verse_book);
			// Tapping the current book keeps mBook, but the chapter list is still rebuilt and the
			// chapter and verse fields are still cleared.
			if(!view.getText().equals(mLongName.get(pos))) {
				view.setText(mLongName.get(pos));
				mBook = pos;
			}
			showItems(SelectType.CHAP);
			break;
		case CHAP:
			((TextView)findViewById(R.id.verse_chapter)).setText(mItems.get(pos));
			mChapter = pos;
			showItems(SelectType.VER_FROM);
			break;
		case VER_FROM:
			((TextView)findViewById(R.id.verse_from)).setText(mItems.get(pos));
			// The last verse starts out equal to the first, giving a one-verse range.
			mVerseFrom = pos;
			mVerseTo = pos;
			showItems(SelectType.VER_TO);
			// Shows again the Done frame that showItems just hid, and enables Done only for KJV0.
			if(mBook >= 0 && mChapter >= 0 && mVerseFrom >= 0) {
				findViewById(R.id.frame_verse_done).setVisibility(View.VISIBLE);
				setSaveButton();
			}
			break;
		case VER_TO:
			// Taps on the "*" cells before the first verse are ignored.
			if(pos >= mVerseFrom) {
				((TextView)findViewById(R.id.verse_to)).setText(mItems.get(pos));
				mVerseTo = pos;
				if(mBook >= 0 && mChapter >= 0 && mVerseFrom >= 0 && mVerseTo >= 0) {
					findViewById(R.id.frame_verse_done).setVisibility(View.VISIBLE);
					setSaveButton();
				}
			}
			break;
		}
	}
	
	/**
	 * KJV0 text is read at once, so Done can be enabled now; other versions wait for the fetch to
	 * enable it.
	 */
	private void setSaveButton() {
		if(mVersion == VerseConstants.BibleVersion.KJV0) {
			mBtnDone.setEnabled(true);
		} else {
			mBtnDone.setEnabled(false);
		}
	}
	
	/**
	 * The cases fall through, so clearing the chapter also clears both verses; the BOOK step
	 * clears nothing.
	 */
	private void resetSelectFields() {
			
		switch(mSelect) {
			case CHAP:			
				mChapter = NOT_SELECTED;
				((TextView)findViewById(R.id.verse_chapter)).setText(getResources().getString(R.string.label_chapter));
			case VER_FROM:
				mVerseFrom = NOT_SELECTED;
				((TextView)findViewById(R.id.verse_from)).setText(getResources().getString(R.string.label_from));
			case VER_TO:
				mVerseTo = NOT_SELECTED;
				((TextView)findViewById(R.id.verse_to)).setText(getResources().getString(R.string.label_to));
		}
	}
	
	public void onClickVersion(View v) {
		// Cycles to the next version and wraps to KJV0 after the last title. VerseConstants.BIBLE_VERSION[bv]
		// must name a constant of VerseConstants.BibleVersion, or valueOf throws.
		int bv = mVersion.ordinal() + 1;
		// The text of the version left behind, and any fetch still running for it, is dropped.
		mVerseText = "";
		mUUID = null;
		// Wraps past the last title: with three titles, ordinal 2 gives bv 3, which becomes 0 and
		// KJV0.
		if(bv >= VerseConstants.BIBLE_VERSION_TITLE.length ) {
			bv = 0;
			mVersion = VerseConstants.BibleVersion.KJV0;
			mBtnDone.setEnabled(true);
		} else {
			mVersion = VerseConstants.BibleVersion.valueOf(VerseConstants.BIBLE_VERSION[bv]);
			mBtnDone.setEnabled(false);
		}
		mVersionTitle.setText(getVersionTitle(bv));
		// Any preview is closed, since its text belongs to the previous version.
		mBtnPreview.setVisibility(View.VISIBLE);
		mBtnCancel.setVisibility(View.GONE);
		mGridView.setVisibility(View.VISIBLE);
		mScroll.setVisibility(View.GONE);
	}
	/**
	 * Joins every version title with grey slashes and shows the title at index bv in bold yellow,
	 * the others in grey.
	 */
	private Spanned getVersionTitle(int bv) {
		StringBuilder builder = new StringBuilder();
		for(int i = 0; i < VerseConstants.BIBLE_VERSION_TITLE.length; i++) {
			// Bible Version Title
			if(i > 0 ) {
				builder.append("<font color=grey> / </font>");
			}
			if(i == bv) {
				builder.append("<b><font color=yellow>" + VerseConstants.BIBLE_VERSION_TITLE[i] + "</font></b>");
			} else {
				builder.append("<font color=grey>" + VerseConstants.BIBLE_VERSION_TITLE[i] + "</font>");
			}
		}
		return Html.fromHtml(builder.toString());
	}
	public void onClickBook(View v) {
		showItems(SelectType.BOOK);
	}
	
	public void onClickChapter(View v) {
		// Each step opens only once every earlier part of the passage is chosen.
		if(mBook >= 0) {
			showItems(SelectType.CHAP);
		}
	}
	
	public void onClickFrom(View v) {
		if(mBook >= 0 && mChapter >= 0) {
			showItems(SelectType.VER_FROM);
		}
	}
	
	public void onClickTo(View v) {
		if(mBook >= 0 && mChapter >= 0 && mVerseFrom >= 0) {
			showItems(SelectType.VER_TO);
		}
	}

	/**
	 * Each line is split on ";"; field 0 is skipped, fields 1 and 2 are the short and long names,
	 * and the rest are verse counts per chapter, so "x;A;Aaa;31;25" gives 2 chapters of 31 and 25
	 * verses. An IOException is logged and leaves whatever was read so far.
	 */
	private void readBooksData() {		
		try {
			InputStream is = getAssets().open("books.txt");
			BufferedReader br = new BufferedReader(new InputStreamReader(is));

			String line;
			String[] strs;
			int i = 0;
			int filedStart = 3;
			while ((line = br.readLine()) != null) {
				strs = line.split(";");
				mShortName.add(strs[1]);
				mLongName.add(strs[2]);
				mChapters[i] = strs.length - filedStart;
				for(int j = 0; j < mChapters[i]; j++) {
					mVerses[i][j] = Integer.parseInt(strs[j + filedStart]);
				}
				i++;
			}
			br.close();

		} catch (IOException e) {
			Log.e("ERR", e.getMessage());
		}
	}

	/**
	 * Returns one-based values, so chapter index 2 comes back as CHAPTER 3; the chosen version is
	 * stored before finishing.
	 */
	private void doFinish(int results) {
		String title = mLongName.get(mBook) + " " + (mChapter + 1) + ":" + (mVerseFrom + 1);
		if (mVerseFrom != mVerseTo) {
			title += "-" + (mVerseTo + 1);
		}
		// Out put Bible version along with title
		title = title + " (" + VerseConstants.BIBLE_VERSION[mVersion.ordinal()] + ")";
		Intent resultIntent = new Intent();
		resultIntent.putExtra("TITLE", title);
		resultIntent.putExtra("BOOK", mLongName.get(mBook));
		resultIntent.putExtra("CHAPTER", mChapter + 1);
		resultIntent.putExtra("VERSE_FROM", mVerseFrom + 1);
		resultIntent.putExtra("VERSE_TO", mVerseTo + 1);
		resultIntent.putExtra("VERSE_TEXT", mVerseText);
		setResult(results, resultIntent);

		SharedPreferences settings = getSharedPreferences(VerseConstants.PREFS_FILE, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("BIBLE_VERSION", mVersion.name());
		editor.commit();

		finish();
	}
	
     
    /**
     * Sends the page view and dispatches it off the UI thread.
     */
    protected class TrackerTask extends AsyncTask<String, Integer, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			String page = params[0];
			tracker.trackPageView(page);
			tracker.dispatch();
			return 0;
		}
    }
    
	public void startTrackerTask (String track) {
		TrackerTask trackerTask = new TrackerTask();  
		// "/preview" is sent as "/preview/A3".
		track = track + "/" + "A3";
		trackerTask.execute(new String[] {track});
	}

    /* getVerseTask: Background Task */
    private class getVerseTask extends AsyncTask<String, Void, String> {

    	/**
    	 * The request token this task was started with, compared with mUUID when it finishes.
    	 */
    	String tUUID;
    	
    	@Override
    	protected String doInBackground(String... parms) {
    		String response;
    		this.tUUID = parms[0];  
    		
    		// Reads the version and selection fields at the time it runs in the background.
    		BibleVerse bibleVerse = new BibleVerse(getApplicationContext(), mVersion.name());
    		response = bibleVerse.getVerse(mLongName.get(mBook), mChapter + 1, mVerseFrom + 1, mVerseTo + 1);
    		// The wrapper marks the text as HTML for showVerse2, and VERSE_TEXT is returned with
    		// it.
    		response = "<HTML>" + response + "</HTML>";
    		return response;    		   		   		
    	}
    	
    	@Override
    	protected void onPostExecute(String result) {
    		// Only the latest request is applied; a superseded task, or one whose token was
    		// cleared by a new selection, changes nothing.
    		if(tUUID.equals(mUUID)) {
    			mVerseText = result;
    			mVerseTextView.setText(Html.fromHtml(result));
    			mBtnDone.setEnabled(true);
    		}
    	}
  
    }     

 
}
