/*
 * Builds the traceroute command: "CMD:", the MSG_TRACEROUTE value, then ",IPADDRESS:" and the
 * address given to the constructor.
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.constant.CmdMessage;

public class StartTraceRouteSignal extends BaseSignal {
    /**
     * Inserted unquoted; a null address appears as the text "null".
     */
    private String address;

    public StartTraceRouteSignal(String address) {
        this.address = address;
    }

    @Override
    public String getSignal() {
        // Same key as StartPingSignal.
        return "CMD:" + CmdMessage.MSG_TRACEROUTE.getValue() + ",IPADDRESS:" + address;
    }
}
