/*
 * Builds the set-WLAN command with ",ENABLE:1" first, then the network name, password and
 * encryption; ExitWifiModeSignal is its counterpart with ENABLE:0.
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.constant.CmdMessage;

/**
 * 设备的wlan连接到指定的WiFi；encryption为"NONE"（开放网络）或"WPA"（WPA/WPA2个人版）
 */
public class SetWlanSignal extends BaseSignal {
    private String essid;
    private String password;
    private String encryption;

    public SetWlanSignal(String essid, String password, String encryption) {
        this.essid = essid;
        this.password = password;
        this.encryption = encryption;
    }

    @Override
    public String getSignal() {
        StringBuilder builder = new StringBuilder("CMD:" + CmdMessage.MSG_SET_WLAN.getValue() + ",ENABLE:1");
        KeyValueText.append(builder, "ESSID", essid);
        KeyValueText.append(builder, "PASSWORD", password);
        // A null encryption becomes "NONE", so ENCRYPTION is always sent, while a null ESSID or
        // password is left out; an open network with no password gives
        // ",ESSID:<name>,ENCRYPTION:NONE".
        KeyValueText.append(builder, "ENCRYPTION", encryption == null ? "NONE" : encryption);
        return builder.toString();
    }
}
