/*
 * Keeps the raw telnet output in msg, with a 14000 timeout. It succeeds only when the udhcpc
 * command, an Adding DNS line and the Cannot assign requested address error all appear.
 */
package com.dalrevex.sdk.service.replys.telnet;

public class TelnetGetIpReply extends NewTelnetReplyBase {

    public String msg;

    @Override
    public void initData(String msg) {
        super.initData(msg);
        this.msg = msg;
        String m = msg.trim();
        timeOut = 14000;
        if(m.contains("udhcpc -i eth0 &") && m.contains("Adding DNS") && m.contains("Cannot assign requested address")){
            isSuccess = true;
        }
    }
}
