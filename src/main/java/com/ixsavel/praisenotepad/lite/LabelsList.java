/*
 * Shows the stored labels as a list where the user can pick, add and reorder them. Tapping a row
 * returns that label to the caller as the "LABEL" extra with RESULT_OK and closes the activity.
 * The Add button appends trimmed, non-duplicate text, and the context menu cuts a label into
 * mLabelCopy and pastes it before or after another row. Each change to mLabels is followed by
 * notifyDataSetChanged and savePrefs, which writes the list through NotesPrefs. When the SCREEN
 * extra is 2, a "(show all)" row is put first, the title changes and frame01 is hidden.
 */
package com.ixsavel.praisenotepad.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsavel.praisenotepad.lite.util.NotesPrefs;
import com.ixsavel.praisenotepad.lite.util.NotesUtils;

import java.util.ArrayList;

public class LabelsList extends Activity {

	ArrayList<String> mLabels = new ArrayList<String>();
	ListView mLabelsList;
	LabelsListAdapter mAdapter;
	String mLabel;
	/**
	 * Label held after a cut and waiting to be pasted, or null when nothing is held; whether it is
	 * null also picks which context menu is shown.
	 */
	String mLabelCopy;
	
	/**
	 * Context menu item ids are indexes into these arrays, and onContextItemSelected matches the
	 * chosen entry by its text.
	 */
	private static String[] mContextMenuNoPaste = {"Cut (Delete)"};
    private static String[] mContextMenuPaste = {"Cut (Delete)", "Paste Before", "Paste After"};
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.labelslist);
		
    	Button btnAddLabel = (Button) findViewById(R.id.btnaddlabel);
    	mLabelsList = (ListView) findViewById(R.id.labelslist);
    	    	
    	// The launching intent must carry extras, since getExtras() is used without a null check;
    	// any SCREEN value other than 2 shows the plain list.
    	Bundle bundle = getIntent().getExtras();
    	// screen 2 is the label filter
    	if (bundle.getInt("SCREEN") == 2) {
    		// Added before the stored labels, so on the filter screen it sits at row 0 and tapping
    		// it returns "(show all)" as the label.
    		mLabels.add("(show all)");
    		
    		TextView tv = (TextView) findViewById(R.id.labels_title);
    		tv.setText(getResources().getString(R.string.label_filter));
    		
    		findViewById(R.id.frame01).setVisibility(View.GONE);
    	}
		mLabels.addAll(NotesPrefs.getLabels(getApplicationContext()));

    	// The adapter wraps mLabels itself. mAdapter.add and remove change mLabels, and direct
    	// edits to mLabels show up once notifyDataSetChanged is called. savePrefs writes mLabels
    	// without the filter screen's "(show all)" row.
    	mAdapter = new LabelsListAdapter(this, R.layout.labelslist_item, mLabels);
    	mLabelsList.setAdapter(mAdapter);

    	registerForContextMenu(mLabelsList);
    	
    	mLabelsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        		Intent resultIntent = new Intent();
        		resultIntent.putExtra("LABEL", mAdapter.getItem(pos));
        		setResult(RESULT_OK, resultIntent);
        		finish();
    		}
    	});
    	
    	btnAddLabel.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			addNewLabel();
    		}
    	});
	}

	private void addNewLabel() {

		EditText labelEdit = (EditText) findViewById(R.id.addlabel_edit);
		// Surrounding whitespace is trimmed, so "  Hymns " is stored as "Hymns", and input of only
		// spaces adds nothing and shows no message.
		String label = labelEdit.getText().toString().trim();
		
		if (!"".equals(label)) {
			// Every NotesConstants.SEP is swapped for NotesConstants.SEP_REPLACE, so a stored label never contains NotesConstants.SEP.
			label = label.replace(NotesConstants.SEP, NotesConstants.SEP_REPLACE);
			// check duplicate
			if (!isDuplicate(mLabels, label)) {
				mAdapter.add(label);
				mAdapter.notifyDataSetChanged();
				
				// scroll to bottom
				mLabelsList.setSelection(mAdapter.getCount() - 1);
				
				NotesUtils.showToastShort("'" + label + "' added.");
				// The field is cleared only on success, so a rejected duplicate stays in the field
				// for editing.
				labelEdit.setText(null);
	    		savePrefs();
			} else {
				NotesUtils.showToastShort("Not added. '" + label + "' already exist.");
			}
		}
	}
	
	/**
	 * Exact, case-sensitive comparison over the whole list, so "hymns" and "Hymns" count as
	 * different labels.
	 */
	private boolean isDuplicate(ArrayList<String> array, String str) {
		boolean bExist = false;
		
		for (String s: array) {
			if (s.equals(str)) {
				bExist = true;
				break;
			}
		}
		
		return bExist;
	}
	
	private void deleteLabel(int pos) {
		mLabel = mAdapter.getItem(pos);
		AlertDialog.Builder builderDelete = new AlertDialog.Builder(this);
		builderDelete.setMessage("Delete '"+mAdapter.getItem(pos) + "'")
			.setCancelable(false)
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					mAdapter.remove(mLabel);
					mAdapter.notifyDataSetChanged();
					savePrefs();
				}
			})
			.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
		AlertDialog alert = builderDelete.create();
		alert.show();
	}

	private void savePrefs() {
		// Works on a copy so that dropping the "(show all)" row for storage leaves it in the list
		// on screen.
		ArrayList<String> labels = new ArrayList<String>(mLabels);
		if (getIntent().getExtras().getInt("SCREEN") == 2) labels.remove("(show all)");
		NotesPrefs.saveLabels(getApplicationContext(), labels);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		menu.setHeaderTitle(mAdapter.getItem(info.position));
		
		// When a label has been cut, the header adds it on a second line so the user sees what a
		// paste will insert.
		if (mLabelCopy != null) {
			menu.setHeaderTitle(mAdapter.getItem(info.position)+"\n"+"Clipboard: "+mLabelCopy);
		}
		
		String[] menuItems = getContextMenu();

		for (int i = 0; i < menuItems.length; i++) {
			menu.add(Menu.NONE, i, i, menuItems[i]);
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	    int menuItemIndex = item.getItemId();
	    // The array is fetched again to map the id back to its name; it matches the shown menu
	    // only if mLabelCopy has not changed since onCreateContextMenu built it.
	    String[] menuItems = getContextMenu();
	    String menuItemName = menuItems[menuItemIndex];
	    
    	if (menuItemName.equals("Cut (Delete)")) {
        	cutLabel(info.position);
	    } else if (menuItemName.equals("Paste Before")) {
        	pasteLabel(info.position);
    	} else if (menuItemName.equals("Paste After")) {
	    	// Paste After inserts at the next index: with [A, C] and B held, Paste After on C
	    	// (position 1) inserts at 2 giving [A, C, B], while Paste Before on A inserts at 0
	    	// giving [B, A, C].
	    	pasteLabel(info.position+1);
	    } else if (menuItemName.equals("Create Shortcut")) {
	    	String label = mLabels.get(info.position);
	    	setupShortcut("NOTE_LABEL", label);
	    }
	    
	    return true;
	}
	
	private String[] getContextMenu() {
		return (mLabelCopy == null) ? mContextMenuNoPaste : mContextMenuPaste;
	}
		
	private void cutLabel(int position) {
		// The label is removed and saved at once, so until it is pasted it is held only in this
		// field, which is kept nowhere else.
		mLabelCopy = mLabels.get(position);
		mLabels.remove(position);
		mAdapter.notifyDataSetChanged();
		savePrefs();
	}
	
	private void pasteLabel(int position) {
		mLabels.add(position, mLabelCopy);
		// Clearing the clipboard makes getContextMenu return the cut-only menu again, so each cut
		// allows one paste.
		mLabelCopy = null;
		mAdapter.notifyDataSetChanged();
		savePrefs();
	}
	
	private void setupShortcut(String categoryType, String label) { 
        Intent shortcutIntent = new Intent(Intent.ACTION_MAIN); 
        shortcutIntent.setClassName("com.ixsavel.praisenotepad.lite",
        	"com.ixsavel.praisenotepad.lite.DetailsList");
        shortcutIntent.putExtra("NOTE_STYPE", categoryType);
        shortcutIntent.putExtra("NOTE_LABEL", label);
        		
        Intent intent = new Intent(); 
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent); 
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "<" + label + ">");  

        Parcelable iconResource = Intent.ShortcutIconResource.fromContext(
        	this, R.drawable.praise); 
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource); 
        intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT"); 
        
        sendBroadcast(intent);    	
    }
}
