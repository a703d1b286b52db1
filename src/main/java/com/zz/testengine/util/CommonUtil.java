/*
 * Adds format checks around two SDK helpers. The isEmpty overloads reduce a TextView or
 * AddressInputBoxView to text and defer to the SDK's isEmpty. isIpAddress and isNetworkDomain trim
 * the input and match a whole-string pattern. setClassic maps class codes to labels. Every check
 * treats null as empty or invalid.
 */
package com.zz.testengine.util;

import android.widget.TextView;

import com.zz.testengine.widget.AddressInputBoxView;

import java.util.regex.Pattern;

/**
 * Input checks of the app screens. Reply parsing and the string check are the SDK's
 * (com.dalrevex.sdk.util.CommonUtil); they are passed through here for the screens that import
 * this class.
 */
public class CommonUtil {

    private static final Pattern IP_ADDRESS = Pattern.compile(
            "((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
    /** Host name of two or more dot-separated labels, the last alphabetic ("www.example.com"). */
    private static final Pattern DOMAIN = Pattern.compile(
            "([a-zA-Z0-9]([a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?\\.)+[a-zA-Z]{2,63}");

    public static boolean isEmpty(String text) {
        return com.dalrevex.sdk.util.CommonUtil.isEmpty(text);
    }

    /**
     * True when the field holds no text or only blanks.
     */
    public static boolean isEmpty(TextView view) {
        return view == null || view.getText() == null || isEmpty(view.getText().toString());
    }

    /**
     * True when none of the four boxes holds a digit.
     */
    public static boolean isEmpty(AddressInputBoxView view) {
        // getAddressText returns "" only when all four boxes are blank, so a partly filled address
        // does not count as empty.
        return view == null || isEmpty(view.getAddressText());
    }

    /**
     * Dotted IPv4 address, each part 0-255 ("192.168.1.1").
     */
    public static boolean isIpAddress(String text) {
        // trim allows surrounding spaces, and matches() needs the whole remaining text to be an
        // address.
        return text != null && IP_ADDRESS.matcher(text.trim()).matches();
    }

    public static boolean isNetworkDomain(String text) {
        return text != null && DOMAIN.matcher(text.trim()).matches();
    }

    /**
     * The value of key in a device reply ("CMD:17,INFO:0,..."); null when absent.
     */
    public static String getValue(String key, String line) {
        return com.dalrevex.sdk.util.CommonUtil.getValue(key, line);
    }

    /**
     * Label of an ODN class code: 0 "Class A" to 4 "Class C+", else "UnKnown".
     */
    public static String setClassic(int classicType) {
        // For example, setClassic(2) returns "Class B+", and -1 or 5 return "UnKnown".
        switch (classicType) {
            case 0:
                return "Class A";
            case 1:
                return "Class B";
            case 2:
                return "Class B+";
            case 3:
                return "Class C";
            case 4:
                return "Class C+";
            default:
                return "UnKnown";
        }
    }
}
