/*
 * TelnetClientInitializer calls the first three on Netty's event-loop thread; sendMsg delivers one
 * received line, not outgoing text.
 */
package com.dalrevex.sdk.telnet;

/**
 * Connection events and received text of one TelnetClient.
 */
public interface TelentClientListener {
    void connectSuccess();

    void sendMsg(String msg);

    void interuptConnect();

    void connectTimeOut();
}
