package com.ixsavel.praisenotepad.lite.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.ixsavel.praisenotepad.lite.NotesConstants;
import com.ixsavel.praisenotepad.lite.data.DataHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NotesPrefs {
	private static final String LABELS_UUID="LABELS";
	private static final Integer LABELS_SEQNO=0;


	private NotesPrefs(){}

	// labels are read from the sqlite db.
	public static List<String> getLabels( Context context )
	{ 
		DataHelper db;
		Cursor c;
		String labels;
		
		db =new DataHelper(context).open();
		// All labels live in one system record keyed by LABELS_UUID and seqno 0, the same key
		// saveLabels writes.
		c = db.getSegmentSystem(LABELS_UUID, LABELS_SEQNO);
		c.getCount();

		if ( c!=null && c.getCount()>0 )
		{
			labels =  c.getString(c.getColumnIndex("note") ); 
			// there is the possibility that an empty label record will be found..
			if ( "".equalsIgnoreCase(labels) )
			{
				// if sql record is empty, fall back to shared preferences
				SharedPreferences settings = context.getSharedPreferences( "NotesPrefs", android.content.Context.MODE_PRIVATE);
				labels = settings.getString("LABEL", NotesUtils.join(Arrays.asList(NotesConstants.DEFAULT_LABELS), NotesConstants.SEP));							
			}
		} 
		else{
			
			// if there is no sql record, fall back to shared preferences
			// and save the result to the sql database
			SharedPreferences settings = context.getSharedPreferences( "NotesPrefs", android.content.Context.MODE_PRIVATE);
			labels = settings.getString("LABEL", NotesUtils.join(Arrays.asList(NotesConstants.DEFAULT_LABELS), NotesConstants.SEP));		
			db.insertSegmentSystem(LABELS_UUID, LABELS_SEQNO, labels ); 	
		}
		c.close();
		db.close();

		// String.split treats NotesConstants.SEP as a regular expression and drops trailing empty entries.
		// Arrays.asList gives a fixed-size list, so callers cannot add or remove labels from it.
		return Arrays.asList( labels.split(NotesConstants.SEP) );
	}

	public static void saveLabels( Context context, ArrayList<String> labels )
	{
		DataHelper db;
		String labels_text;
		
	    db =new DataHelper(context).open();
		labels_text = NotesUtils.join(labels, NotesConstants.SEP);
    	// This updates rather than inserts; getLabels inserts the record the first time it finds
    	// none.
    	db.updateSegmentSystem( LABELS_UUID, LABELS_SEQNO, labels_text ); 
	    db.close();
	}
	
	
	// reads labels from shared preferences only
	public static List<String> getLabelsPrefs( Context context )
	{
		SharedPreferences settings = context.getSharedPreferences( "NotesPrefs", android.content.Context.MODE_PRIVATE);
		String labels = settings.getString("LABEL", NotesUtils.join(Arrays.asList(NotesConstants.DEFAULT_LABELS), NotesConstants.SEP));
		return Arrays.asList( labels.split(NotesConstants.SEP) );
	}

	public static void saveLabelsPrefs( Context context, ArrayList<String> labels )
	{
		SharedPreferences settings = context.getSharedPreferences( "NotesPrefs", android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("LABEL", NotesUtils.join(labels, NotesConstants.SEP));
		// commit writes to disk before returning.
		editor.commit();
	}

	public static String getLastUsedLabel( Context context )
	{
		SharedPreferences settings = context.getSharedPreferences( "NotesPrefs", android.content.Context.MODE_PRIVATE);
		// Returns an empty string when no label has been saved yet.
		String label = settings.getString("LASTUSEDLABEL", "");
		return label;
	}

	public static void saveLastUsedLabel( Context context, String lastUsedLabel )
	{
		SharedPreferences settings = context.getSharedPreferences( "NotesPrefs", android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("LASTUSEDLABEL", lastUsedLabel);
		editor.commit();
	}
}
