package com.dalrevex.sdk.service.serviceread;

/**
 * 连接设备socket
 */
public class ConnectSocketReadMsg implements IServiceReadMsg {
}
