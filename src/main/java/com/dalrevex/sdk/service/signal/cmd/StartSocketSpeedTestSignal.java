/*
 * Builds the socket speed test command from a server, a port and a buffer size. All three are
 * stored as strings and written verbatim into the SERVER, PORT and BUFFERSIZE fields after the CMD
 * value.
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.constant.CmdMessage;

public class StartSocketSpeedTestSignal extends BaseSignal {

    private String server;  //服务器ip地址
    private String port;    //端口
    private String bufferSize;  //缓存

    public StartSocketSpeedTestSignal(String server,String port, String bufferSize){
        this.server = server;
        this.port = port;
        this.bufferSize = bufferSize;
    }

    @Override
    public String getSignal() {
        return "CMD:" + CmdMessage.MSG_START_SOCKET_SPEEDTEST.getValue()+",SERVER:"+server+",PORT:"+port+",BUFFERSIZE:"+bufferSize;
    }
}
