/*
 * Parses a device-info reply into a DeviceInfo. After the base initData has judged the reply, each
 * of the five fields is read from the raw text by its key with CommonUtil.getValue. getDeviceInfo
 * then hands out that object, or null when the reply failed or initData has not run.
 */
package com.dalrevex.sdk.service.replys.cmd;

import com.dalrevex.sdk.pojo.onutest.DeviceInfo;
import com.dalrevex.sdk.service.replys.CMDReplyBase;
import com.dalrevex.sdk.util.CommonUtil;

/**
 * The reply to GetDeviceInfoSignal: "CMD:8,INFO:0,MANUFACTUREROUI:..,PRODUCTCLASS:..,
 * HARDWAREVERSION:..,SOFTWAREVERSION:..,ADDITIONALSOFTWAREVERSION:..".
 */
public class GetDeviceInfoReply extends CMDReplyBase {
    private DeviceInfo deviceInfo;

    @Override
    public void initData(String sourceData) {
        super.initData(sourceData);
        // A failed reply leaves deviceInfo null.
        if (!isSuccess) {
            return;
        }
        // A fresh object is built on each successful parse, so no field carries over from an
        // earlier reply text.
        deviceInfo = new DeviceInfo();
        deviceInfo.setManufacturerOUI(CommonUtil.getValue("MANUFACTUREROUI", sourceData));
        deviceInfo.setProductClass(CommonUtil.getValue("PRODUCTCLASS", sourceData));
        deviceInfo.setHardwareVersion(CommonUtil.getValue("HARDWAREVERSION", sourceData));
        deviceInfo.setSoftwareVersion(CommonUtil.getValue("SOFTWAREVERSION", sourceData));
        deviceInfo.setAdditionalsoftwareVersion(CommonUtil.getValue("ADDITIONALSOFTWAREVERSION", sourceData));
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }
}
