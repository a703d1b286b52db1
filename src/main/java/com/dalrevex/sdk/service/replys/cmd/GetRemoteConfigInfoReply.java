/*
 * Parses a remote-config reply into a RemoteConfigInfo that holds display texts rather than codes.
 * After the base initData reports success, each of the three codes is read by key, trimmed, parsed
 * and mapped through its own OnuDict lookup. Each mapping is tried separately, so one bad field
 * does not stop the others. A failed reply leaves getRemoteConfigInfo returning null.
 */
package com.dalrevex.sdk.service.replys.cmd;

import com.dalrevex.sdk.OnuDict;
import com.dalrevex.sdk.pojo.onutest.RemoteConfigInfo;
import com.dalrevex.sdk.service.replys.CMDReplyBase;
import com.dalrevex.sdk.util.CommonUtil;

/**
 * The reply to GetRemoteConfigInfoSignal:
 * "CMD:10,INFO:0,SERVICECONFIGTYPE:..,INFOREPORT:..,ITMSCONNECTTYPE:..", the codes as OnuDict's
 * texts.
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
        // The codes are shown as OnuDict's texts; a value that is not a number is kept as received.
        String serviceConfigType = CommonUtil.getValue("SERVICECONFIGTYPE", sourceData);
        String infoReport = CommonUtil.getValue("INFOREPORT", sourceData);
        String itmsConnectType = CommonUtil.getValue("ITMSCONNECTTYPE", sourceData);
        // A missing key makes trim throw, and the empty catch then keeps null for that field.
        try {
            serviceConfigType = OnuDict.getSERVICECONFIGTYPE(Integer.parseInt(serviceConfigType.trim()));
        } catch (Exception e) {
        }
        try {
            infoReport = OnuDict.getINFOREPORT(Integer.parseInt(infoReport.trim()));
        } catch (Exception e) {
        }
        try {
            itmsConnectType = OnuDict.getITMSCONNECTTYPE(Integer.parseInt(itmsConnectType.trim()));
        } catch (Exception e) {
        }
        remoteConfigInfo.setServiceConfigType(serviceConfigType);
        remoteConfigInfo.setInfoReport(infoReport);
        remoteConfigInfo.setItmsConnectType(itmsConnectType);
    }

    public RemoteConfigInfo getRemoteConfigInfo() {
        return remoteConfigInfo;
    }
}
