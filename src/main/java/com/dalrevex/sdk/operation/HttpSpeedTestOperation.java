/*
 * Runs an HTTP speed test through ServiceEngine and streams results to OnResultListener.
 * startCommand sends the start signal. A successful start reply begins polling, and each poll is
 * scheduled 900 ms after the previous reply while isRunning holds. stop clears isRunning, so the
 * next poll reply sends the stop signal at once, and a delayed STOP message covers the case where
 * no reply arrives. A StopHttpSpeedTestReply unregisters the handler.
 */
package com.dalrevex.sdk.operation;

import android.os.Handler;
import android.os.Message;

import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.cmd.GetHttpSpeedTestReply;
import com.dalrevex.sdk.service.replys.cmd.StartHttpSpeedTestReply;
import com.dalrevex.sdk.service.replys.cmd.StopHttpSpeedTestReply;
import com.dalrevex.sdk.service.signal.cmd.GetHttpSpeedTestSignal;
import com.dalrevex.sdk.service.signal.cmd.StartHttpSpeedTestSignal;
import com.dalrevex.sdk.service.signal.cmd.StopHttpSpeedTestSignal;

/**
 * 开启 = startCommand() 关闭 = stop() 设置测速结果监听 = setOnResultListener()
 *
 */
public class HttpSpeedTestOperation extends BaseOperation {

    private static final int STOP = 111;
    private Handler uiHandler;
    private static final int TIME_OUT_STOP = 3 * 1000;
    private OnResultListener onResultListener;
    /**
     * Counts poll replies; the first reply of an object's life is not reported as a current speed,
     * and the count is never reset.
     */
    private int ignoreTime;
    private boolean isRunning = false;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.obj instanceof StartHttpSpeedTestReply) {
                StartHttpSpeedTestReply reply = (StartHttpSpeedTestReply) msg.obj;
                if (reply.isSucess()) {
                    continuity();
                    isRunning = true;
                }
            } else if (msg.obj instanceof GetHttpSpeedTestReply) {
                GetHttpSpeedTestReply reply = (GetHttpSpeedTestReply) msg.obj;
                // The average speed is parsed as a long and only reported once it is above zero.
                if (Long.parseLong(reply.getAverageSpeed()) > 0) {
                    onResultListener.onResult("测速完成,平均速度=" + reply.getAverageSpeed() + "\n");
                }

                if (ignoreTime > 0) {
                    onResultListener.onResult("currentSpeed = " + reply.getCurrentSpeed() + "\n");
                }
                ignoreTime++;
                // After stop(), this reply sends the stop signal directly and cancels the pending
                // STOP, so STOP fires only if no poll reply arrives within 3 s.
                if (isRunning) {
                    continuity();
                } else {
                    isRunning = false;
                    handler.removeMessages(STOP);
                    ServiceEngine.getServiceEngine().sendDataToService(
                            new StopHttpSpeedTestSignal());
                    onResultListener.onResult("人工停止测速！");
                }
            } else if (msg.obj instanceof StopHttpSpeedTestReply) {
                StopHttpSpeedTestReply reply = (StopHttpSpeedTestReply) msg.obj;
                ServiceEngine.getServiceEngine().removeHandler(handler);
            }

            // Fallback stop, posted 3000 ms after stop() by sendEmptyMessageDelayed.
            if (msg.what == STOP) {
                ServiceEngine.getServiceEngine().sendDataToService(
                        new StopHttpSpeedTestSignal());
            }
        }
    };
    private boolean isWifi = false;

    public HttpSpeedTestOperation(Handler uiHandler) {
        this.uiHandler = uiHandler;
        ServiceEngine.getServiceEngine().addHandler(handler);
    }

    /**
     * Schedules one poll 900 ms ahead on the handler; each GetHttpSpeedTestReply schedules the
     * next, so polls never overlap.
     */
    private void continuity() {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                ServiceEngine.getServiceEngine().sendDataToService(
                        new GetHttpSpeedTestSignal(isWifi));
            }
        }, 900);
    }

    /***
     * 开启命令
     */
    public void startCommand(String speed, String time) {
        ServiceEngine.getServiceEngine().addHandler(handler);
        isRunning = true;
        ServiceEngine.getServiceEngine().sendDataToService(
                new StartHttpSpeedTestSignal(speed, time));
    }

    /***
     * 开启命令
     *
     * @param isWifi 是否是wifi
     */
    public void startCommand(String speed, String time, boolean isWifi) {
        // Stored so every later poll signal carries the wifi flag.
        this.isWifi = isWifi;
        ServiceEngine.getServiceEngine().addHandler(handler);
        isRunning = true;
        ServiceEngine.getServiceEngine().sendDataToService(
                new StartHttpSpeedTestSignal(speed, time));
    }

    @Override
    public void setOnResultListener(OnResultListener onResultListener) {
        this.onResultListener = onResultListener;
    }

    /**
     * 停止命令
     */
    public void stop() {
        // Stop is deferred: the flag is read by the next poll reply, with STOP as a timeout.
        isRunning = false;
        handler.sendEmptyMessageDelayed(STOP, TIME_OUT_STOP);
    }

}
