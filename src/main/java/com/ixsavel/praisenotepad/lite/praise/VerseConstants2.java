/*
 * Defines a preferences file name and Bible-version key, three version labels in parallel arrays,
 * and two five-entry colour palettes, with BOOKS_COLOR_INDEX choosing a palette slot for each of
 * 66 positions. These fields are separate statics from those in VerseConstants that hold the same
 * values, so changing one class leaves the other as it was.
 */
package com.ixsavel.praisenotepad.lite.praise;

public class VerseConstants2 {

    public static String PREFS_FILE = "VERSE_PREFS_FILE";

    /**
     * Constant order matches the entry order of both version arrays below.
     */
    public static enum BibleVersion {
        KJV0, NIV, NKJV
    }

    public final static String BIBLE_VERSION_TITLE[] = { "KJV-Offline", "NIV", "NKJV" };
    public final static String BIBLE_VERSION[] = { "KJV", "NIV", "NKJV" };
    public static final String BIBLE_VERSION_PREF = "BIBLE_VERSION";

    /**
     * Its five slots, like those of BOOK_COLORS1, are what the numbers 0 to 4 in BOOKS_COLOR_INDEX
     * select.
     */
    public final static String BOOK_COLORS[] = { "#F086EF", "#ff9900", "#ffff00", "#00ff00", "#bbbbff" };
    public final static String BOOK_COLORS1[] = { "#ff9999", "#ffcc66", "#ffffcc", "#99ff99", "#ccccff" };
    /**
     * Positions with no assignment below (0–4 and 39–42) keep Java's default 0 and use the first
     * colour.
     */
    public final static int BOOKS_COLOR_INDEX[] = new int[66];

    static {
        // Consecutive runs share a slot; position 10 holds 1, giving "#ff9900" or "#ffcc66"
        // depending on the palette.
        BOOKS_COLOR_INDEX[5] = 1;
        BOOKS_COLOR_INDEX[6] = 1;
        BOOKS_COLOR_INDEX[7] = 1;
        BOOKS_COLOR_INDEX[8] = 1;
        BOOKS_COLOR_INDEX[9] = 1;
        BOOKS_COLOR_INDEX[10] = 1;
        BOOKS_COLOR_INDEX[11] = 1;
        BOOKS_COLOR_INDEX[12] = 1;
        BOOKS_COLOR_INDEX[13] = 1;
        BOOKS_COLOR_INDEX[14] = 1;
        BOOKS_COLOR_INDEX[15] = 1;
        BOOKS_COLOR_INDEX[16] = 1;

        BOOKS_COLOR_INDEX[17] = 2;
        BOOKS_COLOR_INDEX[18] = 2;
        BOOKS_COLOR_INDEX[19] = 2;
        BOOKS_COLOR_INDEX[20] = 2;
        BOOKS_COLOR_INDEX[21] = 2;

        BOOKS_COLOR_INDEX[22] = 3;
        BOOKS_COLOR_INDEX[23] = 3;
        BOOKS_COLOR_INDEX[24] = 3;
        BOOKS_COLOR_INDEX[25] = 3;
        BOOKS_COLOR_INDEX[26] = 3;

        BOOKS_COLOR_INDEX[27] = 4;
        BOOKS_COLOR_INDEX[28] = 4;
        BOOKS_COLOR_INDEX[29] = 4;
        BOOKS_COLOR_INDEX[30] = 4;
        BOOKS_COLOR_INDEX[31] = 4;
        BOOKS_COLOR_INDEX[32] = 4;
        BOOKS_COLOR_INDEX[33] = 4;
        BOOKS_COLOR_INDEX[34] = 4;
        BOOKS_COLOR_INDEX[35] = 4;
        BOOKS_COLOR_INDEX[36] = 4;
        BOOKS_COLOR_INDEX[37] = 4;
        BOOKS_COLOR_INDEX[38] = 4;

        // A lone assignment: 43 gets 1 while 39–42 before it keep 0.
        BOOKS_COLOR_INDEX[43] = 1;

        BOOKS_COLOR_INDEX[44] = 2;
        BOOKS_COLOR_INDEX[45] = 2;
        BOOKS_COLOR_INDEX[46] = 2;
        BOOKS_COLOR_INDEX[47] = 2;
        BOOKS_COLOR_INDEX[48] = 2;
        BOOKS_COLOR_INDEX[49] = 2;
        BOOKS_COLOR_INDEX[50] = 2;
        BOOKS_COLOR_INDEX[51] = 2;
        BOOKS_COLOR_INDEX[52] = 2;
        BOOKS_COLOR_INDEX[53] = 2;
        BOOKS_COLOR_INDEX[54] = 2;
        BOOKS_COLOR_INDEX[55] = 2;
        BOOKS_COLOR_INDEX[56] = 2;
        BOOKS_COLOR_INDEX[57] = 2;

        BOOKS_COLOR_INDEX[58] = 3;
        BOOKS_COLOR_INDEX[59] = 3;
        BOOKS_COLOR_INDEX[60] = 3;
        BOOKS_COLOR_INDEX[61] = 3;
        BOOKS_COLOR_INDEX[62] = 3;
        BOOKS_COLOR_INDEX[63] = 3;
        BOOKS_COLOR_INDEX[64] = 3;
        // Position 65 gets 4, unlike 58–64 just above, which get 3.
        BOOKS_COLOR_INDEX[65] = 4;
    }
}
