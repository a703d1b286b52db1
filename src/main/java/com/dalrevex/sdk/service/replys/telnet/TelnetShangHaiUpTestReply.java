package com.dalrevex.sdk.service.replys.telnet;

import com.dalrevex.sdk.pojo.ShangHaiTestDTO;
import com.dalrevex.sdk.util.JsonHelper;
import com.google.gson.JsonObject;

/**
 * The reply to TelnetShangHaiUpSignal, the upload half of a test. Same output as
 * TelnetStartSHTestReply: one JSON result line, or the shell's "hxbox: not found".
 */
public class TelnetShangHaiUpTestReply extends NewTelnetReplyBase {
    public boolean isNull;
    public ShangHaiTestDTO shangHaiTestDTO;

    @Override
    public void initData(String msg) {
        super.initData(msg);
        timeOut = 90000;
        if (TelnetStartSHTestReply.isProgramMissing(msg)) {
            isNull = true;
            isSuccess = true;
            return;
        }
        JsonObject result = TelnetStartSHTestReply.findResult(msg);
        if (result == null) {
            return;
        }
        shangHaiTestDTO = JsonHelper.getJsonHelper().fromJson(result.toString(), ShangHaiTestDTO.class);
        isSuccess = shangHaiTestDTO != null;
    }
}
