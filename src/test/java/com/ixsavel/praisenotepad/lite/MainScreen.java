/*
 * Prints a text snapshot of the main screen as a fresh start shows it. The test asks the package
 * manager for this app's launcher activity, then starts DetailsList with that launch intent. It
 * writes the app name and sort text, the label list, one line per note (title, type, labels and
 * date) and the note count to standard output. It makes no assertions and stores no data first, so
 * the lists show only what a fresh install holds.
 */
package com.ixsavel.praisenotepad.lite;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches the manifest's launcher activity as the host does and prints what the main
 * screen shows. Not part of the normal test run (its name does not end in Test); run it with
 * mvn -q test -Dtest=MainScreen
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreen {

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launch, 0).get(0);
		launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		// The activity built is always DetailsList; the resolved name only travels in the intent
		// it receives.
		DetailsList a = Robolectric.buildActivity(DetailsList.class, launch).setup().get();

		StringBuilder out = new StringBuilder();
		out.append(text(a, R.id.app_name)).append("   sort: ").append(text(a, R.id.sorttext)).append('\n');
		ListView labels = (ListView) a.findViewById(R.id.labelslist);
		out.append("Labels:");
		for (int i = 0; i < labels.getCount(); i++) out.append(' ').append(labels.getItemAtPosition(i));
		out.append('\n').append("Notes:\n");
		ListView notes = (ListView) a.findViewById(R.id.noteslist);
		for (int i = 0; i < notes.getCount(); i++) {
			// getView builds each row from the adapter, so no layout pass is needed. AppTest.row,
			// by contrast, reads laid-out children.
			android.view.View row = notes.getAdapter().getView(i, null, notes);
			out.append("  ").append(text(row, R.id.noteslist_title)).append(" | ")
					.append(text(row, R.id.noteslist_notetype)).append(" | ")
					.append(text(row, R.id.noteslist_labels)).append(" | ")
					.append(text(row, R.id.noteslist_modified_date)).append('\n');
		}
		out.append("Count: ").append(text(a, R.id.detailscounttext)).append('\n');
		System.out.print(out);
	}

	/**
	 * This class does not extend AppTest, so it keeps its own copies of the text helpers.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(android.view.View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
