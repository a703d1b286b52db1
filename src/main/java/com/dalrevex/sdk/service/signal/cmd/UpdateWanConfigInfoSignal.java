/*
 * Builds the WAN-setting command from a WanConfigInfo held from construction, formatted when
 * getSignal is called.
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.constant.CmdMessage;
import com.dalrevex.sdk.pojo.onutest.WanConfigInfo;

/**
 * 修改WAN配置
 */
public class UpdateWanConfigInfoSignal extends BaseSignal {
    private WanConfigInfo wanConfigInfo;

    public UpdateWanConfigInfoSignal(WanConfigInfo wanConfigInfo) {
        this.wanConfigInfo = wanConfigInfo;
    }

    @Override
    public String getSignal() {
        // Everything after the MSG_WAN_SET value comes from KeyValueText.build, appended directly
        // with no separator added here.
        return "CMD:" + CmdMessage.MSG_WAN_SET.getValue() + KeyValueText.build(wanConfigInfo);
    }
}
