/*
 * Lets the user view, add, update and delete WAN connection configurations of a device through
 * ServiceEngine. doBusiness registers showHandler with ServiceEngine. initView binds the widgets,
 * builds the spinners and schedules the first fetch. Each reply reaching showHandler either fills
 * the route-name spinner via show() or, after a write, triggers another fetch. Picking a route
 * name copies that entry into the form through changeSpRouteName, and the save and remove buttons
 * send Add, Update or Delete signals. The startFromWan flag, set by setContext, narrows the
 * screen: Route mode only, no PPPoE, no delete and no new-connection entry.
 */
package com.zz.testengine.module.onutest.outsetting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalrevex.sdk.pojo.onutest.WanConfigInfo;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.cmd.AddWanConfigInfoReply;
import com.dalrevex.sdk.service.replys.cmd.DeleteWanConfigInfoReply;
import com.dalrevex.sdk.service.replys.cmd.UpdateWanConfigInfoReply;
import com.dalrevex.sdk.service.replys.news.NewGetWanConfigInfoReply;
import com.dalrevex.sdk.service.signal.cmd.AddWanConfigInfoSignal;
import com.dalrevex.sdk.service.signal.cmd.ClearSignal;
import com.dalrevex.sdk.service.signal.cmd.DeleteWanConfigInfoSignal;
import com.dalrevex.sdk.service.signal.cmd.GetWanConfigInfoSignal;
import com.dalrevex.sdk.service.signal.cmd.UpdateWanConfigInfoSignal;
import com.dalrevex.sdk.util.LogcatUtil;
import com.dalrevex.sdk.util.ToastUtil;
import com.zz.testengine.BaseFragment;
import com.zz.testengine.R;
import com.zz.testengine.util.CommonUtil;
import com.zz.testengine.util.DialogUtil;

import java.util.Iterator;
import java.util.List;

public class WanSettingFragment extends BaseFragment {
    /**
     * Activity handed in by setContext; used as the Context for every ArrayAdapter and for the
     * delete confirmation dialog.
     */
    private Activity context;
    /**
     * Starts true and is cleared by the first call to doGetData.
     */
    public boolean first = true;

    /**
     * First item of the 802.1p spinner, meaning no priority. generateWanConfigInfo saves it as
     * "-1", and validate rejects it while VLAN is checked.
     */
    private final String V8021P_FORBID = "禁止";

    /**
     * Last list received in a NewGetWanConfigInfoReply, with PPPoE entries removed in WAN mode.
     * spRouteName positions index into it directly in WAN mode and with an offset of one
     * otherwise, because NEW_ROUTE takes position 0.
     */
    private List<WanConfigInfo> wanConfigInfos;

    /**
     * Placeholder at position 0 of spRouteName outside WAN mode; while it is selected, save sends
     * AddWanConfigInfoSignal instead of an update.
     */
    private final String NEW_ROUTE = "新增连接";

    private ProgressBar progressBar;

    /**
     * Form rows are shown or hidden by setInitStatus, selectRouteMode and selectIpMode; validate
     * checks a row's fields only while that row is VISIBLE.
     */
    private LinearLayout layoutStatic = null;
    private LinearLayout layoutPPPOE = null;
    private LinearLayout layoutBindPort = null;
    private LinearLayout layoutIpMode = null;
    private LinearLayout layoutVlanId = null;
    private LinearLayout layoutBridgeServiceType = null;
    private LinearLayout layoutRouteServiceType = null;

    /**
     * The four bind-port boxes map one to one onto bindPort1..bindPort4 of WanConfigInfo when
     * saving and loading.
     */
    private CheckBox chkBindPort1 = null;
    private CheckBox chkBindPort2 = null;
    private CheckBox chkBindPort3 = null;
    private CheckBox chkBindPort4 = null;
    private CheckBox chkNAT = null;
    /**
     * Gates the VLAN ID field and the 802.1p spinner through its change listener in initView.
     */
    private CheckBox chkVLAN = null;

    private EditText etIpaddress = null;
    private EditText etMask = null;
    private EditText etGate = null;
    private EditText etDns = null;
    private EditText etBackDns = null;
    private EditText etUsername = null;
    private EditText etPassword = null;
    private EditText etServerName = null;
    private EditText etVlanId = null;
    /**
     * Label shown and hidden together with sp8021P.
     */
    private TextView sp802pTitle = null;// sp 802.1p


    /**
     * Unlike the other spinners, its adapter is set in show() each time a list arrives, not in
     * initSpin.
     */
    private Spinner spRouteName;
    private Spinner spRouteMode;
    private Spinner spRouteServiceType;
    private Spinner spBridgeServiceType;
    private Spinner spIpMode;
    private Spinner sp8021P;// 802.1p
    private View view;

    /**
     * Set by setContext. When true, item lists, visibility defaults and button behaviour all
     * switch to the reduced WAN-mode form.
     */
    private boolean startFromWan;

    //业务处理后，采用handler来刷新UI
    @SuppressLint("WrongConstant")
    private Handler showHandler = new Handler() {
        // Dispatches on the reply's runtime type. An Add reply hides the progress bar and
        // refetches without a toast, while Update and Delete replies first toast their errMsg. Any
        // other object is ignored apart from the super call.
        public void handleMessage(Message msg) {
            // All reply handling is skipped if the thread running the handler has its interrupt
            // flag set.
            boolean interrupted = Thread.currentThread().isInterrupted();
            if (!interrupted) {
                if (msg.obj instanceof NewGetWanConfigInfoReply) {
                    NewGetWanConfigInfoReply newReplyWrapper = (NewGetWanConfigInfoReply) msg.obj;
                    wanConfigInfos = newReplyWrapper.getWanConfigInfos();

                    // In WAN mode, PPPoE entries are dropped from the received list in place,
                    // using iterator.remove so removal during iteration does not throw. That keeps
                    // spinner positions and list indexes aligned with the IP-mode spinner, which
                    // has no PPPoE item in this mode.
                    if (startFromWan && wanConfigInfos != null && wanConfigInfos.size() > 0) {

                        Iterator<WanConfigInfo> iterator = wanConfigInfos.iterator();
                        while (iterator.hasNext()) {
                            WanConfigInfo info = iterator.next();
                            if ("PPPoE".equals(info.getIpMode())) {
                                iterator.remove();
                            }
                        }
                    }
                    // show() resets the form and rebuilds spRouteName from the filtered list.
                    show(wanConfigInfos);
                    progressBar.setVisibility(View.GONE);

                } else if (msg.obj instanceof AddWanConfigInfoReply) {
                    AddWanConfigInfoReply newReply = (AddWanConfigInfoReply) msg.obj;
                    progressBar.setVisibility(View.GONE);
                    // Refetching after a write is what makes a newly added connection appear in
                    // spRouteName.
                    doGetData();
                } else if (msg.obj instanceof UpdateWanConfigInfoReply) {
                    UpdateWanConfigInfoReply resp = (UpdateWanConfigInfoReply) msg.obj;
                    ToastUtil.getInstance().toastShowL(resp.errMsg());
                    progressBar.setVisibility(View.GONE);
                    doGetData();
                } else if (msg.obj instanceof DeleteWanConfigInfoReply) {
                    DeleteWanConfigInfoReply resp = (DeleteWanConfigInfoReply) msg.obj;
                    ToastUtil.getInstance().toastShowL(resp.errMsg());
                    progressBar.setVisibility(View.GONE);
                    doGetData();
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public int bindLayout() {
        return R.layout.onu_wansetting;
    }

    @Override
    public void widgetClick(View v) {

    }

    @SuppressLint("WrongConstant")
    private void setInitStatus() {
        if (startFromWan) {
            layoutBridgeServiceType.setVisibility(View.GONE);
            layoutRouteServiceType.setVisibility(View.GONE);
            layoutVlanId.setVisibility(View.GONE);
            layoutStatic.setVisibility(View.GONE);
            layoutPPPOE.setVisibility(View.GONE);
            layoutIpMode.setVisibility(View.VISIBLE);

            // Unchecking fires the VLAN listener, which clears and disables the VLAN ID. With the
            // box unchecked, validate skips the VLAN checks and generateWanConfigInfo stores a
            // VLAN ID of "0".
            chkVLAN.setChecked(false);
            chkVLAN.setEnabled(false);
            chkVLAN.setVisibility(View.GONE);
        } else {
            layoutPPPOE.setVisibility(View.GONE);
            layoutStatic.setVisibility(View.GONE);
            layoutIpMode.setVisibility(View.GONE);
            layoutBridgeServiceType.setVisibility(View.VISIBLE);
            layoutRouteServiceType.setVisibility(View.GONE);

            etVlanId.setText("");
            // Index 2 of the 802.1p list is the label "1"; index 0 is V8021P_FORBID.
            sp8021P.setSelection(2);

            chkNAT.setVisibility(View.GONE);
        }

    }

    @SuppressLint("WrongConstant")
    private void selectRouteMode(boolean isBridge) {
        if (isBridge) {
            chkNAT.setVisibility(View.GONE);
            layoutPPPOE.setVisibility(View.GONE);
            layoutStatic.setVisibility(View.GONE);
            layoutIpMode.setVisibility(View.GONE);
            layoutBridgeServiceType.setVisibility(View.VISIBLE);
            layoutRouteServiceType.setVisibility(View.GONE);
        } else {
            chkNAT.setVisibility(View.VISIBLE);
            // NAT is checked here even in WAN mode, where the next block hides it, so a saved
            // config carries the box's current checked state.
            chkNAT.setChecked(true);
            layoutBridgeServiceType.setVisibility(View.GONE);
            layoutRouteServiceType.setVisibility(View.VISIBLE);
            layoutIpMode.setVisibility(View.VISIBLE);

            layoutPPPOE.setVisibility("PPPoE".equals(spIpMode.getSelectedItem()) ? View.VISIBLE : View.GONE);
            layoutStatic.setVisibility("Static".equals(spIpMode.getSelectedItem()) ? View.VISIBLE : View.GONE);
            if (startFromWan) {
                chkNAT.setVisibility(View.GONE);
                layoutRouteServiceType.setVisibility(View.GONE);
            }

        }
    }

    @SuppressLint("WrongConstant")
    private void selectIpMode(int ipModeSelectItem) {
        if (ipModeSelectItem == 0) {
            layoutPPPOE.setVisibility(View.GONE);
            layoutStatic.setVisibility(View.GONE);
        } else if (ipModeSelectItem == 1) {
            layoutPPPOE.setVisibility(View.GONE);
            layoutStatic.setVisibility(View.VISIBLE);
        } else {
            layoutStatic.setVisibility(View.GONE);
            layoutPPPOE.setVisibility(View.VISIBLE);
            spRouteServiceType.setSelection(2);
        }
    }

    @SuppressLint("WrongConstant")
    private boolean validate() {
        if (layoutStatic.getVisibility() == View.VISIBLE) {
            if (CommonUtil.isEmpty(etIpaddress) || CommonUtil.isEmpty(etMask)
                    || CommonUtil.isEmpty(etGate) || CommonUtil.isEmpty(etDns)) {
                ToastUtil.getInstance().toastShowS("ip地址、子网掩码、网关、DNS不能为空");
                return false;
            }
            if (!CommonUtil.isIpAddress(etIpaddress.getText().toString())
                    || !CommonUtil.isIpAddress(etMask.getText().toString())
                    || !CommonUtil.isIpAddress(etGate.getText().toString())
                    || !CommonUtil.isIpAddress(etDns.getText().toString())) {
                ToastUtil.getInstance().toastShowS("ip地址、子网掩码、网关、DNS其中存在格式不对！");
                return false;
            }
            if (!(CommonUtil.isEmpty(etBackDns) || "0.0.0.0".equals(etBackDns.getText().toString()))) {
                if (!CommonUtil.isIpAddress(etBackDns.getText().toString())) {
                    ToastUtil.getInstance().toastShowS("备用DNS不能格式不对！");
                    return false;
                }
            }
        }

        // Only the user name and password are required for PPPoE; the server name is not checked.
        if (layoutPPPOE.getVisibility() == View.VISIBLE) {
            if (CommonUtil.isEmpty(etUsername) || CommonUtil.isEmpty(etPassword)) {
                ToastUtil.getInstance().toastShowS("用户名、密码不能为空");
                return false;
            }
        }

        // With VLAN on, the ID must be non-empty and the 802.1p item must be a number label, not
        // V8021P_FORBID.
        if (chkVLAN.isChecked()) {
            if (CommonUtil.isEmpty(etVlanId)) {
                ToastUtil.getInstance().toastShowS("VLAN ID不能为空");
                return false;
            }
            if (V8021P_FORBID.equals(sp8021P.getSelectedItem())) {
                ToastUtil.getInstance().toastShowS("802.1p 不能为禁止");
                return false;
            }
        }

        return true;
    }

    /**
     * Copies the whole form into a new WanConfigInfo, including rows that are hidden, so static
     * and PPPoE fields travel in every request. Route model, IP mode and service types are stored
     * as their spinner labels.
     */
    private WanConfigInfo generateWanConfigInfo() {
        WanConfigInfo wanConfigInfo = new WanConfigInfo();
        wanConfigInfo.setRouteModel(spRouteMode.getSelectedItem().toString());
        wanConfigInfo.setIpMode(spIpMode.getSelectedItem().toString());
        wanConfigInfo.setVlanEnable(chkVLAN.isChecked());
        wanConfigInfo.setNat(chkNAT.isChecked());
        // Writes "0" into the visible VLAN ID field as a side effect, so the request carries VLAN
        // ID "0" whenever VLAN is off.
        if (!chkVLAN.isChecked()) {
            etVlanId.setText("0");
        }
        wanConfigInfo.setVlanId(etVlanId.getText().toString());

        // A numeric label is stored as-is (for example "3" gives "3"); V8021P_FORBID or a blank
        // label gives "-1".
        if (!sp8021P
                .getSelectedItem().toString().trim().isEmpty()
                && !this.V8021P_FORBID.equals(sp8021P.getSelectedItem()
                .toString())) {
            wanConfigInfo.setVlan8021p(sp8021P.getSelectedItem().toString().trim());
        } else {
            wanConfigInfo.setVlan8021p("-1");
        }

        // The service type comes from whichever spinner belongs to the chosen route model.
        if ("Bridge".equals(wanConfigInfo.getRouteModel())) {
            wanConfigInfo.setServiceType(spBridgeServiceType.getSelectedItem().toString());
        } else {
            wanConfigInfo.setServiceType(spRouteServiceType.getSelectedItem().toString());
        }
        wanConfigInfo.setBindPort1(chkBindPort1.isChecked());
        wanConfigInfo.setBindPort2(chkBindPort2.isChecked());
        wanConfigInfo.setBindPort3(chkBindPort3.isChecked());
        wanConfigInfo.setBindPort4(chkBindPort4.isChecked());
        wanConfigInfo.setIpaddress(etIpaddress.getText().toString());
        wanConfigInfo.setGate(etGate.getText().toString());
        wanConfigInfo.setMask(etMask.getText().toString());
        wanConfigInfo.setDns(etDns.getText().toString());
        if (!(etBackDns.getText() == null || "0.0.0.0".equals(etBackDns.getText().toString()))) {
            wanConfigInfo.setBackDns(etBackDns.getText().toString());
        }
        wanConfigInfo.setUserName(etUsername.getText().toString());
        wanConfigInfo.setPassword(etPassword.getText().toString());

        return wanConfigInfo;
    }

    @Override
    @SuppressLint("WrongConstant")
    public void initView(View v) {
        // Finds the widgets, wires the VLAN box and both buttons, then builds the spinners.
        // initSpin must run before setInitStatus, because setInitStatus and the VLAN listener both
        // use sp8021P, which initSpin assigns.
        this.view = v;
        layoutPPPOE = (LinearLayout) v.findViewById(R.id.layoutPPPOE);
        layoutStatic = (LinearLayout) v.findViewById(R.id.layoutStatic);
        layoutBindPort = (LinearLayout) v.findViewById(R.id.layoutBindPort);
        layoutIpMode = (LinearLayout) v.findViewById(R.id.layoutIpModel);
        layoutVlanId = (LinearLayout) v.findViewById(R.id.layoutFive);
        layoutBridgeServiceType = (LinearLayout) v.findViewById(R.id.layoutBirdgeServiceType);
        layoutRouteServiceType = (LinearLayout) v.findViewById(R.id.layoutRouteServiceType);


        chkBindPort1 = (CheckBox) v.findViewById(R.id.chkBindPort1);
        chkBindPort2 = (CheckBox) v.findViewById(R.id.chkBindPort2);
        chkBindPort3 = (CheckBox) v.findViewById(R.id.chkBindPort3);
        chkBindPort4 = (CheckBox) v.findViewById(R.id.chkBindPort4);
        chkNAT = (CheckBox) v.findViewById(R.id.chkNAT);
        chkVLAN = (CheckBox) v.findViewById(R.id.chkVLAN);

        etIpaddress = (EditText) v.findViewById(R.id.etWanIpaddress);
        etMask = (EditText) v.findViewById(R.id.etWanMask);
        etGate = (EditText) v.findViewById(R.id.etWanNetGate);
        etDns = (EditText) v.findViewById(R.id.etWanDns);
        etBackDns = (EditText) v.findViewById(R.id.etWanBackDns);
        etUsername = (EditText) v.findViewById(R.id.etPPPOEUsername);
        etPassword = (EditText) v.findViewById(R.id.etPPPOEPassword);
        etServerName = (EditText) v.findViewById(R.id.etPPPOEServerName);
        etVlanId = (EditText) v.findViewById(R.id.etVlanId);

        //钩选vlan
        chkVLAN.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Checking enables the VLAN ID, resets 802.1p to index 2 (label "1") and shows it.
            // Unchecking disables and empties the ID and hides 802.1p.
            @SuppressLint("WrongConstant")
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    etVlanId.setEnabled(true);
                    sp8021P.setSelection(2);
                    sp8021P.setVisibility(View.VISIBLE);
                    sp802pTitle.setVisibility(View.VISIBLE);
                } else {
                    etVlanId.setEnabled(false);
                    etVlanId.setText("");
                    sp8021P.setVisibility(View.GONE);
                    sp802pTitle.setVisibility(View.GONE);
                }
            }
        });

        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);

        Button btnSaveWan = (Button) v.findViewById(R.id.btnSaveWan);
        btnSaveWan.setOnClickListener(new View.OnClickListener() {
            // Does nothing until spRouteName has a selection, which needs a loaded list or the
            // NEW_ROUTE placeholder. Otherwise it validates, builds the config and sends it. The
            // progress bar stays visible until the matching reply reaches showHandler.
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                if (spRouteName.getSelectedItem() == null) {
                    return;
                }
                if (!validate()) {
                    return;
                }
                WanConfigInfo wanConfigInfo = generateWanConfigInfo();

                boolean isNewRoute = NEW_ROUTE.equals(spRouteName.getSelectedItem().toString());
                // Only an update names the interface it targets; an add leaves wanIfName unset.
                if (!isNewRoute) {
                    wanConfigInfo.setWanIfName(spRouteName.getSelectedItem().toString());
                }
                progressBar.setVisibility(View.VISIBLE);
                if (isNewRoute) {
                    ServiceEngine.getServiceEngine().sendDataToService(new AddWanConfigInfoSignal(wanConfigInfo));
                } else {
                    ServiceEngine.getServiceEngine().sendDataToService(new UpdateWanConfigInfoSignal(wanConfigInfo));
                }
            }
        });

        Button btnRemoveWan = (Button) v.findViewById(R.id.btnRemoveWan);
        btnRemoveWan.setOnClickListener(new View.OnClickListener() {

            // Deletion is refused in WAN mode. Otherwise it asks for confirmation, and the real
            // work runs in the dialog's positive listener.
            @Override
            public void onClick(View v) {
                if (startFromWan) {
                    ToastUtil.getInstance().toastShowS("WAN模式下不能删除配置！");
                    return;
                }
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (spRouteName.getSelectedItem() == null) {
                            return;
                        }
                        if (NEW_ROUTE.equals(spRouteName.getSelectedItem().toString())) {
                            ToastUtil.getInstance().toastShowS("请选择要删除的连接！");
                            return;
                        }

                        String wanIfName = "";
                        for (WanConfigInfo w : wanConfigInfos) {
                            if (w.getWanIfName().equals(spRouteName.getSelectedItem().toString())) {
                                wanIfName = w.getWanIfName();
                                break;
                            }
                        }
                        WanConfigInfo wanConfigInfo = new WanConfigInfo();
                        wanConfigInfo.setWanIfName(wanIfName);
                        progressBar.setVisibility(View.VISIBLE);

                        ServiceEngine.getServiceEngine().sendDataToService(new DeleteWanConfigInfoSignal(wanConfigInfo));

                    }
                };

                DialogUtil.showCommonOkCancelAlertDialog(context, "提示", "确定要删除吗?",
                        listener, null);
            }
        });
        this.initSpin();
        this.setInitStatus();

        // The first fetch waits 500 ms here plus the 1000 ms inside doGetData, so the request goes
        // out about 1.5 s after initView.
        showHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                doGetData();
            }
        }, 500);

        // In WAN mode the bind-port row stays hidden, because the spinner listeners that show it
        // check startFromWan first.
        if (startFromWan) {
            layoutBindPort.setVisibility(View.GONE);
        }

    }

    @Override
    public void doBusiness(Context mContext) {
        // Registers showHandler with ServiceEngine so replies reach handleMessage; onDestroy
        // unregisters it.
        ServiceEngine.getServiceEngine().addHandler(showHandler);
    }

    public void doGetData() {
        // Every fetch is delayed by 1000 ms on showHandler, so onDestroy's
        // removeCallbacksAndMessages can cancel a request that has not gone out yet.
        showHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ServiceEngine.getServiceEngine().newSendDataToService(new GetWanConfigInfoSignal());
            }
        }, 1000);

        first = false;
    }

    private void initSpin() {
        // Sets up five spinners and their listeners. The IP-mode and route-mode item lists depend
        // on startFromWan, so setContext must have run already.
        sp802pTitle = (TextView) view.findViewById(R.id.sp8021p_title);

        spRouteMode = (Spinner) view.findViewById(R.id.spRouteMode);
        spBridgeServiceType = (Spinner) view.findViewById(R.id.spBridgeServiceType);
        spRouteServiceType = (Spinner) view.findViewById(R.id.spRouteServiceType);
        spRouteName = (Spinner) view.findViewById(R.id.spRouteName);
        spIpMode = (Spinner) view.findViewById(R.id.spIpMode);
        sp8021P = (Spinner) view.findViewById(R.id.sp8021p);

        // Index 0 means no priority, and index n+1 holds priority n. changeSpRouteName relies on
        // this, so a stored "5" maps to index 6.
        String[] boolItems = new String[]{V8021P_FORBID, "0", "1", "2", "3", "4", "5", "6", "7"};
        ArrayAdapter<String> adapter824p = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, boolItems);
        adapter824p.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp8021P.setAdapter(adapter824p);

        sp8021P.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View itemView,
                                       int position, long id) {


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        String[] ipModes;
        if (startFromWan) {
            // The WAN-mode list has no PPPoE, so position 2 does not exist in this mode.
            ipModes = new String[]{"DHCP", "Static"};
        } else {
            ipModes = new String[]{"DHCP", "Static", "PPPoE"};
        }
        ArrayAdapter<String> routeModeAdapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, ipModes);
        routeModeAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spIpMode.setAdapter(routeModeAdapter);
        final String[] finalIpModes = ipModes;
        spIpMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view,
                                       int i, long l) {

                // The code is chosen from the item's label rather than its position, so the same
                // mapping works for both lists; any label other than DHCP or Static counts as
                // PPPoE.
                int ipModeSelectItem = 2;

                if ("DHCP".equals(finalIpModes[i])) {
                    ipModeSelectItem = 0;
                } else {
                    if ("Static".equals(finalIpModes[i])) {
                        ipModeSelectItem = 1;
                    } else {
                        ipModeSelectItem = 2;
                    }
                }

                selectIpMode(ipModeSelectItem);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }

        });

        String[] routeModes;
        if (startFromWan) {
            // In WAN mode, index 0 is "Route", whereas elsewhere it is "Bridge". This is why
            // changeSpRouteName's setSelection(0) means a different mode in each case.
            routeModes = new String[]{"Route"};
        } else {
            routeModes = new String[]{"Bridge", "Route"};
        }

        ArrayAdapter<String> routeModeAdapter1 = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, routeModes);
        routeModeAdapter1
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spRouteMode.setAdapter(routeModeAdapter1);
        final String[] finalRouteModels = routeModes;
        spRouteMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @SuppressLint("WrongConstant")
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view,
                                       int i, long l) {
                if ("Bridge".equals(finalRouteModels[i])) {
                    selectRouteMode(true);
                } else {
                    selectRouteMode(false);
                    // Outside WAN mode, choosing Route for a new connection, or before any name is
                    // listed, preselects PPPoE. That selection then sets the route service type to
                    // "INTERNET" through selectIpMode(2).
                    if (!startFromWan && (spRouteName.getSelectedItem() == null || NEW_ROUTE.equals(spRouteName.getSelectedItem().toString()))) {
                        spIpMode.setSelection(2);
                    }
                }
                if (!startFromWan) {
                    layoutBindPort.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }

        });

        // This order fixes the indexes used in changeSpRouteName: TR069 0, TR069_INTERNET 1,
        // INTERNET 2, OTHER 3.
        final String[] finalRouteServiceTypes = {"TR069", "TR069_INTERNET", "INTERNET", "OTHER"};
        ArrayAdapter<String> routeServiceTypeAdapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, finalRouteServiceTypes);
        routeServiceTypeAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spRouteServiceType.setAdapter(routeServiceTypeAdapter);
        spRouteServiceType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Index 0 is INTERNET and index 1 is OTHER; changeSpRouteName maps any non-INTERNET bridge
        // type to 1.
        final String[] finalBridgeServiceTypes = {"INTERNET", "OTHER"};
        ArrayAdapter<String> bridgeServiceTypeAdapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, finalBridgeServiceTypes);
        bridgeServiceTypeAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spBridgeServiceType.setAdapter(bridgeServiceTypeAdapter);
        spBridgeServiceType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
                // Bridge with OTHER calls forBiddenBridgeAndOther; any other pair shows the
                // bind-port row outside WAN mode.
                if ("Bridge".equals(spRouteMode.getSelectedItem().toString()) && "OTHER".equals(finalBridgeServiceTypes[position])) {
                    forBiddenBridgeAndOther();
                } else {
                    if (!startFromWan) {
                        layoutBindPort.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }


    private void forBiddenBridgeAndOther() {
    }

    /**
     * Rebuilds spRouteName from the list. With entries a and b it shows [a, b] in WAN mode and
     * [NEW_ROUTE, a, b] otherwise. The new adapter's selection listener passes positions to
     * changeSpRouteName.
     */
    private void show(List<WanConfigInfo> wanConfigInfos) {
        this.setInitStatus();
        String[] wanIfNames = null;
        if (wanConfigInfos != null && wanConfigInfos.size() > 0) {
            if (startFromWan) {
                int i = 0;
                wanIfNames = new String[wanConfigInfos.size()];
                for (WanConfigInfo wanConfigInfo : wanConfigInfos) {
                    wanIfNames[i] = wanConfigInfo.getWanIfName();
                    i++;
                }
            } else {
                int i = 1;
                wanIfNames = new String[wanConfigInfos.size() + 1];
                wanIfNames[0] = NEW_ROUTE;
                for (WanConfigInfo wanConfigInfo : wanConfigInfos) {
                    wanIfNames[i] = wanConfigInfo.getWanIfName();
                    i++;
                }
            }
        } else {
            // With an empty list in WAN mode, the method returns before replacing the adapter, so
            // spRouteName keeps its previous adapter, or none if nothing was loaded yet, in which
            // case save does nothing.
            if (startFromWan) {
                return;
            }
            wanIfNames = new String[1];
            wanIfNames[0] = NEW_ROUTE;
        }
        ArrayAdapter<String> adapterDelWan = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, wanIfNames);
        adapterDelWan.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spRouteName.setAdapter(adapterDelWan);
        spRouteName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View itemView,
                                       int position, long id) {

                changeSpRouteName(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

    }

    /**
     * Copies the entry at the chosen position into the form. In WAN mode the position indexes
     * wanConfigInfos directly; otherwise position 0 is NEW_ROUTE and entry k sits at position k+1.
     */
    public void changeSpRouteName(int position) {
        if (startFromWan) {
            WanConfigInfo item = wanConfigInfos.get(position);
            // In WAN mode index 0 of spRouteMode is "Route". An unknown IP mode falls back to
            // DHCP, and an unknown service type falls back to TR069.
            spRouteMode.setSelection(0);
            if ("DHCP".equals(item.getIpMode())) {
                spIpMode.setSelection(0);
                selectIpMode(0);
            } else if ("Static".equals(item.getIpMode())) {
                spIpMode.setSelection(1);
                selectIpMode(1);
            } else {
                spIpMode.setSelection(0);
                selectIpMode(0);
            }

            if ("TR069".equals(item.getServiceType())) {
                spRouteServiceType.setSelection(0);
            } else if ("TR069_INTERNET".equals(item.getServiceType())) {
                spRouteServiceType.setSelection(1);
            } else if ("INTERNET".equals(item.getServiceType())) {
                spRouteServiceType.setSelection(2);
            } else if ("OTHER".equals(item.getServiceType())) {
                spRouteServiceType.setSelection(3);
            } else {
                spRouteServiceType.setSelection(0);
            }
            etIpaddress.setText(item.getIpaddress());
            etMask.setText(item.getMask());
            etGate.setText(item.getGate());
            etDns.setText(item.getDns());
            etBackDns.setText(item.getBackDns());
            etUsername.setText(item.getUserName());
            etPassword.setText(item.getPassword());
            etServerName.setText(item.getServerName());

            chkNAT.setChecked(item.isNat());
            // The VLAN box is set before the ID and 802.1p, so the listener's clearing or reset
            // runs first and the entry's own values win.
            chkVLAN.setChecked(item.isVlanEnable());

            chkBindPort1.setChecked(item.isBindPort1());
            chkBindPort2.setChecked(item.isBindPort2());
            chkBindPort3.setChecked(item.isBindPort3());
            chkBindPort4.setChecked(item.isBindPort4());

            // A stored VLAN ID of "-1" is shown as an empty field.
            if (!"-1".equals(item.getVlanId())) {
                etVlanId.setText(item.getVlanId());
            } else {
                etVlanId.setText("");
            }


            // A missing, blank or V8021P_FORBID priority selects index 2 (label "1"); otherwise
            // priority k selects index k+1, for example "7" gives 8.
            if (item.getVlan8021p() == null || item.getVlan8021p().trim().isEmpty() || V8021P_FORBID.equals(item.getVlan8021p())) {
                sp8021P.setSelection(2);
            } else {
                int k = Integer.parseInt(item.getVlan8021p());
                sp8021P.setSelection(k + 1);
            }
            return;
        }
        // The new-connection entry resets visibility, selects Bridge (index 0 outside WAN mode)
        // and checks VLAN, which enables the ID and shows 802.1p at "1". It also clears NAT and
        // all bind ports.
        if (position == 0) {
            this.setInitStatus();
            spRouteMode.setSelection(0);
            chkVLAN.setChecked(true);
            chkNAT.setChecked(false);

            chkBindPort1.setChecked(false);
            chkBindPort2.setChecked(false);
            chkBindPort3.setChecked(false);
            chkBindPort4.setChecked(false);
        } else {
            WanConfigInfo item = wanConfigInfos.get(position - 1);
            // For a Bridge entry only the bridge service type is restored; the IP mode and route
            // service type keep their current selections.
            if ("Bridge".equals(item.getRouteModel())) {
                spRouteMode.setSelection(0);

                if ("INTERNET".equals(item.getServiceType())) {
                    spBridgeServiceType.setSelection(0);
                } else {
                    spBridgeServiceType.setSelection(1);
                }
            } else {
                spRouteMode.setSelection(1);
                if ("DHCP".equals(item.getIpMode())) {
                    spIpMode.setSelection(0);
                    selectIpMode(0);
                } else if ("Static".equals(item.getIpMode())) {
                    spIpMode.setSelection(1);
                    selectIpMode(1);
                } else if ("PPPoE".equals(item.getIpMode())) {
                    spIpMode.setSelection(2);
                    selectIpMode(2);
                } else {
                    spIpMode.setSelection(0);
                    selectIpMode(0);
                }

                if ("TR069".equals(item.getServiceType())) {
                    spRouteServiceType.setSelection(0);
                } else if ("TR069_INTERNET".equals(item.getServiceType())) {
                    spRouteServiceType.setSelection(1);
                } else if ("INTERNET".equals(item.getServiceType())) {
                    spRouteServiceType.setSelection(2);
                } else if ("OTHER".equals(item.getServiceType())) {
                    spRouteServiceType.setSelection(3);
                } else {
                    spRouteServiceType.setSelection(0);
                }
            }

            etIpaddress.setText(item.getIpaddress());
            etMask.setText(item.getMask());
            etGate.setText(item.getGate());
            etDns.setText(item.getDns());
            etBackDns.setText(item.getBackDns());
            etUsername.setText(item.getUserName());
            etPassword.setText(item.getPassword());
            etServerName.setText(item.getServerName());

            chkNAT.setChecked(item.isNat());
            chkVLAN.setChecked(item.isVlanEnable());

            chkBindPort1.setChecked(item.isBindPort1());
            chkBindPort2.setChecked(item.isBindPort2());
            chkBindPort3.setChecked(item.isBindPort3());
            chkBindPort4.setChecked(item.isBindPort4());


            if (!"-1".equals(item.getVlanId())) {
                etVlanId.setText(item.getVlanId());
            } else {
                etVlanId.setText("");
            }



            if (item.getVlan8021p() == null || item.getVlan8021p().trim().isEmpty() || V8021P_FORBID.equals(item.getVlan8021p())) {
                sp8021P.setSelection(2);
            } else {
                // A non-numeric priority is logged and leaves the 802.1p spinner where the VLAN
                // listener put it.
                try {
                    int k = Integer.parseInt(item.getVlan8021p());
                    sp8021P.setSelection(k + 1);
                } catch (Exception e) {
                    LogcatUtil.d(e.getMessage());
                }
            }

        }
    }

    /**
     * Stores the hosting activity and the WAN-mode flag. It must run before initView, which reads
     * both to build adapters and choose item lists.
     */
    public void setContext(OnuSettingActivity onuSettingActivity, boolean b) {
        this.context = onuSettingActivity;
        this.startFromWan = b;
    }

    @Override
    public void onDestroy() {
        // Sends ClearSignal, then drops every pending runnable and message on showHandler,
        // including a delayed fetch, and finally unregisters the handler so no further replies
        // reach it.
        super.onDestroy();
        ServiceEngine.getServiceEngine().newSendDataToService(new ClearSignal());
        showHandler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(showHandler);
    }
}
