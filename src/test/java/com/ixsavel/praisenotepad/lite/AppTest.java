package com.ixsavel.praisenotepad.lite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsavel.praisenotepad.lite.data.DataHelper;
import com.ixsavel.praisenotepad.lite.data.DetailsRecord;
import com.ixsavel.praisenotepad.lite.data.SegmentRecord;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/** Helpers that drive the app's screens as a user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	private static final Map<Activity, ActivityController<?>> CONTROLLERS = new HashMap<Activity, ActivityController<?>>();
	protected DataHelper db;

	@Before
	public void setUpDevice() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Lay out the device's data folder as Android has it, so ManageDb finds the database.
		Path link = new File(Environment.getDataDirectory(), "data/com.ixsavel.praisenotepad.lite").toPath();
		Files.createDirectories(link.getParent());
		Files.deleteIfExists(link);
		Files.createSymbolicLink(link, new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir).toPath());
		db = new DataHelper(RuntimeEnvironment.getApplication()).open();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected long note(String title, String type, String labels, String created, String modified) {
		DetailsRecord d = new DetailsRecord();
		d.mTitle = title;
		d.mNoteType = type;
		d.mLabels = labels;
		d.mCreatedDate = created;
		d.mModifiedDate = modified;
		d.mUuid = "uuid-" + title;
		return db.insertDetails(d);
	}

	protected long seg(String noteTitle, int seqno, String title, String note) {
		SegmentRecord s = new SegmentRecord();
		s.mUuid = "uuid-" + noteTitle;
		s.mSeqno = seqno;
		s.mTitle = title;
		s.mNote = note;
		s.mSegType = "NOTE";
		return db.insertSegment(s);
	}

	protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		CONTROLLERS.put(controller.get(), controller);
		idle();
		return controller.get();
	}

	/** Opens the screen that the parent has just started for a result; the parent stops. */
	protected static <T extends Activity> T opened(Activity parent, Class<T> cls) {
		Intent intent = shadowOf(parent).getNextStartedActivityForResult().intent;
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		CONTROLLERS.get(parent).pause().stop();
		return launch(cls, intent);
	}

	/** The screen stops and goes away, as when the user leaves the app. */
	protected static void close(Activity a) {
		CONTROLLERS.get(a).pause().stop().destroy();
	}

	/** Closes the finished child and hands its result back to the parent, which restarts. */
	protected static void returnTo(Activity parent, Activity child) {
		close(child);
		ActivityController<?> controller = CONTROLLERS.get(parent).restart();
		// Android requeries an activity's managed cursors when it restarts; Robolectric's shadow
		// only keeps them.
		for (Cursor c : shadowOf(parent).getManagedCursors()) c.requery();
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		controller.resume();
		idle();
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The row view the list shows at pos. */
	protected static View row(android.widget.AbsListView list, int pos) {
		idle();
		return list.getChildAt(pos - list.getFirstVisiblePosition());
	}

	protected static void tapRow(android.widget.AbsListView list, int pos) {
		list.performItemClick(row(list, pos), pos, list.getItemIdAtPosition(pos));
		idle();
	}

	/** Long press on a row, then the context menu item with that title. */
	protected static void contextItem(ListView list, int pos, String item) {
		list.showContextMenuForChild(row(list, pos));
		idle();
		chooseItem(item);
	}

	protected static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Picks the item with that text in the dialog's list. */
	protected static void chooseItem(String item) {
		ListView items = dialog().getListView();
		for (int i = 0; i < items.getCount(); i++) {
			if (item.equals(items.getItemAtPosition(i).toString())) {
				shadowOf(items).performItemClick(i);
				idle();
				return;
			}
		}
		throw new AssertionError("no item " + item);
	}

	protected static void button(int which) {
		dialog().getButton(which).performClick();
		idle();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
