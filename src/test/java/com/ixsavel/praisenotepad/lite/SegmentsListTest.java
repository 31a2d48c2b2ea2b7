/*
 * Drives the note screen through Robolectric, with notes and segments seeded into the shared
 * database, and checks both the widgets and the stored rows. Most tests open a note by its row id
 * with the action "EDIT". They then act through row taps, context-menu items, dialogs and child
 * editors, and call returnTo before reading the list again after a child screen finishes. Segment
 * order rests on the integer seqno column. A new position takes the midpoint of its neighbours, or
 * the last value plus 128, and stored() renders that order as "seqno:title" strings so one
 * assertion covers both.
 */
package com.ixsavel.praisenotepad.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The note screen's jobs: segments, the segment editor, title, type, labels, menu, details. */
public class SegmentsListTest extends AppTest {

	/**
	 * Seeds the note "Sunday" with segments at seqno 256 and 128, in that order, so the tests show
	 * the list sorts by seqno rather than by insertion. Its segments are the ones that stored()
	 * and segStatus query under "uuid-Sunday".
	 */
	private long noteWithTwo() {
		long id = note("Sunday", "NOTE", "sermon", "2026-01-01 09:00:00", "2026-01-01 09:00:00");
		seg("Sunday", 256, "Second", "two");
		seg("Sunday", 128, "First", "one");
		return id;
	}

	/**
	 * Builds the same intent used to open a note: its row id under "_id" and the action "EDIT".
	 */
	private static SegmentsList open(long id) {
		return launch(SegmentsList.class, new Intent().putExtra("_id", id).putExtra("ACTION", "EDIT"));
	}

	private static ListView list(SegmentsList s) {
		return (ListView) s.findViewById(R.id.segmentslist);
	}

	/** The titles of the note's segments, in seqno order, with their seqnos. */
	private List<String> stored() {
		// Reads through the database rather than the screen, so the assertions check what was
		// actually stored.
		Cursor c = db.getSegments("uuid-Sunday", "seqno");
		List<String> out = new ArrayList<String>();
		while (c.moveToNext()) out.add(c.getInt(c.getColumnIndex("seqno")) + ":" + c.getString(c.getColumnIndex("title")));
		return out;
	}

	/**
	 * Takes the editor the list has just started and types both fields, leaving the save or
	 * discard to the caller.
	 */
	private static SegmentEdit edit(SegmentsList s, String title, String note) {
		SegmentEdit e = opened(s, SegmentEdit.class);
		((EditText) e.findViewById(R.id.editsegtitle)).setText(title);
		((EditText) e.findViewById(R.id.editsegnote)).setText(note);
		return e;
	}

	@Test
	public void openingANoteFromTheListShowsItsSegmentsInOrder() {
		// This note has the earlier second timestamp, so it sorts below Sunday at row 1; tapping
		// it first shows that each tap opens the note at that row.
		note("Other", "NOTE", "", "2026-01-01 09:00:00", "2000-01-02 09:00:00");
		noteWithTwo();
		DetailsList main = launch(DetailsList.class, new Intent());
		tapRow((ListView) main.findViewById(R.id.noteslist), 1);
		assertEquals("Other", text(opened(main, SegmentsList.class), R.id.btntitle));
		tapRow((ListView) main.findViewById(R.id.noteslist), 0);
		SegmentsList s = opened(main, SegmentsList.class);
		assertEquals("Sunday", text(s, R.id.btntitle));
		assertEquals("First", text(row(list(s), 0), R.id.seglist_title));
		assertEquals("one", text(row(list(s), 0), R.id.seglist_note));
		assertEquals("Second", text(row(list(s), 1), R.id.seglist_title));
		assertEquals("2", text(s, R.id.segmentcounttext));
		// The details line joins note type, labels and segment count as "TYPE: labels  ( n segs
		// )", with two spaces before the parenthesis.
		assertEquals("NOTE: sermon  ( 2 segs )", text(s, R.id.notedetailstext));
	}

	@Test
	public void emptyNoteOpensTheEditorForANewSegment() {
		// With no segments, the screen stores one blank segment and opens the editor on it, and
		// the editor's "_id" extra must be that new row's id.
		long id = note("Sunday", "NOTE", "", "2026-01-01 09:00:00", "2026-01-01 09:00:00");
		SegmentsList s = open(id);
		SegmentEdit e = opened(s, SegmentEdit.class);
		Cursor c = db.getSegments("uuid-Sunday", null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals(c.getLong(0), e.getIntent().getLongExtra("_id", -1));
	}

	@Test
	public void insertBeforeAndAfterTakeTheMidpoint() {
		SegmentsList s = open(noteWithTwo());
		// Nothing lies before First at 128, so Insert Before takes half of it, 64.
		contextItem(list(s), 0, "Insert Before");
		opened(s, SegmentEdit.class);
		// The list now holds 64, 128 and 256, so row 1 is First; Insert After it takes the
		// midpoint of 128 and 256, which is 192.
		contextItem(list(s), 1, "Insert After");
		opened(s, SegmentEdit.class);
		assertEquals("[64:, 128:First, 192:, 256:Second]", stored().toString());
		// Add segment appends past the last seqno: 256 + 128 = 384, the fifth stored entry.
		click(s, R.id.btnaddsegment);
		assertEquals("384:", stored().get(4));
	}

	@Test
	public void insertWithNoGapLeftRenumbersAll() {
		long id = note("Sunday", "NOTE", "", "2026-01-01 09:00:00", "2026-01-01 09:00:00");
		// 128 and 129 leave no integer between them, so the insert renumbers A to 128 and B to 256
		// and then takes the midpoint, 192.
		seg("Sunday", 128, "A", "");
		seg("Sunday", 129, "B", "");
		SegmentsList s = open(id);
		contextItem(list(s), 0, "Insert After");
		assertEquals("[128:A, 192:, 256:B]", stored().toString());
	}

	@Test
	public void copyPasteAndCutTheSegmentPressed() {
		SegmentsList s = open(noteWithTwo());
		contextItem(list(s), 0, "Copy");
		// Paste After the last row appends at 256 + 128 = 384, and both the count and the details
		// line follow the new total.
		contextItem(list(s), 1, "Paste After");
		assertEquals("[128:First, 256:Second, 384:First]", stored().toString());
		assertEquals("3", text(s, R.id.segmentcounttext));
		assertEquals("NOTE: sermon  ( 3 segs )", text(s, R.id.notedetailstext));
		// Cut deletes row 1 and also replaces the copied segment with it, which is why the later
		// Paste Before inserts Second at 64, half of 128.
		contextItem(list(s), 1, "Cut (Delete)");
		assertEquals("[128:First, 384:First]", stored().toString());
		assertEquals("2", text(s, R.id.segmentcounttext));
		contextItem(list(s), 0, "Paste Before");
		assertEquals("[64:Second, 128:First, 384:First]", stored().toString());
	}

	@Test
	public void tappedSegmentIsEditedAndSaved() {
		SegmentsList s = open(noteWithTwo());
		tapRow(list(s), 1);
		SegmentEdit e = opened(s, SegmentEdit.class);
		assertEquals("Second", text(e, R.id.editsegtitle));
		((EditText) e.findViewById(R.id.editsegtitle)).setText("Second!");
		((EditText) e.findViewById(R.id.editsegnote)).setText("two more");
		// Save finishes the editor with RESULT_OK, and the list row shows the new note text only
		// after returnTo.
		click(e, R.id.btnsavesegedit);
		assertTrue(e.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
		returnTo(s, e);
		assertEquals("[128:First, 256:Second!]", stored().toString());
		assertEquals("two more", text(row(list(s), 1), R.id.seglist_note));

		// ADD opens a segment that the caller has stored blank, and saves it too.
		long added = seg("Sunday", 384, "", "");
		e = launch(SegmentEdit.class, new Intent().putExtra("_id", added).putExtra("ACTION", "ADD"));
		((EditText) e.findViewById(R.id.editsegtitle)).setText("Third");
		click(e, R.id.btnsavesegedit);
		assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
		assertEquals("[128:First, 256:Second!, 384:Third]", stored().toString());
	}

	@Test
	public void discardAsksOnlyWhenChanged() {
		SegmentsList s = open(noteWithTwo());
		tapRow(list(s), 0);
		SegmentEdit e = opened(s, SegmentEdit.class);
		click(e, R.id.btndiscardsegedit);
		assertTrue(e.isFinishing());

		tapRow(list(s), 0);
		e = edit(s, "First", "changed");
		click(e, R.id.btndiscardsegedit);
		assertEquals("Discard Changes?", shadowOf(dialog()).getMessage().toString());
		button(AlertDialog.BUTTON_POSITIVE);
		assertTrue(e.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(e).getResultCode());
		assertEquals("[128:First, 256:Second]", stored().toString());
	}

	@Test
	public void backSavesAndAnEmptiedSegmentIsRemoved() {
		SegmentsList s = open(noteWithTwo());
		tapRow(list(s), 0);
		SegmentEdit e = edit(s, "Uno", "one");
		// Back saves just as the Save button does.
		e.onBackPressed();
		assertEquals("[128:Uno, 256:Second]", stored().toString());
		returnTo(s, e);

		tapRow(list(s), 1);
		e = edit(s, "", "");
		// A segment saved with both title and note empty is deleted rather than stored, so the
		// count drops to 1.
		click(e, R.id.btnsavesegedit);
		assertEquals("[128:Uno]", stored().toString());
		returnTo(s, e);
		assertEquals("1", text(s, R.id.segmentcounttext));
		assertEquals("NOTE: sermon  ( 1 segs )", text(s, R.id.notedetailstext));
	}

	@Test
	public void saveAndAddOpensANewSegmentRightAfter() {
		SegmentsList s = open(noteWithTwo());
		// From the list: after the first segment.
		tapRow(list(s), 0);
		SegmentEdit e = edit(s, "First", "one, more");
		click(e, R.id.btnsaveandadd);
		// With ADD_SEGMENT set in the result, the list opens a new editor after returnTo; after
		// 128 the new row sits midway to 256, at 192.
		assertTrue(shadowOf(e).getResultIntent().getBooleanExtra("ADD_SEGMENT", false));
		returnTo(s, e);
		e = edit(s, "Added", "");
		assertEquals("[128:First, 192:, 256:Second]", stored().toString());
		// From an inserted one: after it again.
		click(e, R.id.btnsaveandadd);
		returnTo(s, e);
		// Saving and adding from 192 goes midway to 256 again, giving 224.
		assertEquals("[128:First, 192:Added, 224:, 256:Second]", stored().toString());
		e = edit(s, "", "");
		// Discarding the blank new segment removes its row, so 224 is gone from the final list.
		click(e, R.id.btndiscardsegedit);
		returnTo(s, e);
		// From Add segment: after the last.
		click(s, R.id.btnaddsegment);
		e = edit(s, "Last", "");
		click(e, R.id.btnsaveandadd);
		returnTo(s, e);
		// Add segment puts Last at 384, and save-and-add after the last row goes 128 further, to
		// 512.
		assertEquals("[128:First, 192:Added, 256:Second, 384:Last, 512:]", stored().toString());
	}

	@Test
	public void titleDialogShowsTheTitleAndLeavingStoresIt() {
		long id = noteWithTwo();
		SegmentsList s = open(id);
		click(s, R.id.btntitle);
		((EditText) dialog().findViewById(R.id.edittitle)).setText("  Easter  ");
		button(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Easter", text(s, R.id.btntitle));
		click(s, R.id.btnback);
		assertTrue(s.isFinishing());
		Cursor c = db.getDetails(id);
		assertEquals("Easter", c.getString(c.getColumnIndex("title")));
	}

	@Test
	public void untitledNoteTakesItsTitleFromTheFirstSegment() {
		long id = note("", "NOTE", "", "2026-01-01 09:00:00", "2026-01-01 09:00:00");
		// An empty title is filled on leaving from the first segment: its trimmed title if it has
		// one, otherwise its note cut to 30 characters.
		seg("", 128, "", "A note that runs past thirty characters");
		open(id).onBackPressed();
		Cursor c = db.getDetails(id);
		assertEquals("A note that runs past thirty c", c.getString(c.getColumnIndex("title")));

		long id2 = note("x", "NOTE", "", "2026-01-01 09:00:00", "2026-01-01 09:00:00");
		seg("x", 128, " Heading ", "text");
		SegmentsList s = open(id2);
		click(s, R.id.btntitle);
		((EditText) dialog().findViewById(R.id.edittitle)).setText("");
		button(AlertDialog.BUTTON_POSITIVE);
		s.onBackPressed();
		c = db.getDetails(id2);
		assertEquals("Heading", c.getString(c.getColumnIndex("title")));
	}

	@Test
	public void noteTypeTodoGivesCheckBoxesAndHideDone() {
		long id = noteWithTwo();
		SegmentsList s = open(id);
		assertEquals(View.GONE, s.findViewById(R.id.btntodo).getVisibility());
		click(s, R.id.btnnotetype);
		chooseItem("TODO");
		assertEquals(View.VISIBLE, s.findViewById(R.id.btntodo).getVisibility());
		Cursor c = db.getSegments("uuid-Sunday", "seqno");
		while (c.moveToNext()) assertEquals("TODO", c.getString(c.getColumnIndex("segtype")));

		TextView box = (TextView) row(list(s), 0).findViewById(R.id.seglist_todo);
		assertEquals(View.VISIBLE, box.getVisibility());
		// Tapping a row's box stores segstatus "Y" and strikes through the note; a second tap
		// later clears it back to "".
		box.performClick();
		idle();
		assertEquals("Y", segStatus(0));
		TextView note = (TextView) row(list(s), 0).findViewById(R.id.seglist_note);
		assertTrue((note.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

		click(s, R.id.btntodo); // hide done
		// Hide done hides only the done row 0, while the open row 1 stays visible.
		assertEquals(View.GONE, row(list(s), 0).findViewById(R.id.seg_frame02).getVisibility());
		assertEquals(View.VISIBLE, row(list(s), 1).findViewById(R.id.seg_frame02).getVisibility());
		click(s, R.id.btnmore);
		// Once done rows are hidden, the toggle in the more panel carries the show-done label.
		assertEquals(s.getString(R.string.showdonebtn), text(s, R.id.btnhideshowdone));
		click(s, R.id.btnhideshowdone); // show done
		assertEquals(View.VISIBLE, row(list(s), 0).findViewById(R.id.seg_frame02).getVisibility());

		((TextView) row(list(s), 0).findViewById(R.id.seglist_todo)).performClick();
		idle();
		assertEquals("", segStatus(0));
	}

	/**
	 * Returns the stored segstatus of the segment at this zero-based position in seqno order.
	 */
	private String segStatus(int pos) {
		Cursor c = db.getSegments("uuid-Sunday", "seqno");
		c.moveToPosition(pos);
		return c.getString(c.getColumnIndex("segstatus"));
	}

	@Test
	public void expandAndCollapse() {
		long id = noteWithTwo();
		// The untitled segment at 200 falls between First at 128 and Second at 256, so collapsing
		// First hides it too while Second stays open.
		seg("Sunday", 200, "", "untitled, follows First");
		SegmentsList s = open(id);
		TextView show = (TextView) row(list(s), 0).findViewById(R.id.seglist_show);
		assertEquals("-", show.getText().toString());
		show.performClick();
		idle();
		assertEquals("+", text(row(list(s), 0), R.id.seglist_show));
		assertEquals(View.GONE, row(list(s), 0).findViewById(R.id.seg_frame02).getVisibility());
		assertEquals(View.GONE, row(list(s), 1).findViewById(R.id.seg_frame02).getVisibility());
		assertEquals(View.VISIBLE, row(list(s), 2).findViewById(R.id.seg_frame02).getVisibility());

		click(s, R.id.btnmore);
		click(s, R.id.btnexpandall);
		for (int i = 0; i < 3; i++) assertEquals(View.VISIBLE, row(list(s), i).findViewById(R.id.seg_frame02).getVisibility());
		click(s, R.id.btnmore);
		click(s, R.id.btncollapseall);
		for (int i = 0; i < 3; i++) assertEquals(View.GONE, row(list(s), i).findViewById(R.id.seg_frame02).getVisibility());
		click(s, R.id.btnshow); // shows "collapse" first: collapses all, then names expand
		assertEquals("expand", text(s, R.id.btnshow));
		click(s, R.id.btnshow);
		for (int i = 0; i < 3; i++) assertEquals(View.VISIBLE, row(list(s), i).findViewById(R.id.seg_frame02).getVisibility());
	}

	@Test
	public void labelChosenInLabelsListIsStoredAndShown() {
		long id = noteWithTwo();
		SegmentsList s = open(id);
		// Both label buttons open the labels list, and tapping a row there sets that label; rows
		// are picked by position in the default label order.
		for (int button : new int[] { R.id.btnlabels, R.id.btnlabelslist }) {
			click(s, button);
			LabelsList l = opened(s, LabelsList.class);
			tapRow((ListView) l.findViewById(R.id.labelslist), 4); // work
			returnTo(s, l);
		}
		click(s, R.id.btnmore);
		click(s, R.id.btnchangelabel);
		LabelsList l = opened(s, LabelsList.class);
		tapRow((ListView) l.findViewById(R.id.labelslist), 3); // list
		returnTo(s, l);
		// The chosen label shows on the button and in the details line and is stored in the
		// details row.
		assertEquals("list", text(s, R.id.btnlabels));
		assertEquals("NOTE: list  ( 2 segs )", text(s, R.id.notedetailstext));
		Cursor c = db.getDetails(id);
		assertEquals("list", c.getString(c.getColumnIndex("labels")));
	}

	@Test
	public void fullScreenAndFontMenus() {
		SegmentsList s = open(noteWithTwo());
		// Full screen hides the title frame and then offers normal screen when the options menu is
		// prepared again.
		shadowOf(s).clickMenuItem(R.id.menu_fullscreen);
		assertEquals(View.GONE, s.findViewById(R.id.titleframe05).getVisibility());
		org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(s);
		s.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.menu_normalscreen) != null);
		shadowOf(s).clickMenuItem(R.id.menu_normalscreen);
		assertEquals(View.VISIBLE, s.findViewById(R.id.titleframe05).getVisibility());

		// Big font swaps each row from seglist_note to seglist_note_large.
		shadowOf(s).clickMenuItem(R.id.menu_fontbig);
		idle();
		assertEquals(View.VISIBLE, row(list(s), 0).findViewById(R.id.seglist_note_large).getVisibility());
		assertEquals(View.GONE, row(list(s), 0).findViewById(R.id.seglist_note).getVisibility());
		shadowOf(s).clickMenuItem(R.id.menu_fontnormal);
		idle();
		assertEquals(View.VISIBLE, row(list(s), 0).findViewById(R.id.seglist_note).getVisibility());
	}

	@Test
	public void editDetailsStoresTitleLabelAndType() {
		long id = noteWithTwo();
		SegmentsList s = open(id);
		// DetailsEdit starts from the note's stored values.
		click(s, R.id.btneditdetails);
		DetailsEdit d = opened(s, DetailsEdit.class);
		assertEquals("Sunday", text(d, R.id.edittitle));
		Spinner type = (Spinner) d.findViewById(R.id.spinnernotetype);
		assertEquals("NOTE", type.getSelectedItem());
		((EditText) d.findViewById(R.id.edittitle)).setText("Monday");
		click(d, R.id.btnlabels);
		chooseItem("verse");
		type.setSelection(1);
		idle();
		click(d, R.id.btnsave);
		assertTrue(d.isFinishing());
		returnTo(s, d);
		Cursor c = db.getDetails(id);
		assertEquals("Monday", c.getString(c.getColumnIndex("title")));
		assertEquals("verse", c.getString(c.getColumnIndex("labels")));
		assertEquals("TODO", c.getString(c.getColumnIndex("notetype")));
		// The note screen shows the new title, label and type once it has the editor's result.
		assertEquals("Monday", text(s, R.id.btntitle));
		assertEquals("verse", text(s, R.id.btnlabels));
		assertEquals("TODO: verse  ( 2 segs )", text(s, R.id.notedetailstext));
	}
}
