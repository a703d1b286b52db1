/*
 * String helpers for received text and shell lines: reading key/value pairs and whole replies,
 * spotting a shell prompt, and quoting values. All methods are static and keep no state.
 */
package com.dalrevex.sdk.util;

public class CommonUtil {

    /**
     * The value of KEY in a reply such as "CMD:17,INFO:0,WANNAME:x": the text after "KEY:" up to
     * the next ',' or line end, trimmed. Null when the key is absent or the text is null.
     */
    public static String getValue(String key, String text) {
        if (text == null) {
            return null;
        }
        // Splits at commas and line ends: key INFO in "CMD:17,INFO:0" gives "0". Only the first
        // colon divides, so "IP:a:b" gives "a:b"; the first match wins.
        for (String item : text.split("[,\r\n]")) {
            int colon = item.indexOf(':');
            // colon > 0 skips items with no key, such as ":x".
            if (colon > 0 && item.substring(0, colon).trim().equals(key)) {
                return item.substring(colon + 1).trim();
            }
        }
        return null;
    }

    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }

    /**
     * The reply that starts at head ("CMD:5", "EXT:7") in text, from the head to the end of the
     * text, trimmed. Null until a line end has arrived after the head, so a reply cut between
     * two reads is not taken as complete. The head must not go on with a digit: "CMD:4" does not
     * match "CMD:41".
     */
    public static String getReply(String head, String text) {
        if (text == null || head == null) {
            return null;
        }
        int from = 0;
        while (true) {
            int index = text.indexOf(head, from);
            if (index < 0) {
                return null;
            }
            int end = index + head.length();
            // E.g. head "CMD:4" in "CMD:41,X\nCMD:4,INFO:1\n": the match at 0 is followed by '1'
            // and skipped; the one at 9 is taken.
            if (end < text.length() && Character.isDigit(text.charAt(end))) {
                from = end;
                continue;
            }
            // A head at the very end of the text also gives null, since no line end follows it.
            if (text.indexOf('\n', end) < 0) {
                return null;
            }
            // Everything after the head is kept, later lines included.
            return text.substring(index).trim();
        }
    }

    /**
     * True when the last non-empty line of shell output is a prompt such as "/ #", "/udisk # " or
     * "root@board:~$".
     */
    public static boolean endsWithPrompt(String text) {
        if (text == null) {
            return false;
        }
        String t = text.trim();
        int cut = t.lastIndexOf('\n');
        // E.g. "ls\n/udisk # " trims to "ls\n/udisk #", whose last line ends in '#'; empty text
        // gives false.
        String last = cut < 0 ? t : t.substring(cut + 1).trim();
        return last.endsWith("#") || last.endsWith("$");
    }

    /**
     * The value in single quotes for a shell line; a ' inside becomes '\''. Null gives 'null'.
     */
    public static String quote(String value) {
        // E.g. it's becomes 'it'\''s': close the quote, add an escaped ', then reopen.
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }
}
