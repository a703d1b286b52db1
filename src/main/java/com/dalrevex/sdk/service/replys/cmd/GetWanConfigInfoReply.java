/*
 * Keeps a WAN-config reply both as one line of text and as the WanConfigInfo list that
 * DoSwitchModeOperation.parseToWanConfigInfo builds from it. The base initData decides success
 * first; only after that is the text flattened and parsed, and the two getters return what this
 * produced.
 */
package com.dalrevex.sdk.service.replys.cmd;

import com.dalrevex.sdk.operation.DoSwitchModeOperation;
import com.dalrevex.sdk.pojo.onutest.WanConfigInfo;
import com.dalrevex.sdk.service.replys.CMDReplyBase;

import java.util.ArrayList;
import java.util.List;

/**
 * The reply to GetWanConfigInfoSignal: "CMD:17,INFO:0,WANNAME:..,ROUTEMODE:..,...|WANNAME:..,..."
 * with one '|'-separated record per WAN in the keys DoSwitchModeOperation.parseToWanConfigInfo
 * reads.
 */
public class GetWanConfigInfoReply extends CMDReplyBase {
    private String data;
    private List<WanConfigInfo> wanConfigInfos;

    @Override
    public void initData(String sourceData) {
        super.initData(sourceData);
        // A failed reply leaves data null, so a mode switch does not save and clear a WAN list
        // it never got; the list is then empty.
        if (!isSuccess) {
            wanConfigInfos = new ArrayList<>();
            return;
        }
        // The whole reply on one line, so it is never empty even without WAN records (a mode
        // switch stops on empty data) and can be saved and read back as one line.
        data = sourceData.replace("\r", "").replace("\n", "").trim();
        wanConfigInfos = DoSwitchModeOperation.parseToWanConfigInfo(data);
    }

    public String getData() {
        return data;
    }

    public List<WanConfigInfo> getWanConfigInfos() {
        return wanConfigInfos;
    }
}
