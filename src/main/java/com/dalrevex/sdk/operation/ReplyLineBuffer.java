/*
 * Keeps one StringBuilder of text that does not yet end in a newline. Each take() appends the
 * chunk, cuts out every finished line and keeps only the lines matching a head.
 */
package com.dalrevex.sdk.operation;

import java.util.ArrayList;
import java.util.List;

/**
 * Rebuilds whole reply lines from the raw StringReply chunks, for commands that have no reply
 * class: a chunk may hold part of a line or several lines. Only complete lines ("\n"-ended) are
 * returned; the unfinished rest waits for the next chunk.
 */
class ReplyLineBuffer {
    private final StringBuilder buffer = new StringBuilder();

    /**
     * Adds a chunk and returns the complete lines that start with one of heads ("CMD:34"); the
     * head must be followed by ',' or end the line, so "CMD:5" does not take "CMD:51".
     */
    List<String> take(String chunk, String... heads) {
        List<String> lines = new ArrayList<>();
        // A null chunk adds nothing and returns an empty list, leaving the buffered rest as it
        // was.
        if (chunk == null) {
            return lines;
        }
        buffer.append(chunk);
        int end;
        // Every complete line leaves the buffer whether it matches or not, so lines for other
        // commands are dropped here; trim also removes a "\r" before the newline.
        while ((end = buffer.indexOf("\n")) >= 0) {
            String line = buffer.substring(0, end).trim();
            buffer.delete(0, end + 1);
            for (String head : heads) {
                if (line.equals(head) || line.startsWith(head + ",")) {
                    lines.add(line);
                    break;
                }
            }
        }
        return lines;
    }

    /**
     * Forgets an unfinished line, so a fragment from an earlier pass cannot be glued to the next
     * chunk.
     */
    void clear() {
        buffer.setLength(0);
    }
}
