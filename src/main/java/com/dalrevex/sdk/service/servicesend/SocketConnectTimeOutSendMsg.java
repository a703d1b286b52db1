package com.dalrevex.sdk.service.servicesend;

/**
 * socket连接超时
 */
public class SocketConnectTimeOutSendMsg implements IServiceSendMsg {
}
