package com.zz.testengine.operation;

import android.os.Handler;
import android.os.Message;

import com.dalrevex.sdk.pojo.onutest.LoIdInfo;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.cmd.GetLoIdInfoReply;
import com.dalrevex.sdk.service.replys.cmd.SetLoIdInfoReply;
import com.dalrevex.sdk.service.signal.cmd.GetLoIdInfoSignal;
import com.dalrevex.sdk.service.signal.cmd.SetLoIdInfoSignal;

/**
 * Reads or writes LOID information through ServiceEngine, using a one-second retry timer. getData
 * and doSet each cancel any pending timer, record which request is in flight, reset the retry
 * count, send their signal and schedule timeoutRun. The shared handler passes each reply to the
 * matching callback and cancels the timer. If no reply stops the timer, timeoutRun resends the
 * same signal until three retries are used, then reports fail(-1, "timeout").
 */
public class GetLoIdOperation {
    public interface GetLoidInfoCallBack {
        void result(LoIdInfo LoIdInfo);

        void fail(int errode, String msg);
    }

    public interface SetLoidInfoCallBack {
        void success();

        void fail(int errode, String msg);
    }

    private GetLoidInfoCallBack getLoidInfoCallBack;
    private SetLoidInfoCallBack setLoidInfoCallBack;
    /**
     * Shared instance for getInstance. The constructor is also public, and each instance registers
     * its own handler.
     */
    private static GetLoIdOperation operation;

    public GetLoIdOperation() {
        ServiceEngine.getServiceEngine().addHandler(handler);
    }

    public static GetLoIdOperation getInstance() {
        if (operation == null) {
            operation = new GetLoIdOperation();
        }
        return operation;
    }

    /**
     * 1表示获取信息
     * 2表示设置信息
     */
    private int interfaceIndex = 0;
    /**
     * 获取循环的次数
     */
    private int totalCount = 0;

    /**
     * The get callback is called without a null check, so setGetLoidInfoCallBack must be called
     * first.
     */
    public void getData() {
        // Cancelling first makes a new request replace any pending one instead of leaving two
        // timers running.
        handler.removeCallbacks(timeoutRun);
        interfaceIndex = 1;
        totalCount = 0;
        ServiceEngine.getServiceEngine().sendDataToService(new GetLoIdInfoSignal());
        handler.postDelayed(timeoutRun, 1000);
    }

    private LoIdInfo loIdInfo;

    public void doSet(LoIdInfo loIdInfo) {
        handler.removeCallbacks(timeoutRun);
        interfaceIndex = 2;
        totalCount = 0;
        // Kept so that retries resend the same LoIdInfo.
        this.loIdInfo = loIdInfo;
        ServiceEngine.getServiceEngine().sendDataToService(new SetLoIdInfoSignal(loIdInfo));
        handler.postDelayed(timeoutRun, 1000);
    }

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj instanceof GetLoIdInfoReply) {
                GetLoIdInfoReply reply = (GetLoIdInfoReply) msg.obj;
                LoIdInfo loIdInfo = reply.getLoIdInfo();
                // A get reply without info leaves the timer running, so the request is retried.
                if (loIdInfo != null) {
                    getLoidInfoCallBack.result(loIdInfo);
                    handler.removeCallbacks(timeoutRun);
                }
            } else if (msg.obj instanceof SetLoIdInfoReply) {
                SetLoIdInfoReply reply = (SetLoIdInfoReply) msg.obj;
                // Any set reply ends the retries, and an unsuccessful result is reported as
                // fail(-2, "error").
                if (reply.getRetObject().isSuccess()) {
                    if (setLoidInfoCallBack != null) {
                        setLoidInfoCallBack.success();
                    }
                } else {
                    if (setLoidInfoCallBack != null) {
                        setLoidInfoCallBack.fail(-2, "error");
                    }
                }
                handler.removeCallbacks(timeoutRun);
            }
        }
    };

    Runnable timeoutRun = new Runnable() {
        @Override
        public void run() {
            // While interfaceIndex is still 0, no request has been made and a tick does nothing.
            if (interfaceIndex == 1) {//获取数据时循环
                // The first send plus three retries gives four sends. At the ticks near 1, 2 and 3
                // seconds the count goes from 0 to 3 with a resend each time; at about 4 seconds
                // the count is 3 and the timeout is reported.
                if (totalCount < 3){
                    totalCount++;
                    ServiceEngine.getServiceEngine().sendDataToService(new GetLoIdInfoSignal());
                    handler.postDelayed(timeoutRun, 1000);
                }else {
                    // No further tick is scheduled here, so the retry loop stops until the next
                    // getData or doSet.
                    totalCount = 0;
                    getLoidInfoCallBack.fail(-1,"timeout");
                }
            } else if (interfaceIndex == 2) {//设置时循环3次，如果还没有收到回调
                if (totalCount < 3) {
                    totalCount++;
                    ServiceEngine.getServiceEngine().sendDataToService(new SetLoIdInfoSignal(loIdInfo));
                    handler.postDelayed(timeoutRun, 1000);
                }else {
                    totalCount = 0;
                    // setLoidInfoCallBack is optional here, as it is for replies.
                    if (setLoidInfoCallBack != null) {
                        setLoidInfoCallBack.fail(-1,"timeout");
                    }
                }
            }
        }
    };

    public void setSetLoidInfoCallBack(SetLoidInfoCallBack setLoidInfoCallBack) {
        this.setLoidInfoCallBack = setLoidInfoCallBack;
    }

    public void setGetLoidInfoCallBack(GetLoidInfoCallBack getLoidInfoCallBack) {
        this.getLoidInfoCallBack = getLoidInfoCallBack;
    }
}
