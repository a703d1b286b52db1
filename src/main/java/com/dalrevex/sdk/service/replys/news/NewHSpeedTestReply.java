/*
 * Completes once the EXT line for powering the high-speed board on has ended, granting the next
 * command 2000 ms.
 */
package com.dalrevex.sdk.service.replys.news;

import com.dalrevex.sdk.constant.ExtCmdMessage;

/**
 * The reply to HSpeedTest, powering the high-speed board on ("EXT:7,INFO:0").
 */
public class NewHSpeedTestReply extends NewHeadReply {
    public NewHSpeedTestReply() {
        super("EXT:" + ExtCmdMessage.EXT_TEST_ON_HSPEED.getValue(), 2000);
    }
}
