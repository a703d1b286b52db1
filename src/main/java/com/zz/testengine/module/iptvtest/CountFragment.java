/*
 * Shows IPTV stream counters. getData stores the newest native result together with the aggregate
 * statistics, and the TextViews are filled only while the fragment sits between onResume and
 * onStop. Data that arrives while hidden is kept and drawn on the next onResume, once both objects
 * have arrived. onCreateView must have run before any drawing, since show() writes into the views
 * it looks up.
 */
package com.zz.testengine.module.iptvtest;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrevex.sdk.pojo.iptv.CountPOJO;
import com.dalrevex.sdk.pojo.iptv.JniNetModuleStruct;
import com.dalrevex.sdk.util.LogcatUtil;
import com.zz.testengine.R;

public class CountFragment extends Fragment{

    private static final String TAG = "CountFragment";

    private TextView rtpLost;
    private TextView rtpJitter;
    private TextView tsBandwidth;
    private TextView tvTBLost;
    private TextView tvTBError;
    private TextView tvPatError;
    private TextView tvPtsError;
    private TextView tsMinDelay;
    private TextView tsAvgDelay;
    private TextView tsMaxDelay;
    private TextView tsMinBandwidth;
    private TextView tsAvgBandwidth;
    private TextView tsMaxBandwidth;
    private TextView tsTotalLost;
    private TextView tsTotalPackage;
    private TextView ipPackage;
    private TextView tsPackage;
    private TextView ipTotalPackage;

    private View view;
    /**
     * True from onResume until onStop; it gates show() so that views are not updated while the
     * fragment is stopped.
     */
    private  boolean isShow = false;

    /**
     * The pair is stored even while the fragment is hidden, so the next onResume shows current
     * values rather than stale ones.
     */
    public void getData(JniNetModuleStruct jniNetModuleStruct,CountPOJO countPOJO){
        this.jniNetModuleStruct = jniNetModuleStruct;
        this.countPOJO = countPOJO;
        if (!isShow){
            return;
        }
        show();
    }

    private JniNetModuleStruct jniNetModuleStruct;
    private CountPOJO countPOJO;
    /**
     * Both jniNetModuleStruct and countPOJO must be non-null here: callers of getData must pass
     * both, and onResume checks them. Numbers go through String.valueOf because setText(int) would
     * read them as string resource ids.
     */
    private void show(){
        rtpLost.setText(String.valueOf(jniNetModuleStruct.rtpPacketLost) );
        rtpJitter.setText(String.valueOf(jniNetModuleStruct.rtpPacketJitter));
        // Each IP packet counts as carrying 7 TS packets; for example, a tsPacketCount of 100
        // shows 700 IP packets.
        ipPackage.setText(String.valueOf((jniNetModuleStruct.tsPacketCount * 7)));//一个ip包里装7个ts包
        tsPackage.setText(String.valueOf(jniNetModuleStruct.tsPacketCount));
        tvTBLost.setText(String.valueOf(jniNetModuleStruct.TsSyncLoss));
        tvTBError.setText(String.valueOf(jniNetModuleStruct.SyncByteError));
        tvPatError.setText(String.valueOf(jniNetModuleStruct.PatError));
        tvPtsError.setText(String.valueOf(jniNetModuleStruct.PtsError));

        int min = 0;
        if (jniNetModuleStruct.mdidf < 100){
            min = jniNetModuleStruct.mdidf;
        }
        // The min, average and max delay come from countPOJO's aggregates, not from the current
        // native sample.
        tsMinDelay.setText(String.valueOf(countPOJO.getMinDF()));
        tsAvgDelay.setText(String.valueOf(countPOJO.getAvgDF()));
        tsMaxDelay.setText(String.valueOf(countPOJO.getMaxDF()));

        int tsBand = 0;
        if (jniNetModuleStruct.bps_perSecond > 1 * 1000 * 1000){
            tsBand = jniNetModuleStruct.bps_perSecond;
        }
        // The current sample's raw per-second value is shown as is; min, average and max come from
        // countPOJO.
        tsBandwidth.setText(String.valueOf(jniNetModuleStruct.bps_perSecond));
        tsMinBandwidth.setText(String.valueOf(countPOJO.getMinTS()));
        tsAvgBandwidth.setText(String.valueOf(countPOJO.getAvgTS()));
        tsMaxBandwidth.setText(String.valueOf(countPOJO.getMaxTS()));
        tsTotalLost.setText(String.valueOf(countPOJO.getTSTotalLost()));
        tsTotalPackage.setText(String.valueOf(countPOJO.tsTotalPackageCount));
        // Applies the same 7-to-1 ratio as above to the running TS total.
        ipTotalPackage.setText(String.valueOf(countPOJO.tsTotalPackageCount * 7));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without a parent, so the root's layout_ attributes are not
        // applied; the fragment manager attaches the returned view to its container.
        view = inflater.inflate(R.layout.fragment_iptv_count,null);
        rtpLost = (TextView) view.findViewById(R.id.rtpLost);
        rtpJitter = (TextView) view.findViewById(R.id.rtpJitter);
        tsBandwidth = (TextView) view.findViewById(R.id.tsBandwidth);
        tvTBLost = (TextView) view.findViewById(R.id.tvTBLost);
        tvTBError = (TextView) view.findViewById(R.id.tvTBError);
        tvPatError = (TextView) view.findViewById(R.id.tvPatError);
        tvPtsError = (TextView) view.findViewById(R.id.tvPtsError);

        tsMinDelay = (TextView) view.findViewById(R.id.tsMinDelay);
        tsAvgDelay = (TextView) view.findViewById(R.id.tsAvgDelay);
        tsMaxDelay = (TextView) view.findViewById(R.id.tsMaxDelay);
        tsMinBandwidth = (TextView) view.findViewById(R.id.tsMinBandwidth);
        tsAvgBandwidth = (TextView) view.findViewById(R.id.tsAvgBandwidth);
        tsMaxBandwidth = (TextView) view.findViewById(R.id.tsMaxBandwidth);
        tsTotalLost = (TextView) view.findViewById(R.id.tsTotalLost);
        tsTotalPackage = (TextView) view.findViewById(R.id.tsTotalPackage);

        ipPackage = (TextView) view.findViewById(R.id.ipPackage);
        tsPackage = (TextView) view.findViewById(R.id.tsPackage);
        ipTotalPackage = (TextView) view.findViewById(R.id.ipTotalPackage);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogcatUtil.d(TAG + "onResume");
        isShow = true;

        // There is nothing to draw until getData has delivered both objects at least once.
        if (jniNetModuleStruct == null || countPOJO == null){
            return;
        }
        show();
    }

    @Override
    public void onStop() {
        super.onStop();
        isShow = false;
    }
}
