/*
 * Turns IPTV test samples into a video quality level from 1 to 4 and into colors on a network
 * topology view. It keeps the latest sample and draws it only while the fragment is between
 * onResume and onStop. Samples that arrive while hidden are stored, and the last one is drawn on
 * the next resume.
 */
package com.zz.testengine.module.iptvtest;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrevex.sdk.pojo.iptv.JniNetModuleStruct;
import com.dalrevex.sdk.util.JsonHelper;
import com.dalrevex.sdk.util.LogcatUtil;
import com.dalrevex.sdk.widget.NetworkTopologyView;
import com.dalrevex.sdk.widget.VideoLevel;
import com.zz.testengine.R;

/**
 * 关于画面
 */
public class VideoQualityFragment extends Fragment {
    private static final String TAG = "VideoQualityFragment";
    private View view;
    private NetworkTopologyView networkTopologyView;
    private VideoLevel videoLevel;
    private JniNetModuleStruct jniNetModuleStruct;
    /**
     * True only between onResume and onStop. It guards against drawing into views that are not on
     * screen.
     */
    private boolean isShow=false;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_iptv_video_quality, null);
        networkTopologyView = (NetworkTopologyView) view.findViewById(R.id.net_topo);
        videoLevel = (VideoLevel) view.findViewById(R.id.video_level);

        return view;
    }

    /**
     * Always stores the sample, even when hidden, so onResume can draw the most recent one.
     */
    public void getData(JniNetModuleStruct jniNetModuleStruct) {
        this.jniNetModuleStruct = jniNetModuleStruct;
        if(!isShow)return;
        LogcatUtil.d(JsonHelper.getJsonHelper().toJson(jniNetModuleStruct));
        show();
    }

    /**
     * Any packet loss forces level 4 and flags the network. Otherwise mdidf picks the level: 11 or
     * below is 1, up to 100 is 2, up to 700 is 3, and above that is 4. For example, with no loss
     * and mdidf 50, the level is 2, the network color is cleared, and the source is flagged only
     * if one of the four stream error counters is non-zero.
     */
    private void show() {
        if (jniNetModuleStruct.tsPacketLost != 0) {
            videoLevel.setSelct(4);
            networkTopologyView.setNetColor(true);
        } else {
            if (jniNetModuleStruct.mdidf <= 11) {
                videoLevel.setSelct(1);
            } else if (jniNetModuleStruct.mdidf <= 100) {
                videoLevel.setSelct(2);
            } else if (jniNetModuleStruct.mdidf <= 700) {
                videoLevel.setSelct(3);
            } else {
                videoLevel.setSelct(4);
                networkTopologyView.setNetColor(true);
            }
            // When mdidf is over 700, the network is flagged as above and the source color is left
            // as it was.
            if (jniNetModuleStruct.mdidf < 700) {
                networkTopologyView.setNetColor(false);
                if (jniNetModuleStruct.TsSyncLoss == 0
                        && jniNetModuleStruct.SyncByteError == 0
                        && jniNetModuleStruct.PatError == 0
                        && jniNetModuleStruct.PtsError == 0) {
                    networkTopologyView.setSourceColor(false);
                } else {
                    networkTopologyView.setSourceColor(true);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isShow=true;
        if(jniNetModuleStruct!=null)show();
        LogcatUtil.d(TAG+"onResume");
    }

    @Override
    public void onStop() {
        super.onStop();
        isShow=false;
        LogcatUtil.d(TAG+"onStop");
    }
}
