package com.dalrevex.sdk.service.replys.cmd;

import com.dalrevex.sdk.pojo.onutest.RemoteConfigInfo;
import com.dalrevex.sdk.service.replys.CMDReplyBase;
import com.dalrevex.sdk.util.CommonUtil;

/**
 * The reply to GetRemoteConfigInfoSignal:
 * "CMD:10,INFO:0,SERVICECONFIGTYPE:..,INFOREPORT:..,ITMSCONNECTTYPE:..".
 */
public class GetRemoteConfigInfoReply extends CMDReplyBase {
    private RemoteConfigInfo remoteConfigInfo;

    @Override
    public void initData(String sourceData) {
        super.initData(sourceData);
        if (!isSuccess) {
            return;
        }
        remoteConfigInfo = new RemoteConfigInfo();
        remoteConfigInfo.setServiceConfigType(CommonUtil.getValue("SERVICECONFIGTYPE", sourceData));
        remoteConfigInfo.setInfoReport(CommonUtil.getValue("INFOREPORT", sourceData));
        remoteConfigInfo.setItmsConnectType(CommonUtil.getValue("ITMSCONNECTTYPE", sourceData));
    }

    public RemoteConfigInfo getRemoteConfigInfo() {
        return remoteConfigInfo;
    }
}
