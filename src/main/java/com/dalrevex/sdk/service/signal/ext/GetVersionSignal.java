/*
 * Sends "cat /proc/version" through StartHighSpeedFTPTest, so the board answers with its kernel
 * version text.
 */
package com.dalrevex.sdk.service.signal.ext;

/**
 * 获取系统版本
 */
public class GetVersionSignal extends StartHighSpeedFTPTest {
    public GetVersionSignal() {
        super(",cat /proc/version");
    }
}
