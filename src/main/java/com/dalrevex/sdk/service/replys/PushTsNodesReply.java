/*
 * Works out which of the four request stages finished, first from a qh<n>.txt file name in the
 * text, otherwise from an API name.
 */
package com.dalrevex.sdk.service.replys;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A speed-test server request has finished on the board, so its answer can be read with
 * CatQh(type): the shell's job notice "[1]+  Done  /udisk/qh-bin.dat <api> ... > /udisk/qh<n>.txt".
 */
public class PushTsNodesReply extends CMDReplyBase {
    private static final Pattern FILE = Pattern.compile("qh([1-4])\\.txt");
    private static final String[] APIS = {"appTsOperAct", "pushServerQuality", "getDownIndexParam", "pushDownResult"};

    /**
     * The stage 1-4, or -1 when the text does not say which.
     */
    public int type = -1;

    @Override
    public void initData(String sourceData) {
        super.initData(sourceData);
        if (sourceData == null) {
            return;
        }
        // Only the first file name counts; for example, "> /udisk/qh3.txt" sets type to 3 and
        // returns before the API names are tried.
        Matcher matcher = FILE.matcher(sourceData);
        if (matcher.find()) {
            type = Integer.parseInt(matcher.group(1));
            return;
        }
        // The array order decides the stage: "getDownIndexParam" at index 2 gives 3, and if
        // several names appear, the earliest entry in the array wins.
        for (int i = 0; i < APIS.length; i++) {
            if (sourceData.contains(APIS[i])) {
                type = i + 1;
                return;
            }
        }
    }
}
