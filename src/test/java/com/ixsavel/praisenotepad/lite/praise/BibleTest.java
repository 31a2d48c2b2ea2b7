/*
 * Covers the Bible reader and verse picker: ChapterList paging, and VerseSelect picking through
 * one grid that steps from book to chapter to first verse to last verse. It also covers previews,
 * the versions cycled by tapping the version label, and adding a verse to a note. Online versions
 * are fetched from a local BibleGatewayServer that serves files from src/main/assets, reached
 * through the biblegateway.url system property. Picks travel back as the intent extras TITLE,
 * BOOK, CHAPTER, VERSE_FROM, VERSE_TO and VERSE_TEXT.
 */
package com.ixsavel.praisenotepad.lite.praise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import biblegateway.BibleGatewayServer;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.ixsavel.praisenotepad.lite.AppTest;
import com.ixsavel.praisenotepad.lite.DetailsList;
import com.ixsavel.praisenotepad.lite.R;
import com.ixsavel.praisenotepad.lite.SegmentEdit;
import com.ixsavel.praisenotepad.lite.SegmentsList;

import org.junit.Test;

import java.io.File;

/** Reading the Bible, picking a verse, NIV and NKJV through the stand-in, a verse in a note. */
public class BibleTest extends AppTest {

	/**
	 * Each tap advances the same grid one stage, with zero-based positions, so book 1, chapter 2,
	 * verse 15 picks John 3:16; a negative to stops at a single verse.
	 */
	private static void pick(VerseSelect v, int book, int chapter, int from, int to) {
		GridView grid = (GridView) v.findViewById(R.id.grid_book);
		tapRow(grid, book);
		tapRow(grid, chapter);
		tapRow(grid, from);
		if (to >= 0) tapRow(grid, to);
	}

	@Test
	public void readerOpensAtGenesisOneMovesByChapterAndKeepsItsPlace() {
		DetailsList main = launch(DetailsList.class, new Intent());
		click(main, R.id.btnbible);
		ChapterList c = opened(main, ChapterList.class);
		assertEquals("Genesis 1", text(c, R.id.chapter_title));
		ListView verses = (ListView) c.findViewById(R.id.chapterlist);
		// Genesis 1 has 31 verses, one list row each, prefixed by its number.
		assertEquals(31, verses.getCount());
		assertEquals("1 In the beginning God created the heaven and the earth.", verses.getItemAtPosition(0));
		click(c, R.id.btnnext);
		assertEquals("Genesis 2", text(c, R.id.chapter_title));
		// Next past the last shipped chapter leaves the title unchanged.
		click(c, R.id.btnnext); // past what ships: stays
		assertEquals("Genesis 2", text(c, R.id.chapter_title));
		click(c, R.id.btnprev);
		click(c, R.id.btnprev);
		assertEquals("Genesis 1", text(c, R.id.chapter_title));

		click(c, R.id.btnselect);
		VerseSelect v = opened(c, VerseSelect.class);
		pick(v, 1, 2, 15, -1); // John 3:16
		click(v, R.id.btn_verse_done);
		returnTo(c, v);
		assertEquals("John 3", text(c, R.id.chapter_title));
		assertEquals(36, verses.getCount());
		c.onBackPressed();

		// The chosen chapter is remembered, so a fresh reader opens at John 3 rather than Genesis
		// 1.
		ChapterList again = launch(ChapterList.class, new Intent());
		assertEquals("John 3", text(again, R.id.chapter_title));
	}

	@Test
	public void pickAndPreviewAVerseThenDoneReturnsIt() {
		VerseSelect v = launch(VerseSelect.class, new Intent());
		assertEquals(View.GONE, v.findViewById(R.id.frame_verse_done).getVisibility());
		// Position 16 at the last-verse stage gives verse 17, so the range reads 16-17.
		pick(v, 1, 2, 15, 16);
		assertEquals("John", text(v, R.id.verse_book));
		assertEquals("3", text(v, R.id.verse_chapter));
		assertEquals("16", text(v, R.id.verse_from));
		assertEquals("17", text(v, R.id.verse_to));
		assertEquals(View.VISIBLE, v.findViewById(R.id.frame_verse_done).getVisibility());

		click(v, R.id.btn_verse_preview);
		assertEquals(View.VISIBLE, v.findViewById(R.id.scroll_verse).getVisibility());
		assertTrue(text(v, R.id.verse_text).startsWith("16 For God so loved the world"));
		assertTrue(text(v, R.id.verse_text).contains("\n17 For God sent not his Son"));
		click(v, R.id.btn_verse_cancel);
		assertEquals(View.VISIBLE, v.findViewById(R.id.grid_book).getVisibility());
		click(v, R.id.btn_verse_preview);
		// Back during a preview returns to the grid without finishing, as Cancel does.
		v.onBackPressed();
		assertEquals(View.VISIBLE, v.findViewById(R.id.grid_book).getVisibility());
		assertFalse(v.isFinishing());

		click(v, R.id.btn_verse_done);
		assertTrue(v.isFinishing());
		Intent r = shadowOf(v).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(v).getResultCode());
		assertEquals("John 3:16-17 (KJV)", r.getStringExtra("TITLE"));
		assertEquals("John", r.getStringExtra("BOOK"));
		assertEquals(3, r.getIntExtra("CHAPTER", 0));
		assertEquals(16, r.getIntExtra("VERSE_FROM", 0));
		assertEquals(17, r.getIntExtra("VERSE_TO", 0));
		assertTrue(r.getStringExtra("VERSE_TEXT").startsWith("16 For God so loved"));
	}

	@Test
	public void nivAndNkjvComeFromTheGatewayAndTheVersionIsKept() throws Exception {
		// Versions cycle KJV-Offline, NIV, NKJV and back. For an online version Done stays
		// disabled until a preview has loaded, and VERSE_TEXT holds the fetched HTML.
		BibleGatewayServer server = new BibleGatewayServer(0, new File("src/main/assets"));
		System.setProperty("biblegateway.url", "http://127.0.0.1:" + server.getPort() + "/passage/?");
		try {
			VerseSelect v = launch(VerseSelect.class, new Intent());
			assertTrue(text(v, R.id.bible_version_text).contains("KJV-Offline"));
			click(v, R.id.bible_version_text);
			pick(v, 0, 0, 0, 2); // Genesis 1:1-3
			assertFalse(v.findViewById(R.id.btn_verse_done).isEnabled());
			click(v, R.id.btn_verse_preview);
			assertTrue(v.findViewById(R.id.btn_verse_done).isEnabled());
			assertTrue(text(v, R.id.verse_text).startsWith("1 In the beginning God created"));
			assertTrue(text(v, R.id.verse_text).contains("3 And God said, Let there be light"));
			click(v, R.id.btn_verse_done);
			Intent r = shadowOf(v).getResultIntent();
			assertEquals("Genesis 1:1-3 (NIV)", r.getStringExtra("TITLE"));
			assertTrue(r.getStringExtra("VERSE_TEXT").startsWith("<HTML><sup>1 </sup>In the beginning"));
			assertTrue(GoogleAnalyticsTracker.getInstance().getDispatchedPageViews().contains("/preview/A3"));

			VerseSelect next = launch(VerseSelect.class, new Intent());
			// The last version used is kept, so a fresh picker's first tap moves past NIV to NKJV.
			click(next, R.id.bible_version_text); // NIV was kept: on to NKJV
			pick(next, 1, 2, 15, -1);
			click(next, R.id.btn_verse_preview);
			assertTrue(text(next, R.id.verse_text).startsWith("16 For God so loved"));
			click(next, R.id.bible_version_text); // back to KJV-Offline
			// Switching back to KJV-Offline enables Done without a preview.
			assertTrue(next.findViewById(R.id.btn_verse_done).isEnabled());
			click(next, R.id.btn_verse_done);
			r = shadowOf(next).getResultIntent();
			assertEquals("John 3:16 (KJV)", r.getStringExtra("TITLE"));
			assertTrue(r.getStringExtra("VERSE_TEXT").startsWith("16 For God so loved"));

			// A fetch still running when another verse or the version is picked is dropped.
			VerseSelect late = launch(VerseSelect.class, new Intent());
			click(late, R.id.bible_version_text);
			click(late, R.id.bible_version_text); // NKJV
			pick(late, 1, 2, 15, -1);
			late.findViewById(R.id.btn_verse_preview).performClick();
			late.findViewById(R.id.btn_verse_cancel).performClick();
			GridView grid = (GridView) late.findViewById(R.id.grid_book);
			// Position 16 is verse 17, so the range changes while the earlier NKJV fetch may still
			// be running.
			grid.performItemClick(grid.getChildAt(16), 16, 16); // to verse 17
			idle();
			assertFalse(late.findViewById(R.id.btn_verse_done).isEnabled());
			late.findViewById(R.id.btn_verse_preview).performClick();
			// Switching to KJV-Offline while the second fetch runs drops it, so the result is the
			// offline text for 16-17.
			late.findViewById(R.id.bible_version_text).performClick(); // back to KJV-Offline
			idle();
			click(late, R.id.btn_verse_done);
			r = shadowOf(late).getResultIntent();
			assertEquals("John 3:16-17 (KJV)", r.getStringExtra("TITLE"));
			assertTrue(r.getStringExtra("VERSE_TEXT").startsWith("16 For God so loved"));
		} finally {
			// Stops the server and clears the property even when an assertion fails, so later
			// tests don't see them.
			server.stop();
			System.clearProperty("biblegateway.url");
		}
	}

	@Test
	public void addVerseSavesTheVerseAsANewSegment() {
		long id = note("Sunday", "NOTE", "", "2026-01-01 09:00:00", "2026-01-01 09:00:00");
		seg("Sunday", 128, "First", "one");
		SegmentsList s = launch(SegmentsList.class, new Intent().putExtra("_id", id).putExtra("ACTION", "EDIT"));
		// Add verse opens an editor, which opens VerseSelect straight away; Done there saves the
		// verse and finishes the editor too.
		click(s, R.id.btnaddverse);
		SegmentEdit e = opened(s, SegmentEdit.class);
		VerseSelect v = opened(e, VerseSelect.class);
		pick(v, 1, 2, 15, -1);
		click(v, R.id.btn_verse_done);
		returnTo(e, v);
		assertTrue(e.isFinishing());
		returnTo(s, e);
		Cursor c = db.getSegments("uuid-Sunday", "seqno");
		c.moveToLast();
		// The verse lands after the last segment, at 128 + 128 = 256, and for a single verse
		// verseto equals versefrom, 16.
		assertEquals(256, c.getInt(c.getColumnIndex("seqno")));
		assertEquals("John 3:16 (KJV)", c.getString(c.getColumnIndex("title")));
		assertEquals("John", c.getString(c.getColumnIndex("book")));
		assertEquals(3, c.getInt(c.getColumnIndex("chapter")));
		assertEquals(16, c.getInt(c.getColumnIndex("versefrom")));
		assertEquals(16, c.getInt(c.getColumnIndex("verseto")));
		assertTrue(c.getString(c.getColumnIndex("note")).startsWith("16 For God so loved"));
		assertEquals("John 3:16 (KJV)", text(row((ListView) s.findViewById(R.id.segmentslist), 1), R.id.seglist_title));
	}
}
