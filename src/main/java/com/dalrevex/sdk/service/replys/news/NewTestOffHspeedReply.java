/*
 * Completes once the EXT line for powering the high-speed board off has ended, granting the next
 * command 2000 ms.
 */
package com.dalrevex.sdk.service.replys.news;

import com.dalrevex.sdk.constant.ExtCmdMessage;

/**
 * The reply to TestOffHspeed, powering the high-speed board off ("EXT:8,INFO:0").
 */
public class NewTestOffHspeedReply extends NewHeadReply {
    public NewTestOffHspeedReply() {
        super("EXT:" + ExtCmdMessage.EXT_TEST_OFF_HSPEED.getValue(), 2000);
    }
}
