/*
 * A small state machine driven by step: connect sends the connect command, and handleLine moves
 * through CONNECT, STATUS and CONFIG back to NONE as the matching reply lines arrive. Every
 * request goes through ask, which restarts the timeout, so each command gets TIME_OUT of its own.
 * fail and close set step to NONE and clear all pending callbacks, so a late reply or timer
 * afterwards matches no branch. The handler is registered in the constructor and removed only by
 * close, so close must be called when the operation is done.
 */
package com.dalrevex.sdk.operation;

import android.os.Handler;
import android.os.Message;

import com.dalrevex.sdk.constant.CmdMessage;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.cmd.StringReply;
import com.dalrevex.sdk.service.signal.cmd.BaseSignal;
import com.dalrevex.sdk.service.signal.cmd.GetWlanSignal;
import com.dalrevex.sdk.service.signal.cmd.SetWlanSignal;
import com.dalrevex.sdk.util.CommonUtil;

/**
 * Connects the device's Wi-Fi module to a network: SetWlanSignal (CMD:52), then the connection
 * is polled (CMD:51 TYPE:STATUS) until the module reports that network, then its IP settings
 * are read (CMD:51 TYPE:CONFIG). connectWifiSuccess and getConnectWifiConfig report the two
 * steps; connectWifiFail(1) means the connection was not made, connectWifiFail(2) that its
 * settings could not be read. Replies are read from StringReply in ScanWifiOperation's formats,
 * and "CMD:52,INFO:0" (or INFO:1 with MESSAGE) for the connect command. Listener calls come on
 * the thread that built the operation.
 */
public class ConnectWifiOperation extends BaseOperation {
    private static final int FAIL_INFO = 1;
    private static final int FAIL_CONFIG = 2;
    private static final String GET_WLAN = "CMD:" + CmdMessage.MSG_GET_WLAN.getValue();
    private static final String SET_WLAN = "CMD:" + CmdMessage.MSG_SET_WLAN.getValue();
    private static final long TIME_OUT = 15 * 1000;
    // association and DHCP take a while: the status is asked up to MAX_POLL times
    private static final long POLL_DELAY = 2000;
    /**
     * With MAX_POLL 8 and a 2 s POLL_DELAY, the status is asked nine times, with about 16 s of
     * waiting between the asks, before fail(1).
     */
    private static final int MAX_POLL = 8;

    private static final int STEP_NONE = 0;
    private static final int STEP_CONNECT = 1;
    private static final int STEP_STATUS = 2;
    private static final int STEP_CONFIG = 3;

    private OnConnectWifiListenter listener;
    private String essid;
    /**
     * Which reply is expected next; STEP_NONE means idle or finished, and it makes fail a no-op.
     */
    private int step = STEP_NONE;
    /**
     * The number of delayed re-polls made since the connect command was acknowledged.
     */
    private int pollCount;
    private final ReplyLineBuffer lineBuffer = new ReplyLineBuffer();

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only StringReply messages are used; other messages posted to this handler are
            // ignored.
            if (msg.obj instanceof StringReply) {
                for (String line : lineBuffer.take(((StringReply) msg.obj).getData(), GET_WLAN, SET_WLAN)) {
                    handleLine(line);
                }
            }
        }
    };

    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // Does nothing once the step has moved on, so a re-poll that fires late after success
            // or failure sends no request.
            if (step == STEP_STATUS) {
                pollCount++;
                ask(new GetWlanSignal(GetWlanSignal.TYPE_STATUS));
            }
        }
    };

    private Runnable timeOutRunnable = new Runnable() {
        @Override
        public void run() {
            // A timeout during CONFIG reports 2, and during CONNECT or STATUS reports 1; during
            // NONE, fail ignores it.
            fail(step == STEP_CONFIG ? FAIL_CONFIG : FAIL_INFO);
        }
    };

    public ConnectWifiOperation() {
        // Registered for the whole life of the operation; close removes it.
        ServiceEngine.getServiceEngine().addHandler(handler);
    }

    /**
     * type is "NONE" for an open network or "WPA" for WPA/WPA2 personal; password is ignored for
     * "NONE".
     */
    public void connect(String essid, String password, String type) {
        this.essid = essid;
        // Leftover text and timers of a previous attempt are cleared so they cannot act on this
        // one.
        lineBuffer.clear();
        handler.removeCallbacksAndMessages(null);
        step = STEP_CONNECT;
        // For an open network the password is sent as null.
        ask(new SetWlanSignal(essid, "NONE".equals(type) ? null : password, type));
    }

    private void ask(BaseSignal signal) {
        // Removing before posting keeps at most one timeout pending.
        handler.removeCallbacks(timeOutRunnable);
        ServiceEngine.getServiceEngine().sendDataToService(signal);
        handler.postDelayed(timeOutRunnable, TIME_OUT);
    }

    private void handleLine(String line) {
        // Only an INFO of exactly "0" counts as success; any other value, or none, is failure.
        boolean ok = "0".equals(CommonUtil.getValue("INFO", line));
        String type = CommonUtil.getValue("TYPE", line);
        // The connect reply is recognised by its prefix alone, because its lines carry no TYPE.
        if (step == STEP_CONNECT && line.startsWith(SET_WLAN)) {
            if (!ok) {
                fail(FAIL_INFO);
                return;
            }
            step = STEP_STATUS;
            pollCount = 0;
            ask(new GetWlanSignal(GetWlanSignal.TYPE_STATUS));
        } else if (step == STEP_STATUS && GetWlanSignal.TYPE_STATUS.equals(type)) {
            // The status reply cancels the timeout; a scheduled re-poll arms a new one through
            // ask.
            handler.removeCallbacks(timeOutRunnable);
            String connected = CommonUtil.getValue("ESSID", line);
            // Success needs INFO 0 and a reported ESSID equal to the requested one; a module still
            // joined to another network keeps being polled.
            if (ok && essid != null && essid.equals(connected)) {
                step = STEP_CONFIG;
                ask(new GetWlanSignal(GetWlanSignal.TYPE_CONFIG));
                if (listener != null) {
                    // connectWifiSuccess fires before the settings arrive, so connectWifiFail(2)
                    // can still follow it.
                    listener.connectWifiSuccess("当前连接的WiFi：" + connected);
                }
            } else if (pollCount < MAX_POLL) {
                handler.postDelayed(pollRunnable, POLL_DELAY);
            } else {
                fail(FAIL_INFO);
            }
        } else if (step == STEP_CONFIG && GetWlanSignal.TYPE_CONFIG.equals(type)) {
            handler.removeCallbacks(timeOutRunnable);
            if (!ok) {
                fail(FAIL_CONFIG);
                return;
            }
            // step returns to NONE before the callback, so any later reply matches no branch.
            step = STEP_NONE;
            if (listener != null) {
                listener.getConnectWifiConfig(ScanWifiOperation.configText(line));
            }
        }
    }

    private void fail(int failType) {
        // Prevents a second report, e.g. when a timeout fires after the operation has already
        // ended.
        if (step == STEP_NONE) {
            return;
        }
        step = STEP_NONE;
        // Removes the timers and any messages still queued on this handler, replies included.
        handler.removeCallbacksAndMessages(null);
        if (listener != null) {
            listener.connectWifiFail(failType);
        }
    }

    public void setListener(OnConnectWifiListenter listener) {
        this.listener = listener;
    }

    @Override
    public void close() {
        super.close();
        step = STEP_NONE;
        handler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }

    public interface OnConnectWifiListenter {
        void connectWifiSuccess(String msg);

        /**
         * 1: not connected; 2: the connection's settings were not read.
         */
        void connectWifiFail(int failType);

        void getConnectWifiConfig(String msg);
    }
}
