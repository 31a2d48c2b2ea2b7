package com.ixsavel.praisenotepad.lite.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.widget.ListView;

import com.ixsavel.praisenotepad.lite.AppTest;
import com.ixsavel.praisenotepad.lite.DetailsList;
import com.ixsavel.praisenotepad.lite.R;
import com.ixsavel.praisenotepad.lite.SegmentEdit;
import com.ixsavel.praisenotepad.lite.SegmentsList;
import com.ixsavel.praisenotepad.lite.util.FileDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Export, share, import, backup and restore. */
public class FilesTest extends AppTest {

	/**
	 * Root for every file path checked here; the app's messages name it "/sdcard".
	 */
	private final File EXT = Environment.getExternalStorageDirectory();

	private long sermon() {
		long id = note("Easter: Day 1", "TODO", "sermon", "2026-01-01 09:00:00", "2026-01-01 09:00:00");
		seg("Easter: Day 1", 128, "Risen", "He is risen\nindeed");
		seg("Easter: Day 1", 256, "", "Bring bread");
		// Loads the second segment by its seqno, 256, and updates it in place to give it a done
		// status and a John 3:16-17 reference.
		SegmentRecord s = new SegmentRecord(db.getSegmentSystem("uuid-Easter: Day 1", 256));
		s.mSegStatus = "Y";
		s.mBook = "John";
		s.mChapter = 3;
		s.mVerseFrom = 16;
		s.mVerseTo = 17;
		db.updateSegment(s);
		return id;
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	private static DetailsList main() {
		return launch(DetailsList.class, new Intent());
	}

	@Test
	public void exportTextFromTheListWritesTheNote() throws Exception {
		sermon();
		DetailsList a = main();
		contextItem((ListView) a.findViewById(R.id.noteslist), 0, "Export Text");
		// The ':' in the title becomes '_' in the file name.
		File out = new File(EXT, "data/com.ixsavel.praise/text/Easter_ Day 1.txt");
		assertEquals("Risen\n[ ] He is risen\nindeed\n[x] Bring bread\n", read(out));
		assertEquals("Exported to /sdcard/data/com.ixsavel.praise/text", toast());
	}

	@Test
	public void exportMarkupFromTheNoteScreenWritesTags() throws Exception {
		long id = sermon();
		SegmentsList s = launch(SegmentsList.class, new Intent().putExtra("_id", id).putExtra("ACTION", "EDIT"));
		shadowOf(s).clickMenuItem(R.id.menu_exportmarkup);
		String m = read(new File(EXT, "data/com.ixsavel.praise/markup-text/Easter_ Day 1.m.txt"));
		// Markup writes one dot-tag per line: a details block from .dtbeg to .dtend, then one
		// block per segment from .sgbeg to .sgend, with each note line on its own .sgnot.
		assertTrue(m.startsWith(".versn 1.0\n.dtbeg \n.dtnty TODO\n.dtttl Easter: Day 1\n.dtlbl sermon\n.dtend \n"));
		assertTrue(m.contains(".sgbeg \n.sgttl Risen\n.sgnot He is risen\n.sgnot indeed\n.sgtyp NOTE\n.sgend \n"));
		// .sgtdo and the verse tags appear only in the segment that has them.
		assertTrue(m.contains(".sgnot Bring bread\n.sgtyp NOTE\n.sgtdo Y\n.sgbok John\n.sgchp 3\n.sgvfr 16\n.sgvto 17\n.sgend \n"));
		assertEquals("Exported to /sdcard/data/com.ixsavel.praise/markup-text", toast());
	}

	@Test
	public void noteWithNoSegmentsOnlyToasts() {
		long id = note("Empty", "NOTE", "", "2026-01-01 09:00:00", "2026-01-01 09:00:00");
		SegmentsList s = launch(SegmentsList.class, new Intent().putExtra("_id", id).putExtra("ACTION", "EDIT"));
		SegmentEdit e = opened(s, SegmentEdit.class);
		// Leaving the blank new segment empty deletes it, so the note truly has no segments when
		// it is exported.
		e.onBackPressed(); // left empty: removed
		returnTo(s, e);
		shadowOf(s).clickMenuItem(R.id.menu_exporttext);
		assertEquals(s.getString(R.string.exporttext_no_seg), toast());
		assertFalse(new File(EXT, "data/com.ixsavel.praise/text/Empty.txt").exists());
	}

	@Test
	public void shareSendsTheTextExport() {
		long id = sermon();
		DetailsList a = main();
		contextItem((ListView) a.findViewById(R.id.noteslist), 0, "Share");
		// Share starts a chooser wrapping an ACTION_SEND, hence reading EXTRA_INTENT; the text is
		// the text export without its final newline.
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Easter: Day 1", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Risen\n[ ] He is risen\nindeed\n[x] Bring bread", send.getStringExtra(Intent.EXTRA_TEXT));

		SegmentsList s = launch(SegmentsList.class, new Intent().putExtra("_id", id).putExtra("ACTION", "EDIT"));
		shadowOf(s).clickMenuItem(R.id.menu_share);
		send = shadowOf(s).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Risen\n[ ] He is risen\nindeed\n[x] Bring bread", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	/**
	 * Clicks an import menu and checks the requested start folder. It then taps FileDialog rows
	 * keyed by name, folders with a trailing "/", from the root down to the file. Each name must
	 * be listed in the folder being shown.
	 */
	private void pickFile(DetailsList a, int menu, File file) {
		shadowOf(a).clickMenuItem(menu);
		Intent pick = shadowOf(a).peekNextStartedActivityForResult().intent;
		assertEquals("/sdcard/data/com.ixsavel.praise", pick.getStringExtra("START_PATH"));
		FileDialog fd = opened(a, FileDialog.class);
		// The start folder is not on this host: the dialog shows the nearest one above, "/".
		ListView rows = (ListView) fd.findViewById(R.id.fdListView);
		// Splits the absolute path after its leading '/', so "/a/b.txt" gives the keys "a/" and
		// then "b.txt", tapped in turn.
		String[] names = file.getAbsolutePath().substring(1).split("/");
		for (int n = 0; n < names.length; n++) {
			String name = names[n] + (n < names.length - 1 ? "/" : "");
			int i = 0;
			while (!name.equals(((java.util.Map<?, ?>) rows.getItemAtPosition(i)).get("key"))) i++;
			tapRow(rows, i);
		}
		returnTo(a, fd);
	}

	@Test
	public void importTextMakesANoteALineASegmentWithTheLabelInUse() throws Exception {
		File file = new File(EXT, "shopping.txt");
		// The empty line still makes a segment, so milk, the blank and eggs land at 128, 256 and
		// 384.
		Files.write(file.toPath(), "milk\n\neggs\n".getBytes(StandardCharsets.UTF_8));
		DetailsList a = main();
		// Row 3 of the label list is "list", which the imported note takes.
		tapRow((ListView) a.findViewById(R.id.labelslist), 3); // list
		pickFile(a, R.id.menu_importtext, file);
		assertEquals("1", text(a, R.id.detailscounttext));
		assertEquals("shopping", text(row((ListView) a.findViewById(R.id.noteslist), 0), R.id.noteslist_title));
		Cursor d = db.getAllDetails("_id");
		d.moveToFirst();
		assertEquals("list", d.getString(d.getColumnIndex("labels")));
		Cursor s = db.getSegments(d.getString(d.getColumnIndex("uuid")), "seqno");
		assertEquals(3, s.getCount());
		s.moveToLast();
		assertEquals("eggs", s.getString(s.getColumnIndex("note")));
		assertEquals(384, s.getInt(s.getColumnIndex("seqno")));
	}

	@Test
	public void markupExportImportsBackWhole() throws Exception {
		long id = sermon();
		// Exports straight through ExportNote, then deletes the note so only the import can bring
		// it back.
		new ExportNote(RuntimeEnvironment.getApplication()).exportText(
				com.ixsavel.praisenotepad.lite.NotesConstants.ExportType.MARKUP, id);
		db.deleteNote(db.getDetails(id));
		DetailsList a = main();
		pickFile(a, R.id.menu_importmarkup, new File(EXT, "data/com.ixsavel.praise/markup-text/Easter_ Day 1.m.txt"));
		assertEquals("Easter: Day 1", text(row((ListView) a.findViewById(R.id.noteslist), 0), R.id.noteslist_title));
		Cursor d = db.getAllDetails("_id");
		d.moveToFirst();
		assertEquals("TODO", d.getString(d.getColumnIndex("notetype")));
		assertEquals("sermon", d.getString(d.getColumnIndex("labels")));
		Cursor s = db.getSegments(d.getString(d.getColumnIndex("uuid")), "seqno");
		assertEquals(2, s.getCount());
		s.moveToFirst();
		assertEquals("He is risen\nindeed", s.getString(s.getColumnIndex("note")));
		SegmentRecord second = new SegmentRecord(s);
		s.moveToNext();
		// The record built from the first row is refilled from the second, so the checks below
		// read the done segment's fields.
		second.setDetails(s);
		assertEquals("Y", second.mSegStatus);
		assertEquals("John", second.mBook);
		assertEquals(3, second.mChapter);
		assertEquals(17, second.mVerseTo);

		// A file that can't be read whole adds no note.
		File bad = new File(EXT, "bad.m.txt");
		// ".sgchp three" is not a number, so the second segment can't be parsed and the whole
		// import is dropped, leaving the count at 1.
		Files.write(bad.toPath(), ".sgbeg \n.sgnot one\n.sgend \n.sgbeg \n.sgchp three\n.sgend \n".getBytes(StandardCharsets.UTF_8));
		pickFile(a, R.id.menu_importmarkup, bad);
		assertEquals("1", text(a, R.id.detailscounttext));
	}

	@Test
	public void fileDialogEntersGoesUpAndPicks() throws Exception {
		File dir = new File(EXT, "data/com.ixsavel.praise/text");
		dir.mkdirs();
		File note = new File(dir, "a.txt");
		Files.write(note.toPath(), "x".getBytes(StandardCharsets.UTF_8));
		FileDialog fd = launch(FileDialog.class, new Intent().putExtra("START_PATH", dir.getParent()));
		ListView rows = (ListView) fd.findViewById(R.id.fdListView);
		// Row 0 is always "../", which goes up one folder; tapping a file finishes the dialog with
		// its path in RESULT_PATH.
		assertEquals("../", text(row(rows, 0), R.id.fdrowtext));
		tapRow(rows, 0);
		assertEquals(new File(EXT, "data").getAbsolutePath(), text(fd, R.id.path));
		tapRow(rows, 1); // com.ixsavel.praise/
		tapRow(rows, 1); // text/
		assertEquals(dir.getAbsolutePath(), text(fd, R.id.path));
		assertEquals("a.txt", text(row(rows, 1), R.id.fdrowtext));
		tapRow(rows, 1);
		assertTrue(fd.isFinishing());
		assertEquals(note.getAbsolutePath(), shadowOf(fd).getResultIntent().getStringExtra("RESULT_PATH"));

		// A start folder that does not exist toasts cant_read_folder and shows the nearest
		// existing folder above it.
		FileDialog missing = launch(FileDialog.class, new Intent().putExtra("START_PATH", new File(dir, "none").getPath()));
		assertEquals(missing.getString(R.string.cant_read_folder) + " " + new File(dir, "none"), toast());
		assertEquals(dir.getAbsolutePath(), text(missing, R.id.path));
	}

	@Test
	public void backupThenRestoreBringsTheBackupBack() throws Exception {
		note("Kept", "NOTE", "", "2026-01-01 09:00:00", "2026-01-01 09:00:00");
		DetailsList a = main();
		// Backup copies the database to backup/notes.db.
		shadowOf(a).clickMenuItem(R.id.menu_backup);
		File backup = new File(EXT, "data/com.ixsavel.praise/backup/notes.db");
		assertTrue(backup.length() > 0);
		assertEquals("Backup successful. \nBackup folder " + backup.getParent(), toast());

		note("Later", "NOTE", "", "2026-01-01 09:00:00", "2026-01-02 09:00:00");
		shadowOf(a).clickMenuItem(R.id.menu_restore);
		// Restore, once confirmed, keeps the current database as notes_old.db and loads the
		// backup, so the note added after the backup is gone.
		button(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Restore successful", toast());
		assertTrue(new File(backup.getParent(), "notes_old.db").length() > 0);
		assertEquals("1", text(a, R.id.detailscounttext));
		assertEquals("Kept", text(row((ListView) a.findViewById(R.id.noteslist), 0), R.id.noteslist_title));
	}

	@Test
	public void restoreFromFreeReadsTheRootNotesDb() throws Exception {
		note("Free", "NOTE", "", "2026-01-01 09:00:00", "2026-01-01 09:00:00");
		DetailsList a = main();
		shadowOf(a).clickMenuItem(R.id.menu_backup);
		// Import-from-free reads notes.db at the storage root, so a backup is copied there and
		// note 1 is deleted, leaving only the restore to bring it back.
		Files.copy(new File(EXT, "data/com.ixsavel.praise/backup/notes.db").toPath(), new File(EXT, "notes.db").toPath());
		db.deleteNote(db.getDetails(1));
		shadowOf(a).clickMenuItem(R.id.menu_importfree);
		button(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Restored Notes from Free version", toast());
		assertEquals("Free", text(row((ListView) a.findViewById(R.id.noteslist), 0), R.id.noteslist_title));
	}

	@Test
	public void autoBackupRotatesOncePerDay() {
		File auto = new File(EXT, "data/com.ixsavel.praise/backup/auto");
		// Each close of the main screen writes auto/notes.db0; notes.db1 appears only once
		// LAST_BACKUP_DATE in NotesPrefs is set back to an earlier day.
		close(main());
		assertTrue(new File(auto, "notes.db0").exists());
		assertFalse(new File(auto, "notes.db1").exists());
		close(main()); // same day: no rotation
		assertFalse(new File(auto, "notes.db1").exists());
		RuntimeEnvironment.getApplication().getSharedPreferences("NotesPrefs", Context.MODE_PRIVATE).edit()
				.putString("LAST_BACKUP_DATE", "2000-01-01").commit();
		close(main());
		assertTrue(new File(auto, "notes.db1").exists());
	}
}
