/*
 * Sets a timeout of 120000 and succeeds once settings.json appears in the telnet output.
 */
package com.dalrevex.sdk.service.replys.telnet;

public class ExComandReply extends NewTelnetReplyBase{

    @Override
    public void initData(String msg) {
        super.initData(msg);
        timeOut = 120000;;
        if(msg.contains("settings.json")){
            System.out.println(">>>>>>has settings.json");
            isSuccess = true;
        }
    }
}
