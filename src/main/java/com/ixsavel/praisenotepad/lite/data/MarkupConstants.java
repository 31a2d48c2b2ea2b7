/*
 * Tag strings that mark the parts of a note in a text form: a version tag, begin and end tags for
 * a segment and for a details record, and one tag per field of each. Every tag is a dot followed
 * by five letters, six characters in all.
 */
package com.ixsavel.praisenotepad.lite.data;

public class MarkupConstants {
	public static String MARKUP_CHAR = ".";
	/**
	 * Every tag below, its leading dot included, is exactly this many characters long.
	 */
	public static int MARKUP_LENGTH = 6;
    public static final String VERSION     = ".versn";
    public static final String SEG_BEGIN   = ".sgbeg";
    public static final String SEG_END     = ".sgend";
    public static final String SEG_TITLE   = ".sgttl";
    public static final String SEG_TYPE    = ".sgtyp";
    public static final String SEG_TODOSTAT= ".sgtdo";
    public static final String SEG_NOTE    = ".sgnot";
    public static final String SEG_BOOK    = ".sgbok";
    public static final String SEG_CHAPTER = ".sgchp";
    public static final String SEG_VERFROM = ".sgvfr";
    public static final String SEG_VERTO   = ".sgvto";
    public static final String DET_BEGIN   = ".dtbeg";
    public static final String DET_END     = ".dtend";
    public static final String DET_TITLE   = ".dtttl";
    public static final String DET_NOTETYPE= ".dtnty";
    public static final String DET_LABEL   = ".dtlbl";
}
