/*
 * Draws label rows for DetailsList: it inflates noteslabelslist_item when no view is recycled,
 * sets the label text and picks one of two background colors. The row equal to DetailsList's
 * mLabel gets the selected color, and because mLabel is read on each draw, a new selection shows
 * only after the adapter is notified.
 */
package com.ixsavel.praisenotepad.lite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class NotesLabelsAdapter extends ArrayAdapter<String> {

	private int mLayout;
	private DetailsList mContext;
	
	ArrayList<String> mLabels;
	
	public NotesLabelsAdapter(Context context, int layout, ArrayList<String> labels) {
		super(context, layout, labels);
		// The cast means this adapter can only be built with a DetailsList; any other Context
		// throws ClassCastException.
		mContext = (DetailsList)context;
		mLayout = layout;
		
		mLabels = labels;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater vi = (LayoutInflater)mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.noteslabelslist_item, null);
        }

        TextView textView = (TextView) v.findViewById(R.id.label);
        textView.setText(mLabels.get(position));
        
        // highlight the currently selected label
        if (mLabels.get(position).equals(mContext.mLabel)) {
        	v.setBackgroundColor(mContext.getResources().getColor(R.color.sidebar_selected_background_color));
        } else {
        	// Setting the plain color is needed because a recycled convertView may still carry
        	// another row's highlight.
        	v.setBackgroundColor(mContext.getResources().getColor(R.color.sidebar_background_color));
        }
	
    	return v;
	}
	
	@Override
    public void notifyDataSetInvalidated() {
        super.notifyDataSetInvalidated();
    }
}
