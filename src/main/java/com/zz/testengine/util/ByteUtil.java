/*
 * getBytes and getFloat are exact inverses, e.g. 1.0f has bits 0x3F800000 and becomes {0x00, 0x00,
 * 0x80, 0x3F}.
 */
package com.zz.testengine.util;

/**
 * Float to bytes and back, as the power meter sends them: 4 bytes of the IEEE 754 value, least
 * significant byte first.
 */
public class ByteUtil {

    public static byte[] getBytes(float value) {
        int bits = Float.floatToIntBits(value);
        byte[] bytes = new byte[4];
        for (int i = 0; i < 4; i++) {
            bytes[i] = (byte) (bits >> (8 * i));
        }
        return bytes;
    }

    /**
     * The float in the first 4 bytes of bytes, as written by getBytes.
     */
    public static float getFloat(byte[] bytes) {
        int bits = 0;
        for (int i = 0; i < 4; i++) {
            // & 0xff stops a byte such as 0x80 from sign-extending into the higher bits; bytes
            // needs at least four entries.
            bits |= (bytes[i] & 0xff) << (8 * i);
        }
        return Float.intBitsToFloat(bits);
    }
}
