/*
 * Shows the app version name on start, then asks the service engine for the system version.
 * MBaseActivity delivers engine messages to handleMessage. A ConnectSuccessSendMsg triggers a
 * GetVersionSignal, and the resulting GetVersionReply is appended as a new line. The request is
 * sent only after the connection message arrives, because onCreate only sends
 * ConnectSocketReadMsg.
 */
package com.zz.testengine.module.getversion;

import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.ext.GetVersionReply;
import com.dalrevex.sdk.service.serviceread.ConnectSocketReadMsg;
import com.dalrevex.sdk.service.servicesend.ConnectSuccessSendMsg;
import com.dalrevex.sdk.service.signal.ext.GetVersionSignal;
import com.dalrevex.sdk.util.AppUtils;
import com.dalrevex.sdk.util.LogcatUtil;
import com.zz.testengine.MBaseActivity;
import com.zz.testengine.R;

public class SystemInformationActivity extends MBaseActivity {

    private TextView mtvInforamtion;

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.obj instanceof GetVersionReply) {
            GetVersionReply gv = (GetVersionReply) msg.obj;
            LogcatUtil.d(gv.version);
            // append rather than setText keeps the APK version line from onCreate, and each
            // further reply adds another line.
            mtvInforamtion.append("\n" + "系统版本：" + gv.version);
        } else if (msg.obj instanceof ConnectSuccessSendMsg) {
            ServiceEngine.getServiceEngine().sendDataToService(new GetVersionSignal());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_information);
        ServiceEngine.getServiceEngine().sendDataToService(new ConnectSocketReadMsg());
        mtvInforamtion = (TextView) findViewById(R.id.information);
        // The view is found and filled here before any reply can arrive, so handleMessage can
        // append to it.
        mtvInforamtion.setText("APK版本：" + AppUtils.getAppVersionName(getApplicationContext()));
    }
}
