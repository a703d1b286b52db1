/*
 * Static converters from raw reply bytes to readable text, to hex and to a 16-bit number; a null
 * or too short array gives null or 0 instead of an exception.
 */
package com.dalrevex.sdk.util;

import java.nio.charset.Charset;

/**
 * Byte helpers for binary fields carried in device replies.
 */
public class StringUtils {

    /** ASCII text of the bytes; NUL bytes are dropped and the result is trimmed. */
    public static String bytesToString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            if (b != 0) {
                // ISO-8859-1 maps each byte to exactly one character, so decoding byte by byte
                // never splits a character; {0x41, 0x00, 0x42} gives "AB".
                sb.append(new String(new byte[]{b}, Charset.forName("ISO-8859-1")));
            }
        }
        return sb.toString().trim();
    }

    /** Upper-case hex, two digits per byte, no separator: {0x41, 0x0A} gives "410A". */
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // & 0xFF lifts negative bytes into 0..255; without it the byte 0xF0 would print as
            // FFFFFFF0.
            String hex = Integer.toHexString(b & 0xFF).toUpperCase();
            // A value below 16 gives one digit, so 0x0A becomes "A" and is padded to "0A".
            if (hex.length() < 2) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /** Unsigned big-endian value of the first two bytes: {0x01, 0x4E} gives 334. */
    public static int byteArrayToInt2(byte[] bytes) {
        if (bytes == null || bytes.length < 2) {
            return 0;
        }
        // Bytes past the second are ignored; the result always lies in 0..65535.
        return ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
    }
}
