/*
 * Completes once the HTTP-speed-stop CMD line has ended, granting the next queued command 2000 ms.
 */
package com.dalrevex.sdk.service.replys.news;

import com.dalrevex.sdk.constant.CmdMessage;

/**
 * The reply to StopHttpSpeed ("CMD:36,INFO:0").
 */
public class NewStopHttpSpeedReply extends NewHeadReply {
    public NewStopHttpSpeedReply() {
        super("CMD:" + CmdMessage.MSG_STOP_HTTP_SPEEDTEST.getValue(), 2000);
    }
}
