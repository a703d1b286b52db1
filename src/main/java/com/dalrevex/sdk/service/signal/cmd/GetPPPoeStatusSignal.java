/*
 * Builds "CMD:<code>,WANNAME:<wanName>", sending the caller's name unchanged so that the status
 * query covers that one WAN.
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.constant.CmdMessage;

/**
 * 获取某条PPPoE WAN的拨号状态
 */
public class GetPPPoeStatusSignal extends BaseSignal {
    private String wanName;

    public GetPPPoeStatusSignal(String wanName) {
        this.wanName = wanName;
    }

    @Override
    public String getSignal() {
        return "CMD:" + CmdMessage.MSG_PPPOE_STATUS_GET.getValue() + ",WANNAME:" + wanName;
    }
}
