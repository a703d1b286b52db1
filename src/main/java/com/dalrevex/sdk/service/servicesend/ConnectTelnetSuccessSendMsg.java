package com.dalrevex.sdk.service.servicesend;

/**
 * telnet连接成功
 */
public class ConnectTelnetSuccessSendMsg implements IServiceSendMsg {
}
