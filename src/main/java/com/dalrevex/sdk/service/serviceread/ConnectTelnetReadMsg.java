package com.dalrevex.sdk.service.serviceread;

/**
 * 连接测试板telnet
 */
public class ConnectTelnetReadMsg implements IServiceReadMsg {
}
