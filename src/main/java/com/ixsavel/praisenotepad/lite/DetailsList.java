/*
 * Shows the saved notes as a list read from DataHelper, beside a list of labels, and sends the
 * user to other screens for editing notes, managing labels and reading chapters. onCreate opens
 * the database, binds the first cursor and wires the buttons; after that, choosing a label
 * (newLabelFilter) or a sort (sortDetails) only changes mFilter or mOrderBy and calls newQuery,
 * which swaps in a fresh cursor. Screens started with startActivityForResult report back through
 * onActivityResult, which requeries the list or applies the label they return. The adapter
 * cursor's position is shared state: the delete, export and share paths move it to a row before
 * reading its columns. ManageDb backups run when the activity is created and stopped, and page
 * views go to the analytics tracker unless Settings.TESTING is set.
 */
package com.ixsavel.praisenotepad.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.ixsavel.praisenotepad.lite.data.DataConstants;
import com.ixsavel.praisenotepad.lite.data.DataHelper;
import com.ixsavel.praisenotepad.lite.data.DetailsRecord;
import com.ixsavel.praisenotepad.lite.data.ExportNote;
import com.ixsavel.praisenotepad.lite.data.ImportNote;
import com.ixsavel.praisenotepad.lite.data.ManageDb;
import com.ixsavel.praisenotepad.lite.data.SegmentRecord;
import com.ixsavel.praisenotepad.lite.praise.BibleVerse;
import com.ixsavel.praisenotepad.lite.praise.ChapterList;
import com.ixsavel.praisenotepad.lite.util.FileDialog;
import com.ixsavel.praisenotepad.lite.util.NotesPrefs;
import com.ixsavel.praisenotepad.lite.util.NotesUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

public class DetailsList extends Activity {
	private static final String TAG = "NotesList";
	/**
	 * Passed to ManageDb.autoBackup from onStop, the same flag onCreate passes when the stored
	 * backup date is today.
	 */
	private static final boolean LAST_BACKUP_WAS_TODAY = true;
	/**
	 * Each entry's index becomes its menu item id in onCreateContextMenu, and
	 * onContextItemSelected turns that id back into the name it compares.
	 */
	private static String[] mContextMenu = new String[] { "Delete",
			"Export Text", "Export Text (Markup)", "Share" };
	/**
	 * Columns are paired with VIEWS by index, so title goes to noteslist_title and modified goes
	 * to noteslist_modified_date; both arrays must keep the same length and order.
	 */
	private static final String[] PROJECTION = new String[] { "title",
			"notetype", "labels",
			"modified" };
	private static final int[] VIEWS = new int[] { R.id.noteslist_title,
			R.id.noteslist_notetype, R.id.noteslist_labels,
			R.id.noteslist_modified_date };
	/**
	 * Static, so every instance shares one list. mLabelsAdapter holds this same object, so the
	 * code clears and refills it in place and then notifies the adapter rather than building a new
	 * list.
	 */
	private static ArrayList<String> mLabels = new ArrayList<String>();

	private enum DialogType {
		LABELS, NOTETYPE
	}
	
	private enum MARKET {
		PRO,
		PUB,
		RATE
	}

	private static final String TEMP_FILE = "temp-share.txt";
	private static final int SHOW_ALL = -1;
	/**
	 * Read by requeryNotesList to decide which row the cursor returns to after a requery.
	 */
	private NotesConstants.ListAction mListAction = NotesConstants.ListAction.EDIT;
	private DataHelper mDb;
	/**
	 * Starts at MODIFY to match the default mOrderBy of "modified desc"; sortDetails moves both
	 * forward together.
	 */
	public NotesConstants.DetailsSort  mSort = NotesConstants.DetailsSort.MODIFY;
	/**
	 * An SQL ORDER BY clause handed to DataHelper.getAllDetails.
	 */
	private String mOrderBy = "modified desc";
	/**
	 * "(show all)" means no label filter. The empty string also clears the filter in
	 * newLabelFilter, but only the exact "(show all)" text makes onStart restore the last used
	 * label and keeps addNote from tagging a new note.
	 */
	public String mLabel = "(show all)";

	ListView mNotesList;
	ListView mLabelsList;
	TextView mStatusText;
	TextView mCountText;
	TextView mSortText;
	/**
	 * An SQL WHERE clause on the labels column, or null for all notes; built by newLabelFilter.
	 */
	private String mFilter = null;
	private Cursor mCursor;
	private SimpleCursorAdapter mAdapter;
	private NotesLabelsAdapter mLabelsAdapter;
	private int mPos;
	/**
	 * Becomes "/n" only on the run that first finds START unset, and is appended to every tracked
	 * path from then on in that run.
	 */
	private String mNewString = "";
	GoogleAnalyticsTracker tracker;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.noteslist);
		
		// btnNoteType gets its text here but no click listener.
		Button btnAddNote = (Button) this.findViewById(R.id.btnaddnote);
		Button btnSort = (Button) this.findViewById(R.id.btnsort);
		Button btnNoteType = (Button) this.findViewById(R.id.btnnotetype);
		Button btnLabels = (Button) this.findViewById(R.id.btnlabels);
		Button btnManageLabels = (Button) this.findViewById(R.id.btnmanagelabels);
		Button btnShowAll = (Button) this.findViewById(R.id.btnshowall);
		Button btnBible = (Button) this.findViewById(R.id.btnbible);
		Button btnShare = (Button) this.findViewById(R.id.btnshare);
			
		btnNoteType.setText("NOTE");
		btnLabels.setText("(show all)");

		btnBible.setVisibility(View.VISIBLE);


		mNotesList = (ListView) findViewById(R.id.noteslist);
		mLabelsList = (ListView) findViewById(R.id.labelslist);
		mStatusText = (TextView) findViewById(R.id.statustext);
		mCountText = (TextView) findViewById(R.id.detailscounttext);
		mSortText = (TextView) findViewById(R.id.sorttext);
		TextView appName = (TextView) findViewById(R.id.app_name);	
		appName.setText("Praise Notepad");
		mSortText.setText(NotesConstants.SORT_STRINGS[mSort.ordinal()]);

		// set context
		NotesUtils.mContext = this.getApplicationContext();
		// Don't show the soft keyboard when the activity starts
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// The database must be open before the first getAllDetails call below and stays open until
		// onDestroy closes it.
		mDb = new DataHelper(this).open();
		// Get all of the notes from the database and create the item list
		mCursor = mDb.getAllDetails(mOrderBy); // DEFAULT sort
		// The adapter takes ownership of mCursor; newQuery later replaces it through changeCursor.
		mAdapter = new DetailsListAdapter(this, R.layout.noteslist_item,
				mCursor, PROJECTION, VIEWS);

		mNotesList.setAdapter(mAdapter);

		// The count is read from mNotesList, so it works only after setAdapter has run.
		updateDetailsCount();
		mAdapter.getCursor().moveToFirst();
		registerForContextMenu(mNotesList);

		// Refilled rather than replaced because mLabels is static and may still hold the list from
		// an earlier instance.
		mLabels.clear();
		mLabels.addAll(NotesPrefs.getLabels(getApplicationContext()));
		mLabelsAdapter = new NotesLabelsAdapter(this,
				R.layout.noteslabelslist_item, mLabels);
		mLabelsList.setAdapter(mLabelsAdapter);

		if (!Settings.TESTING) {
			// Google Analytics - start tracker
			// Get the GoogleAnalyticsTracker singleton... note that the call
			// name is "getInstance()"
			tracker = GoogleAnalyticsTracker.getInstance();

			// Start the tracker
			tracker.start("UA-XXXXXXXX-X", this);

			// persist startup once only every install
			SharedPreferences settings = getSharedPreferences(
					"NotesPrefs", Context.MODE_PRIVATE);
			// On a first install the default "/new" is returned. START is then rewritten to
			// "/start", so the first run tracks "/new" + "/n" + "/A3/gp" = "/new/n/A3/gp" and
			// later runs track "/start/A3/gp".
			String start = settings.getString("START", "/new");
			if ("/new".equalsIgnoreCase(start)) {
				mNewString = "/n";
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("START", "/start");
				editor.commit();
			}

			startTrackerTask(start);
		}

		
		// Check if backup was made today
		SharedPreferences settings = getSharedPreferences(
				"NotesPrefs", Context.MODE_PRIVATE);
		// Read before today's date is written below, so the comparison sees the date stored by an
		// earlier run. On the first launch of a day the dates differ and autoBackup gets false; a
		// second launch the same day gets true.
		String lastbackupDate = settings.getString("LAST_BACKUP_DATE", "");
		String todayDate = DateFormat.format("yyyy-MM-dd", new Date())
				.toString();
		// save Today's date as last backup date first
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("LAST_BACKUP_DATE", todayDate);
		editor.commit();
		// backup
		if (todayDate.equalsIgnoreCase(lastbackupDate)) {
			ManageDb.autoBackup(true);
		} else {
			ManageDb.autoBackup(false);
		}

		// The clicked position is not used; editDetails reads the note id from the adapter
		// cursor's current row.
		mNotesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				editDetails(view);
			}
		});

		mLabelsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The label text comes from the labels adapter item, so a label tap goes through
				// the same path as a result from LabelsList.
				newLabelFilter(mLabelsList.getAdapter().getItem(position)
						.toString());
			}
		});

		// //////////////////////////////////////////////////////////////
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Goes through startTrackerTask, which returns at once when no tracker was
				// started.
				startTrackerTask("/shareApp");
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent
						.putExtra(Intent.EXTRA_SUBJECT, "Praise Notepad (Android App)");
				shareIntent
						.putExtra(
								Intent.EXTRA_TEXT,
								"Praise Notepad\n\nMake taking notes during a sermon a little easier.\nA notepad for taking notes during a sermon, keeping verses, other notes and todo or check lists.\n\nDownload from Google Play -\n https://play.google.com/store/apps/details?id="
										+ "com.ixsavel.praisenotepad.lite");
				startActivity(Intent.createChooser(shareIntent, "SHARE"));
			}
		});
		
		btnSort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sortDetails();
			}
		});

		btnAddNote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				addNote();
			}
		});

		btnLabels.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// LabelsList receives 2 under "SCREEN" from this button and 3 from Manage Labels.
				// Both return under LABELSLIST_SCREEN, where a LABEL extra on RESULT_OK becomes
				// the new filter.
				bundle.putInt("SCREEN", 2);

				Intent myIntent = new Intent(getApplicationContext(),
						LabelsList.class);
				myIntent.putExtras(bundle);
				startActivityForResult(myIntent, NotesConstants.LABELSLIST_SCREEN);
			}
		});

		btnBible.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("SCREEN", NotesConstants.READBIBLE_SCREEN);

				Intent myIntent = new Intent(getApplicationContext(),
						ChapterList.class);
				myIntent.putExtras(bundle);
				startActivityForResult(myIntent, NotesConstants.READBIBLE_SCREEN);
			}
		});

		
		
		btnManageLabels.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("SCREEN", 3);

				Intent myIntent = new Intent(getApplicationContext(),
						LabelsList.class);
				myIntent.putExtras(bundle);
				startActivityForResult(myIntent, NotesConstants.LABELSLIST_SCREEN);
			}
		});

		btnShowAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// An empty label clears the filter in newLabelFilter, the same as "(show all)".
				newLabelFilter("");
			}
		});
	}

	void testGetVerse() {
		BibleVerse bverse = new BibleVerse(this, "NIV");
		bverse.getVerse("John", 3, 16, 17);
		NotesUtils.showToastLong("done");
	}

	protected void onStart() {
		// On a fresh instance mLabel is still "(show all)", so the label saved by onStop is put
		// back. Once the user has picked Show All, mLabel is "" and no restore happens.
		if ("(show all)".equalsIgnoreCase(mLabel) ) {
			// last used label if label is show all
			newLabelFilter(NotesPrefs.getLastUsedLabel(getApplicationContext()));
		}
		super.onStart();
	}

	protected void onStop() {
		// Saves the current label, including "" after Show All, for onStart to read back.
		NotesPrefs.saveLastUsedLabel(getApplicationContext(), mLabel);
		ManageDb.autoBackup(LAST_BACKUP_WAS_TODAY);	
		super.onStop();
	}

	protected void onDestroy() {
		super.onDestroy();
		// Closes the cursor newQuery last installed, since mCursor is kept in step with the
		// adapter.
		mCursor.close();
		mDb.close();
		// tracker stays null when Settings.TESTING was set at creation.
		if (tracker != null) {
			// Stop the tracker when it is no longer needed.
			tracker.stopSession();
		}
	}
	private void newLabelFilter(String newLabel) {
		mLabel = newLabel;
		mLabelsAdapter.notifyDataSetChanged();
		// The empty string and "(show all)" clear the filter. The Labels button names the filter.
		final Button button = (Button) findViewById(R.id.btnlabels);
		if ("".equals(mLabel) || "(show all)".equals(mLabel)) {
			mFilter = null;
			button.setText("(show all)");
		} else {
			button.setText(mLabel);
			// Single quotes are doubled so the label stays one SQL string literal. For example,
			// the label men's gives the filter labels = 'men''s'.
			mFilter = "labels" + " = '" + mLabel.replace("'", "''") + "'";
		}
		// The labels adapter is notified before the query so its rows can redraw against the new
		// mLabel.
		newQuery();		
	}

	public void sortDetails() {
		Button button = (Button) findViewById(R.id.btnsort);		
		// Each press steps round a cycle: MODIFY (modified desc) to TITLE (title), to CREATE (_id,
		// insertion order), and back to MODIFY.
		switch (mSort) {
			case CREATE:
				mOrderBy = "modified desc";
				mSort = NotesConstants.DetailsSort.MODIFY;
				break;			
			case MODIFY:
				mOrderBy = "title";
				mSort = NotesConstants.DetailsSort.TITLE;
				break;
			case TITLE:
				mOrderBy = "_id";
				mSort = NotesConstants.DetailsSort.CREATE;
				break;
		}
		// SORT_STRINGS is indexed by enum ordinal, so its entries must stay in the same order as
		// NotesConstants.DetailsSort.
		mSortText.setText(NotesConstants.SORT_STRINGS[mSort.ordinal()]);

		newQuery();
	}

	private void newQuery() {
		// The filter and sort are kept in fields, so a new sort keeps the current label filter and
		// a new label keeps the current sort.
		mCursor = mDb.getAllDetails(mOrderBy, mFilter);
		// changeCursor closes the previous cursor, and mCursor is updated first so onDestroy
		// closes the one in use.
		mAdapter.changeCursor(mCursor);
		updateDetailsCount();

	}

	/*
	 * --------------------- Menu Option
	 * ----------------------------------------------------
	 */

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.detailslist_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// true marks the item as handled; ids not listed here fall through to the superclass.
		boolean result = true;
		switch (item.getItemId()) {
			case R.id.menu_importtext: {
				Intent intent = new Intent(getApplicationContext(),
						FileDialog.class);
				intent.putExtra("START_PATH", "/sdcard/data/com.ixsavel.praise");
				startActivityForResult(intent, NotesConstants.FILEDIALOG_SCREEN_TEXT);
				break;
			}
			case R.id.menu_importmarkup: {
				Intent intent = new Intent(getApplicationContext(),
						FileDialog.class);
				intent.putExtra("START_PATH", "/sdcard/data/com.ixsavel.praise");
				startActivityForResult(intent, NotesConstants.FILEDIALOG_SCREEN_MARKUP);
				break;
			}
			case R.id.menu_backup: {
				// Runs directly with no confirmation, unlike restore, which asks first because it
				// replaces all current notes.
				ManageDb.backup();
				break;
			}
			case R.id.menu_restore: {
				restoreNoteDbDialog();
				break;
			}
			case R.id.menu_getpro: {
				startTrackerTask("/getpro");
				gotoMarket(MARKET.PRO);
				break;
			}
			case R.id.menu_moreapps: {
				startTrackerTask("/publisher");
				gotoMarket(MARKET.PUB);
				break;
			}
			case R.id.menu_rateapp: {
				startTrackerTask("/rateapp");
				gotoMarket(MARKET.RATE);
				break;
			}
			case R.id.menu_importfree: {
				restoreFromFreeNoteDbDialog();
				break;
			}
			case R.id.menu_share: {
				startTrackerTask("/shareApp2");
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent
						.putExtra(Intent.EXTRA_SUBJECT, "Praise Notepad (Android App)");
				shareIntent
						.putExtra(
								Intent.EXTRA_TEXT,
								"Praise Notepad\n\nMake taking notes during a sermon a little easier.\nA notepad for taking notes during a sermon, keeping verses, other notes and todo or check lists.\n\nDownload from Google Play -\n https://play.google.com/store/apps/details?id="
										+ "com.ixsavel.praisenotepad.lite");
				startActivity(Intent.createChooser(shareIntent, "SHARE"));
				break;
			}

			default: {
				result = super.onOptionsItemSelected(item);
			}
		}
		return result;
	}
	
	public void gotoMarket(MARKET market) {
		// Each MARKET value picks a store URI, and ACTION_VIEW lets the system open it. PRO and
		// the default case build the same URI.
		String goto_market = "";
		switch(market) {
			case PRO:
				goto_market = "market://details?id=" + "com.ixsavel.praisenotepad";
				break;
			case PUB:
				goto_market = "https://play.google.com/store/apps/developer?id=example-developer";
				break;
			case RATE:
				goto_market = "market://details?id=" + "com.ixsavel.praisenotepad.lite";
				break;	
			default:
				goto_market = "market://details?id=" + "com.ixsavel.praisenotepad";							
		}
		
		Intent goToMarket = new Intent(Intent.ACTION_VIEW)
				.setData(Uri.parse(goto_market));
		startActivity(goToMarket);
	}

	// /////////////////////// CONTEXT MENU
	// //////////////////////////////////////////
	// -------------------- Option Context (Delete, Export, Share) code
	// --------------------------

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		if (v.getId() == R.id.noteslist) {
			// Uses column 1 of whatever row the adapter cursor is on now; in PROJECTION order that
			// is the title column.
			menu.setHeaderTitle(mAdapter.getCursor().getString(1));
			String[] menuItems = mContextMenu;
			for (int i = 0; i < menuItems.length; i++) {
				menu.add(Menu.NONE, i, i, menuItems[i]);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int menuItemIndex = item.getItemId();
		String[] menuItems = mContextMenu;
		// The item id is the index given in onCreateContextMenu, so it always lies within
		// mContextMenu.
		String menuItemName = menuItems[menuItemIndex];

		if (menuItemName.equals("Edit Details")) {
			editDetails(mNotesList.getSelectedView());
		} else if (menuItemName.equals("Delete")) {
			// info.position is the list position of the long-pressed row; each handler below moves
			// the cursor there before reading it.
			deleteNoteDialog(info.position);
		} else if (menuItemName.equals("Export Text")) {
			exportText(NotesConstants.ExportType.TEXT, info.position);
		} else if (menuItemName.equals("Export Text (Markup)")) {
			exportText(NotesConstants.ExportType.MARKUP, info.position);
		} else if (menuItemName.equals("Share")) {
			share(info.position);
		}
		return true;
	}

	private void exportText(NotesConstants.ExportType exportType, int pos) {
		Cursor cur = mAdapter.getCursor();
		// The cursor is moved before _id is read, so the export uses the long-pressed row.
		cur.moveToPosition(pos);
		long noteId = cur.getLong(cur
				.getColumnIndex("_id"));
		ExportNote export = new ExportNote(this);
		boolean ok = export.exportText(exportType, noteId);
		if (ok) {
			String path = "";
			switch (exportType) {
			case TEXT: {
				// The leading space separates the folder from the toast text it is appended to.
				path = " /sdcard/data/com.ixsavel.praise/text";
				break;
			}
			case MARKUP: {
				path = " /sdcard/data/com.ixsavel.praise/markup-text";
				break;
			}
			default:
				break;
			}
			NotesUtils.showToastLong(getResources().getString(R.string.exporttext_ok)
					+ path);
		} else {
			NotesUtils.showToastLong(getResources().getString(R.string.exporttext_not_ok));
		}
	}

	public void share(int pos) {
		Cursor cur = mAdapter.getCursor();
		cur.moveToPosition(pos);

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		// Both extras read the row share has just moved the cursor to.
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, getNoteTitle(cur));
		shareIntent.putExtra(Intent.EXTRA_TEXT, getNoteText(cur));
		startActivity(Intent.createChooser(shareIntent, "Share"));

	}

	public String getNoteTitle(Cursor cur) {
		return cur.getString(cur
				.getColumnIndex("title"));
	}

	public String getNoteText(Cursor cur) {
		ExportNote exportNote = new ExportNote(this);
		// The note is written out as TEXT and then read back, so the shared text matches the
		// plain-text export format.
		String temp_path = "/data/com.ixsavel.praise/temp";
		long noteId = cur.getLong(cur
				.getColumnIndex("_id"));

		// export full path
		String fullFilename = exportNote.exportText(NotesConstants.ExportType.TEXT, noteId,
				temp_path);
		// try import for text
		ImportNote importText = new ImportNote(this);
		// ImportNote.getText reads the file whose full path exportText returned.
		return importText.getText(fullFilename);
	}

	public void deleteNoteDialog(final int pos) {
		Cursor cur = mAdapter.getCursor();
		cur.moveToPosition(pos);
		// The title is read when the dialog is built, for the prompt only; the delete itself uses
		// pos again.
		final String title = cur.getString(cur
				.getColumnIndex("title"));

		AlertDialog.Builder builderDelete = new AlertDialog.Builder(this);
		builderDelete
				.setMessage("Delete " + title + "?")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Rows bound while the dialog was open move the cursor, so it goes back
						// to pos first.
						mAdapter.getCursor().moveToPosition(pos);
						mDb.deleteNote(mAdapter.getCursor());
						// DELETE makes requeryNotesList restore the cursor position saved before
						// the requery.
						mListAction = NotesConstants.ListAction.DELETE;
						requeryNotesList();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		builderDelete.create().show();
	}

	public void restoreNoteDbDialog() {
		AlertDialog.Builder builderRestore = new AlertDialog.Builder(this);
		builderRestore
				.setTitle("Restore Notes DB")
				.setMessage(
						"Warning! This action will delete all current notes and replace with the previously backup notes.\nRestore?")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						// Nothing on screen changes when restore returns false. On success the
						// same cursor is requeried rather than replaced, and the labels are
						// reloaded from NotesPrefs as well.
						if (ManageDb.restore()) {
							mAdapter.getCursor().requery();
							updateDetailsCount();
							mAdapter.notifyDataSetChanged();
							mLabels.clear();
							mLabels.addAll(NotesPrefs
									.getLabels(getApplicationContext()));
							mLabelsAdapter.notifyDataSetChanged();
						}

					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		builderRestore.create().show();
	}

	public void restoreFromFreeNoteDbDialog() {
		AlertDialog.Builder builderRestore = new AlertDialog.Builder(this);
		builderRestore
				.setMessage(
						"Restore Notes DB from the free version:\n"
								+ "Warning! This action will delete all notes in the Pro version\nRestore From Free Version?")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						// Follows the same refresh steps as restoreNoteDbDialog, but with
						// ManageDb.restoreFromFree as the source.
						if (ManageDb.restoreFromFree()) {
							mAdapter.getCursor().requery();
							updateDetailsCount();
							mAdapter.notifyDataSetChanged();
							mLabels.clear();
							mLabels.addAll(NotesPrefs
									.getLabels(getApplicationContext()));
							mLabelsAdapter.notifyDataSetChanged();
						}

					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		builderRestore.create().show();
	}
	/*
	 * -------------------------------------------------------------------------
	 */

	// Label filter dialog
	private void showDialog(DialogType dialogType) {
		switch (dialogType) {
			case LABELS: {
				ArrayList<String> itemslist = new ArrayList<String>();
				// "(show all)" is always item 0. The stored labels follow in saved order, split on
				// NotesConstants.SEP, with NotesConstants.DEFAULT_LABELS as the fallback when none are saved.
				itemslist.add("(show all)");
				
				// add labels
				SharedPreferences settings = getSharedPreferences("NotesPrefs",
						Context.MODE_PRIVATE);
				String labels =
						settings.getString("LABEL",
								NotesUtils.join(Arrays.asList(NotesConstants.DEFAULT_LABELS), NotesConstants.SEP));
				itemslist.addAll(Arrays.asList(labels.split(NotesConstants.SEP)));
				
				final CharSequence[] items = itemslist
						.toArray(new String[itemslist.size()]);

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Select a Label Filter");
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						mLabel = items[item].toString();
						final Button button = (Button) findViewById(R.id.btnlabels);
						button.setText(mLabel);
						if (mLabel.equals("(show all)")) {
							mFilter = null;
						} else {
							mFilter = "labels"
									+ " = '"
									+ mLabel.replace("'", "''") + "'";
						}
						newQuery();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
				break;
			}

			default:
				break;
		}
	}

	public synchronized void onActivityResult(final int requestCode,
			int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case NotesConstants.DETAILSLIST_SCREEN: {
				if (resultCode == RESULT_OK) {
					// ACTION defaults to 0 when the extra is absent, and 0 falls to the default
					// case, so nothing is refreshed.
					int action = data.getIntExtra("ACTION", 0);
					switch (action) {
						case NotesConstants.DO_REFRESH: {
							requeryNotesList();
							break;
						}
						case NotesConstants.DO_GOTO_SEGMENTS: {
							// A missing _id arrives as -1 and is passed on to SegmentsList
							// unchanged.
							long id = data.getLongExtra("_id", -1);
							String uuid = data.getStringExtra("uuid");
							gotoSegmentsList(id, uuid);
							requeryNotesList();
							break;
						}
						default: {
							break;
						}
					}
				}
				break;
			}
			case NotesConstants.SEGMENTSLIST_SCREEN: {
				if (resultCode == RESULT_OK) {
					// The notes are requeried only on RESULT_OK, but the label list is reloaded on
					// every return, since labels may change on that screen.
					requeryNotesList();
					updateDetailsCount();
				}
				updateLabelsList();
				break;
			}
			case NotesConstants.LABELSLIST_SCREEN: {
				if (resultCode == RESULT_OK) {
					// newLabelFilter rebuilds the filter and reruns the query, so the returned
					// label takes effect at once.
					newLabelFilter(data.getStringExtra("LABEL"));
				}
				updateLabelsList();

				break;
			}

			case NotesConstants.FILEDIALOG_SCREEN_TEXT: { // Import from Text
				if (resultCode == RESULT_OK) {
					// add to database
					String filePath = data.getStringExtra("RESULT_PATH");
					ImportNote importText = new ImportNote(this);
					// rowId is the new note's row, used only to apply the label below.
					long rowId = importText.importText(NotesConstants.ExportType.TEXT, filePath);
					// A negative rowId means the import added nothing, so no label is applied.
					// Only plain-text import tags the new note with the current label, as
					// addNote does, none under "(show all)".
					if (rowId >= 0 && !mLabel.equals("(show all)")) {
						mDb.updateLabel(rowId, mLabel);
					}
					// ADD makes requeryNotesList place the cursor from the row count rather than
					// the old position.
					mListAction = NotesConstants.ListAction.ADD;
					requeryNotesList();
					
				}
				break;
			}
			case NotesConstants.FILEDIALOG_SCREEN_MARKUP: { // Import from Markup Text
				if (resultCode == RESULT_OK) {
					// add to database
					String filePath = data.getStringExtra("RESULT_PATH");
					ImportNote importText = new ImportNote(this);
					// The returned row id is ignored here, so a markup import never takes the
					// current label.
					importText.importText(NotesConstants.ExportType.MARKUP, filePath);
					mListAction = NotesConstants.ListAction.ADD;
					requeryNotesList();
				}
				break;
			}
			default:
				break;
		}
	}

	private void updateLabelsList() {
		mLabels.clear();
		mLabels.addAll(NotesPrefs.getLabels(getApplicationContext()));
		// Invalidated rather than changed, so the list treats its old rows as no longer valid and
		// builds them again from mLabels.
		mLabelsAdapter.notifyDataSetInvalidated();
	}

	private void deleteDetails(int pos) {
		Cursor cur = mAdapter.getCursor();
		DetailsRecord det = new DetailsRecord();
		det.setColumnsIndex(cur);
		det.setDetails(cur);
		det.mStatus = "D";
		det.setContentDetails();
		mDb.updateDetails(det);

		requeryNotesList();
	}

	private void requeryNotesList() {
		// A null mode is treated as EDIT.
		if (mListAction==null) { mListAction = NotesConstants.ListAction.EDIT; }
		switch (mListAction) {
			case EDIT:
				// The position is read from mCursor before the requery below, so the row the user
				// was on can be returned to afterwards.
				mPos = mCursor.getPosition();
				break;
			case ADD:
				mPos = mCursor.getCount() + 1;
				break;
			case DELETE:
				mPos = mCursor.getPosition();
				break;
			default: {
				mPos = mCursor.getCount() - 1;
			}
		}
		// Requeries the adapter's own cursor in place, keeping the current sort and filter.
		mAdapter.getCursor().requery();
		updateDetailsCount();
		// Moving the cursor back lets editDetails and onCreateContextMenu, which read the cursor's
		// current row, start from the saved position.
		mAdapter.getCursor().moveToPosition(mPos);
		mAdapter.notifyDataSetChanged();
	}

	private void gotoSegmentsList(long id, String uuid) {
		Intent myIntent;
		Bundle bundle = new Bundle();
		bundle.putLong("_id", id);
		bundle.putString("uuid", uuid);

		// Started for SEGMENTSLIST_SCREEN, so returning from it requeries the notes and reloads
		// the labels.
		myIntent = new Intent(this.getApplicationContext(), SegmentsList.class);
		myIntent.putExtras(bundle);
		startActivityForResult(myIntent, NotesConstants.SEGMENTSLIST_SCREEN);
	}

	private void addNote() {

		DetailsRecord det = new DetailsRecord();
		det.mCreatedDate = NotesUtils.getTimestamp();
		det.mModifiedDate = NotesUtils.getTimestamp();
		det.mUuid = UUID.randomUUID().toString();
		det.mNoteType = NotesConstants.NoteType.NOTE.name();
		// Only the exact "(show all)" leaves the label unset; after Show All mLabel is "", and
		// that is what gets stored.
		if (!mLabel.equals("(show all)")) {
			det.mLabels = mLabel;
		}
		long rowId = mDb.insertDetails(det);

		// Add another 2 lines for sermon
		if (mLabel.equals("sermon")) {
			// One SegmentRecord object is reused for both rows. It shares the note's uuid, and
			// mSeqno rises by SEQNO_STEP each time, so Speaker gets SEQNO_STEP and Date gets twice
			// that.
			SegmentRecord seg = new SegmentRecord();
			seg.mUuid = det.mUuid;
			// speaker
			seg.mSeqno = NotesConstants.SEQNO_STEP;
			seg.mSegType = det.mNoteType;
			seg.mTitle = "Speaker";
			seg.mNote = "Speaker name";
			seg.mId = mDb.insertSegment(seg);
			// date
			seg.mSeqno = seg.mSeqno + NotesConstants.SEQNO_STEP;
			seg.mSegType = det.mNoteType;
			seg.mTitle = "Date";
			// Keeps the first 10 characters of the timestamp as the Date row's note.
			seg.mNote = NotesUtils.getTimestamp().substring(0,10);
			seg.mId = mDb.insertSegment(seg);
		}
			
		// The mode is set before the launch, so when SegmentsList returns, requeryNotesList
		// applies the ADD positioning.
		mListAction = NotesConstants.ListAction.ADD;
		Bundle bundle = new Bundle();
		bundle.putLong("_id", rowId);
		// SegmentsList receives the mode's enum name as text, for example "ADD".
		bundle.putString("ACTION", mListAction.toString());

		Intent myIntent = new Intent(this.getApplicationContext(),
				SegmentsList.class);
		myIntent.putExtras(bundle);
		startActivityForResult(myIntent, NotesConstants.SEGMENTSLIST_SCREEN);
	}

	private void editDetails(View view) {
		mListAction = NotesConstants.ListAction.EDIT;
		Bundle bundle = new Bundle();
		// Reads the id from the adapter cursor's current row at column COL_ROWID; getInt is
		// widened to long for the bundle.
		long rowId = mAdapter.getCursor().getInt(DataConstants.COL_ROWID);
		bundle.putLong("_id", rowId);
		bundle.putString("ACTION", mListAction.toString());

		Intent myIntent = new Intent(view.getContext(), SegmentsList.class);
		myIntent.putExtras(bundle);
		startActivityForResult(myIntent, NotesConstants.SEGMENTSLIST_SCREEN);
	}

	/** Google Analytics */
	public void startTrackerTask(String track) {
		// tracker stays null when Settings.TESTING was set at creation.
		if (tracker == null) return;

		TrackerTask tt = new TrackerTask();
		// Run the AsyncTask execute method
		tt.execute(track + mNewString + "/" + "A3" + "/" + "gp");

	}

	/**
	 * An AsyncTask that tracks a page view and dispatches it.
	 */
	protected class TrackerTask extends AsyncTask<String, Integer, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			// Create the page path
			String path = params[0];
			tracker.trackPageView(path);

			// Dispatch all pageviews
			tracker.dispatch();

			return 0;
		}
	}

	private void updateStatusText(String str) {
		// For Testing
		mStatusText.setText(str);
	}

	private void updateDetailsCount() {
		// Shows the number of rows the list's adapter holds, so after a label filter it counts
		// only the matching notes.
		mCountText.setText("" + mNotesList.getCount());
	}

	/*
	 * --------------------------------TESTING----------------------------------
	 */

	private void displayDetails(Cursor details) {
		NotesUtils.showToastLong("id: "
				+ details.getString(0) + "\n" + "TITLE: "
				+ details.getString(1));
	}

	private void testInsertDetails() {
		String now = NotesUtils.getTimestamp();
		mDb.insertDetails("Title " + now,
				NotesConstants.NoteType.NOTE.toString(),
				"test",
				"2011/02/19",
				"JP",
				now,
				now,
				UUID.randomUUID().toString(),
				NotesConstants.DetailsStatus.ACTIVE.name(),
				"Remarks"
		);
	}

	private void testGetDetails() {
		Cursor details = mDb.getDetails(1); // get noteid 1
		if (details.moveToFirst()) {
			displayDetails(details);
		} else {
			Toast.makeText(this, "No title found", Toast.LENGTH_LONG).show();
		}
		details.close();
	}

}
