/*
 * Stores each telnet output in message, and marks success and logs the text once the output
 * contains server listening.
 */
package com.dalrevex.sdk.service.replys.telnet;

import com.dalrevex.sdk.util.LogcatUtil;

public class TelnetMutliSpeedReply extends NewTelnetReplyBase {

    public String message;
    public String type;

    @Override
    public void initData(String msg) {
        super.initData(msg);
        this.message = msg;
        if(msg.contains("server listening")){
            isSuccess = true;
            LogcatUtil.e(">>>>>>"+msg);
        }
    }
}
