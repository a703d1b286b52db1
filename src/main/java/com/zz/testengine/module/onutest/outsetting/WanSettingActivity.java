/*
 * Edits a device's WAN link configurations through ServiceEngine. It requests the link list, fills
 * a spinner with the link names and back-fills the form when one is picked. On save or remove it
 * sends add, delete, or delete-then-add signals. Replies and local timeouts all arrive on
 * showHandler, which is registered with ServiceEngine in onCreate and removed in onDestroy; each
 * request schedules a 5-second timeout message that the matching reply cancels, and add or delete
 * replies trigger a fresh fetch. Editing an existing link is a delete followed by an add, linked
 * by the isUpdate flag. The startFrom=wan intent extra limits the form to routed DHCP or Static
 * links and blocks deletion.
 */
package com.zz.testengine.module.onutest.outsetting;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.dalrevex.sdk.pojo.onutest.WanConfigInfo;
import com.dalrevex.sdk.pojo.socket.RetObject;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.cmd.AddWanConfigInfoReply;
import com.dalrevex.sdk.service.replys.cmd.DeleteWanConfigInfoReply;
import com.dalrevex.sdk.service.replys.cmd.GetWanConfigInfoReply;
import com.dalrevex.sdk.service.replys.cmd.UpdateWanConfigInfoReply;
import com.dalrevex.sdk.service.signal.cmd.AddWanConfigInfoSignal;
import com.dalrevex.sdk.service.signal.cmd.DeleteWanConfigInfoSignal;
import com.dalrevex.sdk.service.signal.cmd.GetWanConfigInfoSignal;
import com.dalrevex.sdk.util.ToastUtil;
import com.zz.testengine.BaseActivity;
import com.zz.testengine.R;
import com.zz.testengine.util.CommonUtil;
import com.zz.testengine.util.DialogUtil;
import com.zz.testengine.widget.AddressInputBoxView;

import java.util.List;

@SuppressWarnings("all")
public class WanSettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Cleared to false by doGetData after the first fetch is scheduled.
     */
    public boolean first = true;
    private Spinner spRouteMode;    // 路由模式
    private Spinner spBridgeServiceType;    // 桥接服务模式
    private Spinner spRouteServiceType;    // 路由服务模式

    private Spinner spRouteName;    // 路由选择
    private Spinner spIpMode;   // IP模式

    /**
     * These three what codes are posted only by wanInfoResult, with no obj attached.
     */
    private final int SUCCESS = 1;
    private final int FAIL = 2;
    private final int SHOW = 3;
    /**
     * Label of item 0 in sp8021p, meaning no 802.1p priority; it is sent to the service as "-1".
     */
    private final String V8021P_FORBID = "禁止";
    private final int STARTPROGRESSSHOW = 4;
    /**
     * Label of the first spRouteName entry when not opened from WAN; choosing it makes save send
     * an add instead of an update.
     */
    private final String NEW_ROUTE = "新增连接";

    /**
     * True only when the launching intent carries startFrom equal to "wan"; it decides which
     * spinner entries exist and which rows are hidden.
     */
    private boolean startFromWan;

    /**
     * The list from the latest GetWanConfigInfoReply. Its order matches the spRouteName entries,
     * shifted by one when NEW_ROUTE is prepended, and changeSpRouteName, getWanConfigInfoByName
     * and the delete confirmation all index or search it.
     */
    private List<WanConfigInfo> wanConfigInfos;


    private LinearLayout layoutStatic = null;   // 静态ip地址
    private LinearLayout layoutPPPOE = null;    // pppoe配置
    private LinearLayout layoutBindPort = null;    // 端口绑定
    private LinearLayout layoutIpMode = null;   // ip模式
    private LinearLayout layoutVlanId = null;   // vlan ID
    private LinearLayout layoutBridgeServiceType = null;    // 桥接服务模式
    private LinearLayout layoutRouteServiceType = null;     // 路由服务模式

    private CheckBox chkBindPort1 = null;    // 绑定接口1
    private CheckBox chkBindPort2 = null;    // 绑定接口2
    private CheckBox chkBindPort3 = null;    // 绑定接口3
    private CheckBox chkBindPort4 = null;    // 绑定接口4
    private CheckBox chkNAT = null;             // nat
    private CheckBox chkVLAN = null;         // 启动vlan

    /**
     * These plain text fields are filled when a link is picked, but generateWanConfigInfo reads
     * the AddressInputBoxView fields below, except etBackDns, which serves as a backup-DNS
     * fallback.
     */
    private EditText etIpaddress = null;    // ip地址
    private EditText etMask = null; // 子网掩码
    private EditText etGate = null; // 网关
    private EditText etDns = null;  // dns
    private EditText etBackDns = null;  // 备用dns

    private AddressInputBoxView etIpaddress2 = null;
    private AddressInputBoxView etMask2 = null;
    private AddressInputBoxView etGate2 = null;
    private AddressInputBoxView etDns2 = null;
    private AddressInputBoxView etBackDns2 = null;

    private EditText etUsername = null; // 用户名
    private EditText etPassword = null; // 密码
    private EditText etServerName = null; // 服务名

    private EditText etVlanId = null;   // vlan ID
    private Spinner sp8021p;    // 802.1p

    private ProgressBar progressBar;
    private ProgressDialog progressDialog;


    /**
     * The single receiver for service replies, which carry the reply object in msg.obj, and for
     * local timeout messages, which have no obj and are told apart by msg.what. A message can
     * match both an obj branch and a what branch, so the two checks are separate if-chains.
     */
    private Handler showHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!Thread.currentThread().isInterrupted()) {
                if (msg.obj instanceof GetWanConfigInfoReply) {
                    GetWanConfigInfoReply getWanConfigInfoReply = (GetWanConfigInfoReply) msg.obj;
                    wanConfigInfos = getWanConfigInfoReply.getWanConfigInfos();

                    // The loop only skips entries, so the list passed to show is the full reply
                    // list whatever the start mode.
                    if (startFromWan && (wanConfigInfos != null && wanConfigInfos.size() > 0)) {
                        for (WanConfigInfo wanConfigInfo : wanConfigInfos) {
                            if ("PPPoE".equals(wanConfigInfo.getIpMode())) {
                                continue;
                            }
                        }
                    }
                    show(wanConfigInfos);
                    // Cancels the pending fetch timeout so the failure text cannot replace the
                    // dialog message after the data has arrived.
                    showHandler.removeMessages(TIME_OUT_GET);
                    dismisss();
                } else if (msg.obj instanceof AddWanConfigInfoReply) {
                    AddWanConfigInfoReply addWanConfigInfoReply = (AddWanConfigInfoReply) msg.obj;
                    showHandler.removeMessages(TIME_OUT_ADD);

                    dismisss();


                    // Refreshes the spinner so the newly added link appears; doGetData sends the
                    // request one second later.
                    doGetData();
                } else if (msg.obj instanceof UpdateWanConfigInfoReply) {
                    UpdateWanConfigInfoReply updateWanConfigInfoReply = (UpdateWanConfigInfoReply) msg.obj;
                    ToastUtil.getInstance().toastShowL(updateWanConfigInfoReply.errMsg());
                    showHandler.removeMessages(TIME_OUT_UPDATE);
                    dismisss();

                    doGetData();
                } else if (msg.obj instanceof DeleteWanConfigInfoReply) {
                    DeleteWanConfigInfoReply deleteWanConfigInfoReply;
                    // isUpdate marks this delete as the first half of an edit. The form is rebuilt
                    // and sent as an add under a TIME_OUT_UPDATE timer. The dialog stays open
                    // until the add reply dismisses it.
                    if (isUpdate) {
                        isUpdate = false;
                        // Reads the form again at reply time, so edits made while the dialog was
                        // open would be included.
                        WanConfigInfo wanConfigInfo = generateWanConfigInfo();
                        showHandler.sendEmptyMessageDelayed(TIME_OUT_UPDATE, 5000);
                        ServiceEngine.getServiceEngine().sendDataToService(new AddWanConfigInfoSignal(wanConfigInfo));
                    } else {
                        deleteWanConfigInfoReply = (DeleteWanConfigInfoReply) msg.obj;
                        ToastUtil.getInstance().toastShowL(deleteWanConfigInfoReply.errMsg());
                        showHandler.removeMessages(TIME_OUT_DELETE);
                        dismisss();

                        doGetData();
                    }
                }


                // Timeouts only change the dialog text; the dialog stays open and no request is
                // retried.
                if (msg.what == TIME_OUT_GET) {
                    modifyMessage("获取失败，请退出重试！");
                } else if (msg.what == TIME_OUT_ADD) {
                    modifyMessage("添加失败，请退出重试！");
                } else if (msg.what == TIME_OUT_UPDATE) {
                    modifyMessage("修改失败，请退出重试！");
                } else if (msg.what == TIME_OUT_DELETE) {
                    modifyMessage("删除失败，请退出重试！");
                }

            }
        }

    };

    /**
     * Posts SUCCESS or FAIL according to RetObject.isSuccess(), then always STARTPROGRESSSHOW, all
     * to showHandler.
     */
    private void wanInfoResult(RetObject retObject) {
        if (retObject.isSuccess()) {
            showHandler.obtainMessage(SUCCESS).sendToTarget();
        } else {
            showHandler.obtainMessage(FAIL).sendToTarget();
        }
        showHandler.obtainMessage(STARTPROGRESSSHOW).sendToTarget();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending timeouts and the delayed fetch Runnable from doGetData so none of them
        // runs after the activity is gone. Unregistering then stops replies from reaching this
        // handler.
        showHandler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(showHandler);
    }

    /**
     * Sets the baseline row visibility before data is shown. The WAN branch shows the IP mode row
     * and unchecks, disables and hides VLAN, so generateWanConfigInfo sends vlanEnable false. The
     * other branch matches Bridge, item 0 of the route mode spinner: bridge service shown, IP mode
     * and address rows hidden, VLAN ID cleared and 802.1p reset to the forbid entry.
     */
    private void setInitStatus() {
        if (startFromWan) {
            this.layoutBridgeServiceType.setVisibility(View.GONE);

            this.layoutRouteServiceType.setVisibility(View.GONE);
            this.layoutVlanId.setVisibility(View.GONE);

            this.layoutStatic.setVisibility(View.GONE);
            this.layoutPPPOE.setVisibility(View.GONE);

            this.layoutIpMode.setVisibility(View.VISIBLE);

            this.chkVLAN.setChecked(false);
            this.chkVLAN.setEnabled(false);
            this.chkVLAN.setVisibility(View.GONE);
        } else {
            this.layoutPPPOE.setVisibility(View.GONE);
            this.layoutStatic.setVisibility(View.GONE);
            this.layoutIpMode.setVisibility(View.GONE);

            this.layoutBridgeServiceType.setVisibility(View.VISIBLE);
            this.layoutRouteServiceType.setVisibility(View.GONE);
            this.etVlanId.setText("");
            this.sp8021p.setSelection(0);
            this.chkNAT.setVisibility(View.GONE);
        }
    }

    /**
     * true selects Bridge layout (no NAT, IP mode or address rows). false selects the routed
     * layout, where the PPPoE and Static rows follow the current spIpMode label. When opened from
     * WAN, NAT and the route service row stay hidden even in routed mode.
     */
    private void selectRouteMode(boolean isBircency) {
        if (isBircency) {
            this.chkNAT.setVisibility(View.GONE);
            this.layoutPPPOE.setVisibility(View.GONE);
            this.layoutStatic.setVisibility(View.GONE);
            this.layoutIpMode.setVisibility(View.GONE);
            this.layoutBridgeServiceType.setVisibility(View.VISIBLE);
            this.layoutRouteServiceType.setVisibility(View.GONE);
        } else {
            this.chkNAT.setVisibility(View.VISIBLE);
            this.layoutBridgeServiceType.setVisibility(View.GONE);
            this.layoutRouteServiceType.setVisibility(View.VISIBLE);
            this.layoutIpMode.setVisibility(View.VISIBLE);
            this.layoutPPPOE.setVisibility("PPPoE".equals(spIpMode.getSelectedItem()) ? View.VISIBLE : View.GONE);
            this.layoutStatic.setVisibility("Static".equals(spIpMode.getSelectedItem()) ? View.VISIBLE : View.GONE);

            if (startFromWan) {
                this.chkNAT.setVisibility(View.GONE);
                this.layoutRouteServiceType.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Positions are fixed codes rather than spinner indexes: 0 DHCP shows neither address block, 1
     * Static shows static addresses, and anything else shows PPPoE credentials.
     */
    private void selectIpMode(int position) {
        if (position == 0) {    // ip模式是DHCP模式
            this.layoutPPPOE.setVisibility(View.GONE);
            this.layoutStatic.setVisibility(View.GONE);
        } else if (position == 1) {    // ip模式是Static模式
            this.layoutPPPOE.setVisibility(View.GONE);
            this.layoutStatic.setVisibility(View.VISIBLE);
        } else {  // ip模式是pppoe模式
            this.layoutPPPOE.setVisibility(View.VISIBLE);
            this.layoutStatic.setVisibility(View.GONE);
        }
    }



    /**
     * Checks only the sections that are visible, so hidden Static or PPPoE fields are never
     * required. For Static, IP, mask, gateway and DNS must be non-empty, but only IP, mask and
     * gateway are format-checked, and backup DNS is optional. Each failure shows one toast and
     * returns false at the first problem found.
     */
    private boolean validate() {
        if (this.layoutStatic.getVisibility() == View.VISIBLE) {    // 静态ip地址编辑可见
            if(CommonUtil.isEmpty(this.etIpaddress2) || CommonUtil.isEmpty(this.etMask2) ||
            CommonUtil.isEmpty(this.etGate2) || CommonUtil.isEmpty(this.etDns2)){
                Toast.makeText(this, "ip地址、子网掩码、网关、DNS不能为空", Toast.LENGTH_SHORT).show();
                return false;
            }

            if (!CommonUtil.isIpAddress(etIpaddress2.getAddressText()) || !CommonUtil.isIpAddress(etMask2.getAddressText()) ||
            !CommonUtil.isIpAddress(etGate2.getAddressText())) {
                Toast.makeText(this, "ip地址、子网掩码、网关、DNS其中存在格式不对！", Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        if (this.layoutPPPOE.getVisibility() == View.VISIBLE) {    // pppoe配置编辑可见
            if(CommonUtil.isEmpty(this.etUsername) || CommonUtil.isEmpty(this.etPassword)){
                Toast.makeText(this, "用户名、密码不能为空", Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        // 开启VLAN时，VLAN ID不能为空，802.1不能为禁止
        if (this.chkVLAN.isChecked()) {
            if(CommonUtil.isEmpty(this.etVlanId)){
                Toast.makeText(this, "VLAN ID不能为空", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (V8021P_FORBID.equals(this.sp8021p.getSelectedItem())) {
                Toast.makeText(this, "802.1p 不能为禁止", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    // 产生WanConfigInfo
    private WanConfigInfo generateWanConfigInfo() {
        // Copies every field whatever the mode, so a DHCP link still carries whatever the static
        // and PPPoE fields hold. Route model and IP mode are sent as the spinner labels, such as
        // "Route" and "Static".
        WanConfigInfo wanConfigInfo = new WanConfigInfo();

        wanConfigInfo.setRouteModel(this.spRouteMode.getSelectedItem().toString()); // 路由模式
        wanConfigInfo.setIpMode(this.spIpMode.getSelectedItem().toString());    // ip模式
        wanConfigInfo.setVlanEnable(this.chkVLAN.isChecked());  // 是否启动vlan

        wanConfigInfo.setNat(this.chkNAT.isChecked());  // nat
        wanConfigInfo.setVlanId(this.etVlanId.getText().toString());  //vlan id

        // 如果8021p的选择项不为空且不等于禁止,选择值才配置进去
        if (!sp8021p.getSelectedItem().toString().trim().isEmpty() && !this.V8021P_FORBID.equals(sp8021p.getSelectedItem().toString())) {    // 如果8021p的选择项不为空,选择值才配置进去
            wanConfigInfo.setVlan8021p(sp8021p.getSelectedItem().toString().trim());
        } else {
            wanConfigInfo.setVlan8021p("-1");
        }

        // Only the service spinner that matches the route model is read, since the other one is
        // hidden.
        if ("Bridge".equals(wanConfigInfo.getRouteModel())) {    // Birdency那么选择桥接服务模式
            wanConfigInfo.setServiceType(spBridgeServiceType.getSelectedItem().toString());
        } else {    // 否则选择路由服务模式
            wanConfigInfo.setServiceType(this.spRouteServiceType.getSelectedItem().toString());
        }

        wanConfigInfo.setBindPort1(chkBindPort1.isChecked());
        wanConfigInfo.setBindPort2(chkBindPort2.isChecked());
        wanConfigInfo.setBindPort3(chkBindPort3.isChecked());
        wanConfigInfo.setBindPort4(chkBindPort4.isChecked());

        // The wan interface name is not set here; onClick sets it for saves of an existing link.
        wanConfigInfo.setIpaddress(this.etIpaddress2.getAddressText());
        wanConfigInfo.setGate(this.etGate2.getAddressText());
        wanConfigInfo.setMask(this.etMask2.getAddressText());
        wanConfigInfo.setDns(this.etDns2.getAddressText());
        wanConfigInfo.setBackDns(this.etBackDns2.getAddressText());

        if (CommonUtil.isEmpty(this.etBackDns2) && this.etBackDns.getText() != null && !"0.0.0.0".equals(this.etBackDns.getText().toString())) {
            wanConfigInfo.setBackDns(this.etBackDns.getText().toString());
        }
        wanConfigInfo.setUserName(this.etUsername.getText().toString());
        wanConfigInfo.setPassword(this.etPassword.getText().toString());
        wanConfigInfo.setServerName(this.etServerName.getText().toString());

        return wanConfigInfo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service handler is registered before any request is sent, so the first
        // GetWanConfigInfoReply can reach showHandler.
        this.setContentView(R.layout.activity_wan_setting);

        // 注册监听接收器
        ServiceEngine.getServiceEngine().addHandler(showHandler);

        Intent intent = getIntent();
        // startFromWan must be set before initSpin and setInitStatus, because both build different
        // choices from it.
        if (intent.getStringExtra("startFrom") != null && "wan".equals(intent.getStringExtra("startFrom"))) {
            this.startFromWan = true;
        }

        // 布局
        this.layoutPPPOE = (LinearLayout)findViewById(R.id.layoutPPPOE);
        this.layoutStatic = (LinearLayout)findViewById(R.id.layoutStatic);
        this.layoutBindPort = (LinearLayout)findViewById(R.id.layoutBindPort);
        this.layoutIpMode = (LinearLayout)findViewById(R.id.layoutIpModel);
        this.layoutVlanId = (LinearLayout)findViewById(R.id.layoutFive);
        this.layoutBridgeServiceType = (LinearLayout)findViewById(R.id.layoutBirdgeServiceType);
        this.layoutRouteServiceType = (LinearLayout)findViewById(R.id.layoutRouteServiceType);

        // checkbox
        this.chkBindPort1 = (CheckBox)findViewById(R.id.chkBindPort1);
        this.chkBindPort2 = (CheckBox)findViewById(R.id.chkBindPort2);
        this.chkBindPort3 = (CheckBox)findViewById(R.id.chkBindPort3);
        this.chkBindPort4 = (CheckBox)findViewById(R.id.chkBindPort4);
        this.chkNAT = (CheckBox)findViewById(R.id.chkNAT);
        this.chkVLAN = (CheckBox)findViewById(R.id.chkVLAN);

        // edittext
        this.etIpaddress = (EditText)findViewById(R.id.etWanIpaddress);
        this.etMask = (EditText)findViewById(R.id.etWanMask);
        this.etGate = (EditText)findViewById(R.id.etWanNetGate);
        this.etDns = (EditText)findViewById(R.id.etWanDns);
        this.etBackDns = (EditText)findViewById(R.id.etWanBackDns);

        this.etIpaddress2 = (AddressInputBoxView) findViewById(R.id.etWanIpaddress2);
        this.etMask2 = (AddressInputBoxView) findViewById(R.id.etWanMask2);
        this.etGate2 = (AddressInputBoxView) findViewById(R.id.etWanNetGate2);
        this.etDns2 = (AddressInputBoxView) findViewById(R.id.etWanDns2);
        this.etBackDns2 = (AddressInputBoxView) findViewById(R.id.etWanBackDns2);

        this.etUsername = (EditText)findViewById(R.id.etPPPOEUsername);
        this.etPassword = (EditText)findViewById(R.id.etPPPOEPassword);
        this.etServerName = (EditText)findViewById(R.id.etPPPOEServerName);

        this.etVlanId = (EditText)findViewById(R.id.etVlanId);

        // 启用VLAN和802.1p联动
        chkVLAN.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking resets VLAN ID to empty and 802.1p to the forbid entry, so a disabled
                // VLAN never keeps stale values.
                if (!isChecked) {
                    // 禁用VLAN时，VLAN和802.1p取默认值
                    etVlanId.setText("");
                    sp8021p.setSelection(0);
                }
            }
        });

        // progressbar
        progressBar = (ProgressBar)findViewById(R.id.progressBar);

        // button
        findViewById(R.id.btnSaveWan).setOnClickListener(this);
        findViewById(R.id.btnRemoveWan).setOnClickListener(this);

        // initSpin must run before setInitStatus, which calls sp8021p.setSelection in the non-WAN
        // branch.
        initSpin();
        this.setInitStatus();

        // The 5-second fetch timeout is armed before the request, which doGetData sends one second
        // later, so the reply cancels it if it arrives within about four seconds of being sent.
        showHandler.sendEmptyMessageDelayed(TIME_OUT_GET,5000);
        showDialog("正在获取，请等待！");

        doGetData();

        // Runs after initSpin, whose route-mode listener may show the bind-port row again only
        // when not opened from WAN.
        if(startFromWan){   // 从wan进来，则隐藏端口绑定
            this.layoutBindPort.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSaveWan) { // 保存按钮
            // A null selection occurs when show returned early in WAN mode with no links, leaving
            // the spinner without items.
            if (this.spRouteName.getSelectedItem() == null) {
                return;
            }

            if (!validate()) {
                return ;
            }

            WanConfigInfo wanConfigInfo = generateWanConfigInfo();
            boolean isNew = NEW_ROUTE.equals(this.spRouteName.getSelectedItem().toString());
            if (!isNew) {
                wanConfigInfo.setWanIfName(this.spRouteName.getSelectedItem().toString());
                getWanConfigInfoByName(this.spRouteName.getSelectedItem().toString());
            }
            if (isNew) {
                showDialog("正在添加，请等待！");
                showHandler.sendEmptyMessageDelayed(TIME_OUT_ADD, 5000);
                ServiceEngine.getServiceEngine().sendDataToService(new AddWanConfigInfoSignal(wanConfigInfo));
            } else {
                // Set before the empty-list check, so it is already true if the method returns at
                // the toast.
                isUpdate = true;
                if(this.wanConfigInfos == null || this.wanConfigInfos.size()==0){
                    ToastUtil.getInstance().toastShowL("当前没有链路...");
                    return;
                }
                showDialog("正在修改，请等待！");
                // The delete carries the stored config found by name, not the edited form. No
                // delete timeout is scheduled on this path.
                ServiceEngine.getServiceEngine().sendDataToService(new DeleteWanConfigInfoSignal(getWanConfigInfoByName(this.spRouteName.getSelectedItem().toString())));
            }
        } else if (v.getId() == R.id.btnRemoveWan) {    // 删除按钮
            if(startFromWan){
                Toast.makeText(this, "WAN模式下不能删除配置！", Toast.LENGTH_LONG).show();
                return ;
            }
            DialogUtil.showCommonOkCancelAlertDialog(this, "提示", "确定要删除吗?", onClickListener, null);
        }
    }

    /**
     * Runs when the delete confirmation is accepted. It refuses the NEW_ROUTE entry and looks up
     * the selected name in wanConfigInfos. If no entry matches, routeName stays empty and the
     * signal carries an empty name.
     */
    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (spRouteName.getSelectedItem() == null) {
                return;
            }
            if (NEW_ROUTE.equals(spRouteName.getSelectedItem().toString())) {
                Toast.makeText(WanSettingActivity.this, "请选择要删除的连接！", Toast.LENGTH_LONG).show();
                return ;
            }

            String routeName = "";
            for (WanConfigInfo wanConfigInfo : wanConfigInfos) {
                if (wanConfigInfo.getWanIfName().equals(spRouteName.getSelectedItem().toString())) {
                    routeName = wanConfigInfo.getWanIfName();
                    break;
                }
            }
            // Only the interface name is set on the config sent for deletion.
            WanConfigInfo wanConfigInfo = new WanConfigInfo();
            wanConfigInfo.setWanIfName(routeName);

            progressBar.setVisibility(View.VISIBLE);
            showHandler.sendEmptyMessageDelayed(TIME_OUT_DELETE, 5000);
            showDialog("正在删除，请等待！");
            ServiceEngine.getServiceEngine().sendDataToService(new DeleteWanConfigInfoSignal(wanConfigInfo));
            return;
        }
    };

    /**
     * what codes for the local timeout messages; each must differ from the others for the handler
     * to tell the failures apart.
     */
    private final int TIME_OUT_GET = 1234;
    private final int TIME_OUT_ADD = 1235;
    private final int TIME_OUT_DELETE = 14;
    private final int TIME_OUT_UPDATE = 1325;


    /**
     * Creates a new dialog on every call and keeps only the latest in progressDialog, which
     * modifyMessage and dismisss act on. Back presses and outside touches do not close it. The 取消
     * button's listener does nothing, so its standard dismissal closes the dialog without
     * cancelling the request.
     */
    private void showDialog(String showMessage) {
        progressDialog = new ProgressDialog(this);

        progressDialog.setTitle("提示");

        progressDialog.setMessage(showMessage);

        progressDialog.setCancelable(false);

        progressDialog.setCanceledOnTouchOutside(false);

        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        progressDialog.show();
    }

    private void modifyMessage(String message) {
        if (progressDialog != null) {
            progressDialog.setMessage(message);
        }
    }

    private void dismisss() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void doQuit() {
        finish();
    }

    /**
     * Sends GetWanConfigInfoSignal one second after the call, through a Runnable posted on
     * showHandler. onDestroy removes it if the screen closes first.
     */
    public void doGetData() {

        //for sending signal
        showHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ServiceEngine.getServiceEngine()
                        .sendDataToService(new GetWanConfigInfoSignal());
            }
        }, 1000);


        first = false;

    }

    // 初始化spin
    private void initSpin() {
        // spinner
        this.spRouteMode = (Spinner) findViewById(R.id.spRouteMode);
        this.spBridgeServiceType = (Spinner) findViewById(R.id.spBridgeServiceType);
        this.spRouteServiceType = (Spinner) findViewById(R.id.spRouteServiceType);
        this.spRouteName = (Spinner) findViewById(R.id.spRouteName);
        this.spIpMode = (Spinner) findViewById(R.id.spIpMode);
        this.sp8021p = (Spinner) findViewById(R.id.sp8021p);

        // Index equals priority plus one: index 0 is the forbid entry, and index 4 is priority
        // "3".
        final String[] items = new String[]{this.V8021P_FORBID, "0", "1", "2", "3", "4", "5", "6", "7"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.sp8021p.setAdapter(adapter);
        this.sp8021p.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, android.view.View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // PPPoE is left out in WAN mode. Both arrays start with DHCP and Static, so those two keep
        // the same positions.
        final String[] ipModels;
        if(startFromWan){
            ipModels = new String[]{"DHCP", "Static"};
        }else{
            ipModels = new String[]{"DHCP", "Static", "PPPoE"};
        }

        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ipModels);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.spIpMode.setAdapter(adapter2);
        this.spIpMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, android.view.View view, int position, long id) {
                int temp;
                // Maps by label instead of position, so the layout follows the chosen mode in
                // either array.
                if ("DHCP".equals(ipModels[position])) {
                    temp = 0;
                } else if ("Static".equals(ipModels[position])) {
                    temp = 1;
                } else {
                    temp = 2;
                }
                selectIpMode(temp);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // 模式
        final String[] routeModels;
        // In WAN mode index 0 is Route. Otherwise 0 is Bridge and 1 is Route, which
        // changeSpRouteName relies on.
        if(startFromWan){
            routeModels = new String[]{"Route"};
        }else{
            routeModels = new String[]{"Bridge", "Route"};
        }

        ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, routeModels);
        adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.spRouteMode.setAdapter(adapter3);
        this.spRouteMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, android.view.View view, int position, long id) {
                boolean isBridgeMode = "Bridge".equals(routeModels[position]);
                if (isBridgeMode) {
                    selectRouteMode(true);
                } else {
                    selectRouteMode(false);
                    // A stored link keeps the IP mode that changeSpRouteName selected. A new link,
                    // or no selection yet, defaults to DHCP.
                    if (spRouteName.getSelectedItem() != null && !NEW_ROUTE.equals(spRouteName.getSelectedItem().toString())) {   // 不是新增
                    } else {    // 新增链接，默认为dhcp模式
                        spIpMode.setSelection(0);
                    }
                }

                if(!startFromWan){  // 不是从WAN方向打开配置界面，应该判断绑定接口信息
                    layoutBindPort.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // 路由服务模式
        final String[] routeServiceTypes = new String[]{"TR069", "TR069_INTERNET", "INTERNET", "OTHER"};
        ArrayAdapter<String> adapter4 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, routeServiceTypes);
        adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.spRouteServiceType.setAdapter(adapter4);
        this.spRouteServiceType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, android.view.View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // 桥接服务模式
        final String[] spBridgeServiceTypes = new String[]{"INTERNET", "OTHER"};
        ArrayAdapter<String> adapter5 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spBridgeServiceTypes);
        adapter5.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.spBridgeServiceType.setAdapter(adapter5);
        this.spBridgeServiceType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, android.view.View view, int position, long id) {
                // For Bridge with OTHER the bind-port row is not made visible here. Any other
                // choice shows it unless opened from WAN.
                if ("Bridge".equals(spRouteMode.getSelectedItem().toString()) && "OTHER".equals(spBridgeServiceTypes[position])) {     // 禁止桥接Other起用
                    forBiddenBridgeAndOther();
                } else {
                    if(!startFromWan){  // 不是从WAN方向打开配置界面，应该判断绑定接口信息
                        layoutBindPort.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Rebuilds the link-name spinner and resets the form layout. Outside WAN mode NEW_ROUTE is
     * prepended: links A and B give {新增连接, A, B}, and position 2 maps to wanConfigInfos.get(1). In
     * WAN mode with an empty or null list the method returns early and the spinner adapter is left
     * as it was.
     */
    private void show(List<WanConfigInfo> wanConfigInfos){  // 展示在初始化界面
        setInitStatus();

        // 路由名 route name
        String[] items;
        if (wanConfigInfos != null && wanConfigInfos.size() > 0) {    // 有数据展示出来
            if (startFromWan) {
                items = new String[wanConfigInfos.size()];
                int i = 0;
                for (WanConfigInfo wanConfigInfo : wanConfigInfos) {
                    items[i++] = wanConfigInfo.getWanIfName();
                }
            } else {
                items = new String[wanConfigInfos.size() + 1];
                items[0] = NEW_ROUTE;
                int i = 1;
                for (WanConfigInfo wanConfigInfo : wanConfigInfos) {
                    items[i++] = wanConfigInfo.getWanIfName();
                }
            }
        } else {    // 没有就只显示新连接
            if(startFromWan){
                return ;
            }
            items = new String[]{NEW_ROUTE};
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.spRouteName.setAdapter(adapter);
        // Each new adapter is followed by a selection callback, which back-fills the form from the
        // chosen entry.
        this.spRouteName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, android.view.View view, int position, long id) {
                changeSpRouteName(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Linear search that returns the first link whose interface name equals routeName, or null
     * when none does.
     */
    private WanConfigInfo getWanConfigInfoByName(String routeName){
        for (WanConfigInfo wanConfigInfo : this.wanConfigInfos) {
            if(routeName.equals(wanConfigInfo.getWanIfName())){
                return wanConfigInfo;
            }
        }
        return null;
    }

    // 选择连接后回填对应配置
    public void changeSpRouteName(int position) {
        // In WAN mode spinner positions equal list indexes, and route mode index 0 is Route. A
        // stored PPPoE mode has no entry in the two-item IP spinner, so it falls back to DHCP.
        if(startFromWan){
            WanConfigInfo wanConfigInfo = wanConfigInfos.get(position);
            // 默认选中路由模式
            spRouteMode.setSelection(0);
            if ("DHCP".equals(wanConfigInfo.getIpMode())) {
                spIpMode.setSelection(0);
                selectIpMode(0);
            } else if ("Static".equals(wanConfigInfo.getIpMode())) {
                spIpMode.setSelection(1);
                selectIpMode(1);
            } else {
                spIpMode.setSelection(0);
                selectIpMode(0);
            }

            // Selection index equals the label's position in routeServiceTypes; an unknown type
            // falls back to TR069 at index 0.
            if ("TR069".equals(wanConfigInfo.getServiceType())) {
                spRouteServiceType.setSelection(0);
            } else if ("TR069_INTERNET".equals(wanConfigInfo.getServiceType())) {
                spRouteServiceType.setSelection(1);
            } else if ("INTERNET".equals(wanConfigInfo.getServiceType())) {
                spRouteServiceType.setSelection(2);
            } else if ("OTHER".equals(wanConfigInfo.getServiceType())) {
                spRouteServiceType.setSelection(3);
            } else {
                spRouteServiceType.setSelection(0);
            }

            etIpaddress.setText(wanConfigInfo.getIpaddress());
            etMask.setText(wanConfigInfo.getMask());
            etGate.setText(wanConfigInfo.getGate());
            etDns.setText(wanConfigInfo.getDns());
            this.etBackDns.setText(wanConfigInfo.getBackDns());

            this.etIpaddress2.setText(wanConfigInfo.getIpaddress());
            this.etMask2.setText(wanConfigInfo.getMask());
            this.etGate2.setText(wanConfigInfo.getGate());
            this.etDns2.setText(wanConfigInfo.getDns());
            this.etBackDns2.setText(wanConfigInfo.getBackDns());

            this.etUsername.setText(wanConfigInfo.getUserName());
            this.etPassword.setText(wanConfigInfo.getPassword());
            this.etServerName.setText(wanConfigInfo.getServerName());

            this.chkNAT.setChecked(wanConfigInfo.isNat());
            this.chkVLAN.setChecked(wanConfigInfo.isVlanEnable());
            this.chkBindPort1.setChecked(wanConfigInfo.isBindPort1());
            this.chkBindPort2.setChecked(wanConfigInfo.isBindPort2());
            this.chkBindPort3.setChecked(wanConfigInfo.isBindPort3());
            this.chkBindPort4.setChecked(wanConfigInfo.isBindPort4());
            // A stored VLAN ID of "-1" is shown as an empty field.
            if (!"-1".equals(wanConfigInfo.getVlanId())) {
                etVlanId.setText(wanConfigInfo.getVlanId());
            } else {
                etVlanId.setText("");
            }

            if (wanConfigInfo.getVlan8021p() != null && !wanConfigInfo.getVlan8021p().trim().isEmpty() && !V8021P_FORBID.equals(wanConfigInfo.getVlan8021p())) {
                // The stored value must parse as an integer; Integer.parseInt throws
                // NumberFormatException otherwise. Example: "3" selects index 4, and a missing,
                // blank or forbid value selects index 0.
                int vlan8021pSelection = Integer.parseInt(wanConfigInfo.getVlan8021p());
                sp8021p.setSelection(vlan8021pSelection + 1);
            } else {
                sp8021p.setSelection(0);
            }
        }else{
            // Position 0 is NEW_ROUTE. The form goes back to the Bridge baseline with VLAN
            // checked, NAT off and no bound ports, but text fields keep their previous contents.
            if (position == 0) {    // 是新增，那么复原其他信息
                this.setInitStatus();
                spRouteMode.setSelection(0);
                this.chkVLAN.setChecked(true);
                this.chkNAT.setChecked(false);
                this.chkBindPort1.setChecked(false);
                this.chkBindPort2.setChecked(false);
                this.chkBindPort3.setChecked(false);
                this.chkBindPort4.setChecked(false);
            } else {
                // Position minus one skips the NEW_ROUTE entry that show put first.
                WanConfigInfo wanConfigInfo = wanConfigInfos.get(position - 1);

                if ("Bridge".equals(wanConfigInfo.getRouteModel())) {
                    spRouteMode.setSelection(0);

                    // Bridge links map INTERNET to index 0 and any other service type to OTHER at
                    // index 1.
                    if ("INTERNET".equals(wanConfigInfo.getServiceType())) {
                        spBridgeServiceType.setSelection(0);
                    } else {
                        spBridgeServiceType.setSelection(1);
                    }
                } else {
                    spRouteMode.setSelection(1);

                    if ("DHCP".equals(wanConfigInfo.getIpMode())) {
                        spIpMode.setSelection(0);
                        selectIpMode(0);
                    } else if ("Static".equals(wanConfigInfo.getIpMode())) {
                        spIpMode.setSelection(1);
                        selectIpMode(1);
                    } else if ("PPPoE".equals(wanConfigInfo.getIpMode())) {
                        spIpMode.setSelection(2);
                        selectIpMode(2);
                    } else {
                        spIpMode.setSelection(0);
                        selectIpMode(0);
                    }


                    if ("TR069".equals(wanConfigInfo.getServiceType())) {
                        spRouteServiceType.setSelection(0);
                    } else if ("TR069_INTERNET".equals(wanConfigInfo.getServiceType())) {
                        spRouteServiceType.setSelection(1);
                    } else if ("INTERNET".equals(wanConfigInfo.getServiceType())) {
                        spRouteServiceType.setSelection(2);
                    } else if ("OTHER".equals(wanConfigInfo.getServiceType())) {
                        spRouteServiceType.setSelection(3);
                    } else {
                        spRouteServiceType.setSelection(0);
                    }
                }

                etIpaddress.setText(wanConfigInfo.getIpaddress());
                etMask.setText(wanConfigInfo.getMask());
                etGate.setText(wanConfigInfo.getGate());
                etDns.setText(wanConfigInfo.getDns());
                this.etBackDns.setText(wanConfigInfo.getBackDns());

                this.etIpaddress2.setText(wanConfigInfo.getIpaddress());
                this.etMask2.setText(wanConfigInfo.getMask());
                this.etGate2.setText(wanConfigInfo.getGate());
                this.etDns2.setText(wanConfigInfo.getDns());
                this.etBackDns2.setText(wanConfigInfo.getBackDns());

                this.etUsername.setText(wanConfigInfo.getUserName());
                this.etPassword.setText(wanConfigInfo.getPassword());
                this.etServerName.setText(wanConfigInfo.getServerName());

                this.chkNAT.setChecked(wanConfigInfo.isNat());
                this.chkVLAN.setChecked(wanConfigInfo.isVlanEnable());
                this.chkBindPort1.setChecked(wanConfigInfo.isBindPort1());
                this.chkBindPort2.setChecked(wanConfigInfo.isBindPort2());
                this.chkBindPort3.setChecked(wanConfigInfo.isBindPort3());
                this.chkBindPort4.setChecked(wanConfigInfo.isBindPort4());

                if (!"-1".equals(wanConfigInfo.getVlanId())) {
                    etVlanId.setText(wanConfigInfo.getVlanId());
                } else {
                    etVlanId.setText("");
                }
                if (wanConfigInfo.getVlan8021p() != null && !wanConfigInfo.getVlan8021p().trim().isEmpty() && !V8021P_FORBID.equals(wanConfigInfo.getVlan8021p())) {
                    int vlan8021pSelection = Integer.parseInt(wanConfigInfo.getVlan8021p());
                    sp8021p.setSelection(vlan8021pSelection + 1);
                } else {
                    sp8021p.setSelection(0);
                }
            }
        }
    }

    /**
     * Set when saving an edit to an existing link. It is read and cleared by the handler's
     * DeleteWanConfigInfoReply branch to decide whether to follow the delete with an add.
     */
    private boolean isUpdate = false;


    private void forBiddenBridgeAndOther() {
    }
}
