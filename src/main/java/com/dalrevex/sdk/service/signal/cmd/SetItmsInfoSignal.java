/*
 * Starts from "CMD:<code>" and appends the five TR069 fields in a fixed order; the ItmsInfo is
 * read only when getSignal runs.
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.constant.CmdMessage;
import com.dalrevex.sdk.pojo.onutest.ItmsInfo;

/**
 * 设置TR069信息。只发送已设置的字段，键名与 GetItmsInfoReply 读取的相同
 */
public class SetItmsInfoSignal extends BaseSignal {
    private ItmsInfo itmsInfo;

    public SetItmsInfoSignal(ItmsInfo itmsInfo) {
        this.itmsInfo = itmsInfo;
    }

    @Override
    public String getSignal() {
        StringBuilder builder = new StringBuilder("CMD:" + CmdMessage.MSG_TR069_SET.getValue());
        // Each append skips a null field, so an ItmsInfo with only the ACS URL set yields
        // "CMD:<code>,ACSURL:<url>" and no empty pairs.
        KeyValueText.append(builder, "ACSURL", itmsInfo.getAcsURL());
        KeyValueText.append(builder, "ACSUSER", itmsInfo.getAcsUser());
        KeyValueText.append(builder, "ACSPWD", itmsInfo.getAcsPwd());
        KeyValueText.append(builder, "CONNREQUSER", itmsInfo.getConnReqUser());
        KeyValueText.append(builder, "CONNREQPWD", itmsInfo.getConnReqPwd());
        return builder.toString();
    }
}
