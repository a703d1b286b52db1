/*
 * Carries the exception from a failed socket connect to the UI side.
 */
package com.dalrevex.sdk.service.servicesend;

/**
 * socket连接失败
 */
public class SocketConnectFailSendMsg implements IServiceSendMsg {
    private Exception exception;

    public SocketConnectFailSendMsg(Exception exception) {
        this.exception = exception;
    }
}
