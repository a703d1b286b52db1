/*
 * Runs a three-step request chain, SCAN then STATUS then CONFIG, where each matching reply sends
 * the next request before the listener is told. Raw StringReply chunks go through ReplyLineBuffer.
 * handleLine accepts a line only while a pass is running and its TYPE equals step, the type last
 * asked for. Every request restarts a single timeout, and the step that timeout catches decides
 * which failure callback is used. finish() ends the pass by clearing step and the timeout and
 * calling end(); close() unregisters the handler.
 */
package com.dalrevex.sdk.operation;

import android.os.Handler;
import android.os.Message;

import com.dalrevex.sdk.constant.CmdMessage;
import com.dalrevex.sdk.pojo.WifiDTO;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.cmd.StringReply;
import com.dalrevex.sdk.service.signal.cmd.GetWlanSignal;
import com.dalrevex.sdk.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * One pass over the device's Wi-Fi module (CMD:51): the networks around (TYPE:SCAN), the network
 * it is connected to (TYPE:STATUS) and that connection's IP settings (TYPE:CONFIG), each reported
 * to the OnScanWifiListener; then OnResultListener.end(). A failed scan ends the pass. Listener
 * calls come on the thread that built the operation.
 * <p>
 * The replies have no reply class and are read from StringReply, one line each:
 * "CMD:51,INFO:0,TYPE:SCAN,MAC:..,ESSID:..,CHANNEL:..,FREQUENCY:..,PROTOCOL:..,BITRATES:..,
 * SECURITY:..,DBM:..|MAC:..,..." (one '|'-separated record per network),
 * "CMD:51,INFO:0,TYPE:STATUS,ESSID:<connected network>" and
 * "CMD:51,INFO:0,TYPE:CONFIG,IPADDRESS:..,MASK:..,GATEWAY:..,DNS:..". A failure is
 * "CMD:51,INFO:1,TYPE:<type>,MESSAGE:<text>"; MESSAGE "WiFi模块没插好！" means the module is missing.
 */
public class ScanWifiOperation extends BaseOperation {
    private static final String GET_WLAN = "CMD:" + CmdMessage.MSG_GET_WLAN.getValue();
    // a scan takes a few seconds on the device
    private static final long TIME_OUT = 15 * 1000;

    private OnScanWifiListener listener;
    private OnResultListener onResultListener;
    /**
     * volatile so that a thread calling isRunning() sees the value the handler thread last wrote.
     */
    private volatile boolean isRunning = false;
    // the TYPE whose reply is awaited
    private String step;
    /**
     * Holds a partial reply line between chunks; it is cleared at the start of each pass.
     */
    private final ReplyLineBuffer lineBuffer = new ReplyLineBuffer();

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj instanceof StringReply) {
                // One chunk may complete several lines; they are handled in order, and lines of
                // other commands are filtered out by the buffer.
                for (String line : lineBuffer.take(((StringReply) msg.obj).getData(), GET_WLAN)) {
                    handleLine(line);
                }
            }
        }
    };

    private Runnable timeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isRunning) {
                return;
            }
            // step is read before finish() clears it, because it picks the failure callback below;
            // a timeout in CONFIG, or in any other step, reports a config failure.
            String type = step;
            finish();
            if (listener == null) {
                return;
            }
            // finish() has already called end(), so the failure reaches the listener after end().
            if (GetWlanSignal.TYPE_SCAN.equals(type)) {
                listener.scanFail("扫描WiFi超时");
            } else if (GetWlanSignal.TYPE_STATUS.equals(type)) {
                listener.getConnectWifiFail("获取WiFi信息失败");
            } else {
                listener.getConnectWifiConfigFail("获取WiFi配置失败");
            }
        }
    };

    public ScanWifiOperation() {
        ServiceEngine.getServiceEngine().addHandler(handler);
    }

    public void scanWifi() {
        // Registers again, so a pass started after close() still receives replies.
        ServiceEngine.getServiceEngine().addHandler(handler);
        lineBuffer.clear();
        isRunning = true;
        ask(GetWlanSignal.TYPE_SCAN);
    }

    private void ask(String type) {
        step = type;
        // Each request cancels the previous timeout and starts its own, so every step gets the
        // full TIME_OUT and a whole pass can take up to three times that.
        handler.removeCallbacks(timeOutRunnable);
        ServiceEngine.getServiceEngine().sendDataToService(new GetWlanSignal(type));
        handler.postDelayed(timeOutRunnable, TIME_OUT);
    }

    private void handleLine(String line) {
        // Replies for a step other than the one awaited, or replies after the pass has ended, are
        // ignored.
        if (!isRunning || step == null || !step.equals(CommonUtil.getValue("TYPE", line))) {
            return;
        }
        // Only INFO:0 counts as success; any other INFO value is a failure.
        boolean ok = "0".equals(CommonUtil.getValue("INFO", line));
        String message = CommonUtil.getValue("MESSAGE", line);
        if (GetWlanSignal.TYPE_SCAN.equals(step)) {
            if (!ok) {
                finish();
                if (listener != null) {
                    listener.scanFail(message == null ? "扫描WiFi失败" : message);
                }
                return;
            }
            // The next request goes out before the listener runs, so a listener that calls
            // setRunning(false) or close() also cancels the new step and its timeout.
            ask(GetWlanSignal.TYPE_STATUS);
            if (listener != null) {
                listener.scanSuccess(parseWifis(line));
            }
        } else if (GetWlanSignal.TYPE_STATUS.equals(step)) {
            String essid = CommonUtil.getValue("ESSID", line);
            // A failed or empty STATUS does not end the pass; the IP settings are still asked for.
            ask(GetWlanSignal.TYPE_CONFIG);
            if (listener != null) {
                if (ok && !CommonUtil.isEmpty(essid)) {
                    listener.getConnectWifiSuccess(essid);
                } else {
                    listener.getConnectWifiFail(message == null ? "当前没有连接WiFi" : message);
                }
            }
        } else {
            // CONFIG is the last step, so the pass ends and end() is called before the listener
            // sees the result.
            finish();
            if (listener != null) {
                if (ok) {
                    listener.getConnectWifiConfigSuccess(configText(line));
                } else {
                    listener.getConnectWifiConfigFail(message == null ? "获取WiFi配置失败" : message);
                }
            }
        }
    }

    // The pass is over: end() tells a waiting caller that the module is free.
    private void finish() {
        isRunning = false;
        step = null;
        handler.removeCallbacks(timeOutRunnable);
        if (onResultListener != null) {
            onResultListener.end();
        }
    }

    private static List<WifiDTO> parseWifis(String line) {
        ArrayList<String[]> rows = new ArrayList<>();
        // The first record also holds the CMD, INFO and TYPE fields ahead of the first network;
        // records with neither MAC nor ESSID, such as an empty tail after a final '|', are left
        // out.
        for (String record : line.split("\\|")) {
            String mac = CommonUtil.getValue("MAC", record);
            String essid = CommonUtil.getValue("ESSID", record);
            if (mac == null && essid == null) {
                continue;
            }
            // the column order WifiDTO.getWifis reads; the level is always last
            rows.add(new String[]{mac, essid,
                    CommonUtil.getValue("CHANNEL", record),
                    CommonUtil.getValue("FREQUENCY", record),
                    CommonUtil.getValue("PROTOCOL", record),
                    CommonUtil.getValue("BITRATES", record),
                    CommonUtil.getValue("SECURITY", record),
                    CommonUtil.getValue("DBM", record)});
        }
        return WifiDTO.getWifis(rows);
    }

    /**
     * The IP settings of a TYPE:CONFIG reply as display lines, e.g. "IP地址：192.168.1.5\n子网掩码：...".
     */
    static String configText(String line) {
        StringBuilder text = new StringBuilder();
        appendLine(text, "IP地址：", CommonUtil.getValue("IPADDRESS", line));
        appendLine(text, "子网掩码：", CommonUtil.getValue("MASK", line));
        appendLine(text, "网关：", CommonUtil.getValue("GATEWAY", line));
        appendLine(text, "DNS：", CommonUtil.getValue("DNS", line));
        return text.toString();
    }

    private static void appendLine(StringBuilder text, String label, String value) {
        // Empty or absent values are skipped, and the separator goes in only between lines, so no
        // blank or leading line appears.
        if (CommonUtil.isEmpty(value)) {
            return;
        }
        if (text.length() > 0) {
            text.append("\n");
        }
        text.append(label).append(value);
    }

    public boolean isRunning() {
        return isRunning;
    }

    /**
     * setRunning(false) drops the rest of the pass without calling end().
     */
    public void setRunning(boolean running) {
        // setRunning(true) sends nothing and sets no step, so replies keep being ignored until
        // scanWifi starts a pass.
        isRunning = running;
        if (!running) {
            step = null;
            handler.removeCallbacks(timeOutRunnable);
        }
    }

    public void setListener(OnScanWifiListener listener) {
        this.listener = listener;
    }

    @Override
    public void setOnResultListener(OnResultListener onResultListener) {
        this.onResultListener = onResultListener;
    }

    @Override
    public void close() {
        super.close();
        // Unlike finish(), closing does not call end().
        isRunning = false;
        step = null;
        handler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }

    public interface OnScanWifiListener {
        void scanSuccess(List<WifiDTO> wifis);

        void scanFail(String msg);

        void getConnectWifiSuccess(String msg);

        void getConnectWifiFail(String msg);

        void getConnectWifiConfigSuccess(String msg);

        void getConnectWifiConfigFail(String msg);
    }
}
