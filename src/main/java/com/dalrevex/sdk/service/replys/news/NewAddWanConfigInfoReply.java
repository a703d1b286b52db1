/*
 * Parses the device's reply to the WAN configuration add command. Only a message holding both
 * CMD:18 and INFO:0 is a success; it is then kept trimmed, both as raw text and as parsed by
 * SocketUtil.parseLine.
 */
package com.dalrevex.sdk.service.replys.news;

import com.dalrevex.sdk.pojo.socket.RetObject;
import com.dalrevex.sdk.util.SocketUtil;

public class NewAddWanConfigInfoReply extends NewReplyBase{
    private RetObject retObject;
    private String data;
    @Override
    public void initData(String msg) {
        super.initData(msg);
        timeOut = 8000;
        if(msg.contains("CMD:18") && msg.contains("INFO:0")){
            String m = msg.trim();
            isSuccess = true;
            retObject = SocketUtil.parseLine(m);
            data = m;
        }
    }

    public RetObject getRetObject(){
        return retObject;
    }

    public String getData() {
        return data;
    }
}
