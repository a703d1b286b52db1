/*
 * Builds the ping command with IPADDRESS and COUNT fields; the target is passed as given and the
 * count is written in decimal.
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.constant.CmdMessage;

public class StartPingSignal extends BaseSignal {
    private String ipaddress;
    private int count;

    public StartPingSignal(String ipaddress,int count){
        this.ipaddress = ipaddress;
        this.count = count;
    }

    @Override
    public String getSignal() {
        return "CMD:"+ CmdMessage.MSG_PING.getValue() + ",IPADDRESS:"+ ipaddress+",COUNT:"+count;
    }
}
