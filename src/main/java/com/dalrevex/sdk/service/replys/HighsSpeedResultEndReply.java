package com.dalrevex.sdk.service.replys;

/**
 * The closing lines of the board's http-bin test ("average ..."), ending with a line end.
 */
public class HighsSpeedResultEndReply extends TextReply {
}
