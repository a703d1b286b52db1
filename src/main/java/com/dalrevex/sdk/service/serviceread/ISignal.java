/*
 * Each socket command supplies, through getSignal, the text written to the device.
 */
package com.dalrevex.sdk.service.serviceread;

/**
 * 经 socket 发往设备的命令
 */
public interface ISignal extends IServiceReadMsg {
    String getSignal();
}
