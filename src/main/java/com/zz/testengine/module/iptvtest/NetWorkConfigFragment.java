/*
 * Shows the network addresses, ports and protocol fields of the newest native result, using the
 * same pattern as CountFragment. getData stores the struct, and the TextViews are filled only
 * between onResume and onStop. onResume redraws whatever was stored while the fragment was hidden.
 */
package com.zz.testengine.module.iptvtest;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrevex.sdk.pojo.iptv.JniNetModuleStruct;
import com.dalrevex.sdk.util.LogcatUtil;
import com.zz.testengine.R;

public class NetWorkConfigFragment extends Fragment{

    private static final String TAG = "NetWorkConfigFragment";

    private TextView sourceMac;
    private TextView descMac;
    private TextView iptos;
    private TextView ipttl;
    private TextView sourceIP;
    private TextView destPort;
    private TextView rtp_pt;
    private TextView packetFormat;
    private TextView descIP;
    private TextView sourcePort;
    private View view;

    /**
     * Set in onResume and cleared in onStop; getData redraws at once only while it is true.
     */
    private  boolean isShow = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without a parent, so the root's layout_ attributes are ignored.
        view = inflater.inflate(R.layout.fragment_iptv_network_config,null);
        sourceMac = (TextView) view.findViewById(R.id.sourceMac);
        descMac = (TextView) view.findViewById(R.id.descMac);
        iptos = (TextView) view.findViewById(R.id.iptos);
        ipttl = (TextView) view.findViewById(R.id.ipttl);
        sourceIP = (TextView) view.findViewById(R.id.sourceIP);
        destPort = (TextView) view.findViewById(R.id.destPort);
        rtp_pt = (TextView) view.findViewById(R.id.rtp_pt);
        packetFormat = (TextView) view.findViewById(R.id.packetFormat);
        descIP = (TextView) view.findViewById(R.id.descIP);
        sourcePort = (TextView) view.findViewById(R.id.sourcePort);
        return view;
    }

    /**
     * The struct is stored even while hidden so that the next onResume can show it. It must not be
     * null while the fragment is visible, since show() dereferences it at once.
     */
    public void getData(JniNetModuleStruct jniNetModuleStruct){
        this.jniNetModuleStruct = jniNetModuleStruct;
        if (!isShow){
            return;
        }
        show();
    }

    private JniNetModuleStruct jniNetModuleStruct;
    /**
     * These struct fields are strings, the same ones MoreInfoView passes as String, so they go to
     * setText as is; the desc views show the destination MAC and IP.
     */
    private void show(){
        sourceMac.setText(jniNetModuleStruct.sourceMac);
        descMac.setText(jniNetModuleStruct.destMac);
        iptos.setText(jniNetModuleStruct.IPTos);
        ipttl.setText(jniNetModuleStruct.IPTTl);
        sourceIP.setText(jniNetModuleStruct.sourceIP);
        destPort.setText(jniNetModuleStruct.destPort);
        rtp_pt.setText(jniNetModuleStruct.rtp_pt);
        packetFormat.setText(jniNetModuleStruct.packetFormat);
        descIP.setText(jniNetModuleStruct.destIP);
        sourcePort.setText(jniNetModuleStruct.sourcePort);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogcatUtil.d(TAG + "onResume");
        isShow = true;
        // Before the first getData there is nothing to draw, so the views keep their layout
        // defaults.
        if (jniNetModuleStruct == null){
        	return;
        }
        show();
    }

    @Override
    public void onStop() {
        super.onStop();
        LogcatUtil.d(TAG + "onStop");
        isShow = false;
    }
}
