/*
 * Supplies list rows that each show one string from the labels list in the TextView with id label,
 * inflating the chapterlist_item layout only when the list passes in no row to reuse.
 */
package com.ixsavel.praisenotepad.lite.praise;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixsavel.praisenotepad.lite.R;

import java.util.ArrayList;

public class ChapterListAdapter extends ArrayAdapter<String> {
    private Context mContext;
    private int mLayout;
    ArrayList<String> mLabels;

    public ChapterListAdapter(Context context, int layout, ArrayList<String> labels) {
        super(context, layout, labels);
        mContext = context;
        mLayout = layout;
        mLabels = labels;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;

        // A non-null convertView is an earlier row handed back by the list for reuse, so only its
        // text gets replaced.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.chapterlist_item, null);
        }

        TextView label = (TextView) v.findViewById(R.id.label);

        // The same list object was given to the superclass, so position indexes the items the
        // adapter counts.
        label.setText(mLabels.get(position));

        return v;
    }

    @Override
    public void notifyDataSetInvalidated() {
        super.notifyDataSetInvalidated();
    }
}
