package com.zz.testengine.module.onutest.autosetting;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrevex.sdk.pojo.PppoeStatusObject;
import com.dalrevex.sdk.pojo.onutest.ConnectWanInfo;
import com.dalrevex.sdk.pojo.onutest.LoIdInfo;
import com.dalrevex.sdk.pojo.onutest.WanConfigInfo;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.cmd.GetLoIdInfoReply;
import com.dalrevex.sdk.service.replys.cmd.GetPPPoeStatusReply;
import com.dalrevex.sdk.service.replys.cmd.GetXPonInfoReply;
import com.dalrevex.sdk.service.replys.cmd.SetLoIdInfoReply;
import com.dalrevex.sdk.service.replys.news.NewAddWanConfigInfoReply;
import com.dalrevex.sdk.service.replys.news.NewGetWanConfigInfoReply;
import com.dalrevex.sdk.service.replys.news.NewGetWanStatusReply;
import com.dalrevex.sdk.service.signal.cmd.AddWanConfigInfoSignal;
import com.dalrevex.sdk.service.signal.cmd.DeleteWanConfigInfoSignal;
import com.dalrevex.sdk.service.signal.cmd.GetLoIdInfoSignal;
import com.dalrevex.sdk.service.signal.cmd.GetPPPoeStatusSignal;
import com.dalrevex.sdk.service.signal.cmd.GetWanConfigInfoSignal;
import com.dalrevex.sdk.service.signal.cmd.GetWanStatusSignal;
import com.dalrevex.sdk.service.signal.cmd.GetXPonInfoSignal;
import com.dalrevex.sdk.service.signal.cmd.SetLoIdInfoSignal;
import com.dalrevex.sdk.util.ToastUtil;
import com.zz.testengine.BaseActivity;
import com.zz.testengine.R;

import java.util.List;

/**
 * ONU端自动配置
 */
public class OnuAutoSettingActivity extends BaseActivity implements View.OnClickListener
{


    private TextView showTextView;
    private EditText loidEditText, userNameEditText, passEditText;
    private EditText vlanEditText;
    private CheckBox enableVlanCheckBox;
    private ProgressBar progressBar, show_progressBar;
    private TextView showStateEditText;


    private ProgressDialog progressDialog;
    private List<WanConfigInfo> wanConfigInfos;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onu_setting);
        // Registered before the two requests at the end of onCreate so that their replies reach
        // this handler.
        ServiceEngine.getServiceEngine().addHandler(handler);
        progressBar = findViewById(R.id.loid_progressbar);
        show_progressBar = findViewById(R.id.show_progressbar);

        showStateEditText = findViewById(R.id.show_state);

        loidEditText = findViewById(R.id.loid);
        userNameEditText = findViewById(R.id.user_name);
        passEditText = findViewById(R.id.pass);
        vlanEditText = findViewById(R.id.vlan);
        showTextView = findViewById(R.id.show);
        enableVlanCheckBox = findViewById(R.id.enable_vlan);
        enableVlanCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @SuppressLint("WrongConstant")
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    vlanEditText.setVisibility(View.VISIBLE);
                } else
                {
                    vlanEditText.setVisibility(View.GONE);
                }
            }
        });
        findViewById(R.id.setting).setOnClickListener(this);
        // While true, a WAN config reply only refreshes the stored list; set() clears it, once the
        // form is complete, so the next reply rewrites the device's WAN entries.
        isShow = true;

        ServiceEngine.getServiceEngine().newSendDataToService(new GetLoIdInfoSignal());
        ServiceEngine.getServiceEngine().newSendDataToService(new GetWanConfigInfoSignal());
    }

    @Override
    public void onClick(View view)
    {

        switch (view.getId())
        {
            case R.id.setting:
                set();
                break;
        }

    }


    /**
     * 设置
     */
    private void set()
    {
        progressDialog = new ProgressDialog(OnuAutoSettingActivity.this);
        progressDialog.setTitle("提示");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });
        showTextView.setText("");
        loId = loidEditText.getText().toString().trim();
        String user_name = userNameEditText.getText().toString().trim();
        String pass = passEditText.getText().toString().trim();
        String vlan = vlanEditText.getText().toString();
        if (TextUtils.isEmpty(loId))
        {
            ToastUtil.getInstance().toastShowS("LOID为空，请输入LOID！");
            return;
        }
        if (TextUtils.isEmpty(user_name))
        {
            ToastUtil.getInstance().toastShowS("用户名为空，请输入用户名！");
            return;
        }
        if (TextUtils.isEmpty(pass))
        {
            ToastUtil.getInstance().toastShowS("密码为空，请输入密码！");
            return;
        }
        if (enableVlanCheckBox.isChecked() && TextUtils.isEmpty(vlan))
        {
            ToastUtil.getInstance().toastShowS("vLan为空，请输入vLan！");
            return;
        }
        isShow = false;
        progressDialog.setMessage("正在设置...");
        progressDialog.show();
        // Stops any polling left from an earlier run so that a second tap does not start a second
        // pair of loops.
        handler.removeCallbacks(loidTask);
        handler.removeCallbacks(pppoeTask);
        progressBar.setVisibility(View.GONE);
        show_progressBar.setVisibility(View.GONE);
        showStateEditText.setText("");
        showTextView.setText("");
        // If the entered LOID matches the one last read from the device, the LOID write is skipped
        // and the flow goes straight to rewriting the WAN config.
        if (!TextUtils.isEmpty(tmpLoid) && tmpLoid.equals(loId))
        {
            ServiceEngine.getServiceEngine().newSendDataToService(new GetWanConfigInfoSignal());
        } else
        {
            LoIdInfo loIdInfo = new LoIdInfo();
            loIdInfo.setLoId(loId);
            ServiceEngine.getServiceEngine().sendDataToService(new SetLoIdInfoSignal(loIdInfo));
        }

    }


    private String loId;
    private boolean loidIsRunging, pppoeIsRunning;
    private boolean isShow = false;
    private boolean isSet = false;
    /**
     * Created without a Looper argument, so it runs on the thread that built the activity and can
     * update views directly. Every service reply arrives here and is dispatched by its type.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if (msg.obj instanceof SetLoIdInfoReply)//更新LOID
            {
                SetLoIdInfoReply reply = (SetLoIdInfoReply) msg.obj;
                if (reply.getRetObject().isSuccess())
                {
                    isShow = false;
                    ServiceEngine.getServiceEngine().newSendDataToService(new GetWanConfigInfoSignal());
                } else
                {
                    ToastUtil.getInstance().toastShowS("设置LoId失败！");
                }
            } else if (msg.obj instanceof NewGetWanConfigInfoReply)
            {
                NewGetWanConfigInfoReply reply = (NewGetWanConfigInfoReply) msg.obj;

                wanConfigInfos = reply.getWanConfigInfos();

                // In show mode the first entry is fetched but nothing is done with it.
                if (isShow)
                {
                    if (reply.getWanConfigInfos().size() != 0)
                    {
                        WanConfigInfo wanConfigInfo = reply.getWanConfigInfos().get(0);
                    }
                } else
                {
                    String userName = userNameEditText.getText().toString();
                    String pass = passEditText.getText().toString();
                    String vlan = vlanEditText.getText().toString();

                    // Sends a delete for every existing WAN entry, then adds a single entry built
                    // from the form. The delete and add requests are sent without waiting for each
                    // reply.
                    for (WanConfigInfo wanConfigInfo : wanConfigInfos)
                    {
                        ServiceEngine.getServiceEngine().newSendDataToService(new DeleteWanConfigInfoSignal(wanConfigInfo));
                    }

                    WanConfigInfo wanConfigInfo = getWanConfigInfo(userName, pass, vlan, enableVlanCheckBox.isChecked());
                    ServiceEngine.getServiceEngine().newSendDataToService(new AddWanConfigInfoSignal(wanConfigInfo));
                }

            } else if (msg.obj instanceof NewAddWanConfigInfoReply)
            {
                // Both loops repeat every 3000 ms until they are removed: the LOID check starts at
                // once, and the WAN status check starts 2000 ms later.
                loidIsRunging = true;
                pppoeIsRunning = true;
                handler.post(loidTask);//开始轮询认证状态
                handler.postDelayed(pppoeTask, 2000);
            } else if (msg.obj instanceof GetLoIdInfoReply)
            {
                GetLoIdInfoReply reply = (GetLoIdInfoReply) msg.obj;
                loidEditText.setText(reply.getLoIdInfo().getLoId());
                tmpLoid = reply.getLoIdInfo().getLoId();
            } else if (msg.obj instanceof NewGetWanStatusReply)
            {
                NewGetWanStatusReply reply = (NewGetWanStatusReply) msg.obj;
                for (ConnectWanInfo connectWanInfo : reply.wanInfo.getConnectWanInfos())
                {
                    if (!connectWanInfo.getIpaddress().equals("0.0.0.0"))
                    {
                        pppoeIsRunning = false;
                        if (!pppoeIsRunning)
                        {
                            showTextView.setText("PPPOE拨号成功 \n获取到的ip地址：" + connectWanInfo.getIpaddress());
                            show_progressBar.setVisibility(View.GONE);
                            handler.removeCallbacks(pppoeTask);
                            isSet = false;
                        }
                    } else
                    {
                        // An empty IP mode ends handling of this reply, so later connections in
                        // the list are not checked.
                        if (TextUtils.isEmpty(connectWanInfo.getIpModel()))
                        {
                            return;
                        }
                        // Only routed PPPoE connections get a PPPoE status query, keyed by the
                        // connection description.
                        if (connectWanInfo.getIpModel().equals("PPPoE") && !connectWanInfo.getRealRouteModel().equals("Bridge"))
                        {
                            ServiceEngine.getServiceEngine().sendDataToService(new GetPPPoeStatusSignal(connectWanInfo.getDesc()));
                        }
                    }
                }
            } else if (msg.obj instanceof GetPPPoeStatusReply)
            {
                GetPPPoeStatusReply reply = (GetPPPoeStatusReply) msg.obj;
                PppoeStatusObject pppoeStatusObject = reply.pppoeStatusObject;
                // A failed status stops WAN polling and shows the error code. A successful status
                // changes nothing here, because success is detected from the WAN address instead.
                if (!pppoeStatusObject.isSuccess())
                {
                    handler.removeCallbacks(pppoeTask);
                    show_progressBar.setVisibility(View.GONE);
                    showTextView.setText("拨号失败：" + pppoeStatusObject.getErrorCode());
                }

            } else if (msg.obj instanceof GetXPonInfoReply)
            {
                // The setting dialog stays open until the first xPON reply, which comes after the
                // WAN entry has been added.
                if (progressDialog != null)
                {
                    progressDialog.dismiss();
                }
                GetXPonInfoReply reply = (GetXPonInfoReply) msg.obj;

                // An empty status and any status other than success both count as "still
                // authenticating", and polling continues.
                if (TextUtils.isEmpty(reply.getxPonInfo().getLoidStatus()))
                {
                    progressBar.setVisibility(View.VISIBLE);
                    showStateEditText.setText("正在认证，请等待...");
                }else if (reply.getxPonInfo().getLoidStatus().equals("认证成功"))
                {
                    // Only authentication success stops the LOID loop. The WAN status loop keeps
                    // running until an address appears or dialing fails.
                    progressBar.setVisibility(View.GONE);
                    showStateEditText.setText(reply.getxPonInfo().getLoidStatus());
                    handler.removeCallbacks(loidTask);

                    show_progressBar.setVisibility(View.VISIBLE);

                    showTextView.setText("正在拨号，请等待...");
                    loidIsRunging = false;
                } else
                {
                    progressBar.setVisibility(View.VISIBLE);
                    showStateEditText.setText("正在认证，请等待...");
                }
            }
        }
    };
    /**
     * Reschedules itself after each request, so it runs every 3000 ms until a removeCallbacks call
     * for it.
     */
    private Runnable loidTask = new Runnable()
    {
        @Override
        public void run()
        {
            ServiceEngine.getServiceEngine().sendDataToService(new GetXPonInfoSignal());
            handler.postDelayed(this, 3000);
        }
    };
    private String tmpLoid;

    private Runnable pppoeTask = new Runnable()
    {
        @Override
        public void run()
        {
            ServiceEngine.getServiceEngine().newSendDataToService(new GetWanStatusSignal());
            handler.postDelayed(this, 3000);
        }
    };

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Clears both self-reposting tasks and any queued replies before the handler is
        // unregistered from the service.
        handler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(handler);
        loidIsRunging = false;
        pppoeIsRunning = false;
    }

    /**
     * Builds the single WAN entry that set() installs: a routed PPPoE connection with NAT, serving
     * INTERNET, bound to port 1 only.
     */
    public WanConfigInfo getWanConfigInfo(String username, String pass, String vlan, boolean isEnableVlan)
    {

        WanConfigInfo wanConfigInfo = new WanConfigInfo();

        wanConfigInfo.setRouteModel("Route");
        wanConfigInfo.setIpMode("PPPoE");
        wanConfigInfo.setNat(true);
        wanConfigInfo.setVlanId(vlan);
        // When VLAN is off, the VLAN id passed in is replaced with "0" and the priority is set to
        // "0". When VLAN is on, the field text is used unchanged with priority "1".
        if (!isEnableVlan)
        {
            wanConfigInfo.setVlanId("0");
            wanConfigInfo.setVlanEnable(false);
            wanConfigInfo.setVlan8021p("0");
        } else
        {
            wanConfigInfo.setVlanEnable(true);
            wanConfigInfo.setVlan8021p("1");

        }
        wanConfigInfo.setServiceType("INTERNET");
        wanConfigInfo.setBindPort1(true);
        wanConfigInfo.setBindPort2(false);
        wanConfigInfo.setBindPort3(false);
        wanConfigInfo.setBindPort4(false);


        wanConfigInfo.setUserName(username);
        wanConfigInfo.setPassword(pass);

        return wanConfigInfo;

    }


}
