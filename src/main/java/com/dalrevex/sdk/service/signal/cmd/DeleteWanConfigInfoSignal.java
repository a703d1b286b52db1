/*
 * Sends the delete code with only ",WANNAME:" and the entry's interface name. The other
 * WanConfigInfo fields are ignored, and the name is read when getSignal runs.
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.constant.CmdMessage;
import com.dalrevex.sdk.pojo.onutest.WanConfigInfo;

/**
 * 删除WAN配置，只按WAN名称删除
 */
public class DeleteWanConfigInfoSignal extends BaseSignal {
    private WanConfigInfo wanConfigInfo;

    public DeleteWanConfigInfoSignal(WanConfigInfo wanConfigInfo) {
        this.wanConfigInfo = wanConfigInfo;
    }

    @Override
    public String getSignal() {
        return "CMD:" + CmdMessage.MSG_WAN_DELETE.getValue() + ",WANNAME:" + wanConfigInfo.getWanIfName();
    }
}
