package com.dalrevex.sdk.service.replys;

/**
 * Progress lines of the board's ftp-pppoe test ("<x> Mbps").
 */
public class HighSpeedFtpResultReply extends TextReply {
}
