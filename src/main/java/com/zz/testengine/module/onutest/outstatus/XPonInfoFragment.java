/*
 * Shows the XPON link details and counters for the unit under test in fixed text views, refreshing
 * about every three seconds while the page is visible. onPageStart shows the activity's dialog and
 * posts a Runnable on the content view. Each run replaces the GetXPonInfoOperation, starts it, and
 * posts itself again unless forceStop is set. The listener's onSuccess fills the views through
 * show and dismisses the dialog. onPageEnd and onDestroy stop the cycle by setting forceStop,
 * removing the pending callback and closing the operation.
 */
package com.zz.testengine.module.onutest.outstatus;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dalrevex.sdk.operation.GetXPonInfoOperation;
import com.dalrevex.sdk.pojo.onutest.XPonInfo;
import com.dalrevex.sdk.util.LogcatUtil;
import com.zz.testengine.BaseFragment;
import com.zz.testengine.R;

public class XPonInfoFragment extends BaseFragment {

    private View mContextView;
    private GetXPonInfoOperation getXPonInfoOperation;
    /**
     * The Runnable reads this on the view's message queue; onPageStart resets it so polling can
     * resume after onPageEnd.
     */
    private volatile boolean forceStop = false;
    public volatile boolean startGetData = true;

    @Override
    public int bindLayout() {
        return R.layout.onu_xponinfo;
    }

    @Override
    public void initView(View mContextView) {
        this.mContextView = mContextView;
        LogcatUtil.d("forceStop" + forceStop + " startGetData" + startGetData + " OnuStatusActivity.mIsScreenOn" + OnuStatusActivity.mIsScreenOn);
    }

    @Override
    public void widgetClick(View v) {

    }

    @Override
    public void doBusiness(Context mContext) {

    }

    @Override
    public void onPageStart() {
        super.onPageStart();
        forceStop = false;
        startGetData = true;
        LogcatUtil.d("XPonInfoFragmentonPageStart");
        ((OnuStatusActivity)getActivity()).showDialog();
        LogcatUtil.d("forceStop" + forceStop + " startGetData" + startGetData + " OnuStatusActivity.mIsScreenOn" + OnuStatusActivity.mIsScreenOn);
        // The first fetch happens on the next pass of the view's queue rather than after a delay.
        mContextView.post(runnable);
    }

    @Override
    public void onPageEnd() {
        super.onPageEnd();
        forceStop = true;
        startGetData = false;
        // Removes a run that is already queued, while forceStop keeps a run in progress from
        // posting itself again.
        mContextView.removeCallbacks(runnable);
        if (getXPonInfoOperation != null) {
            getXPonInfoOperation.close();
            getXPonInfoOperation = null;
        }
    }

    // Refreshes the XPON info every 3 seconds until stopped
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            LogcatUtil.d("forceStop" + forceStop + " startGetData" + startGetData + " OnuStatusActivity.mIsScreenOn" + OnuStatusActivity.mIsScreenOn);
            getData();
            // A run that sees forceStop set does not reschedule itself, so the cycle ends there.
            if (!forceStop) {
                mContextView.postDelayed(this, 3000);
            }

        }
    };

    private void getData() {
        // Closes the previous operation before getInstance is called, then sets the listener
        // again, because each cycle closes what the previous one started.
        if (getXPonInfoOperation != null) {
            getXPonInfoOperation.close();
            getXPonInfoOperation = null;
        }
        getXPonInfoOperation = GetXPonInfoOperation.getInstance();
        getXPonInfoOperation.setGetXPonInfoListener(getXPonInfoListener);
        getXPonInfoOperation.start();
    }

    private GetXPonInfoOperation.GetXPonInfoListener getXPonInfoListener = new GetXPonInfoOperation.GetXPonInfoListener() {
        @Override
        public void onSuccess(XPonInfo xPonInfo) {
            show(xPonInfo);
            // onSuccess guards against a detached fragment here, but show still writes to views
            // before this check.
            if(getActivity()!=null)
            ((OnuStatusActivity)getActivity()).dissmissDialog();
        }

        @Override
        public void onFaile() {

        }
    };

    private void show(XPonInfo newInfo) {
        // A null result, or an empty or literal "null" temperature, returns early and leaves the
        // previous values on screen. Temperature stands in for whether the whole record is usable.
        if (newInfo == null || TextUtils.isEmpty(newInfo.getTemperature()) || newInfo.getTemperature().equals("null"))
            return;
        display(R.id.connectType, newInfo.getConnectType());
        display(R.id.macAddress, newInfo.getMacAddress());
        display(R.id.loidStatus, newInfo.getLoidStatus());
        display(R.id.upFecEnable, newInfo.getUpFecEnable());
        display(R.id.downFECEnable, newInfo.getDownFecEnable());
        display(R.id.encryptEnable, newInfo.getEncryptEnable());
        display(R.id.alarmInfo, newInfo.getAlarmInfo());
        display(R.id.byteReceived, newInfo.getByteReceived());
        display(R.id.packetsReceived, newInfo.getPacketsReceived());
        display(R.id.byteDropped, newInfo.getByteDropped());
        display(R.id.packetsDropped, newInfo.getPacketsDropped());
        display(R.id.byteSend, newInfo.getByteSend());
        display(R.id.packetsSend, newInfo.getPacketSend());
        display(R.id.byteSendDropped, newInfo.getByteSendDropped());
        display(R.id.packetSendDropped, newInfo.getPacketSendDropped());
        display(R.id.temperature, newInfo.getTemperature());
        display(R.id.eleV, newInfo.getEleV());
        display(R.id.eleA, newInfo.getEleA());
        display(R.id.senddBm, newInfo.getSenddBm());
        display(R.id.receiveDbm, newInfo.getReceiveDbm());
        display(R.id.opticalSignal, newInfo.getOpticalSignal());

    }


    /**
     * Assumes every id used in show exists in onu_xponinfo; findViewById returns null for a
     * missing id.
     */
    private void display(int layoutID, String str) {
        ((TextView) mContextView.findViewById(layoutID)).setText(str);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        forceStop = true;
        startGetData = false;
        // Same teardown as onPageEnd, for when the fragment is destroyed without that callback
        // having run first.
        mContextView.removeCallbacks(runnable);
        if (getXPonInfoOperation != null) {
            getXPonInfoOperation.close();
            getXPonInfoOperation = null;
        }

    }
}
