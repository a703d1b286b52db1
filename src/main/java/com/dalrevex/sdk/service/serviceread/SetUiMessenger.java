/*
 * Wraps the Messenger handed to the service; the constructor sets it once and afterwards it is
 * only read.
 */
package com.dalrevex.sdk.service.serviceread;

import android.os.Messenger;

/**
 * 告诉服务把回复发往哪个 Messenger
 */
public class SetUiMessenger implements IServiceReadMsg {
    private Messenger uiMessenger;

    public SetUiMessenger(Messenger uiMessenger) {
        this.uiMessenger = uiMessenger;
    }

    public Messenger getUiMessenger() {
        return uiMessenger;
    }
}
