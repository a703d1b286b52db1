package com.dalrevex.sdk.service.replys.cmd;

import com.dalrevex.sdk.service.replys.CMDReplyBase;

/**
 * The reply to DownloadImageStartSignal, "CMD:25,INFO:0"; the image upload starts on it.
 */
public class DownloadImageStartReply extends CMDReplyBase {
}
