package com.dalrevex.sdk.service.replys;

/**
 * The closing lines of the board's ftp-pppoe test ("average ..."), ending with a line end.
 */
public class HighSpeedFtpResultEndReply extends TextReply {
}
