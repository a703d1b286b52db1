/*
 * Telnet commands supply their shell command line through getSignal.
 */
package com.dalrevex.sdk.service.serviceread;

/**
 * 经 telnet 发往测试板的命令行
 */
public interface TelnetSignalReadMsg extends IServiceReadMsg {
    String getSignal();
}
