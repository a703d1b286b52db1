/*
 * Sends "CMD:" followed by the MSG_GET_PON_ID value, with nothing appended.
 */
package com.dalrevex.sdk.service.signal;

import com.dalrevex.sdk.constant.CmdMessage;
import com.dalrevex.sdk.service.signal.cmd.BaseSignal;

/**
 * 从onu文件中获取厂商名和设备类型（LLID / T-CONT 列表）
 */
public class GetPonIdSignal extends BaseSignal {
    @Override
    public String getSignal() {
        return "CMD:" + CmdMessage.MSG_GET_PON_ID.getValue();
    }
}
