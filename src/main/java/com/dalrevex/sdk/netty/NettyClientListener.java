/*
 * Callbacks a NettyClient uses to report its connection lifecycle and the text it receives.
 */
package com.dalrevex.sdk.netty;

/**
 * Connection events and received text of one NettyClient.
 */
public interface NettyClientListener {
    void connectSuccess();

    void sendMsg(String str);

    void connectFaile(Exception e);

    void interuptConnect();

    void connectTimeOut();

    void exception();
}
