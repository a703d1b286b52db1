/*
 * All state is kept on one Handler registered in the constructor: start() arms a repeating
 * retryRunnable, and the success message disarms it. connecting gates both, so whatever comes
 * after success, failure or close() is ignored.
 */
package com.dalrevex.sdk.operation.telnet;

import android.os.Handler;
import android.os.Message;

import com.dalrevex.sdk.operation.BaseOperation;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.serviceread.ConnectTelnetReadMsg;
import com.dalrevex.sdk.service.servicesend.ConnectTelnetSuccessSendMsg;

/**
 * Opens the telnet connection to the high-speed test board: start() sends ConnectTelnetReadMsg
 * and resends it every RETRY_DELAY, as TelnetHighSpeedTestOperation does, until
 * ConnectTelnetSuccessSendMsg arrives (connectSuccess) or MAX_RETRY resends went unanswered
 * (connectFail).
 */
public class ConnectTelnetOperation extends BaseOperation {
    /**
     * With up to 7 resends, 8 requests go out in all, and connectFail comes 12 s (8 × 1.5 s) after
     * start() if nothing answers.
     */
    private static final long RETRY_DELAY = 1500;
    private static final int MAX_RETRY = 7;

    private ConnectTelnetListener listener;
    private boolean connecting = false;
    private int retryCount;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A TelnetConnectTimeOutSendMsg needs nothing here: retryRunnable sends again.
            if (msg.obj instanceof ConnectTelnetSuccessSendMsg && connecting) {
                connecting = false;
                handler.removeCallbacks(retryRunnable);
                if (listener != null) {
                    listener.connectSuccess();
                }
            }
        }
    };

    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            if (!connecting) {
                return;
            }
            // retryCount counts resends only; the send in start() is not included.
            if (retryCount < MAX_RETRY) {
                retryCount++;
                ServiceEngine.getServiceEngine().newSendDataToService(new ConnectTelnetReadMsg());
                handler.postDelayed(retryRunnable, RETRY_DELAY);
            } else {
                connecting = false;
                if (listener != null) {
                    listener.connectFail();
                }
            }
        }
    };

    public ConnectTelnetOperation(ConnectTelnetListener listener) {
        this.listener = listener;
        ServiceEngine.getServiceEngine().addHandler(handler);
    }

    public void start() {
        // Calling start() again drops the old cycle and starts counting from zero.
        handler.removeCallbacks(retryRunnable);
        connecting = true;
        retryCount = 0;
        ServiceEngine.getServiceEngine().newSendDataToService(new ConnectTelnetReadMsg());
        handler.postDelayed(retryRunnable, RETRY_DELAY);
    }

    @Override
    public void close() {
        super.close();
        connecting = false;
        // Stops the retry cycle and detaches the handler from replies.
        handler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }

    public interface ConnectTelnetListener {
        void connectSuccess();

        void connectFail();
    }
}
