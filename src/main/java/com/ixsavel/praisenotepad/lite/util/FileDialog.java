/*
 * Lets the user walk the device's folders and pick one file, whose absolute path goes back to the
 * activity that started this one. onCreate turns the start folder into a File and hands it to
 * showDir, which rebuilds mFiles and the list rows together, so a row's position is also the index
 * of its File in mFiles. The click listener relies on that match. mCurrent holds the folder on
 * show and stays null until the first readable folder has been listed.
 */
package com.ixsavel.praisenotepad.lite.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsavel.praisenotepad.lite.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks a file. Opens at the START_PATH extra and lists its folders, then its files; a folder
 * tapped is entered, "../" goes up, and a file tapped finishes with RESULT_OK and the file's full
 * path in the RESULT_PATH extra.
 */
public class FileDialog extends Activity {

	public static final String START_PATH = "START_PATH";
	public static final String RESULT_PATH = "RESULT_PATH";
	private static final String UP = "../";
	private static final String ITEM_KEY = "key";
	private static final String ITEM_IMAGE = "image";

	private TextView mPathView;
	private ListView mList;
	private File mCurrent;
	private final List<File> mFiles = new ArrayList<File>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_dialog_main);
		mPathView = (TextView) findViewById(R.id.path);
		mList = (ListView) findViewById(R.id.fdListView);

		String startPath = getIntent().getStringExtra(START_PATH);
		// With no START_PATH extra the walk starts at the root folder.
		showDir(new File(startPath == null ? "/" : startPath));

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// pos indexes mFiles because showDir adds each File and its row in the same order.
				// The "../" row holds the parent folder, so tapping it takes the directory branch
				// and goes up.
				File file = mFiles.get(pos);
				if (file.isDirectory()) {
					showDir(file);
				} else {
					Intent result = new Intent();
					result.putExtra(RESULT_PATH, file.getAbsolutePath());
					setResult(RESULT_OK, result);
					finish();
				}
			}
		});
	}

	private void showDir(File dir) {
		File[] children = dir.listFiles();
		// listFiles gives null when dir is not a folder or cannot be read.
		if (children == null) {
			Toast.makeText(this, getString(R.string.cant_read_folder) + " " + dir, Toast.LENGTH_LONG).show();
			// At the start, the nearest folder above that can be read is shown instead.
			File parent = dir.getAbsoluteFile().getParentFile();
			// Once any folder has been shown mCurrent is set, so tapping an unreadable folder
			// later only shows the toast and leaves the current list as it was.
			if (mCurrent == null && parent != null) showDir(parent);
			return;
		}
		mCurrent = dir;
		mPathView.setText(dir.getAbsolutePath());
		// File compares by path name, so folders, and then files, each come out in name order.
		Arrays.sort(children);

		mFiles.clear();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		File parent = dir.getAbsoluteFile().getParentFile();
		// The root has no parent, so it gets no "../" row.
		if (parent != null) {
			mFiles.add(parent);
			rows.add(row(UP, R.drawable.folder));
		}
		for (File f : children) {
			if (f.isDirectory()) {
				mFiles.add(f);
				rows.add(row(f.getName() + "/", R.drawable.folder));
			}
		}
		for (File f : children) {
			if (!f.isDirectory()) {
				mFiles.add(f);
				rows.add(row(f.getName(), R.drawable.file));
			}
		}
		// ITEM_KEY and ITEM_IMAGE carry each row's name and icon into fdrowtext and fdrowimage.
		mList.setAdapter(new SimpleAdapter(this, rows, R.layout.file_dialog_row,
				new String[] { ITEM_KEY, ITEM_IMAGE }, new int[] { R.id.fdrowtext, R.id.fdrowimage }));
	}

	private Map<String, Object> row(String name, int image) {
		Map<String, Object> item = new HashMap<String, Object>();
		item.put(ITEM_KEY, name);
		item.put(ITEM_IMAGE, image);
		return item;
	}
}
