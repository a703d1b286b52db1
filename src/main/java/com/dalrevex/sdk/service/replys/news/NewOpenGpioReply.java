/*
 * Completes once the open-GPIO CMD line has ended, granting the next command 2000 ms.
 */
package com.dalrevex.sdk.service.replys.news;

import com.dalrevex.sdk.constant.CmdMessage;

/**
 * The reply to OpenGpioSignal ("CMD:6,INFO:0").
 */
public class NewOpenGpioReply extends NewHeadReply {
    public NewOpenGpioReply() {
        super("CMD:" + CmdMessage.MSG_OPEN_GPIO.getValue(), 2000);
    }
}
