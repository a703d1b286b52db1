package com.dalrevex.sdk.service.servicesend;

/**
 * socket连接成功
 */
public class ConnectSuccessSendMsg implements IServiceSendMsg {
}
