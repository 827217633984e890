/*
 * Gives callers one rule for null text: compare sorts null first, equal matches null only to null,
 * and both lengths count null as zero, so lists of dates, ids or names can be sorted and measured
 * without a null check at each call.
 */
package app.compare;

/**
 * Null-safe helpers for text values such as dates stored as "yyyy-MM-dd HH:mm:ss", ids, hashes and
 * names. Dates in that format sort as text, so comparing the text orders them by time.
 */
public class DateComparator {

    /**
     * Compares as text, with null before every other value: compare("2021-02-03 00:00:00", null)
     * is positive, and two nulls are equal.
     */
    public static int compare(String a, String b) {
        if (a == null) {
            return b == null ? 0 : -1;
        }
        if (b == null) {
            return 1;
        }
        // compareTo goes by character codes, so dates order by time only when every value is
        // zero-padded to the same width: "2021-2-03" sorts after "2021-10-01".
        return a.compareTo(b);
    }

    /**
     * True when both are null or both hold the same text.
     */
    public static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * The number of characters, 0 for null.
     */
    public static int length(String text) {
        return text == null ? 0 : text.length();
    }

    /**
     * The number of characters left once surrounding blanks are removed, 0 for null; a name of one
     * character or less says too little to be shown.
     */
    public static int trimmedLength(String text) {
        return text == null ? 0 : text.trim().length();
    }
}
