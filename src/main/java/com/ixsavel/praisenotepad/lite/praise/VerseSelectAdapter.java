/*
 * Fills grid cells from a list of strings using the verse_item layout, one label per cell. The
 * adapter keeps the caller's list itself, so the caller edits it in place and then notifies the
 * adapter. When book mode is on, each label is colored through VerseConstants by its position;
 * otherwise every label is white.
 */
package com.ixsavel.praisenotepad.lite.praise;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixsavel.praisenotepad.lite.R;

import java.util.ArrayList;

public class VerseSelectAdapter extends ArrayAdapter<String> {

	private Context mContext;
	private int mLayout;
	ArrayList<String> mLabels;
	Boolean mShowBooks = false;
	
	public VerseSelectAdapter(Context context, int layout, ArrayList<String> items) {
		super(context, layout, items);
		mContext = context;
		mLayout = layout;
		mLabels = items;
	}
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused without being inflated again; only its label and color are
        // rewritten below.
        View v = convertView;
        if(v == null) {
            LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.verse_item, null);
        }
        
        TextView label = (TextView)v.findViewById(R.id.item);
        label.setText(mLabels.get(position));
        // Always set, because recycled views keep the old color. In book mode, position must equal
        // the book index into VerseConstants.BOOKS_COLOR_INDEX.
        if(mShowBooks) {
        	label.setTextColor(Color.parseColor(VerseConstants.BOOK_COLORS[VerseConstants.BOOKS_COLOR_INDEX[position]]));
        } else {
        	label.setTextColor(Color.parseColor("#FFFFFF"));
        }
        
        return v;     
    }
       
    @Override
    public void notifyDataSetInvalidated() {
    	super.notifyDataSetInvalidated();
    }
    
    /**
     * getView reads the flag, so set it before notifyDataSetChanged to redraw the cells in the new
     * mode.
     */
    public void setShowBooks(Boolean show) {
    	mShowBooks = show;
    }
}
