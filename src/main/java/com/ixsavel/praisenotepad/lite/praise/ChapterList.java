/*
 * Shows one chapter of Bible text as a list, with buttons for next, previous and picking a
 * passage. The reading position (version, book, chapter and first visible verse) lives in the
 * "bible_prefs" SharedPreferences. It is loaded in onStart and saved in onStop, on back, and after
 * a passage is picked. VerseSelect returns a book, chapter and verse, and getChapter loads that
 * chapter through Bible, scrolls to the verse and updates the title.
 */
package com.ixsavel.praisenotepad.lite.praise;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsavel.praisenotepad.lite.NotesConstants;
import com.ixsavel.praisenotepad.lite.R;

import java.util.ArrayList;

public class ChapterList extends Activity {
	/**
	 * The adapter holds this same list, which is refilled in place before notifyDataSetChanged.
	 * Replacing the reference would leave the adapter showing stale data.
	 */
	ArrayList<String> mVerses = new ArrayList<String>();
	ListView mChapterList;
	ChapterListAdapter mAdapter;
	String mBook;
	int mChapter;
	int mVerse;
	String mVersion = "KJV";
	TextView mTitle;
	private static final String BIBLE_PREFS = "bible_prefs";
	private static final String BIBLE_BOOK = "BIBLE_BOOK";
	private static final String BIBLE_CHAPTER = "BIBLE_CHAPTER";
	private static final String BIBLE_VERSION = "BIBLE_VERSION";
	private static final String BIBLE_VERSE = "BIBLE_VERSE";
	/**
	 * List position 0 is the first verse.
	 */
	private static final int FIRST_VERSE = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.chapterlist);

	    Button btnNext = (Button) findViewById(R.id.btnnext);
	    Button btnPrev = (Button) findViewById(R.id.btnprev);
	    Button btnSelect = (Button) findViewById(R.id.btnselect);
	    mChapterList = (ListView) findViewById(R.id.chapterlist);
	    mTitle = (TextView) findViewById(R.id.chapter_title);
	    
		mAdapter = new ChapterListAdapter(this, R.layout.chapterlist_item, mVerses);
	    mChapterList.setAdapter(mAdapter);
	    
	    btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Past the last chapter, getChapter finds no verses and steps mChapter back again.
				mChapter++;
				getChapter (FIRST_VERSE);
			}
	    });
	    
	    btnPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// From chapter 1 the value drops to 0, nothing loads, and it is reset to 1.
				mChapter--;
				if (mChapter > 0) getChapter(FIRST_VERSE);
				else mChapter = 1;
			}
	    });
	    
	    btnSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			 	Bundle bundle = new Bundle();
			 	Intent myIntent = new Intent(getApplicationContext(), VerseSelect.class);
			 	myIntent.putExtras(bundle);
			 	startActivityForResult(myIntent, NotesConstants.VERSESELECT_SCREEN);
			}
	    });

	}
	
	@Override
	public void onBackPressed() {
		saveStatus();
		finish();
	}

	@Override
	protected void onStart() {
		SharedPreferences settings = getSharedPreferences(BIBLE_PREFS, MODE_PRIVATE);
		mVersion = settings.getString(BIBLE_VERSION, "KJV");
		mBook = settings.getString(BIBLE_BOOK, "Genesis");
		mChapter = settings.getInt(BIBLE_CHAPTER, 1);
		mVerse = settings.getInt(BIBLE_VERSE, FIRST_VERSE);
		getChapter (mVerse);
		super.onStart();
	}

	@Override
	protected void onStop() {
		// The first visible row is stored as the verse index to scroll back to next time.
		mVerse = mChapterList.getFirstVisiblePosition();
		saveStatus();
		super.onStop();
	}
	
	private void saveStatus() {
		SharedPreferences settings = getSharedPreferences(BIBLE_PREFS, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(BIBLE_VERSION, mVersion);
		editor.putString(BIBLE_BOOK, mBook);
		editor.putInt(BIBLE_CHAPTER, mChapter);
		editor.putInt(BIBLE_VERSE, mVerse);
		// commit writes synchronously before the activity continues stopping.
		editor.commit();
  	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
		case NotesConstants.VERSESELECT_SCREEN: // verse selection
			if (resultCode == RESULT_OK) { 
				mBook = data.getStringExtra("BOOK");
				mChapter = data.getIntExtra("CHAPTER", 1);
				// E.g. verse 5 becomes list position 4. A missing extra gives -1.
				mVerse = data.getIntExtra("VERSE_FROM", 0) - 1; // offset with widget starting from 1 but listview starting from 0
				saveStatus();
				getChapter(mVerse);
			}
			break;

		default: break;
		}
		
	}

	private void getChapter (int verse) {
		// Always reads the KJV asset folder; mVersion is saved and restored but does not affect
		// loading.
		Bible bible = new Bible(getApplicationContext(), "KJV");
	    ArrayList<String> verses = bible.getChapter(mBook, mChapter);
	    // An empty result leaves the list unchanged and undoes the caller's increment, so Next on
	    // the last chapter stays put.
	    if (verses.size() > 0) {
	    	mVerses.clear();
	    	mVerses.addAll(verses);
	    	mAdapter.notifyDataSetChanged();
	    	mChapterList.setSelection(verse);
	    	setTitle ();
	    } else mChapter--;
	}
	
	private void setTitle () {
		mTitle.setText(mBook + " " + mChapter);
	}

}
