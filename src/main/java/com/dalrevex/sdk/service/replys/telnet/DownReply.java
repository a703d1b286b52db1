/*
 * Gives a busybox wget download a 60000 ms timeout and ends the wait on a finished progress line,
 * a saved message or a wget error line, so isSuccess alone does not tell a completed download from
 * a failed one.
 */
package com.dalrevex.sdk.service.replys.telnet;

/**
 * The reply to DownSignal, a busybox "wget <url>" download.
 */
public class DownReply extends NewTelnetReplyBase {
    @Override
    public void initData(String msg) {
        super.initData(msg);
        // Long gaps are normal while the file downloads.
        timeOut = 60000;
        // Finished: the progress line reached 100% ("'x' saved" on newer busybox), or wget gave
        // up with a "wget: ..." error line. The echoed command has no "wget:".
        if (msg.contains("100%") || msg.contains("saved") || msg.contains("wget:")) {
            isSuccess = true;
        }
    }
}
