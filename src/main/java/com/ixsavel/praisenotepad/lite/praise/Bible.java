/*
 * Reads Bible text from plain-text asset files, one per book, found at <path>/<book>.txt. Each
 * line is parsed by fixed position: characters 0–2 hold the chapter, 4–6 the verse, and the text
 * starts at index 8. getVerse joins a verse range into one string, and getChapter returns a
 * chapter as a list. Read errors are logged, and whatever was gathered so far is returned.
 */
package com.ixsavel.praisenotepad.lite.praise;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class Bible {
    private Context mContext;
    private String mBiblePath;
    
    public Bible (Context context, String pathToBible) {
        mContext = context;
        mBiblePath = pathToBible;
    }
    
    public String getVerse (String book, int chapter, int fromVerse, int toVerse) {
    	StringBuilder verse = new StringBuilder();
        try {
            InputStream is = mContext.getAssets().open(mBiblePath + "/" + book + ".txt");
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line = "";
            int bookChapter, bookVerse;
            // Scans the whole file, since matching verses are only known by chapter and range.
            while((line = br.readLine()) != null) {
                // E.g. a line beginning "003" at 0–2 and "016" at 4–6 is chapter 3, verse 16, and
                // it becomes "16 " plus the text from index 8.
                bookChapter = Integer.parseInt(line.substring(0, 3));
                bookVerse = Integer.parseInt(line.substring(4, 7));
                if (bookChapter == chapter) {
                    if (fromVerse <= bookVerse && bookVerse <= toVerse) {
                    	// A newline goes only between verses, so the result has no leading or
                    	// trailing break.
                    	if (verse.length() > 0) verse.append("\n");
                        verse.append(Integer.toString(bookVerse) +" " + line.substring(8));
                    } 
                }
            }
            br.close();
        } catch(IOException e) {
            Log.e("ERR", e.getMessage());
        }
        
        // Empty when the file is missing or no line falls in the range.
        return verse.toString();
    }
    
    public ArrayList<String> getChapter (String book, int chapter) {
    	ArrayList<String> verses = new ArrayList<String>();
    	try {
            InputStream is = mContext.getAssets().open(mBiblePath + "/" + book + ".txt");
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line = "";
            int bookChapter = 0, bookVerse;
            // Stops once a line from a later chapter has been parsed, which relies on chapters
            // being in ascending order. That line fails the equality test and is not added.
            while((bookChapter <= chapter && (line = br.readLine()) != null)) {
                bookChapter = Integer.parseInt(line.substring(0, 3));
                bookVerse = Integer.parseInt(line.substring(4, 7));
                if (bookChapter == chapter) {
                    verses.add(Integer.toString(bookVerse) +" " + line.substring(8));
                }
            }
            br.close();
    	} catch(IOException e) {Log.e("ERR", e.getMessage());}
        return verses;
    }

}
