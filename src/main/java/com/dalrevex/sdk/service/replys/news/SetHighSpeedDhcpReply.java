/*
 * Waits for the board's DHCP run to finish. Once CommonUtil.getReply finds text under the
 * board-command head, any of three endings marks the reply complete, and the next command is
 * granted 15000 ms either way.
 */
package com.dalrevex.sdk.service.replys.news;

import com.dalrevex.sdk.constant.ExtCmdMessage;
import com.dalrevex.sdk.util.CommonUtil;

/**
 * The reply to SetHighSpeedDhcpSignal, a board command (EXT:1) that runs DHCP on the board's
 * test port. Complete once the board has printed its lease ("Lease of <ip> obtained") or its
 * prompt, or answered with a plain INFO.
 */
public class SetHighSpeedDhcpReply extends NewReplyBase {
    @Override
    public void initData(String msg) {
        super.initData(msg);
        // udhcpc may take several seconds to get a lease
        timeOut = 15000;
        String reply = CommonUtil.getReply("EXT:" + ExtCmdMessage.EXT_TEST_BOARD_CMD.getValue(), msg);
        if (reply == null) {
            return;
        }
        // A board that has printed neither a lease, an INFO nor its prompt yet leaves isSuccess
        // false.
        isSuccess = reply.contains("obtained") || CommonUtil.getValue("INFO", reply) != null
                || CommonUtil.endsWithPrompt(reply);
    }
}
