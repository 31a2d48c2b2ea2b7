package com.ixsavel.praisenotepad.lite.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Shared helpers. mContext must be set (to the application context) before a toast is shown.
 */
public class NotesUtils {

	public static Context mContext;

	private NotesUtils() {}

	// Sorts as text in time order; the first ten characters are the date (yyyy-MM-dd).
	public static String getTimestamp() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	public static String join(List<String> list, String separator) {
		return TextUtils.join(separator, list);
	}

	// Characters that a file name may not hold become "_".
	public static String sanitizeFilename(String name) {
		return name.replaceAll("[\\\\/:*?\"<>|\\r\\n\\t]", "_").trim();
	}

	public static void showToastLong(String text) {
		Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();
	}

	public static void showToastShort(String text) {
		Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
	}
}
