package com.dalrevex.sdk.operation.telnet;

import android.os.Handler;
import android.os.Message;

import com.dalrevex.sdk.operation.BaseOperation;
import com.dalrevex.sdk.operation.OnResultListener;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.telnet.TelnetGetIpReply;
import com.dalrevex.sdk.service.signal.telnet.GetIpSignal;
import com.dalrevex.sdk.service.signal.telnet.TelnetBreakSignal;

/**
 * Sends GetIpSignal and finishes on whichever comes first, an IP reply or the 10 s timeout.
 * listener must be set before start(), since both paths call it without a null check.
 */
public class SetDhcpOperation extends BaseOperation {

    public OnResultListener listener;

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj instanceof TelnetGetIpReply) {
                // close() runs before the callback, which removes the pending timeout and
                // unregisters the handler, so only one of onResult and end fires.
                close();
                listener.onResult(null);
            } else if (msg.what == 11981) {
                close();
                listener.end();
            }
        }

    };

    @Override
    public void close() {
        ServiceEngine.getServiceEngine().sendDataToService(new TelnetBreakSignal());
        handler.removeMessages(11981);
        handler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }

    public void start() {
        ServiceEngine.getServiceEngine().addHandler(handler);
        ServiceEngine.getServiceEngine().newSendDataToService(new GetIpSignal());
        // time out if no IP reply arrives within 10 s
        handler.sendEmptyMessageDelayed(11981, 1000 * 10);
    }
}
