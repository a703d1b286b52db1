/*
 * Builds the HTTP speed test command from an address, a buffer size and an optional thread count,
 * joining copies of the address into the ADDRESS field.
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.constant.CmdMessage;

public class StartHttpSpeedTestSignal extends BaseSignal {

    private String address;
    private String bufferSize;
    private int threadNum;

    public StartHttpSpeedTestSignal(String address,String bufferSize){
        this.address = address;
        this.bufferSize = bufferSize;
    }

    public StartHttpSpeedTestSignal(String address,String bufferSize,int threadNum){
        this.address = address;
        this.bufferSize = bufferSize;
        this.threadNum = threadNum;
    }

    @Override
    public String getSignal() {
        StringBuilder builder = new StringBuilder();
        // The two-argument constructor leaves threadNum at 0, which sends the address once; a
        // negative count sends an empty ADDRESS field.
        if (threadNum==0){
            builder.append(address);
        }
        // one address per thread, separated by '|'
        for (int i=0;i<threadNum;i++){
            // For example, threadNum 3 with address a gives a|a|a, with no trailing separator.
            if (i==threadNum-1){
                builder.append(address);
            }else {
                builder.append(address).append("|");
            }
        }
        return "CMD:" + CmdMessage.MSG_START_HTTP_SPEEDTEST.getValue()+",ADDRESS:"+builder.toString()+",BUFFERSIZE:"+bufferSize;
    }
}
