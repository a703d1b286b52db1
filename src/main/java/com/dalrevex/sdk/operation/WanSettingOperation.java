/*
 * All work runs on one Handler, registered in the constructor, where the listener is also fixed. A
 * change sets pending to its own fail code and starts a single time-out; the matching reply or the
 * time-out clears it and reports once. List reads are tracked separately by waitData and have no
 * time-out, so a change and a read can be outstanding together. A successful change schedules
 * refreshRunnable, which reads the list again. close() drops all of it and unregisters the
 * handler.
 */
package com.dalrevex.sdk.operation;

import android.os.Handler;
import android.os.Message;

import com.dalrevex.sdk.pojo.onutest.WanConfigInfo;
import com.dalrevex.sdk.pojo.socket.RetObject;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.cmd.AddWanConfigInfoReply;
import com.dalrevex.sdk.service.replys.cmd.DeleteWanConfigInfoReply;
import com.dalrevex.sdk.service.replys.cmd.UpdateWanConfigInfoReply;
import com.dalrevex.sdk.service.replys.news.NewGetWanConfigInfoReply;
import com.dalrevex.sdk.service.signal.cmd.AddWanConfigInfoSignal;
import com.dalrevex.sdk.service.signal.cmd.DeleteWanConfigInfoSignal;
import com.dalrevex.sdk.service.signal.cmd.GetWanConfigInfoSignal;
import com.dalrevex.sdk.service.signal.cmd.UpdateWanConfigInfoSignal;
import com.dalrevex.sdk.util.LogcatUtil;

import java.util.List;

/**
 * Reads, adds, updates and deletes the device's WAN configurations. doGetData() reports the list
 * through show(); a successful change is reported (addSuccess, updateSuccess, deleteSuccess) and
 * the list is read again a second later; a failed or unanswered change gives failType 1 (add),
 * 2 (update) or 3 (delete). One change is handled at a time: a reply to anything but the latest
 * change is ignored.
 */
public class WanSettingOperation extends BaseOperation {
    /**
     * The fail codes double as the pending state, with NONE meaning that no change awaits a reply.
     */
    private static final int FAIL_ADD = 1;
    private static final int FAIL_UPDATE = 2;
    private static final int FAIL_DELETE = 3;
    private static final int NONE = 0;
    private static final long TIME_OUT = 10 * 1000;
    private static final long REFRESH_DELAY = 1000;

    private OnWanSettingOperationListener listener;
    // FAIL_ADD, FAIL_UPDATE or FAIL_DELETE while that change waits for its reply
    private int pending = NONE;
    /**
     * Set by doGetData and cleared by the first list reply; while it is clear, list replies are
     * ignored.
     */
    private boolean waitData = false;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // the queued list request is answered as NewGetWanConfigInfoReply
            if (msg.obj instanceof NewGetWanConfigInfoReply) {
                // No time-out covers the list read; if no reply comes, show() is simply never
                // called.
                if (!waitData) {
                    return;
                }
                waitData = false;
                List<WanConfigInfo> infos = ((NewGetWanConfigInfoReply) msg.obj).getWanConfigInfos();
                if (listener != null) {
                    listener.show(infos);
                }
            } else if (msg.obj instanceof AddWanConfigInfoReply) {
                // A reply whose type differs from the pending change, or one that comes after the
                // time-out, is dropped in onChangeReply.
                onChangeReply(FAIL_ADD, ((AddWanConfigInfoReply) msg.obj).getRetObject());
            } else if (msg.obj instanceof UpdateWanConfigInfoReply) {
                onChangeReply(FAIL_UPDATE, ((UpdateWanConfigInfoReply) msg.obj).getRetObject());
            } else if (msg.obj instanceof DeleteWanConfigInfoReply) {
                onChangeReply(FAIL_DELETE, ((DeleteWanConfigInfoReply) msg.obj).getRetObject());
            }
        }
    };

    private Runnable timeOutRunnable = new Runnable() {
        @Override
        public void run() {
            // pending is read and cleared first, so a reply arriving after the time-out is
            // ignored.
            int type = pending;
            pending = NONE;
            if (type != NONE && listener != null) {
                listener.failType(type);
            }
        }
    };

    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            doGetData();
        }
    };

    public WanSettingOperation(OnWanSettingOperationListener listener) {
        this.listener = listener;
        ServiceEngine.getServiceEngine().addHandler(handler);
    }

    /**
     * Reads the WAN list; the answer goes to show().
     */
    public void doGetData() {
        // Calling again before the reply only keeps waitData set; the first reply clears it, so a
        // second reply is ignored.
        waitData = true;
        ServiceEngine.getServiceEngine().newSendDataToService(new GetWanConfigInfoSignal());
    }

    public void addWanConfigInfo(WanConfigInfo info) {
        startChange(FAIL_ADD);
        ServiceEngine.getServiceEngine().sendDataToService(new AddWanConfigInfoSignal(info));
    }

    public void updateWanConfigInfo(WanConfigInfo info) {
        startChange(FAIL_UPDATE);
        ServiceEngine.getServiceEngine().sendDataToService(new UpdateWanConfigInfoSignal(info));
    }

    /**
     * Only the WAN name (wanIfName) of info is needed.
     */
    public void deleteWanConfigInfo(WanConfigInfo info) {
        startChange(FAIL_DELETE);
        ServiceEngine.getServiceEngine().sendDataToService(new DeleteWanConfigInfoSignal(info));
    }

    /**
     * A new change takes over pending and restarts the 10 s timer before its signal is sent.
     */
    private void startChange(int type) {
        pending = type;
        handler.removeCallbacks(timeOutRunnable);
        handler.postDelayed(timeOutRunnable, TIME_OUT);
    }

    private void onChangeReply(int type, RetObject retObject) {
        if (pending != type) {
            return;
        }
        pending = NONE;
        handler.removeCallbacks(timeOutRunnable);
        // A null RetObject counts as a failure; the message is only logged.
        if (retObject == null || !retObject.isSuccess()) {
            LogcatUtil.d("WAN操作失败：" + (retObject == null ? null : retObject.getMessage()));
            if (listener != null) {
                listener.failType(type);
            }
            return;
        }
        if (listener != null) {
            if (type == FAIL_ADD) {
                listener.addSuccess();
            } else if (type == FAIL_UPDATE) {
                listener.updateSuccess();
            } else {
                listener.deleteSuccess();
            }
        }
        // Removing first merges quick successes: three changes confirmed within a second lead to
        // one list read, a second after the last of them.
        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable, REFRESH_DELAY);
    }

    @Override
    public void close() {
        super.close();
        pending = NONE;
        waitData = false;
        // Also drops a scheduled refresh and a running time-out.
        handler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }

    public interface OnWanSettingOperationListener {
        void show(List<WanConfigInfo> wanConfigInfos);

        void failType(int type);

        void addSuccess();

        void updateSuccess();

        void deleteSuccess();
    }
}
