/*
 * Keeps the six FTP settings as strings and turns them into key-value pairs only when getSignal
 * runs. Every value, port and buffer size included, is sent as the caller gave it without parsing,
 * so its format is up to the caller.
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.constant.CmdMessage;

/**
 * 开始FTP测速：设备从FTP服务器下载文件
 */
public class StartFtpSpeedTestSignal extends BaseSignal {
    private String address;
    private String port;
    private String userName;
    private String password;
    private String filePath;
    private String bufferSize;

    public StartFtpSpeedTestSignal(String address, String port, String userName, String password,
                                   String filePath, String bufferSize) {
        this.address = address;
        this.port = port;
        this.userName = userName;
        this.password = password;
        this.filePath = filePath;
        this.bufferSize = bufferSize;
    }

    @Override
    public String getSignal() {
        StringBuilder builder = new StringBuilder("CMD:" + CmdMessage.MSG_START_FTP_SPEEDTEST.getValue());
        // Keys follow a fixed order and a null value drops its pair; for example, with no user
        // name or password the text is ",ADDRESS:<a>,PORT:<p>,FILEPATH:<f>,BUFFERSIZE:<b>".
        KeyValueText.append(builder, "ADDRESS", address);
        KeyValueText.append(builder, "PORT", port);
        KeyValueText.append(builder, "USERNAME", userName);
        KeyValueText.append(builder, "PASSWORD", password);
        KeyValueText.append(builder, "FILEPATH", filePath);
        KeyValueText.append(builder, "BUFFERSIZE", bufferSize);
        return builder.toString();
    }
}
