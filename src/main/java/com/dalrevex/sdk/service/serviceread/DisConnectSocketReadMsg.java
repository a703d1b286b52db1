package com.dalrevex.sdk.service.serviceread;

/**
 * 断开设备socket
 */
public class DisConnectSocketReadMsg implements IServiceReadMsg {
}
