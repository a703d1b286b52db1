/*
 * Completes once the close-GPIO CMD line has ended, granting the next command 2000 ms.
 */
package com.dalrevex.sdk.service.replys.news;

import com.dalrevex.sdk.constant.CmdMessage;

/**
 * The reply to CloseGpioSignal ("CMD:7,INFO:0").
 */
public class NewCloseGpioReply extends NewHeadReply {
    public NewCloseGpioReply() {
        super("CMD:" + CmdMessage.MSG_CLOSE_GPIO.getValue(), 2000);
    }
}
