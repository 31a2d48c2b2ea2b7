package com.ixsavel.praisenotepad.lite;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Paint;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class SegmentsListAdapter extends SimpleCursorAdapter {

	private static final String HTML_HEADER = "<HTML>";

	private SegmentsList mContext;
	private int mLayout;
    
    public SegmentsListAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
        
    	super(context, layout, c, from, to);
        // The cast throws ClassCastException for any context that is not a SegmentsList.
        this.mContext = (SegmentsList) context;
        this.mLayout = layout;       
    }
    
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;

		// Rows are recycled, so every visibility and paint flag below is set on both branches to
		// clear what a previous row left behind.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.segmentslist_item, null);
		}

		TextView segListPos = (TextView) v.findViewById(R.id.seglist_pos);
		segListPos.setText(Integer.toString(position));
		segListPos = (TextView) v.findViewById(R.id.seglist_pos2);
		segListPos.setText(Integer.toString(position));
		

		RelativeLayout frame1View = (RelativeLayout) v.findViewById(R.id.seg_frame01);
        LinearLayout frame2View = (LinearLayout) v.findViewById(R.id.seg_frame02);
		
        TextView titleView;
		TextView noteView;
        
		if (mContext.mFontSize == SegmentsList.FontSize.LARGE) {
			titleView = (TextView) v.findViewById(R.id.seglist_title_large);
			noteView = (TextView) v.findViewById(R.id.seglist_note_large);
			
			TextView altView = (TextView) v.findViewById(R.id.seglist_title);
			altView.setVisibility(View.GONE);
			altView = (TextView) v.findViewById(R.id.seglist_note);
			altView.setVisibility(View.GONE);			
		}
		else {
			titleView = (TextView) v.findViewById(R.id.seglist_title);
			noteView = (TextView) v.findViewById(R.id.seglist_note);
			
			TextView altView = (TextView) v.findViewById(R.id.seglist_title_large);
			altView.setVisibility(View.GONE);
			altView = (TextView) v.findViewById(R.id.seglist_note_large);
			altView.setVisibility(View.GONE);			
			
		}
		// Shown again explicitly because a recycled row may have had these views hidden.
		titleView.setVisibility(View.VISIBLE);
		noteView.setVisibility(View.VISIBLE);

		TextView showView = (TextView) v.findViewById(R.id.seglist_show);
		TextView todoView = (TextView) v.findViewById(R.id.seglist_todo);
		
		Cursor c = getCursor();
		// The shared cursor must be moved to this row before any column is read.
		c.moveToPosition(position);
		String title = getString(c, "title");
		String note = getString(c, "note");
		String show = getString(c, "altstatus");
		String todo = getString(c, "segstatus");
		String segType = getString(c, "segtype");

		Spanned noteSpan;
		noteSpan = Html.fromHtml(note);
		Spanned titleSpan;
		titleSpan = Html.fromHtml(title);

        boolean newDone = false;
		if (segType.equals(NotesConstants.NoteType.TODO.name())) {
			Long rowid = c.getLong(c.getColumnIndex("_id"));
			if (mContext.mTodoDoneList.contains(rowid)) {
				newDone = true;
			}
			if (todo.equals(NotesConstants.TODO_DONE) || newDone) {
				todoView.setBackgroundResource(R.drawable.btn_check_on);
				noteView.setPaintFlags(noteView.getPaintFlags() |Paint.STRIKE_THRU_TEXT_FLAG);
			}
			else {
				todoView.setBackgroundResource(R.drawable.btn_check_off);
				noteView.setPaintFlags(noteView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
			}
			todoView.setVisibility(View.VISIBLE);
		}
		else {
			todoView.setVisibility(View.GONE);
			noteView.setPaintFlags(noteView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);   
		}

		if ("".equals(title) && "".equals(note)) {
			frame1View.setVisibility(View.GONE);
			if (note.startsWith(HTML_HEADER)) {
				noteView.setText(noteSpan);					
			}
			else {
				noteView.setText(note);
			}
			noteView.setVisibility(View.VISIBLE);
			todoView.setVisibility(View.GONE);
		}
		else {   	
			setText2(v, c, titleSpan, title, titleView);
			setText2(v, c, noteSpan, note, noteView);
			// A title shows the title frame and gives the note frame the segment background;
			// without one the note frame gets the plain background.
			if (!"".equals(title)) {
				frame1View.setVisibility(View.VISIBLE);
	            frame2View.setBackgroundColor(v.getResources().getColor(R.color.seg_background_color));				
			}
			else {
				frame1View.setVisibility(View.GONE);
	            frame2View.setBackgroundColor(v.getResources().getColor(R.color.background_color));				
			}
		}
		

		// An empty altstatus defaults to EXPAND. Any other value must be a NotesConstants.SegShow name.
		if ("".equals(show)) {
			show = NotesConstants.SegShow.EXPAND.name();
		}

		switch (NotesConstants.SegShow.valueOf(show)) {
			case EXPAND: {
				showView.setText(NotesConstants.SEG_SHOW_SYMBOLS[NotesConstants.SegShow.EXPAND.ordinal()]);
				frame2View.setVisibility(View.VISIBLE);
                if ("".equals(note)) {
                    todoView.setVisibility(View.GONE);
                }
                else {
				    if (segType.equals(NotesConstants.NoteType.TODO.name())) {
					   todoView.setVisibility(View.VISIBLE);
				    }
                }

				// Hide completed todo items unless done items are shown
				if (segType.equals(NotesConstants.NoteType.TODO.name()) && !mContext.mShowDone && (todo.equals(NotesConstants.TODO_DONE) && !newDone)) {
					frame2View.setVisibility(View.GONE);
				}

				break;
			}
			// Collapsed rows hide only the note frame; the title frame keeps the visibility set
			// above.
			case COLLAPSE: {
				showView.setText(NotesConstants.SEG_SHOW_SYMBOLS[NotesConstants.SegShow.COLLAPSE.ordinal()]);
				frame2View.setVisibility(View.GONE);
				break;
			}
			
		}

		return v;
		
	}
		
	/**
	 * An empty field hides its view; otherwise HTML-prefixed text gets the parsed span and
	 * anything else is set as plain text.
	 */
	private void setText2(View v, Cursor c, Spanned span, String field, TextView tv) {
		if ("".equals(field)) {
			tv.setVisibility(View.GONE);
		}
		else {
			tv.setVisibility(View.VISIBLE);
			if (field.startsWith(HTML_HEADER)) {
				tv.setText(span);					
			}
			else {
				tv.setText(field);
			}
		}
	}

	private void setText(View v, Cursor c, String column, TextView tv) {
		tv.setText(c.getString(c.getColumnIndex(column)));		
	}

	/**
	 * The column index is looked up by name on every call.
	 */
	private String getString(Cursor c, String column) {
		return c.getString(c.getColumnIndex(column));
	}
	
}
