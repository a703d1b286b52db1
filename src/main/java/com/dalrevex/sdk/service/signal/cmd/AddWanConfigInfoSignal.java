/*
 * Sends the WAN add code followed by KeyValueText.build's ",KEY:value" parts; the WanConfigInfo is
 * read when getSignal runs, not at construction.
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.constant.CmdMessage;
import com.dalrevex.sdk.pojo.onutest.WanConfigInfo;

/**
 * 添加WAN配置
 */
public class AddWanConfigInfoSignal extends BaseSignal {
    private WanConfigInfo wanConfigInfo;

    public AddWanConfigInfoSignal(WanConfigInfo wanConfigInfo) {
        this.wanConfigInfo = wanConfigInfo;
    }

    @Override
    public String getSignal() {
        return "CMD:" + CmdMessage.MSG_WAN_ADD.getValue() + KeyValueText.build(wanConfigInfo);
    }
}
