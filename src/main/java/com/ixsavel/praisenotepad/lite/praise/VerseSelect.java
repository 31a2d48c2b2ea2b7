/*
 * Lets the user pick a Bible passage by stepping through one grid: book, then chapter, then first
 * verse, then last verse. It returns the reference and its text to the calling activity. Book
 * names and verse counts per chapter are read once from an asset into parallel lists and arrays,
 * and the grid's list mItems is refilled in place at each step. The selection is kept as
 * zero-based indexes in mBook, mChapter, mVerseFrom and mVerseTo, where -1 means unset, and
 * choosing one level clears the levels below it. For KJV0 the text comes from a local Bible
 * object; for NIV and NKJV it comes from a background task whose result is kept only if its
 * request id is still current.
 */
package com.ixsavel.praisenotepad.lite.praise;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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

public class VerseSelect extends Activity {

    // Variables ----------------------------------------------------------
    GoogleAnalyticsTracker tracker;
    VerseSelectAdapter mAdapter;
    TextView mVerseTextView;
    TextView mVersionTitle;
    ScrollView mScroll;
    GridView mGridView;
    Button mBtnDone;
    Button mBtnCancel;
    Button mBtnPreview;
    View mFrameDone;
    /**
     * Sizes mChapters and the first dimension of mVerses; readBooksData writes one row per asset
     * line, so the asset may hold at most this many lines.
     */
    private static final int BOOKS_COUNT = 66;
    /**
     * Sets how many labels mCount and mNone hold; the subList calls in showItems need every
     * chapter and verse count to be no larger than this.
     */
    private static final int MAX_CHAPTER_COUNT = 200;
    private static final int MAX_VERSE_COUNT = 200;

    /**
     * Every "is chosen" test in this class is written as index >= 0, so this marker must stay
     * negative.
     */
    private static final int NOT_SELECTED = -1;
    /**
     * This exact list object is handed to the adapter in init, so showItems clears and refills it
     * rather than replacing it.
     */
    ArrayList<String> mItems = new ArrayList<String>();
    /**
     * mShortName and mLongName are parallel by book index: short names fill the book grid, and
     * long names go into titles, fetches and the result extras.
     */
    private ArrayList<String> mShortName = new ArrayList<String>();
    private ArrayList<String> mLongName = new ArrayList<String>();
    /**
     * mChapters[i] is the chapter count of book i, and mVerses[i][j] is the verse count of chapter
     * j of that book.
     */
    private int[] mChapters = new int[BOOKS_COUNT];
    private int[][] mVerses = new int[BOOKS_COUNT][MAX_VERSE_COUNT];
    /**
     * mCount holds the labels "1" to "200"; mNone holds "*" placeholders that pad the last-verse
     * grid.
     */
    private ArrayList<String> mCount = new ArrayList<String>();
    private ArrayList<String> mNone = new ArrayList<String>();
    private int mBook = NOT_SELECTED;
    private int mChapter = NOT_SELECTED;
    private int mVerseFrom = NOT_SELECTED;
    private int mVerseTo = NOT_SELECTED;
    /**
     * The text returned as VERSE_TEXT; empty means nothing has been fetched for the current
     * selection, and Done then looks it up.
     */
    private String mVerseText = "";
    private SelectType mSelect = SelectType.BOOK;
    private VerseConstants.BibleVersion mVersion;
    /**
     * Id of the newest background fetch; setting it to null makes any running fetch's result be
     * ignored.
     */
    private String mUUID;
    private boolean mDone = false;

    private static final String mNoneSymbol = "*";

    private enum SelectType {
        BOOK, CHAP, VER_FROM, VER_TO
    }

    // Lifecycle callbacks ------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // ---- Initialize -------------------------------------

        super.onCreate(savedInstanceState);
        setContentView(R.layout.verseselect);

        // ---- Global variables -------------------------------

        NotesUtils.mContext = getApplicationContext();

        // ---- Get components ---------------------------------

        mVerseTextView = (TextView) findViewById(R.id.verse_text);
        mVersionTitle = (TextView) findViewById(R.id.bible_version_text);
        mScroll = (ScrollView) findViewById(R.id.scroll_verse);
        mGridView = (GridView) findViewById(R.id.grid_book);
        mFrameDone = findViewById(R.id.frame_verse_done);

        // Must run before showItems, which fills the adapter created here from mShortName and
        // mCount.
        init();

        showItems(SelectType.BOOK);

        // Load Bible Version
        SharedPreferences settings = getSharedPreferences(VerseConstants.PREFS_FILE, MODE_PRIVATE);
        // The saved name is parsed with valueOf, so it must match an enum constant or valueOf
        // throws IllegalArgumentException; KJV0 is used when nothing has been saved.
        mVersion = VerseConstants.BibleVersion.valueOf(settings.getString("BIBLE_VERSION", VerseConstants.BibleVersion.KJV0.name()));
        // The ordinal is used as an index into the title array, so the enum order and the title
        // order must line up.
        mVersionTitle.setText(getVersionTitle(mVersion.ordinal()));

        // ---- Setup listeners --------------------------------

        if (!Settings.TESTING) {
          tracker = GoogleAnalyticsTracker.getInstance();
          tracker.start("UA-00000000-0", this);
        }

        mBtnDone = (Button) findViewById(R.id.btn_verse_done);
        mBtnCancel = (Button) findViewById(R.id.btn_verse_cancel);
        mBtnPreview = (Button) findViewById(R.id.btn_verse_preview);

        mBtnDone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // After a first verse is picked, showItems resets mVerseTo to -1, so this clamp
                // turns an unpicked end into a single verse. For example, from index 4 and to -1
                // become 4 to 4.
                if (mVerseTo < mVerseFrom) {
                    mVerseTo = mVerseFrom;
                }
                // For KJV0 this fills mVerseText synchronously before doFinish reads it. For other
                // versions, setSaveButton and onClickVersion disable Done, and onPostExecute
                // enables it only after it has stored the text.
                if ("".equalsIgnoreCase(mVerseText.trim())) {
                    getVerse("");
                }
                doFinish(RESULT_OK);
            }
        });

        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            // Goes back from the verse text to the grid and keeps the selection and any text
            // already fetched.
            public void onClick(View v) {
                mBtnPreview.setVisibility(View.VISIBLE);
                mBtnCancel.setVisibility(View.GONE);
                mGridView.setVisibility(View.VISIBLE);
                mScroll.setVisibility(View.GONE);
            }
        });

        mBtnPreview.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mVerseTo < mVerseFrom) {
                    mVerseTo = mVerseFrom;
                }

                // Indexes are turned into one-based numbers. For example, chapter 2, from 15 and
                // to 16 give "<long name> 3:16-17"; equal from and to give just "3:16".
                String title = mLongName.get(mBook) + " " + (mChapter+1) + ":" + (mVerseFrom+1);
                if (mVerseFrom != mVerseTo)
                    title += "-"+(mVerseTo+1);
                getVerse(title);
            }
        });

        mGridView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
                itemSelected(position);
            }
        });
    }

    /**
     * For KJV0 the text is read and shown at once. For NIV and NKJV a placeholder is shown and a
     * fetch starts under a new id. Any other version just clears the text.
     */
    private void getVerse(String title) {
        switch (mVersion) {
        case KJV0:
            Bible bible = new Bible(getApplicationContext(), "KJV");
            mVerseText = bible.getVerse(mLongName.get(mBook), mChapter+1, mVerseFrom+1, mVerseTo+1);
            showVerse2(title, mVerseText);
            break;
        case NIV:
        case NKJV:
            showVerse2(title, "Retrieving from BibleGateway.com ...");
            if (!Settings.TESTING) {
                startTrackerTask("/preview");
            }
            // A fresh id per request lets onPostExecute drop a slower, older fetch that finishes
            // after a newer one.
            mUUID = UUID.randomUUID().toString();
            getVerseTask task = new getVerseTask();
            task.execute(new String[] {mUUID});
            break;
        default:
            mVerseText = "";
            break;
        }
    }

    /**
     * doInBackground reads mVersion and the selection fields when it runs, not when it is started.
     * The result is wrapped in <HTML> tags, and that wrapped string is what Done hands back as
     * VERSE_TEXT.
     */
    private class getVerseTask extends AsyncTask<String, Void, String> {

        String tUUID;

        @Override
        protected String doInBackground(String... uuid) {
            // Keeps the id this task was started with, for comparison in onPostExecute.
            tUUID = uuid[0];
            BibleVerse bibleVerse = new BibleVerse(getApplicationContext(), mVersion.name());
            String response = "<HTML>" +
            	bibleVerse.getVerse(mLongName.get(mBook), mChapter+1, mVerseFrom+1, mVerseTo+1) +
                    "</HTML>";
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            // Ignore results of superseded requests
            if (tUUID.equals(mUUID)) {
                // tUUID is always a UUID string here, so equals is never called on null, even
                // after itemSelected or onClickVersion has set mUUID to null.
                mVerseText = result;
                mVerseTextView.setText(Html.fromHtml(result));
                mBtnDone.setEnabled(true);
            }
        }
    }

    /**
     * Shows the passage in a modal dialog; Save finishes with RESULT_OK through doFinish, and
     * Cancel only closes the dialog.
     */
    private void showVerse(String title, String verse) {
        Dialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(Html.fromHtml(verse))
                .setPositiveButton("Save",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                doFinish(RESULT_OK);
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int whichButton) {
                            }
                        }).create();
        alertDialog.show();
    }

    private void showVerse2(String title, String verse) {
        // Swaps the grid for the scrolling text and swaps Preview for Cancel; onBackPressed and
        // the Cancel button reverse this swap.
        mBtnPreview.setVisibility(View.GONE);
        mBtnCancel.setVisibility(View.VISIBLE);
        mGridView.setVisibility(View.GONE);
        mScroll.setVisibility(View.VISIBLE);

        // Only text starting with "<HTML>" is rendered as markup; other text, such as the
        // placeholder message, is shown as is.
        if (verse.startsWith("<HTML>")) mVerseTextView.setText(Html.fromHtml(verse));
        else mVerseTextView.setText(verse);
    }

    // Lifecycle callbacks ------------------------------------------------

    @Override
    public void onBackPressed() {
        // Back from the text view returns to the grid. Otherwise the version is saved and the
        // activity closes without calling setResult.
        if (mGridView.getVisibility() == View.GONE) {
            mBtnPreview.setVisibility(View.VISIBLE);
            mBtnCancel.setVisibility(View.GONE);
            mGridView.setVisibility(View.VISIBLE);
            mScroll.setVisibility(View.GONE);
        } else {
            // Save bible version
            SharedPreferences settings = getSharedPreferences(VerseConstants.PREFS_FILE, MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("BIBLE_VERSION", mVersion.name());
            editor.commit();
            super.onBackPressed();
        }
    }

    private void init() {
        readBooksData();
        mAdapter = new VerseSelectAdapter(this, R.layout.verse_item, mItems);
        mGridView.setAdapter(mAdapter);
        // Builds the labels "1" to "200" and one "*" for each of them.
        for (int i=0; i<MAX_CHAPTER_COUNT; i++) {
            mCount.add(Integer.toString(i+1));
            mNone.add(mNoneSymbol);
        }
    }

    private void showItems(SelectType select) {
        mSelect = select;
        // All four header boxes are drawn unselected first, then the switch highlights the current
        // one.
        setBackground(R.id.verse_book, false);
        setBackground(R.id.verse_chapter, false);
        setBackground(R.id.verse_from, false);
        setBackground(R.id.verse_to, false);

        // Reset grid view that has verse text
        if (mGridView.getVisibility() == View.GONE) {
            mBtnPreview.setVisibility(View.VISIBLE);
            mBtnCancel.setVisibility(View.GONE);
            mGridView.setVisibility(View.VISIBLE);
            mScroll.setVisibility(View.GONE);
        }

        mItems.clear();
        switch (mSelect) {
        case BOOK:
            mAdapter.setShowBooks(true);
            mItems.addAll(mShortName);
            setBackground(R.id.verse_book, true);
            break;
        case CHAP:
            mAdapter.setShowBooks(false);
            // subList(0, n) gives the labels "1" to "n"; a book with 50 chapters shows "1" to
            // "50".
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
            if (mVerseFrom > 0) {
                mItems.addAll(mNone.subList(0, mVerseFrom));
            }
            // The first k positions are padded with "*" so that grid position equals verse index.
            // For example, from index 3 in a 10-verse chapter shows "*","*","*","4",…,"10", and
            // tapping "4" gives position 3.
            mItems.addAll(mCount.subList(mVerseFrom, mVerses[mBook][mChapter]));
            setBackground(R.id.verse_to, true);
            break;
        }

        // If any is selected value is lower than current level then reset it
        resetSelectFields();

        // At the last-verse step mVerseTo has just been reset to -1, so the frame is hidden here;
        // itemSelected shows it again right after showItems returns.
        if ( mBook < 0 || mChapter < 0 || mVerseFrom < 0 || mVerseTo < 0) {
            findViewById(R.id.frame_verse_done).setVisibility(View.GONE);
        }

        mAdapter.notifyDataSetChanged();
    }

    private void setBackground(int textview, boolean selected) {
        if (selected == true) {
            ((TextView)findViewById(textview)).setBackgroundDrawable(getResources().getDrawable(R.drawable.box_verse_selected));
        } else {
            ((TextView)findViewById(textview)).setBackgroundDrawable(getResources().getDrawable(R.drawable.box_verse_select));
        }
    }

    /**
     * position indexes mItems, so for the chapter and verse steps it is also the zero-based
     * chapter or verse index.
     */
    private void itemSelected(int position) {
        // A new selection drops the text and any fetch still running for the old one.
        mVerseText = "";
        mUUID = null;
        switch (mSelect) {
        case BOOK:
            TextView view = (TextView) findViewById(R.id.verse_book);
            // Choosing the same book again keeps mBook but still moves to the chapter step, which
            // clears the chapter and verses.
            if (!view.getText().equals(mLongName.get(position))) {
                view.setText(mLongName.get(position));
                mBook = position;
            }
            showItems(SelectType.CHAP);
            break;
        case CHAP:
            ((TextView)findViewById(R.id.verse_chapter)).setText(mItems.get(position));
            mChapter = position;
            showItems(SelectType.VER_FROM);
            break;
        case VER_FROM:
            ((TextView)findViewById(R.id.verse_from)).setText(mItems.get(position));
            mVerseFrom = position;
            // showItems(VER_TO) right after this resets mVerseTo to NOT_SELECTED; Done and Preview
            // later clamp it back to mVerseFrom.
            mVerseTo = position;
            showItems(SelectType.VER_TO);
            if (mBook >= 0 && mChapter >= 0 && mVerseFrom >= 0 ) {
                findViewById(R.id.frame_verse_done).
                    setVisibility(View.VISIBLE);
                setSaveButton();
            }
            break;
        case VER_TO:
            // Taps on "*" placeholders have positions below mVerseFrom and are ignored.
            if (position >= mVerseFrom) {
                ((TextView)findViewById(R.id.verse_to)).setText(mItems.get(position));
                mVerseTo = position;
                if (mBook >= 0 && mChapter >= 0 && mVerseFrom >= 0 && mVerseTo >= 0) {
                    findViewById(R.id.frame_verse_done).
                    setVisibility(View.VISIBLE);
                    setSaveButton();
                }
            }
            break;
        }
    }

    private void setSaveButton() {
        // Local text can be read when Done is pressed; other versions need a preview fetch before
        // Done is enabled.
        if (mVersion == VerseConstants.BibleVersion.KJV0) {
            // For KJV, Save immediately.
            // No need to preview as Preview from local db
            mBtnDone.setEnabled(true);
        } else {
            mBtnDone.setEnabled(false);
        }
    }

    private void resetSelectFields() {
        // Fall through on purpose: reset every field below the current level
        switch (mSelect) {
        case CHAP:
            mChapter = NOT_SELECTED;
            ((TextView)findViewById(R.id.verse_chapter)).setText(getResources().getString(R.string.label_chapter));
        case VER_FROM:
            mVerseFrom = NOT_SELECTED;
            ((TextView)findViewById(R.id.verse_from)).setText(getResources().getString(R.string.label_from));
        case VER_TO:
            mVerseTo = NOT_SELECTED;
            ((TextView)findViewById(R.id.verse_to)).setText(getResources().getString(R.string.label_to));
            break;
        default:
            break;
        }
    }

    public void onClickVersion(View v) {
        // Cycles to the next version and wraps to KJV0 past the last title: with three titles,
        // ordinal 2 becomes 3, which wraps to 0.
        int version = mVersion.ordinal() + 1;
        // The text of the version left behind, and any fetch still running for it, is dropped,
        // so Done looks it up again.
        mVerseText = "";
        mUUID = null;

        if (version >= VerseConstants.BIBLE_VERSION_TITLE.length){
            version = 0;
            mVersion = VerseConstants.BibleVersion.KJV0;
            mBtnDone.setEnabled(true);
        } else {
            // BIBLE_VERSION holds enum names by position; valueOf turns the name back into the
            // constant.
            mVersion = VerseConstants.BibleVersion.valueOf(VerseConstants.BIBLE_VERSION[version]);
            mBtnDone.setEnabled(false);
        }
        mVersionTitle.setText(getVersionTitle(version));
        // Returns to the grid so that text fetched under the old version is not left on screen.
        mBtnPreview.setVisibility(View.VISIBLE);
        mBtnCancel.setVisibility(View.GONE);
        mGridView.setVisibility(View.VISIBLE);
        mScroll.setVisibility(View.GONE);
    }

    /**
     * Joins every title with grey " / " separators, drawing the one at version in bold yellow and
     * the others in grey. For example, version 1 of titles A, B and C gives grey A, bold yellow B,
     * grey C.
     */
    private Spanned getVersionTitle(int version) {
        StringBuilder sb = new StringBuilder();
        for (int i=0; i<VerseConstants.BIBLE_VERSION_TITLE.length; i++) {
            if (i > 0) {
                sb.append("<font color=grey"+ ">" +
                        " / " +
                        "</font>");
            }
            if (i == version) {
                sb.append("<b>" +
                        "<font color=yellow>"+
                        VerseConstants.BIBLE_VERSION_TITLE[i] +
                        "</font>" +
                        "</b>");
            } else {
                sb.append("<font color=grey"+ ">"+
                        VerseConstants.BIBLE_VERSION_TITLE[i] +
                        "</font>");
            }
        }
        return Html.fromHtml(sb.toString());
    }

    public void onClickBook(View v) {
        showItems(SelectType.BOOK);
    }

    public void onClickChapter(View v) {
        // Each level opens only once the levels above it are chosen, since showItems indexes
        // mChapters[mBook] and mVerses[mBook][mChapter].
        if (mBook >= 0)
            showItems(SelectType.CHAP);
    }

    public void onClickFrom(View v) {
        if (mBook >= 0 && mChapter >= 0)
            showItems(SelectType.VER_FROM);
    }

    public void onClickTo(View v) {
        if (mBook >= 0 && mChapter >= 0 && mVerseFrom >= 0)
            showItems(SelectType.VER_TO);
    }

    /**
     * Line i becomes book i, and its chapter count is the field count minus three. For example, a
     * line with five fields ending in 31 and 25 gives two chapters of 31 and 25 verses.
     */
    private void readBooksData() {
        try {
            InputStream is = getAssets().open("books.txt");
            BufferedReader br = new BufferedReader(
                    new InputStreamReader(is));

            int i = 0;

            // Each line: id;short name;long name;verse count per chapter...
            while (true) {
                String line = br.readLine();
                if (line==null) break;
                String[] strs = line.split(";");
                // Field 0 is skipped.
                mShortName.add(strs[1]);
                mLongName.add(strs[2]);
                mChapters[i] = strs.length - 3;
                for (int j=0; j < mChapters[i]; j++) {
                    mVerses[i][j] = Integer.parseInt(strs[j+3]);
                }
                i++;

            }
            br.close();
        } catch (IOException e) {
            // On a read error the lists keep whatever lines were read before it.
            Log.e("ERR", e.getMessage());
        }
    }

    private void doFinish(int resultCode) {
        // Builds the same reference as Preview, then adds the name from BIBLE_VERSION at the
        // version's ordinal in parentheses; the number extras are one-based.
        String title = mLongName.get(mBook) + " " + (mChapter+1) + ":" + (mVerseFrom+1);
        if (mVerseFrom != mVerseTo)
            title += "-" + (mVerseTo+1);
        title += " ("+VerseConstants.BIBLE_VERSION[mVersion.ordinal()] + ")";

        Intent mIntent = new Intent();
        mIntent.putExtra("TITLE", title);
        mIntent.putExtra("BOOK", mLongName.get(mBook));
        mIntent.putExtra("CHAPTER", mChapter+1);
        mIntent.putExtra("VERSE_FROM", mVerseFrom+1);
        mIntent.putExtra("VERSE_TO", mVerseTo+1);
        mIntent.putExtra("VERSE_TEXT", mVerseText);

        setResult(resultCode, mIntent);
        // Save bible version
        SharedPreferences settings = getSharedPreferences(VerseConstants.PREFS_FILE, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("BIBLE_VERSION", mVersion.name());
        editor.commit();
        finish();
    }

    /**
     * Records a page view and sends it off the UI thread; it needs the tracker started in
     * onCreate, which happens only when not testing.
     */
    protected class TrackerTask extends AsyncTask<String, Integer, Integer> {
        @Override
        protected Integer doInBackground(String... pageName) {
            tracker.trackPageView(pageName[0]);
            tracker.dispatch();
            return 0;
        }
    }

    public void startTrackerTask(String pageName) {
        TrackerTask task = new TrackerTask();
        // A path of "/preview" is sent as "/preview/A3".
        task.execute(pageName + "/" + "A3");
    }
}
