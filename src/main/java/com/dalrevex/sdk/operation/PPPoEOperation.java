/*
 * Dials PPPoE through ServiceEngine behind a modal progress dialog. start shows the dialog, arms a
 * 40 s timeout message and sends two start signals 500 ms apart on a worker thread. Success
 * replies are accumulated until they contain the secondary DNS text. The first such match swaps
 * the default route on another thread, then posts 1890, which unregisters the handler, closes the
 * dialog and calls the listener. Failure replies and the timeout only change the dialog text.
 */
package com.dalrevex.sdk.operation;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.PPPoeSuccessReply;
import com.dalrevex.sdk.service.replys.StartPPPOEFailReply;
import com.dalrevex.sdk.service.replys.StopPPPoeReply;
import com.dalrevex.sdk.service.signal.ext.HighSpeedTestSignal;

public class PPPoEOperation extends BaseOperation {

    private ProgressDialog progressDialog;
    private Context mContext;
    private DialerListener listener;
    /**
     * Reset only in the constructor, so the route swap runs at most once per instance.
     */
    private int index = 0;
    /**
     * Rebuilt by each start call; reply chunks are appended here so the DNS text can be matched
     * across several replies.
     */
    private StringBuffer sb;
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj instanceof PPPoeSuccessReply) {
                // Final so the worker thread below can read its ipAddress.
                final PPPoeSuccessReply reply = (PPPoeSuccessReply) msg.obj;
                sb.append(reply.data);
                if (sb.toString().contains("secondary DNS address") || sb.toString().contains("secondary DNS")) {
                    progressDialog.setMessage("PPPoE拨号成功！");
                    handler.removeMessages(3254564);
                    // Every later chunk still matches because sb keeps growing, so index guards
                    // the route swap to the first match.
                    index++;
                    if (index == 1) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ServiceEngine.getServiceEngine().sendDataToService(HighSpeedTestSignal.delDefualt());
                                SystemClock.sleep(300);
                                ServiceEngine.getServiceEngine().sendDataToService(HighSpeedTestSignal.addDefaule(reply.ipAddress));
                                SystemClock.sleep(200);
                                // Returns to the handler's thread so the dialog and listener are
                                // touched there.
                                handler.sendEmptyMessage(1890);
                            }
                        }).start();
                    }
                }
            } else if (msg.obj instanceof StopPPPoeReply) {
                ServiceEngine.getServiceEngine().removeHandler(handler);
            } else if (msg.obj instanceof StartPPPOEFailReply) {
                handler.removeMessages(3254564);
                StartPPPOEFailReply reply = (StartPPPOEFailReply) msg.obj;
                // Only two known failure texts get a message; any other text leaves error empty,
                // and the dialog shows that.
                String error = "";
                if (reply.data.equals("PAP authentication failed")) {
                    error = "验证失败！请检查账户或者密码！";
                } else if (reply.data.equals("Unable to complete PPPoE Discovery")) {
                    error = "验证失败！";
                }
                if (progressDialog != null) {
                    progressDialog.setMessage(error);
                }
            }

            // 1890 = 拨号完成, 3254564 = 拨号超时
            if (msg.what == 1890) {
                ServiceEngine.getServiceEngine().removeHandler(handler);
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
                listener.OnDialerListener();

            } else if (msg.what == 3254564) {
                if (progressDialog != null) {
                    progressDialog.setMessage("拨号失败，请重新拨号！");
                }
            }
        }
    };

    /**
     * The handler is registered here, not in start, and stays registered until a stop reply or the
     * 1890 message.
     */
    public PPPoEOperation(Context mContext, DialerListener listener) {
        this.mContext = mContext;
        ServiceEngine.getServiceEngine().addHandler(handler);
        this.listener = listener;
        index = 0;
    }

    public interface DialerListener {
        void OnDialerListener();
    }

    public void start(final String userName, final String password) {

        sb = new StringBuffer();
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setTitle("提示");
        progressDialog.setMessage("正在拨号！");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The dialog cannot be dismissed by back or outside touch; the negative button is the only
        // user exit, and it sends the stop signal.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "取消拨号", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //停止拨号的指令
                ServiceEngine.getServiceEngine().sendDataToService(HighSpeedTestSignal.stopHighSpeedHttpTest());
            }
        });
        progressDialog.show();
        // 40000 ms; the timeout only changes the dialog text, and the dialog stays open.
        handler.sendEmptyMessageDelayed(3254564, 1000 * 40);
        // Runs on a worker thread so the 500 ms gap between the two start signals does not block
        // the caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ServiceEngine.getServiceEngine().sendDataToService(HighSpeedTestSignal.startHighSpeedPPPoe1(userName, password));
                SystemClock.sleep(500);
                ServiceEngine.getServiceEngine().sendDataToService(HighSpeedTestSignal.startHighSpeedPPPoe2());
            }
        }).start();
    }
}
