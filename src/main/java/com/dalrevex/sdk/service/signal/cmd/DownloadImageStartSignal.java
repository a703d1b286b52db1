/*
 * Opens the image transfer; FileByteArraySignal chunks follow it, and DownloadImageEndSignal
 * closes it.
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.constant.CmdMessage;

/**
 * 开始下载镜像
 */
public class DownloadImageStartSignal extends BaseSignal {
    @Override
    public String getSignal() {
        // Only the command code, no parameters.
        return "CMD:" + CmdMessage.MSG_DOWNLOAD_IMAGE_START.getValue();
    }
}
