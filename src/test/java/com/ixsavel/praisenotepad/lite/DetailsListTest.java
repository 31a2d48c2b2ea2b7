/*
 * Checks the main note list screen, DetailsList, and its label screen, LabelsList, by driving them
 * through AppTest's helpers. Most tests first store notes straight into db, then launch the
 * screen, so the list reads rows that already exist. Each test taps or clicks as a user would,
 * then checks what the screen shows, the intent it started, the stored rows or the stored label
 * list. The stored labels start as sermon, verse, general, list, work, play, project, in that
 * order. This follows from the cut-and-paste trace below.
 */
package com.ixsavel.praisenotepad.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.ixsavel.praisenotepad.lite.util.NotesPrefs;
import com.ixsavel.praisenotepad.lite.util.NotesUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The main screen's jobs: list, add, sort, filter, delete, labels, share and store. */
public class DetailsListTest extends AppTest {

	private DetailsList main() {
		return launch(DetailsList.class, new Intent());
	}

	private static List<String> titles(DetailsList a) {
		ListView list = (ListView) a.findViewById(R.id.noteslist);
		List<String> titles = new ArrayList<String>();
		// row() takes the laid-out child at that position, so this only works while every row fits
		// on screen; a row off screen would come back null.
		for (int i = 0; i < list.getCount(); i++) titles.add(text(row(list, i), R.id.noteslist_title));
		return titles;
	}

	/**
	 * The three notes sort differently on each key. By modified, newest first: Gamma, Beta, Alpha.
	 * By title: Alpha, Beta, Gamma. By created: Beta, Alpha, Gamma. Each note also has its own
	 * label, so a filter on any one of them shows exactly one note.
	 */
	private void threeNotes() {
		note("Beta", "NOTE", "sermon", "2026-01-01 09:00:00", "2026-03-01 09:00:00");
		note("Alpha", "TODO", "list", "2026-01-02 09:00:00", "2026-02-01 09:00:00");
		note("Gamma", "NOTE", "men's group", "2026-01-03 09:00:00", "2026-04-01 09:00:00");
	}

	@Test
	public void listShowsEachNoteAndTheCount() {
		threeNotes();
		DetailsList a = main();
		View first = row((ListView) a.findViewById(R.id.noteslist), 0);
		// Gamma comes first because the default order is newest modified first.
		assertEquals("Gamma", text(first, R.id.noteslist_title));
		assertEquals("NOTE", text(first, R.id.noteslist_notetype));
		assertEquals("men's group", text(first, R.id.noteslist_labels));
		// The date column shows "mod:" and the first ten characters of the modified timestamp.
		assertEquals("mod:2026-04-01", text(first, R.id.noteslist_modified_date));
		assertEquals("3", text(a, R.id.detailscounttext));
	}

	@Test
	public void addNoteStoresItAndOpensTheNoteScreen() {
		DetailsList a = main();
		// The note row is stored before the note screen starts, so the intent already carries the
		// new row's _id.
		click(a, R.id.btnaddnote);
		Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(SegmentsList.class.getName(), started.getComponent().getClassName());
		assertEquals("ADD", started.getStringExtra("ACTION"));
		Cursor c = db.getDetails(started.getLongExtra("_id", -1));
		assertEquals(1, c.getCount());
		// 36 is the length of a UUID in its usual hyphenated text form.
		assertEquals(36, c.getString(c.getColumnIndex("uuid")).length());
		// Only the date part is compared, so the seconds that pass between insert and check do not
		// matter.
		assertEquals(NotesUtils.getTimestamp().substring(0, 10), c.getString(c.getColumnIndex("created")).substring(0, 10));
		assertEquals("NOTE", c.getString(c.getColumnIndex("notetype")));
	}

	@Test
	public void addNoteUnderSermonGetsSpeakerAndDate() {
		DetailsList a = main();
		// Row 0 of the side list is sermon, the first stored label. Choosing it makes the next new
		// note a sermon note.
		tapRow((ListView) a.findViewById(R.id.labelslist), 0);
		click(a, R.id.btnaddnote);
		long id = shadowOf(a).getNextStartedActivityForResult().intent.getLongExtra("_id", -1);
		Cursor d = db.getDetails(id);
		assertEquals("sermon", d.getString(d.getColumnIndex("labels")));
		Cursor s = db.getSegments(d.getString(d.getColumnIndex("uuid")), "seqno");
		assertEquals(2, s.getCount());
		s.moveToFirst();
		assertEquals("Speaker", s.getString(s.getColumnIndex("title")));
		// The two segments get sequence numbers 128 and 256, so each one is 128 above the one
		// before.
		assertEquals(128, s.getInt(s.getColumnIndex("seqno")));
		s.moveToNext();
		assertEquals("Date", s.getString(s.getColumnIndex("title")));
		assertEquals(256, s.getInt(s.getColumnIndex("seqno")));
		// The Date segment's note is today's date, the first ten characters of a timestamp.
		assertEquals(NotesUtils.getTimestamp().substring(0, 10), s.getString(s.getColumnIndex("note")));
	}

	@Test
	public void sortCyclesModifiedTitleCreated() {
		threeNotes();
		DetailsList a = main();
		assertEquals(Arrays.asList("Gamma", "Beta", "Alpha"), titles(a));
		click(a, R.id.btnsort);
		// Each press moves one step along the cycle: modified desc, then title asc, then created
		// asc, then back. sorttext names the order now in use.
		assertEquals("title asc", text(a, R.id.sorttext));
		assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), titles(a));
		click(a, R.id.btnsort);
		assertEquals("created asc", text(a, R.id.sorttext));
		assertEquals(Arrays.asList("Beta", "Alpha", "Gamma"), titles(a));
		// The created sort shows the created date.
		assertEquals("cre:2026-01-01", text(row((ListView) a.findViewById(R.id.noteslist), 0), R.id.noteslist_modified_date));
		click(a, R.id.btnsort);
		assertEquals("modified desc", text(a, R.id.sorttext));
		assertEquals(Arrays.asList("Gamma", "Beta", "Alpha"), titles(a));
	}

	@Test
	public void sideListLabelFiltersAndShowAllClears() {
		threeNotes();
		DetailsList a = main();
		ListView labels = (ListView) a.findViewById(R.id.labelslist);
		// Row 3 is list, and only Alpha carries that label.
		tapRow(labels, 3); // list
		assertEquals(Arrays.asList("Alpha"), titles(a));
		assertEquals("list", text(a, R.id.btnlabels));
		assertEquals("1", text(a, R.id.detailscounttext));
		int selected = a.getResources().getColor(R.color.sidebar_selected_background_color);
		// Only the chosen label row gets the selected background colour; row 0 keeps the normal
		// one.
		assertEquals(selected, ((ColorDrawable) labels.getAdapter().getView(3, null, labels).getBackground()).getColor());
		assertFalse(selected == ((ColorDrawable) labels.getAdapter().getView(0, null, labels).getBackground()).getColor());
		// Show all drops the filter, and the labels button goes back to "(show all)".
		click(a, R.id.btnshowall);
		assertEquals(3, titles(a).size());
		assertEquals("(show all)", text(a, R.id.btnlabels));
	}

	@Test
	public void labelHoldingAnApostropheIsKeptAsTypedAndFilters() {
		threeNotes();
		DetailsList a = main();
		click(a, R.id.btnmanagelabels);
		LabelsList manage = opened(a, LabelsList.class);
		((EditText) manage.findViewById(R.id.addlabel_edit)).setText("men's group");
		click(manage, R.id.btnaddlabel);
		// onBackPressed finishes the label screen. returnTo then restarts the main screen, which
		// must reload the labels to show the new one at row 7, after the seven stored ones.
		manage.onBackPressed();
		returnTo(a, manage);
		ListView labels = (ListView) a.findViewById(R.id.labelslist);
		assertEquals("men's group", labels.getItemAtPosition(7));
		tapRow(labels, 7);
		assertEquals(Arrays.asList("Gamma"), titles(a));
	}

	@Test
	public void labelsButtonFiltersAndShowAllRowClears() {
		threeNotes();
		DetailsList a = main();
		click(a, R.id.btnlabels);
		LabelsList filter = opened(a, LabelsList.class);
		// In the form opened from the labels button, frame01 is hidden and row 0 is "(show all)".
		// Stored labels therefore start at row 1, so row 1 is sermon.
		assertEquals(View.GONE, filter.findViewById(R.id.frame01).getVisibility());
		ListView rows = (ListView) filter.findViewById(R.id.labelslist);
		assertEquals("(show all)", rows.getItemAtPosition(0));
		tapRow(rows, 1); // sermon
		returnTo(a, filter);
		assertEquals("sermon", text(a, R.id.btnlabels));
		assertEquals(Arrays.asList("Beta"), titles(a));

		click(a, R.id.btnlabels);
		filter = opened(a, LabelsList.class);
		// Row 0, "(show all)", clears the filter through the same result path.
		tapRow((ListView) filter.findViewById(R.id.labelslist), 0);
		returnTo(a, filter);
		assertEquals(3, titles(a).size());
	}

	@Test
	public void labelInUseComesBackAtNextStart() {
		threeNotes();
		DetailsList first = main();
		// The side list choice outlives the screen: after close and a fresh launch the list is
		// still filtered on sermon.
		tapRow((ListView) first.findViewById(R.id.labelslist), 0);
		close(first);
		DetailsList second = main();
		assertEquals(Arrays.asList("Beta"), titles(second));
		assertEquals("sermon", text(second, R.id.btnlabels));

		// "(show all)" chosen in the filter screen shows all notes at the next start.
		click(second, R.id.btnlabels);
		LabelsList filter = opened(second, LabelsList.class);
		tapRow((ListView) filter.findViewById(R.id.labelslist), 0);
		returnTo(second, filter);
		close(second);
		assertEquals(3, titles(main()).size());
	}

	@Test
	public void deleteAsksThenRemovesNoteAndSegments() {
		threeNotes();
		// Beta gets one segment so the test can check that the delete removes it too. The segment
		// is tied to Beta by the uuid "uuid-Beta", which note() and seg() both build from the
		// title.
		seg("Beta", 128, "t", "n");
		DetailsList a = main();
		ListView list = (ListView) a.findViewById(R.id.noteslist);
		// In the default modified order, row 1 is Beta.
		contextItem(list, 1, "Delete");
		assertEquals("Delete Beta?", shadowOf(dialog()).getMessage().toString());
		// The negative button cancels, so all three notes stay.
		button(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(3, titles(a).size());

		contextItem(list, 1, "Delete");
		// Rows bound while the dialog is open move the cursor.
		((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
		idle();
		button(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("Gamma", "Alpha"), titles(a));
		assertEquals("2", text(a, R.id.detailscounttext));
		// No segment with Beta's uuid is left.
		assertEquals(0, db.getSegments("uuid-Beta", null).getCount());
	}

	@Test
	public void manageLabelsAddsSavesAndShowsOnReturn() {
		DetailsList a = main();
		click(a, R.id.btnmanagelabels);
		LabelsList labels = opened(a, LabelsList.class);
		EditText edit = (EditText) labels.findViewById(R.id.addlabel_edit);
		edit.setText("youth;camp");
		click(labels, R.id.btnaddlabel);
		// The ";" typed comes back as ":" in both the toast and the stored label, which is added
		// at index 7, after the seven stored labels.
		assertEquals("'youth:camp' added.", toast());
		assertEquals("youth:camp", NotesPrefs.getLabels(labels).get(7));
		labels.onBackPressed();
		returnTo(a, labels);
		assertEquals("youth:camp", ((ListView) a.findViewById(R.id.labelslist)).getItemAtPosition(7));
	}

	@Test
	public void addLabelIgnoresEmptyAndRefusesDuplicate() {
		// SCREEN 3 opens the manage form, with the add box. SCREEN 2, used further down, opens the
		// filter form, with "(show all)" at row 0.
		Intent intent = new Intent().putExtra("SCREEN", 3);
		LabelsList labels = launch(LabelsList.class, intent);
		EditText edit = (EditText) labels.findViewById(R.id.addlabel_edit);
		edit.setText("   ");
		click(labels, R.id.btnaddlabel);
		// A blank entry shows no toast at all, and nothing is added.
		assertNull(toast());
		edit.setText("work");
		click(labels, R.id.btnaddlabel);
		assertEquals("Not added. 'work' already exist.", toast());
		// Still seven: neither the blank entry nor the duplicate was stored.
		assertEquals(7, NotesPrefs.getLabels(labels).size());
	}

	@Test
	public void cutAndPasteMovesALabel() {
		LabelsList labels = launch(LabelsList.class, new Intent().putExtra("SCREEN", 3));
		ListView list = (ListView) labels.findViewById(R.id.labelslist);
		// Cut removes the label from the stored list at once. A paste then puts it after or before
		// the chosen row. Cutting sermon gives verse, general, list and so on; pasting after row
		// 1, general, puts sermon between general and list.
		contextItem(list, 0, "Cut (Delete)"); // sermon
		assertEquals("verse", NotesPrefs.getLabels(labels).get(0));
		contextItem(list, 1, "Paste After"); // after general
		assertEquals(Arrays.asList("verse", "general", "sermon", "list", "work", "play", "project"),
				NotesPrefs.getLabels(labels));
		contextItem(list, 0, "Cut (Delete)");
		// Cutting verse from row 0 and pasting before the new row 0, general, puts verse back at
		// the top.
		contextItem(list, 0, "Paste Before");
		assertEquals("verse", NotesPrefs.getLabels(labels).get(0));

		// The filter screen's "(show all)" row is never stored.
		LabelsList filter = launch(LabelsList.class, new Intent().putExtra("SCREEN", 2));
		// Row 1 here is verse, the first stored label. The six labels left afterwards show that
		// the "(show all)" row was never part of the stored list.
		contextItem((ListView) filter.findViewById(R.id.labelslist), 1, "Cut (Delete)"); // verse
		assertEquals(Arrays.asList("general", "sermon", "list", "work", "play", "project"),
				NotesPrefs.getLabels(filter));
	}

	@Test
	public void shareRateMoreAppsAndGetProSendTheirIntentsAndPageViews() {
		DetailsList a = main();
		click(a, R.id.btnshare);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.ixsavel.praisenotepad.lite"));

		shadowOf(a).clickMenuItem(R.id.menu_rateapp);
		// Rate opens the market page for this package; get pro opens the one for the same name
		// without ".lite".
		assertEquals("market://details?id=com.ixsavel.praisenotepad.lite", shadowOf(a).getNextStartedActivity().getDataString());
		shadowOf(a).clickMenuItem(R.id.menu_getpro);
		assertEquals("market://details?id=com.ixsavel.praisenotepad", shadowOf(a).getNextStartedActivity().getDataString());
		shadowOf(a).clickMenuItem(R.id.menu_moreapps);
		assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());
		shadowOf(a).clickMenuItem(R.id.menu_share);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
		// idle runs anything still queued on the main looper before the tracker's page views are
		// read.
		idle();

		List<String> views = GoogleAnalyticsTracker.getInstance().getDispatchedPageViews();
		// Each listed page path must appear among the page views the tracker has sent.
		for (String page : new String[] { "/new/n/A3/gp", "/shareApp/n/A3/gp", "/rateapp/n/A3/gp",
				"/getpro/n/A3/gp", "/publisher/n/A3/gp", "/shareApp2/n/A3/gp" }) {
			assertTrue(page, views.contains(page));
		}
	}
}
