/*
 * Marks the telnet reply successful once the output contains the echoed chmod +x command.
 */
package com.dalrevex.sdk.service.replys.telnet;

public class AuthorityReply extends NewTelnetReplyBase{
    @Override
    public void initData(String msg) {
        super.initData(msg);
        if(msg.contains("chmod +x")){
            isSuccess = true;
        }
    }
}
