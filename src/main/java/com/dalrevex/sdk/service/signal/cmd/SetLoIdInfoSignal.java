/*
 * Builds the LOID set command from up to five LoIdInfo fields, which KeyValueText.append adds in a
 * fixed order.
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.constant.CmdMessage;
import com.dalrevex.sdk.pojo.onutest.LoIdInfo;

/**
 * 设置loid信息。只发送已设置的字段，键名与 GetLoIdInfoReply 读取的相同
 */
public class SetLoIdInfoSignal extends BaseSignal {
    private LoIdInfo loIdInfo;

    public SetLoIdInfoSignal(LoIdInfo loIdInfo) {
        this.loIdInfo = loIdInfo;
    }

    @Override
    public String getSignal() {
        StringBuilder builder = new StringBuilder("CMD:" + CmdMessage.MSG_LOID_SET.getValue());
        // Example: with LOID and MAC set and the others null, the result is
        // "CMD:<code>,LOID:<loid>,MAC:<mac>", since skipped keys leave no empty pairs.
        KeyValueText.append(builder, "LOID", loIdInfo.getLoId());
        KeyValueText.append(builder, "PASSWORD", loIdInfo.getPassword());
        KeyValueText.append(builder, "ONUSN", loIdInfo.getOnuSn());
        KeyValueText.append(builder, "SNPWD", loIdInfo.getSnPwd());
        KeyValueText.append(builder, "MAC", loIdInfo.getMac());
        return builder.toString();
    }
}
