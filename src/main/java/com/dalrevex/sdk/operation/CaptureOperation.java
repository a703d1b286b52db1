/*
 * Runs a packet-capture session as a chain of service replies: start() sends a board time
 * calibration, a successful calibration reply asks whether USB is ready, and a ready reply
 * notifies the listener and asks for the current work mode. If the mode is not 4, a
 * DoSwitchModeOperation switches to mode 4 and its end() callback waits 8 seconds before sending
 * the start-capture signal; if the mode is already 4, the same 8-second wait is used directly.
 * Start and stop replies are only forwarded to the listener. The handler is registered with
 * ServiceEngine in the constructor and must be removed with close().
 */
package com.dalrevex.sdk.operation;

import android.os.Handler;
import android.os.Message;

import com.dalrevex.sdk.Utils;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.cmd.CalibrationTimeReply;
import com.dalrevex.sdk.service.replys.cmd.GetSwitchModeTypeReply;
import com.dalrevex.sdk.service.replys.cmd.StartCapturePackageReply;
import com.dalrevex.sdk.service.replys.cmd.StopCapturePackageReply;
import com.dalrevex.sdk.service.replys.cmd.USBIsReadyReply;
import com.dalrevex.sdk.service.signal.cmd.CalibrationTimeSignal;
import com.dalrevex.sdk.service.signal.cmd.GetSwitchModeTypeSignal;
import com.dalrevex.sdk.service.signal.cmd.StartCapturePackageSignal;
import com.dalrevex.sdk.service.signal.cmd.StopCapturePackageSignal;
import com.dalrevex.sdk.service.signal.cmd.USBIsReadySignal;

/****************************************************************************
 * 捕捉包操作
 ***************************************************************************/
public class CaptureOperation extends BaseOperation {
    // 发消息的Handler
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 校准时间
            if (msg.obj instanceof CalibrationTimeReply) {
                CalibrationTimeReply reply = (CalibrationTimeReply) msg.obj;
                // A failed calibration ends the chain here: no USB query is sent and the listener
                // is not told.
                if (reply.isSuccess)// 成功
                    ServiceEngine.getServiceEngine().sendDataToService(
                            new USBIsReadySignal());
            }
            // 询问是否存在usb
            else if (msg.obj instanceof USBIsReadyReply) {
                final USBIsReadyReply reply = (USBIsReadyReply) msg.obj;
                if (reply.isSuccess) {
                    if (listener != null)
                        listener.usbState();
                    ServiceEngine.getServiceEngine().sendDataToService(
                            new GetSwitchModeTypeSignal());
                } else {
                    if (listener != null)
                        listener.noUsb();
                }
            }
            // 获取当前的工作模式
            else if (msg.obj instanceof GetSwitchModeTypeReply) {
                GetSwitchModeTypeReply reply = (GetSwitchModeTypeReply) msg.obj;

                // 不是模式4时先切换到模式4
                if (reply.getModeType() != 4) {
                    // The switch operation's onResult is ignored; only end(), called once the
                    // device reports mode 4, moves the capture forward.
                    doSwitchModeOperation = new DoSwitchModeOperation(new OnResultListener() {

                        @Override
                        public void onResult(Object o) {

                        }

                        @Override
                        public void end() {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // With no file name the time string from Utils is used;
                                    // otherwise the name gets the pre-incremented counter, so a
                                    // name "test" with mConut at 1 sends "test2" first, then
                                    // "test3".
                                    ServiceEngine.getServiceEngine().sendDataToService(
                                            new StartCapturePackageSignal(mFileName == null ? Utils.getTime() : mFileName + ++mConut));
                                }
                            }, 8000);
                        }
                    });
                    // This handler is passed on as the UI handler, so the switch operation's
                    // progress messages (what 3973, 10000) also arrive here; none carries a reply
                    // object, so every branch above skips them.
                    doSwitchModeOperation.doSwitchModeType(reply.getModeType(), 4, handler);
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Same 8-second delay and name rule as the switch path, used when the
                            // device is already in mode 4.
                            ServiceEngine.getServiceEngine().sendDataToService(
                                    new StartCapturePackageSignal(mFileName == null ? Utils.getTime() : mFileName + ++mConut));

                        }
                    }, 8000);
                }
            }
            // 开始捕捉
            else if (msg.obj instanceof StartCapturePackageReply) {
                StartCapturePackageReply reply = (StartCapturePackageReply) msg.obj;
                if (listener != null)
                    listener.startCapture();
            }
            // 关闭当前测试的抓包
            else if (msg.obj instanceof StopCapturePackageReply) {
                if (listener != null)
                    listener.stopCapture();
            }
        }
    };

    /**
     * Kept so close() can unregister the switch operation's handler if a switch is still running.
     */
    private DoSwitchModeOperation doSwitchModeOperation;
    private OnCaptureOperationListener listener;
    private String mFileName;


    /**
     * Registers the handler at once, so replies for other callers may also reach it until close()
     * is called.
     */
    public CaptureOperation(OnCaptureOperationListener listener) {
        ServiceEngine.getServiceEngine().addHandler(handler);
        this.listener = listener;
    }

    public interface OnCaptureOperationListener {
        void noUsb();

        void usbState();

        void startCapture();

        void stopCapture();
    }

    @Override
    public void close() {
        // The switch operation is closed first so its handler stops receiving replies and cannot
        // call end() and post a start after this operation is closed.
        if (doSwitchModeOperation != null) {
            doSwitchModeOperation.close();
            doSwitchModeOperation = null;
        }
        // Drops any pending delayed start-capture runnable before the handler is unregistered.
        handler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }

    /**
     * 开始抓包
     **/
    public void start() {
        // 板子时间校准
        long currentTime = System.currentTimeMillis();
        // Date and time are both taken from one currentTime so the two halves of the calibration
        // cannot straddle a second or a day boundary.
        ServiceEngine.getServiceEngine().sendDataToService(
                new CalibrationTimeSignal(Utils.getTimeymd(currentTime), Utils
                        .getTimehms(currentTime)));
    }

    /**
     * 设置捕包的参数
     *
     * @param fileName
     */
    public void setFileName(String fileName) {
        // Read only when the start-capture signal is built; null falls back to the time-based
        // name.
        mFileName = fileName;
    }

    /**
     * 停止抓包
     */
    public void stopCapture() {
        // The listener's stopCapture() fires only when the StopCapturePackageReply comes back, not
        // here.
        ServiceEngine.getServiceEngine().sendDataToService(
                new StopCapturePackageSignal());
    }

    /**
     * Suffix counter for named captures; it is not reset by setFileName, so numbering continues
     * across captures on the same instance.
     */
    private int mConut = 1;
}
