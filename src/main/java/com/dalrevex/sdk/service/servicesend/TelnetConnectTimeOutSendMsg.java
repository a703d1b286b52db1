package com.dalrevex.sdk.service.servicesend;

/**
 * telnet连接超时
 */
public class TelnetConnectTimeOutSendMsg implements IServiceSendMsg {
}
