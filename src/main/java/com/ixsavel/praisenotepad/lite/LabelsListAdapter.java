/*
 * Draws each label string as a row inflated from labelslist_item, reusing convertView when the
 * list passes one and setting its label TextView. mLabels is the same list handed to the
 * ArrayAdapter superclass, so getView reads the data that add, remove and getCount act on.
 */
package com.ixsavel.praisenotepad.lite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class LabelsListAdapter extends ArrayAdapter<String> {

	private int mLayout;
	private Context mContext;
	
	ArrayList<String> mLabels;
	
	public LabelsListAdapter(Context context, int layout, ArrayList<String> labels) {
		super(context, layout, labels);
		mContext = context;
		mLayout = layout;
		
		mLabels = labels;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater vi = (LayoutInflater)mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.labelslist_item, null);
        }

        TextView textView = (TextView) v.findViewById(R.id.label);
        textView.setText(mLabels.get(position));
	
    	return v;
	}
	
	@Override
    public void notifyDataSetInvalidated() {
        super.notifyDataSetInvalidated();
    }
}
