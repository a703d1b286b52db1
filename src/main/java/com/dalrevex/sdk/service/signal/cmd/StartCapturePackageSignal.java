/*
 * Builds the packet capture command: CMD: plus the tcpdump message value, followed by a FILENAME
 * field carrying the constructor's file name verbatim.
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.constant.CmdMessage;

public class StartCapturePackageSignal extends BaseSignal {

    private String fileName;

    public StartCapturePackageSignal(String fileName){
        this.fileName = fileName;
    }

    @Override
    public String getSignal() {
        return "CMD:" + CmdMessage.MSG_TCPDUMP.getValue()+",FILENAME:"+fileName;
    }
}
