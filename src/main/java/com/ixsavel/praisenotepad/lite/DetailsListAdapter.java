/*
 * Binds each row of a notes cursor to the noteslist_item layout, filling in the title, note type
 * and labels. It also shows one date, and which date column and prefix it uses depends on the sort
 * order held by the owning DetailsList screen.
 */
package com.ixsavel.praisenotepad.lite;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class DetailsListAdapter extends SimpleCursorAdapter {
     
	private DetailsList mContext;
	private int mLayout;

	public DetailsListAdapter(Context context, int layout, Cursor cs, String[] from,int[] to) {
         
        super(context, layout, cs, from, to);
        // This cast requires the adapter to be built with a DetailsList context, and any other
        // Context throws ClassCastException here; getView reads that screen's mSort field for
        // every row.
        mContext = (DetailsList) context;
        mLayout = layout;
    }
     
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		// Reuses a recycled row view when one is passed in, and inflates a new row only when
		// convertView is null.
		if(v == null) {
		LayoutInflater  inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
		v = inflater.inflate(R.layout.noteslist_item, null);
		}
    	
    	Cursor cursor = getCursor();
    	// All rows share one cursor, so it must be moved to this row's position before any column
    	// is read.
    	cursor.moveToPosition(position);

		setText(v, cursor, "title", R.id.noteslist_title);
		setText(v, cursor, "notetype", R.id.noteslist_notetype);
		setText(v, cursor, "labels", R.id.noteslist_labels);
		// With CREATE sort the created date is shown with the prefix "cre:", and with any other
		// sort the modified date is shown with "mod:"; both go into the same TextView.
		if(mContext.mSort == NotesConstants.DetailsSort.CREATE) {
			setText(v, cursor, "created", R.id.noteslist_modified_date, "cre:");
		}
		else {
			setText(v, cursor, "modified", R.id.noteslist_modified_date, "mod:");
		}

        return(v);
    }
	 
	private void setText(View v, Cursor cursor, String column, int id) {
		((TextView)v.findViewById(id))
		.setText(cursor.getString(cursor.getColumnIndex(column)));		
	}	
	
	// Shows the date type, then only the date part (first 10 characters) of the timestamp
	private void setText(View v, Cursor cursor, String column, int id, String datetype) {
		((TextView)v.findViewById(id))
		.setText(datetype + cursor.getString(cursor.getColumnIndex(column)).substring(0, 10));	
	}	

}
