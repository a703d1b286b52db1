/*
 * Runs the device-side FTP test as a loop on one Handler. The start command arms a timeout, and a
 * successful start reply schedules the first poll. Each poll reply reports the current speed and
 * schedules the next poll, or, once an average above 0 arrives, stops the test. isRunning gates
 * every step, so after stop, a failure or a timeout, late replies and timers do nothing. Every
 * request arms TIME_OUT and every matching reply cancels it, so a silent device ends the test with
 * a message and a stop command.
 */
package com.dalrevex.sdk.operation;

import android.os.Handler;
import android.os.Message;

import com.dalrevex.sdk.constant.CmdMessage;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.cmd.StringReply;
import com.dalrevex.sdk.service.signal.cmd.GetFtpSpeedTestSignal;
import com.dalrevex.sdk.service.signal.cmd.StartFtpSpeedTestSignal;
import com.dalrevex.sdk.service.signal.cmd.StopFtpSpeedTestSignal;
import com.dalrevex.sdk.util.CommonUtil;

/**
 * FTP speed test run by the device: startFtpSpeedTest() = CMD:32, then CMD:34 every POLL_DELAY
 * for the speeds, stop() = CMD:33. Progress goes to onResult as text lines; end() is called only
 * by exit(). The commands have no reply classes, so the replies are read from StringReply:
 * "CMD:32,INFO:0", "CMD:34,INFO:0,AVERAGESPEED:<n>,CURRENTSPEED:<n>" (an AVERAGESPEED above 0
 * means the test is over) and "CMD:33,INFO:0"; INFO other than 0 carries MESSAGE.
 */
public class FtpSpeedTestOperation extends BaseOperation {
    private static final String START = "CMD:" + CmdMessage.MSG_START_FTP_SPEEDTEST.getValue();
    private static final String GET = "CMD:" + CmdMessage.MSG_GET_FTP_SPEEDTEST.getValue();
    private static final String STOP = "CMD:" + CmdMessage.MSG_STOP_FTP_SPEEDTEST.getValue();
    /**
     * The gap between a reply and the next poll; the next poll is only scheduled from a reply, so
     * polls never overlap.
     */
    private static final long POLL_DELAY = 900;
    /**
     * Armed for each request and cancelled by the reply that matches it.
     */
    private static final long TIME_OUT = 10 * 1000;

    private OnResultListener onResultListener;
    /**
     * True from start until the test completes, fails, times out or is stopped.
     */
    private boolean isRunning = false;
    private final ReplyLineBuffer lineBuffer = new ReplyLineBuffer();

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj instanceof StringReply) {
                // The handler sees every StringReply; only lines for these three prefixes are
                // handled.
                for (String line : lineBuffer.take(((StringReply) msg.obj).getData(), START, GET, STOP)) {
                    handleLine(line);
                }
            }
        }
    };

    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            if (isRunning) {
                ServiceEngine.getServiceEngine().sendDataToService(new GetFtpSpeedTestSignal());
                // Each poll arms its own timeout, which the GET reply cancels.
                handler.postDelayed(timeOutRunnable, TIME_OUT);
            }
        }
    };

    private Runnable timeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (isRunning) {
                // Gives up after TIME_OUT without a reply: it reports the message, then sends the
                // stop command, whose reply later unregisters the handler.
                isRunning = false;
                handler.removeCallbacks(pollRunnable);
                result("设备无响应，测速结束！\n");
                ServiceEngine.getServiceEngine().sendDataToService(new StopFtpSpeedTestSignal());
            }
        }
    };

    public FtpSpeedTestOperation() {
        ServiceEngine.getServiceEngine().addHandler(handler);
    }

    /**
     * Starts a test downloading file from the FTP server ip:port; buffer is the buffer size, or
     * null for the device's default.
     */
    public void startFtpSpeedTest(String ip, String port, String username, String password, String file, String buffer) {
        // Needed after an earlier run whose stop reply removed the handler.
        ServiceEngine.getServiceEngine().addHandler(handler);
        // Drops the timers of any previous run before this one starts.
        handler.removeCallbacksAndMessages(null);
        lineBuffer.clear();
        isRunning = true;
        ServiceEngine.getServiceEngine().sendDataToService(
                new StartFtpSpeedTestSignal(ip, port, username, password, file, buffer));
        handler.postDelayed(timeOutRunnable, TIME_OUT);
    }

    private void handleLine(String line) {
        String info = CommonUtil.getValue("INFO", line);
        if (line.startsWith(START)) {
            // A start reply cancels the timeout even when the test is no longer running.
            handler.removeCallbacks(timeOutRunnable);
            if (!isRunning) {
                return;
            }
            if ("0".equals(info)) {
                // e.g. the first speed request goes out 0.9 s after the start is acknowledged.
                handler.postDelayed(pollRunnable, POLL_DELAY);
            } else {
                isRunning = false;
                result("启动FTP测速失败：" + CommonUtil.getValue("MESSAGE", line) + "\n");
            }
        } else if (line.startsWith(GET)) {
            handler.removeCallbacks(timeOutRunnable);
            if (!isRunning) {
                return;
            }
            if (!"0".equals(info)) {
                isRunning = false;
                result("测速失败：" + CommonUtil.getValue("MESSAGE", line) + "\n");
                // A failed poll also stops the device's test.
                ServiceEngine.getServiceEngine().sendDataToService(new StopFtpSpeedTestSignal());
                return;
            }
            String current = CommonUtil.getValue("CURRENTSPEED", line);
            String average = CommonUtil.getValue("AVERAGESPEED", line);
            if (current != null) {
                // Each poll reports the current speed whenever the reply carries one.
                result("currentSpeed = " + current + "\n");
            }
            // A missing AVERAGESPEED gives -1, and 0 gives 0; both mean the test is still running.
            // e.g. "AVERAGESPEED:0,CURRENTSPEED:87" polls again, while "AVERAGESPEED:85" ends the
            // test.
            if (parseLong(average) > 0) {
                isRunning = false;
                result("测速完成,平均速度=" + average + "\n");
                ServiceEngine.getServiceEngine().sendDataToService(new StopFtpSpeedTestSignal());
            } else {
                handler.postDelayed(pollRunnable, POLL_DELAY);
            }
        } else if (line.startsWith(STOP) && !isRunning) {
            // the test is over; startFtpSpeedTest registers the handler again
            ServiceEngine.getServiceEngine().removeHandler(handler);
        }
    }

    /**
     * Stops a running test.
     */
    public void stop() {
        // A no-op when idle, so exit on an idle operation sends no stop command and no message.
        if (!isRunning) {
            return;
        }
        isRunning = false;
        handler.removeCallbacks(pollRunnable);
        handler.removeCallbacks(timeOutRunnable);
        ServiceEngine.getServiceEngine().sendDataToService(new StopFtpSpeedTestSignal());
        // The message is reported after the stop command has been sent.
        result("人工停止测速！\n");
    }

    /**
     * Stops any running test, releases the operation and calls end().
     */
    public void exit() {
        // Order: stop, then close, then end; end is called even when no test ran.
        stop();
        close();
        if (onResultListener != null) {
            onResultListener.end();
        }
    }

    private void result(String text) {
        if (onResultListener != null) {
            onResultListener.onResult(text);
        }
    }

    /**
     * null, blank or non-numeric input returns -1, so callers treat it as no average yet.
     */
    private static long parseLong(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    public void setOnResultListener(OnResultListener onResultListener) {
        this.onResultListener = onResultListener;
    }

    @Override
    public void close() {
        super.close();
        // These lines send no stop command; exit calls stop first for that.
        isRunning = false;
        handler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }
}
