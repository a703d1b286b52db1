/*
 * Turns the shell output of an hxbox run into a ShangHaiTestDTO and a result code. initData first
 * looks for a missing-program message, then scans backwards for the last line that parses as a
 * JSON object, and only then maps that line. isSuccess is set only when one of these is found, so
 * until then the reply keeps waiting under its 90000 ms timeout.
 */
package com.dalrevex.sdk.service.replys.telnet;

import com.dalrevex.sdk.pojo.ShangHaiTestDTO;
import com.dalrevex.sdk.util.JsonHelper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The output of an hxbox run. hxbox ends with its result as one JSON line:
 * {"type":"0","avgSpeed":"..","peakSpeed":"..","upAvgSpeed":"..","upPeakSpeed":"..",
 * "isCompliance":"1","Auth_lineman_configTestDesc":".."}, type being the result code (0 done,
 * 1 test failed, 8 buffer too small, 9 platform login failed). When the shell cannot find
 * hxbox, isNull is set instead.
 */
public abstract class HxboxResultReply extends NewTelnetReplyBase {
    public boolean isNull;
    public String type;
    public ShangHaiTestDTO shangHaiTestDTO;

    @Override
    public void initData(String msg) {
        super.initData(msg);
        // A test runs for tens of seconds with little output.
        timeOut = 90000;
        // The missing-program check runs first so a not-found message ends the wait at once, with
        // type and shangHaiTestDTO left null.
        if (isProgramMissing(msg)) {
            isNull = true;
            isSuccess = true;
            return;
        }
        JsonObject result = findResult(msg);
        // No JSON line has arrived yet, so isSuccess is not set here and the wait goes on.
        if (result == null) {
            return;
        }
        // The DTO is mapped from the re-serialised object, so only the matched line reaches it and
        // no surrounding output.
        shangHaiTestDTO = JsonHelper.getJsonHelper().fromJson(result.toString(), ShangHaiTestDTO.class);
        type = getType(result);
        isSuccess = shangHaiTestDTO != null;
    }

    /** The shell's "hxbox: not found" or "./hxbox: No such file or directory". */
    private static boolean isProgramMissing(String msg) {
        for (String line : msg.split("\n")) {
            // Both words must be on the same line, so an unrelated "not found" line elsewhere in
            // the output does not count.
            if (line.contains("hxbox") && (line.contains("not found") || line.contains("No such file"))) {
                return true;
            }
        }
        return false;
    }

    /** The last line that is a JSON object, or null. */
    private static JsonObject findResult(String msg) {
        String[] lines = msg.split("\n");
        // Scanning from the end picks the final result: if the output holds an earlier JSON line
        // and a later one, the later one wins.
        for (int i = lines.length - 1; i >= 0; i--) {
            String line = lines[i].trim();
            if (line.startsWith("{") && line.endsWith("}")) {
                // A null parse does not stop the scan, which moves on to earlier lines.
                JsonObject object = JsonHelper.getJsonHelper().fromJson(line, JsonObject.class);
                if (object != null) {
                    return object;
                }
            }
        }
        return null;
    }

    /** The result code as text; "0" when it is missing but the speeds are there, else "1". */
    private static String getType(JsonObject result) {
        JsonElement type = result.get("type");
        if (type != null && !type.isJsonNull()) {
            return type.getAsString().trim();
        }
        // Example: {"avgSpeed":"95.2"} with no type gives "0", {"msg":"x"} gives "1", and
        // {"type":" 9 "} gives "9" after the trim above.
        return result.has("avgSpeed") ? "0" : "1";
    }
}
