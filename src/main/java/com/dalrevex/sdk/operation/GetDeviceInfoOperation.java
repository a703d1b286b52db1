/*
 * Fetches device info with retries through a lazily created single instance. start() sends the
 * request and schedules failRunnable 2 seconds later; a reply passes the DeviceInfo to the
 * listener and cancels the pending retry. Each timeout resends and reschedules while fewer than
 * three retries have run, so up to four requests go out and onFail() comes about 8 seconds after
 * start(). close() unregisters the handler and clears the static instance, so the next
 * getInstance() builds and registers a fresh one.
 */
package com.dalrevex.sdk.operation;

import android.os.Handler;
import android.os.Message;

import com.dalrevex.sdk.pojo.onutest.DeviceInfo;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.cmd.GetDeviceInfoReply;
import com.dalrevex.sdk.service.signal.cmd.GetDeviceInfoSignal;

public class GetDeviceInfoOperation extends BaseOperation {
    private int timeoutCount = 0;
    public GetDeviceInfoListener getDeviceInfoListener;
    private static GetDeviceInfoOperation operation;

    /**
     * The first call creates the instance and registers its handler with ServiceEngine; later
     * calls return the same object until close().
     */
    public static GetDeviceInfoOperation getInstance() {
        if (operation == null)
            operation = new GetDeviceInfoOperation();
        return operation;
    }


    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj instanceof GetDeviceInfoReply) {
                GetDeviceInfoReply reply = (GetDeviceInfoReply) msg.obj;
                DeviceInfo info = reply.getDeviceInfo();
                if (getDeviceInfoListener != null)
                    getDeviceInfoListener.onSuccess(info);
                // Cancels only the pending retry; a reply arriving after onFail() is still passed
                // to onSuccess.
                handler.removeCallbacks(failRunnable);
            }
        }
    };

    private Runnable failRunnable = new Runnable() {

        @Override
        public void run() {
            // Trace: start() sets 0; timeouts at 2, 4 and 6 s raise it to 1, 2 and 3 and resend;
            // the timeout at 8 s finds 3 and reports failure.
            if (timeoutCount < 3) {
                timeoutCount++;
                ServiceEngine.getServiceEngine().sendDataToService(
                        new GetDeviceInfoSignal());
                handler.postDelayed(failRunnable, 2000);
            } else {
                if (getDeviceInfoListener != null)
                    getDeviceInfoListener.onFail();
            }
        }
    };

    private GetDeviceInfoOperation() {
        ServiceEngine.getServiceEngine().addHandler(handler);
    }

    public void start() {
        // Resetting here gives every start() its own three retries, even on a reused instance.
        timeoutCount = 0;
        ServiceEngine.getServiceEngine().sendDataToService(
                new GetDeviceInfoSignal());
        handler.postDelayed(failRunnable, 2000);
    }

    @Override
    public void close() {
        super.close();
        handler.removeCallbacksAndMessages(null);
        // Clearing the static field makes the next getInstance() create a new object instead of
        // returning this closed one.
        GetDeviceInfoOperation.operation = null;
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }

    public interface GetDeviceInfoListener {
        void onSuccess(DeviceInfo deviceInfo);

        void onFail();
    }

    public void setGetDeviceInfoListener(
            GetDeviceInfoListener getDeviceInfoListener) {
        // Stored in a public field and read at reply or failure time, so it can be set or replaced
        // after start().
        this.getDeviceInfoListener = getDeviceInfoListener;
    }

}
