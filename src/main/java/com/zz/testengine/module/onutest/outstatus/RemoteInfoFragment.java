/*
 * Shows remote configuration fields together with the activity's tr069Status. doBusiness registers
 * showHandler with ServiceEngine. onPageStart raises the dialog and starts a thread that sends a
 * GetRemoteConfigInfoSignal every 3 seconds while startGetData and OnuStatusActivity.mIsScreenOn
 * are true. Replies reach showHandler as GetRemoteConfigInfoReply, fill the text views and dismiss
 * the dialog. onPageEnd and onDestroy set forceStop to end the loop, and onDestroy also removes
 * the handler.
 */
package com.zz.testengine.module.onutest.outstatus;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.dalrevex.sdk.pojo.onutest.RemoteConfigInfo;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.cmd.GetRemoteConfigInfoReply;
import com.dalrevex.sdk.service.signal.cmd.GetRemoteConfigInfoSignal;
import com.dalrevex.sdk.util.LogcatUtil;
import com.dalrevex.sdk.util.ToastUtil;
import com.zz.testengine.BaseFragment;
import com.zz.testengine.R;

/**
 * 描述:远程信息
 */
public class RemoteInfoFragment extends BaseFragment {
    /**
     * Set in initView; display looks up views in it.
     */
    private View mContentView;

    @Override
    public void initView(View view) {
        mContentView = view;
    }

    @Override
    public int bindLayout() {
        return R.layout.onu_remoteinfo;
    }

    /**
     * 开始获取数据的标记
     */
    public volatile boolean startGetData = true;

    /**
     * Shared between the UI thread and the poll thread; volatile so the loop sees onPageEnd's
     * write.
     */
    private volatile boolean forceStop = false;

    /**
     * Compared against the running thread so that only the newest loop keeps polling.
     */
    private volatile Thread pollThread;

    @Override
    public void onPageStart() {
        super.onPageStart();
        // Reset so the loop can run again after a previous onPageEnd.
        forceStop = false;
        LogcatUtil.d("RemoteInfoFragmentonPageStart");
        ((OnuStatusActivity) getActivity()).showDialog();
        pollThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // a loop replaced by a later onPageStart stops at its next check
                while (!forceStop && Thread.currentThread() == pollThread) {
                    // When either flag is false, that pass only sleeps, and the loop keeps
                    // checking every 3 seconds.
                    if (startGetData && OnuStatusActivity.mIsScreenOn) {
                        getData();
                    }
                    SystemClock.sleep(3000);
                }
            }
        });
        pollThread.start();
    }

    @Override
    public void onPageEnd() {
        super.onPageEnd();
        // Ends the poll loop at its next check; showHandler stays registered until onDestroy.
        forceStop = true;
    }

    @Override
    public void doBusiness(Context mContext) {
        // Registration must happen before replies arrive, or the service has no handler here to
        // deliver them to.
        ServiceEngine.getServiceEngine().addHandler(showHandler);
    }

    @Override
    public void widgetClick(View v) {
    }

    private void getData() {
        // Only sends the request; the answer comes back asynchronously through showHandler.
        ServiceEngine.getServiceEngine().sendDataToService(new GetRemoteConfigInfoSignal());
    }

    private void show(RemoteConfigInfo remoteConfigInfo) {
        if (null == remoteConfigInfo) {
            return;
        }
        display(R.id.serviceConfigType, remoteConfigInfo.getServiceConfigType());
        display(R.id.infoReport, remoteConfigInfo.getInfoReport());
        display(R.id.itmsConnectType, remoteConfigInfo.getItmsConnectType());
        // tr069Status comes from the activity, not from the reply.
        display(R.id.tr069ConnectStatus, ((OnuStatusActivity) getActivity()).tr069Status);
    }

    private void display(int id, String text) {
        TextView tv = (TextView) mContentView.findViewById(id);
        tv.setText(text);
    }


    /**
     * Created on the UI thread, so show can write to the views directly.
     */
    private Handler showHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                // Code 10000 is toasted; the message is still checked below for a reply object.
                if (msg.what == 10000) {
                    ToastUtil.getInstance().toastShowS(msg.obj.toString());
                }
                // Any other object type is ignored and the dialog stays up.
                if (msg.obj instanceof GetRemoteConfigInfoReply) {
                    GetRemoteConfigInfoReply reply = (GetRemoteConfigInfoReply) msg.obj;
                    // A reply without config info leaves the fields unchanged but still dismisses
                    // the dialog.
                    if (reply.getRemoteConfigInfo() != null) {
                        show(reply.getRemoteConfigInfo());
                    }
                    ((OnuStatusActivity) getActivity()).dissmissDialog();
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the service from delivering replies to this destroyed fragment.
        ServiceEngine.getServiceEngine().removeHandler(showHandler);
        forceStop = true;
    }
}
