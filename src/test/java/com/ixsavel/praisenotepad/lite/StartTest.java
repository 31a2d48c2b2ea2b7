/*
 * Checks the launcher entry: resolving the MAIN/LAUNCHER intent for the package must land on
 * DetailsList. A first start shows seven default labels, "sermon" first and "general" third, with
 * a note count of "0".
 */
package com.ixsavel.praisenotepad.lite;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensMainScreenWithDefaultLabelsAndNoNotes() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.ixsavel.praisenotepad.lite");
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launch, 0).get(0);
		assertEquals(DetailsList.class.getName(), info.activityInfo.name);

		// setup() runs the activity through create, start and resume, so the lists are filled
		// before they are read.
		DetailsList a = Robolectric.buildActivity(DetailsList.class, launch).setup().get();
		ListView labels = (ListView) a.findViewById(R.id.labelslist);
		assertEquals(7, labels.getCount());
		assertEquals("sermon", labels.getItemAtPosition(0));
		assertEquals("general", labels.getItemAtPosition(2));
		assertEquals("0", ((TextView) a.findViewById(R.id.detailscounttext)).getText().toString());
	}
}
