/*
 * Fetches a passage from the Bible Gateway mobile site and cuts the verse markup out of the
 * returned HTML. getVerse(String, …) builds the search query. getVerse(url) sends the GET, and
 * getPage2 returns the line after the result-text div. A regex cleaner chosen by version then
 * strips verse-number attributes and footnote markers. Only NIV and NKJV are cleaned; for other
 * versions, and on any network failure, the result is "". getChapter instead reads local asset
 * files, using the version as the folder name.
 */
package com.ixsavel.praisenotepad.lite.praise;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BibleVerse {
	/**
	 * The base URL can be overridden with the biblegateway.url system property.
	 */
	String urlPath = System.getProperty("biblegateway.url", "https://mobi.biblegateway.com/passage/?");
    private Context mContext;
    private String mBibleVersion;
    
    public BibleVerse (Context context, String bibleVersion) {
        mContext = context;
        mBibleVersion = bibleVersion;
    }
    
    public String getVerse (String book, int chapter, int fromVerse, int toVerse) {
    	String verse = "";
    	// E.g. John, chapter 3, verses 16 to 18 gives "search=John 3:16-18", which becomes
    	// "search=John%203:16-18" after spaces are encoded. When toVerse is not above fromVerse, a
    	// single verse is requested.
    	String queryString = "search=" + book + " " + chapter  + ":" + fromVerse;
    	if (toVerse > fromVerse) queryString += "-" + toVerse;
    	queryString = queryString.replace(" ", "%20");
    	try {verse = getVerse(urlPath + queryString + "&version=" + mBibleVersion);} catch (IOException e) {Log.e("ERR", e.getMessage());}
        return verse;
    }
    
    public String getVerse(String url) throws IOException {
    	String resultsVerse = "";
    	URL u = new URL(url); 
		HttpURLConnection urlCon = (HttpURLConnection) u.openConnection();
		// setFollowRedirects is static, so it applies to every HttpURLConnection in the process.
		HttpURLConnection.setFollowRedirects(true); 
		urlCon.setDoInput(true); 
		// Asks for an uncompressed response, so the reader sees plain text.
		urlCon.setRequestProperty("Accept-Encoding", "identity"); 
		urlCon.setRequestMethod("GET"); 
		Boolean timeout = false;

		// On a failed connect the read is skipped and "" is returned.
		try {urlCon.connect();} 
		catch (IOException e) {Log.e("ERR", e.getMessage()); Log.d("GET", "time out"); timeout = true;}

		if (!timeout) try {
			InputStreamReader in = new InputStreamReader(urlCon.getInputStream());
			String page = getPage2(in, urlCon.getContentLength());
			in.close();
			// page is null when the result div never appeared.
			if (page != null) {
				if ("NIV".equalsIgnoreCase(mBibleVersion)) resultsVerse = getVerseNIV (page);
				else if ("NKJV".equalsIgnoreCase(mBibleVersion)) resultsVerse = getVerseNKJV (page);
			}
		} catch(IOException e) {
    		Log.e("ERR", e.getMessage());
    		Log.d("PAGE", "error " + url);
    	} finally {
			// Releases the connection whether reading succeeded or not.
			urlCon.disconnect();
		}
		
		return resultsVerse;
    }
    
    private String getVerseNIV (String verse) {
    	Pattern p;
    	Matcher m;
    	String resultsVerse = "";
    	// Greedy with DOTALL: keeps everything from the first "<sup" up to the last "</p>". If
    	// nothing matches, the later steps work on "".
    	p = Pattern.compile("(<sup.*)<\\/p>", Pattern.DOTALL);
    	m = p.matcher(verse);
		if (m.find()) resultsVerse = m.group(1);
		// Removes the verse-number class and id attributes, leaving bare <sup> tags around the
		// numbers.
		p = Pattern.compile(" class=\"versenum\" id=\"en-NIV-\\d*\"");
		m = p.matcher(resultsVerse);
		resultsVerse = m.replaceAll("");
		// Removes whole footnote <sup> elements whose value attribute repeats the bracketed link.
		String pat = "<sup class='footnote' value='\\[<a href=\"#fen-NIV-\\d*\\w\" title=\"See footnote \\w\">\\w<\\/a>\\]'>\\[<a href=\"#fen-NIV-\\d*\\w\" title=\"See footnote \\w\">\\w<\\/a>\\]<\\/sup>";
		p = Pattern.compile(pat);
		m = p.matcher(resultsVerse);
		resultsVerse = m.replaceAll("");
		return resultsVerse;
    }

    private String getVerseNKJV (String verse) {
    	Pattern p;
    	Matcher m;
    	String resultsVerse = "";
    	p = Pattern.compile("(<sup.*)<\\/p>", Pattern.DOTALL);
    	m = p.matcher(verse);
		if (m.find()) resultsVerse = m.group(1);
		// Same steps as NIV, but with any word in place of the version in ids and footnote
		// anchors.
		p = Pattern.compile(" class=\"versenum\" id=\"en-\\w*-\\d*\"");
		m = p.matcher(resultsVerse);
		resultsVerse = m.replaceAll("");
		String pat = "<sup class='footnote' value='\\[<a href=\"#fen-\\w*-\\d*\\w\" title=\"See footnote \\w\">\\w<\\/a>\\]'>\\[<a href=\"#fen-\\w*-\\d*\\w\" title=\"See footnote \\w\">\\w<\\/a>\\]<\\/sup>";
		p = Pattern.compile(pat);
		m = p.matcher(resultsVerse);
		resultsVerse = m.replaceAll("");
		return resultsVerse;
    }
    
	/**
	 * Reads up to len bytes in a single read call, with 20000 when the content length is unknown
	 * (negative). The bytes are decoded with the platform default charset.
	 */
	public String getPage (InputStream input, int len) {
		byte [] data;
		if (len<0) len = 20000;
		data = new byte [len];
		try {input.read(data, 0, len);} catch (IOException e) {e.printStackTrace();} 
		return new String(data);
	}
	
	// Returns the line following the passage's result-text div, or null if not found
	public String getPage2(InputStreamReader input, int len) {
		// The loop ends at the marker or at end of stream. In the latter case line is null, and
		// that null is what callers test.
		BufferedReader r = new BufferedReader(input);
		final StringBuilder total = new StringBuilder();
		String line = ""; boolean found = false;
		
		try {
			while (!found && (line = r.readLine()) != null) {
				// The whole line must equal the marker, ignoring case. The line read right after
				// it is returned.
				if ("<div class=\"result-text-style-normal\">".equalsIgnoreCase(line)) {line = r.readLine(); found = true;}
			}
		} catch (IOException e) {e.printStackTrace();}

		return line;
	}
	
    /**
     * Same fixed-position parsing and early stop as Bible.getChapter, reading from the version's
     * asset folder.
     */
    public ArrayList<String> getChapter (String book, int chapter) {
    	ArrayList<String> verses = new ArrayList<String>();
    	try {
            InputStream is = mContext.getAssets().open(mBibleVersion + "/" + book + ".txt");
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line = "";
            int bookChapter = 0, bookVerse;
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
