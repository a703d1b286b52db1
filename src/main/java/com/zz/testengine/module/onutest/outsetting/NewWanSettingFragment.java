/*
 * Builds the screen for adding, editing and deleting WAN connection settings. It has two variants,
 * chosen by startFromWan. initView binds the widgets and spinners. onPageStart creates a
 * WanSettingOperation whose listener receives the saved connections; show() turns them into the
 * route-name spinner, and changeSpRouteName copies the chosen entry into the widgets. Spinner
 * listeners cascade into selectRouteMode and selectIpMode, which decide which sections are
 * visible. On save, validate checks only the visible sections, and generateWanConfigInfo packs
 * every widget into a WanConfigInfo for add or update. Results come back through the listener,
 * which closes or relabels the progress dialog.
 */
package com.zz.testengine.module.onutest.outsetting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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

import com.dalrevex.sdk.operation.WanSettingOperation;
import com.dalrevex.sdk.pojo.onutest.WanConfigInfo;
import com.dalrevex.sdk.util.LogcatUtil;
import com.dalrevex.sdk.util.ToastUtil;
import com.zz.testengine.BaseFragment;
import com.zz.testengine.R;
import com.zz.testengine.util.CommonUtil;
import com.zz.testengine.util.DialogUtil;
import com.zz.testengine.widget.AddressInputBoxView;

import java.util.List;

public class NewWanSettingFragment extends BaseFragment {
    private View view;
    private Activity context;
    /**
     * Created in onPageStart and closed and nulled in onPageEnd and onDestroy. The save and delete
     * handlers check it for null, so a request made while the page is inactive sends nothing.
     */
    private WanSettingOperation wanSettingOperation;
    /**
     * Set by the listener's show callback before the spinner is rebuilt. changeSpRouteName indexes
     * into it by spinner position, and the delete handler searches it by interface name, so it
     * must stay in the same order show() used for the names.
     */
    private List<WanConfigInfo> wanConfigInfos;

    /**
     * The label at position 0 of the 802.1p spinner, so priorities 0 to 7 sit at positions 1 to 8.
     * With VLAN enabled, validate rejects it, and generateWanConfigInfo sends "-1" in its place.
     */
    private final String V8021P_FORBID = "禁止";
    /**
     * The label at position 0 of the route-name spinner outside WAN mode. Comparing the selected
     * label against it decides whether save adds or updates, and whether delete is refused.
     */
    private final String NEW_ROUTE = "新增连接";

    /**
     * Set only through setContext. initSpin reads it, along with context, when it builds the
     * spinner arrays, so setContext has to run before initView for the WAN variant to take effect.
     */
    private boolean startFromWan;//true：WAN模式  false：非WAN模式

    private LinearLayout layoutStatic = null;
    private LinearLayout layoutPPPOE = null;
    private LinearLayout layoutBindPort = null;

    private LinearLayout layoutIpMode = null;
    private LinearLayout layoutVlanId = null;
    private LinearLayout layoutBridgeServiceType = null;
    private LinearLayout layoutRouteServiceType = null;


    private CheckBox chkBindPort1 = null;
    private CheckBox chkBindPort2 = null;
    private CheckBox chkBindPort3 = null;
    private CheckBox chkBindPort4 = null;

    private CheckBox chkNAT = null;
    private CheckBox chkVLAN = null;

    private EditText etIpaddress = null;
    private EditText etMask = null;
    private EditText etGate = null;
    private EditText etDns = null;
    private EditText etBackDns = null;

    private AddressInputBoxView etIpaddress2 = null;
    private AddressInputBoxView etMask2 = null;
    private AddressInputBoxView etGate2 = null;
    private AddressInputBoxView etDns2 = null;
    private AddressInputBoxView etBackDns2 = null;


    private EditText etUsername = null;
    private EditText etPassword = null;
    private EditText etServerName = null;
    private EditText etVlanId = null;
    private TextView sp802pTitle = null;

    private Spinner spRouteMode;
    private Spinner spBridgeServiceType;
    private Spinner spRouteServiceType;
    private Spinner spRouteName;
    private Spinner spIpMode;
    private Spinner sp8021P;


    /**
     * Resets the sections to the base layout for the current mode. It is called from initView,
     * show() and changeSpRouteName for a new connection. It reads sp8021P, so it can only run
     * after initSpin has bound the spinners. In WAN mode it unchecks and hides the VLAN box, so
     * VLAN is always sent as disabled there.
     */
    @SuppressLint("WrongConstant")
    private void setInitStatus() {
        if (startFromWan) {//wan模式页面
            layoutBridgeServiceType.setVisibility(View.GONE);
            layoutRouteServiceType.setVisibility(View.GONE);
            layoutVlanId.setVisibility(View.GONE);
            layoutStatic.setVisibility(View.GONE);
            layoutPPPOE.setVisibility(View.GONE);
            layoutIpMode.setVisibility(View.VISIBLE);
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

            // Position 1 is priority "0", because position 0 holds the V8021P_FORBID label.
            sp8021P.setSelection(1);
            chkNAT.setVisibility(View.GONE);
        }

    }

    /**
     * This shows or hides the sections that depend on Bridge versus Route. In Route mode the
     * Static section follows the IP mode spinner.
     */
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
            // a new connection's defaults; an existing WAN keeps what the device holds
            Object routeName = spRouteName.getSelectedItem();
            // A null selection happens before show() has given the route-name spinner an adapter,
            // and it is treated like a new connection.
            if (routeName == null || NEW_ROUTE.equals(routeName.toString())) {
                chkBindPort1.setChecked(false);
                chkBindPort2.setChecked(false);
                chkBindPort3.setChecked(false);
                chkBindPort4.setChecked(false);
                chkNAT.setChecked(true);
            }

            chkNAT.setVisibility(View.VISIBLE);

            layoutBridgeServiceType.setVisibility(View.GONE);
            layoutRouteServiceType.setVisibility(View.VISIBLE);
            layoutIpMode.setVisibility(View.VISIBLE);
            // The bridge branch hid the PPPoE and Static sections, so each is restored here only
            // when it is already the selected IP mode.
            if (spIpMode.getSelectedItem().toString().equals("PPPoE")) {
                layoutPPPOE.setVisibility(View.VISIBLE);
            } else if (spIpMode.getSelectedItem().toString().equals("Static")) {
                layoutStatic.setVisibility(View.VISIBLE);
            }

            // WAN mode hides the NAT box and route service type again after the shared Route path
            // made them visible.
            if (startFromWan) {//wan 模式走这里
                chkNAT.setVisibility(View.GONE);
                layoutRouteServiceType.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Takes a mode code rather than a spinner position: 0 is DHCP, 1 is Static, and any other
     * value is PPPoE. Choosing PPPoE moves the route service type to position 2 ("INTERNET"). In
     * Route mode, that selection change makes the service-type listener clear and disable the four
     * bind ports.
     */
    @SuppressLint("WrongConstant")
    private void selectIpMode(int selectPosition) {


        if (selectPosition == 0) {
            layoutPPPOE.setVisibility(View.GONE);
            layoutStatic.setVisibility(View.GONE);
        } else if (selectPosition == 1) {
            layoutPPPOE.setVisibility(View.GONE);
            layoutStatic.setVisibility(View.VISIBLE);
        } else {
            layoutPPPOE.setVisibility(View.VISIBLE);
            layoutStatic.setVisibility(View.GONE);
            spRouteServiceType.setSelection(2);
        }


    }

    /**
     * Checks only the sections that are currently visible, so hidden fields are never required. It
     * toasts the first problem and returns false at once. The address checks use the
     * AddressInputBoxView fields, the same ones generateWanConfigInfo reads. Backup DNS is not
     * checked.
     */
    @SuppressLint("WrongConstant")
    private boolean validate() {

        if (layoutStatic.getVisibility() == View.VISIBLE) {
            if (CommonUtil.isEmpty(etIpaddress2) || CommonUtil.isEmpty(etMask2) ||
                    CommonUtil.isEmpty(etGate2) || CommonUtil.isEmpty(etDns2)) {
                ToastUtil.getInstance().toastShowS("ip地址、子网掩码、网关、DNS不能为空");
                return false;
            } else if (!CommonUtil.isIpAddress(etIpaddress2.getAddressText()) || !CommonUtil.isIpAddress(etMask2.getAddressText()) ||
                    !CommonUtil.isIpAddress(etGate2.getAddressText()) ||
                    !CommonUtil.isIpAddress(etDns2.getAddressText())) {
                ToastUtil.getInstance().toastShowS("ip地址、子网掩码、网关、DNS其中存在格式不对！");
                return false;
            }

        }

        if (layoutPPPOE.getVisibility() == View.VISIBLE) {
            if (CommonUtil.isEmpty(etUsername) || CommonUtil.isEmpty(etPassword)) {
                ToastUtil.getInstance().toastShowS("用户名、密码不能为空");
                return false;
            }
        }


        // The VLAN ID and 802.1p rules apply only while VLAN is checked. When it is unchecked,
        // generateWanConfigInfo supplies "0" and "-1" instead.
        if (chkVLAN.isChecked()) {//如果启用了VLAN
            if (CommonUtil.isEmpty(etVlanId)) {
                ToastUtil.getInstance().toastShowS("VLAN ID不能为空");
                return false;
            }

            // The spinner's items are plain Strings, so the selected item is compared directly
            // with the label.
            if (V8021P_FORBID.equals(sp8021P.getSelectedItem())) {
                ToastUtil.getInstance().toastShowS("802.1p 不能为" + V8021P_FORBID);
                return false;
            }
        }
        return true;
    }

    /**
     * Reads every widget whatever its visibility. Static addresses and PPPoE credentials are
     * packed even when DHCP is selected, and the bind-port values are sent even when they are
     * disabled. Call it only after validate succeeds, because it assumes the route-mode, IP-mode
     * and service spinners each have a selection.
     */
    private WanConfigInfo generateWanConfigInfo() {

        WanConfigInfo wanConfigInfo = new WanConfigInfo();

        wanConfigInfo.setRouteModel(spRouteMode.getSelectedItem().toString());
        wanConfigInfo.setIpMode(spIpMode.getSelectedItem().toString());
        wanConfigInfo.setVlanEnable(chkVLAN.isChecked());
        wanConfigInfo.setNat(chkNAT.isChecked());

        //当连接复选框 VlanEnable 不勾选时，vlan ID 显示值为0，勾选时，vlan ID可以编辑
        if (!chkVLAN.isChecked()) {
            // Writes "0" back into the visible field, so the form itself shows 0 after saving with
            // VLAN off. For example, VLAN unchecked gives vlanId "0" and vlan8021p "-1".
            etVlanId.setText("0");
        }
        wanConfigInfo.setVlanId(etVlanId.getText().toString());

        //802.1p
        if (chkVLAN.isChecked() && !sp8021P.getSelectedItem().toString().trim().isEmpty() && !V8021P_FORBID.equals(sp8021P.getSelectedItem().toString())) {
            wanConfigInfo.setVlan8021p(sp8021P.getSelectedItem().toString().trim());
        } else {
            wanConfigInfo.setVlan8021p("-1");
        }

        // Only the service-type spinner that matches the route mode is read, so the other
        // spinner's leftover selection is ignored.
        if ("Bridge".equals(wanConfigInfo.getRouteModel())) {
            wanConfigInfo.setServiceType(spBridgeServiceType.getSelectedItem().toString());
        } else {
            wanConfigInfo.setServiceType(spRouteServiceType.getSelectedItem().toString());
        }

        wanConfigInfo.setBindPort1(chkBindPort1.isChecked());
        wanConfigInfo.setBindPort2(chkBindPort2.isChecked());
        wanConfigInfo.setBindPort3(chkBindPort3.isChecked());
        wanConfigInfo.setBindPort4(chkBindPort4.isChecked());


        wanConfigInfo.setIpaddress(etIpaddress2.getAddressText());
        wanConfigInfo.setGate(etGate2.getAddressText());
        wanConfigInfo.setMask(etMask2.getAddressText());
        wanConfigInfo.setDns(etDns2.getAddressText());

        if (etBackDns2.getAddressText() != null && !"0.0.0.0".equals(etBackDns2.getAddressText())) {
            wanConfigInfo.setBackDns(etBackDns2.getAddressText());
        }

        // PPPoE credentials are trimmed before sending, so leading or trailing spaces typed in the
        // fields are dropped.
        wanConfigInfo.setUserName(etUsername.getText().toString().trim());
        wanConfigInfo.setPassword(etPassword.getText().toString().trim());

        return wanConfigInfo;
    }

    /**
     * Holds only the most recently shown dialog. Each showDialog replaces the reference, and
     * modifyMessage and dismiss act on that latest one.
     */
    private ProgressDialog progressDialog;

    /**
     * The dialog cannot be cancelled by back or an outside touch. It closes through dismiss()
     * after a success callback or through its negative button. A failure callback only changes its
     * message, so the user closes it with that button.
     */
    private void showDialog(String message) {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("提示");
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        progressDialog.show();
    }

    /**
     * Used by failType so the dialog stays open and shows the failure text instead of closing.
     */
    private void modifyMessage(String message) {
        if (progressDialog != null) {
            progressDialog.setMessage(message);
        }

    }


    private void dismiss() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

    }


    private final int TIME_OUT = 123;
    private ProgressBar progressBar;

    @Override
    public int bindLayout() {
        return R.layout.onu_wansetting;
    }

    @Override
    public void widgetClick(View v) {

    }

    /**
     * Binds the widgets and attaches the VLAN, save and delete handlers, then runs initSpin and
     * then setInitStatus. That order matters because setInitStatus and the VLAN listener use
     * sp8021P and sp802pTitle, which only initSpin binds.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void initView(View view) {
        this.view = view;
        layoutPPPOE = (LinearLayout) view.findViewById(R.id.layoutPPPOE);
        layoutStatic = (LinearLayout) view.findViewById(R.id.layoutStatic);
        layoutBindPort = (LinearLayout) view.findViewById(R.id.layoutBindPort);
        layoutIpMode = (LinearLayout) view.findViewById(R.id.layoutIpModel);
        layoutVlanId = (LinearLayout) view.findViewById(R.id.layoutFive);

        layoutBridgeServiceType = (LinearLayout) view.findViewById(R.id.layoutBirdgeServiceType);
        layoutRouteServiceType = (LinearLayout) view.findViewById(R.id.layoutRouteServiceType);

        chkBindPort1 = (CheckBox) view.findViewById(R.id.chkBindPort1);
        chkBindPort2 = (CheckBox) view.findViewById(R.id.chkBindPort2);
        chkBindPort3 = (CheckBox) view.findViewById(R.id.chkBindPort3);
        chkBindPort4 = (CheckBox) view.findViewById(R.id.chkBindPort4);

        chkNAT = (CheckBox) view.findViewById(R.id.chkNAT);
        chkVLAN = (CheckBox) view.findViewById(R.id.chkVLAN);

        etIpaddress = (EditText) view.findViewById(R.id.etWanIpaddress);
        etMask = (EditText) view.findViewById(R.id.etWanMask);
        etGate = (EditText) view.findViewById(R.id.etWanNetGate);
        etDns = (EditText) view.findViewById(R.id.etWanDns);
        etBackDns = (EditText) view.findViewById(R.id.etWanBackDns);

        etIpaddress2 = (AddressInputBoxView) view.findViewById(R.id.etWanIpaddress2);
        etMask2 = (AddressInputBoxView) view.findViewById(R.id.etWanMask2);
        etGate2 = (AddressInputBoxView) view.findViewById(R.id.etWanNetGate2);
        etDns2 = (AddressInputBoxView) view.findViewById(R.id.etWanDns2);
        etBackDns2 = (AddressInputBoxView) view.findViewById(R.id.etWanBackDns2);

        etUsername = (EditText) view.findViewById(R.id.etPPPOEUsername);
        etPassword = (EditText) view.findViewById(R.id.etPPPOEPassword);
        etServerName = (EditText) view.findViewById(R.id.etPPPOEServerName);
        etVlanId = (EditText) view.findViewById(R.id.etVlanId);

        // Dereferences sp8021P and sp802pTitle, which are bound later in initSpin, so the VLAN box
        // must not change state before initSpin runs. Checking it resets 802.1p to priority "0".
        // Unchecking it clears the VLAN ID, which is why changeSpRouteName writes the ID after
        // setting this box.
        chkVLAN.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    etVlanId.setEnabled(true);
                    sp8021P.setSelection(1);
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
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        Button btnSaveWan = (Button) view.findViewById(R.id.btnSaveWan);
        btnSaveWan.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                // No selection means show() has not built the list yet, or WAN mode received no
                // connections. In both cases saving is skipped without a message.
                if (spRouteName.getSelectedItem() == null) {
                    return;
                }

                if (!validate()) {
                    return;
                }

                WanConfigInfo wanConfigInfo = generateWanConfigInfo();

                // A new connection is added. An existing one is updated, keyed by the selected
                // label, which show() took from getWanIfName.
                boolean isNewRoute = NEW_ROUTE.equals(spRouteName.getSelectedItem().toString()) ? true : false;
                if (!isNewRoute) {
                    //修改
                    wanConfigInfo.setWanIfName(spRouteName.getSelectedItem().toString());
                }

                if (isNewRoute) {
                    // The dialog is shown before the request, and the listener's callbacks close
                    // it or change its text when the result arrives.
                    showDialog("正在添加，请等待！");
                    if (wanSettingOperation != null) {
                        wanSettingOperation.addWanConfigInfo(wanConfigInfo);
                    }

                } else {
                    showDialog("正在修改，请等待！");
                    if (wanSettingOperation != null) {
                        wanSettingOperation.updateWanConfigInfo(wanConfigInfo);
                    }

                }
            }
        });

        Button btnRemoveWan = (Button) view.findViewById(R.id.btnRemoveWan);
        btnRemoveWan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The PPPoE fields are cleared on every press, including in WAN mode and before
                // the confirmation is answered.
                etUsername.setText("");
                etPassword.setText("");
                if (startFromWan) {//wan模式，不能删除连接
                    ToastUtil.getInstance().toastShowS("WAN模式下不能删除配置！");

                } else {
                    DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            if (spRouteName.getSelectedItem() == null) {
                                return;
                            }

                            boolean isNewRoute = NEW_ROUTE.equals(spRouteName.getSelectedItem().toString()) ? true : false;
                            if (isNewRoute) {
                                ToastUtil.getInstance().toastShowS("请选择要删除的连接！");
                                return;
                            }
                            String wanIfName = "";
                            // Looks up the entry whose interface name equals the selected label.
                            // If none matches, wanIfName stays "" and the delete request is sent
                            // with an empty name.
                            for (WanConfigInfo temp : wanConfigInfos) {
                                if (temp.getWanIfName().equals(spRouteName.getSelectedItem().toString())) {
                                    wanIfName = temp.getWanIfName();
                                    break;
                                }
                            }

                            // A delete request carries only the interface name. Every other field
                            // stays at its WanConfigInfo default.
                            WanConfigInfo wanConfigInfo = new WanConfigInfo();
                            wanConfigInfo.setWanIfName(wanIfName);


                            showDialog("正在删除，请等待！");
                            if (wanSettingOperation != null) {
                                wanSettingOperation.deleteWanConfigInfo(wanConfigInfo);
                            }

                        }
                    };


                    // Passing a null cancel listener means declining does nothing beyond closing
                    // the confirmation.
                    DialogUtil.showCommonOkCancelAlertDialog(context, "提示", "确定要删除吗?", okListener, null);
                }

            }


        });

        // setInitStatus depends on the spinners bound here, so it must follow initSpin.
        initSpin();

        setInitStatus();

        // In WAN mode the port-binding section is hidden for good. Later listeners show it again
        // only outside WAN mode.
        if (startFromWan) {//wan模式不显示端口绑定
            layoutBindPort.setVisibility(View.GONE);
        }

    }


    /**
     * Binds the spinners and gives each an adapter and a listener. Those listeners cascade: a
     * route-mode change calls selectRouteMode and can select an IP mode, and an IP-mode change can
     * select a route service type, whose listener then enables or disables the bind ports.
     */
    private void initSpin() {
        sp802pTitle = (TextView) view.findViewById(R.id.sp8021p_title);

        spRouteMode = (Spinner) view.findViewById(R.id.spRouteMode);
        spBridgeServiceType = (Spinner) view.findViewById(R.id.spBridgeServiceType);
        spRouteServiceType = (Spinner) view.findViewById(R.id.spRouteServiceType);
        spRouteName = (Spinner) view.findViewById(R.id.spRouteName);

        spIpMode = (Spinner) view.findViewById(R.id.spIpMode);
        sp8021P = (Spinner) view.findViewById(R.id.sp8021p);


        // Position p + 1 holds priority p. changeSpRouteName relies on this, for example mapping a
        // stored "3" to position 4.
        String[] sp8021p = {V8021P_FORBID, "0", "1", "2", "3", "4", "5", "6", "7"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, sp8021p);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp8021P.setAdapter(adapter);
        sp8021P.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // The WAN variant has no PPPoE entry, so its spinner positions are 0 DHCP and 1 Static.
        final String[] ipModels;

        if (startFromWan) {//wan模式下 IPv4模式没有 “PPPoE”
            ipModels = new String[]{"DHCP", "Static"};
        } else {
            ipModels = new String[]{"DHCP", "Static", "PPPoE"};
        }

        ArrayAdapter<String> ipModel = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, ipModels);
        ipModel.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spIpMode.setAdapter(ipModel);
        spIpMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Maps the chosen label, not the position, to the selectIpMode code. This keeps
                // the codes right for both the two-entry and three-entry lists.
                int model = 2;
                if ("DHCP".equals(ipModels[i])) {
                    model = 0;
                } else if ("Static".equals(ipModels[i])) {
                    model = 1;
                } else {
                    model = 2;
                }
                selectIpMode(model);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Outside WAN mode, position 0 is Bridge and position 1 is Route; changeSpRouteName and
        // the new-connection path select by these positions. The WAN list has only Route.
        final String[] routeModes;
        if (startFromWan) {
            routeModes = new String[]{"Route"};
        } else {
            routeModes = new String[]{"Bridge", "Route"};
        }

        ArrayAdapter<String> spRouteModeAdap = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, routeModes);
        spRouteModeAdap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spRouteMode.setAdapter(spRouteModeAdap);
        spRouteMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Bridge checks all four ports before selectRouteMode runs, so the Bridge branch
                // never sees them cleared.
                boolean isBridge = false;
                if ("Bridge".equals(routeModes[i])) {
                    isBridge = true;
                    // Bridge mode binds all four ports by default. The Route path clears them
                    // again inside selectRouteMode for a new connection.
                    chkBindPort1.setChecked(true);
                    chkBindPort2.setChecked(true);
                    chkBindPort3.setChecked(true);
                    chkBindPort4.setChecked(true);
                    selectRouteMode(isBridge);
                } else {
                    selectRouteMode(isBridge);
                    // 无连接或“新增连接”时选中PPPoE
                    if (spRouteName.getSelectedItem() == null) {
                        spIpMode.setSelection(2);
                    } else if (NEW_ROUTE.equals(spRouteName.getSelectedItem().toString())) {
                        spIpMode.setSelection(2);
                    }
                }

                // Every route-mode change shows port binding again outside WAN mode, undoing any
                // earlier hiding.
                if (!startFromWan) {
                    layoutBindPort.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Positions are 0 TR069, 1 TR069_INTERNET, 2 INTERNET, 3 OTHER. changeSpRouteName and
        // selectIpMode select by these positions.
        String[] routeServiceType = new String[]{"TR069", "TR069_INTERNET", "INTERNET", "OTHER"};
        ArrayAdapter<String> spRouteServiceTypeAdap = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, routeServiceType);
        spRouteServiceTypeAdap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spRouteServiceType.setAdapter(spRouteServiceTypeAdap);
        spRouteServiceType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // TR069 or INTERNET in Route mode unchecks and disables all four ports. With these
                // values in Bridge mode, the port state is left as it is. TR069_INTERNET and OTHER
                // re-enable the ports in either mode, but leave them unchecked.
                if (spRouteServiceType.getSelectedItem().equals("TR069") || spRouteServiceType.getSelectedItem().equals("INTERNET")) {
                    //路由：server为 TR069 或 INTERNET，路由位端口不可选；
                    if (spRouteMode.getSelectedItem().equals("Route") && (spRouteServiceType.getSelectedItem().equals("TR069") || spRouteServiceType.getSelectedItem().equals("INTERNET"))) {
                        chkBindPort1.setChecked(false);
                        chkBindPort2.setChecked(false);
                        chkBindPort3.setChecked(false);
                        chkBindPort4.setChecked(false);
                        chkBindPort1.setEnabled(false);
                        chkBindPort2.setEnabled(false);
                        chkBindPort3.setEnabled(false);
                        chkBindPort4.setEnabled(false);
                    }

                } else {
                    //其他服务类型时可选端口
                    chkBindPort1.setEnabled(true);
                    chkBindPort2.setEnabled(true);
                    chkBindPort3.setEnabled(true);
                    chkBindPort4.setEnabled(true);
                    layoutBindPort.setEnabled(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // This local array shares its name with the spinner field, so the spinner is reached as
        // this.spBridgeServiceType, while the listener indexes the array.
        final String[] spBridgeServiceType = new String[]{"INTERNET", "OTHER"};
        ArrayAdapter<String> spBridgeServiceTypeAdap = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, spBridgeServiceType);
        spBridgeServiceTypeAdap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.spBridgeServiceType.setAdapter(spBridgeServiceTypeAdap);
        this.spBridgeServiceType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Bridge with OTHER goes to forBiddenBridgeAndOther. Every other combination shows
                // the port-binding section when not in WAN mode.
                if ("Bridge".equals(spRouteMode.getSelectedItem().toString()) && "OTHER".equals(spBridgeServiceType[i])) {
                    forBiddenBridgeAndOther();
                } else {
                    if (!startFromWan) {//非wan模式显示端口绑定
                        layoutBindPort.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void forBiddenBridgeAndOther() {
    }

    /**
     * Resets the layout, then lists the interface names in the same order as wanConfigInfoList.
     * Outside WAN mode NEW_ROUTE comes first, for example [NEW_ROUTE, name1, name2] for two
     * connections. In WAN mode an empty or null list returns early without an adapter, so the save
     * and delete handlers later find no selection.
     */
    private void show(List<WanConfigInfo> wanConfigInfoList) {
        setInitStatus();

        final String[] spRouteNames;
        if (wanConfigInfoList == null || wanConfigInfoList.size() <= 0) {
            if (startFromWan) {
                return;
            }
            spRouteNames = new String[]{NEW_ROUTE};
        } else {

            if (startFromWan) {
                spRouteNames = new String[wanConfigInfoList.size()];
                int index = 0;
                for (WanConfigInfo temp : wanConfigInfoList) {
                    spRouteNames[index] = temp.getWanIfName();
                    index++;
                }
            } else {
                spRouteNames = new String[wanConfigInfoList.size() + 1];
                spRouteNames[0] = NEW_ROUTE;
                int index = 1;
                for (WanConfigInfo temp : wanConfigInfoList) {
                    spRouteNames[index] = temp.getWanIfName();
                    index++;
                }
            }

        }

        ArrayAdapter<String> spRouteNameAdap = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, spRouteNames);
        spRouteNameAdap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spRouteName.setAdapter(spRouteNameAdap);
        spRouteName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                changeSpRouteName(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /**
     * Copies the connection at spinner position i into the widgets. Outside WAN mode, position 0
     * instead prepares a blank new connection: Bridge, VLAN checked, NAT unchecked, and all four
     * ports disabled.
     */
    public void changeSpRouteName(int i) {

        if (!startFromWan && i == 0) {//新增连接
            setInitStatus();

            spRouteMode.setSelection(0);
            chkVLAN.setChecked(true);
            chkNAT.setChecked(false);
            chkBindPort1.setEnabled(false);
            chkBindPort2.setEnabled(false);
            chkBindPort3.setEnabled(false);
            chkBindPort4.setEnabled(false);
            return;
        }

        // Position 0 of the route-name spinner is NEW_ROUTE in non-WAN mode, so spinner position i
        // maps to list entry i - 1 there, and to entry i in WAN mode. This holds only while show()
        // builds the names in the same order as wanConfigInfos.
        WanConfigInfo wanConfigInfo = wanConfigInfos.get(startFromWan ? i : i - 1);

        // Any Bridge service type other than INTERNET selects position 1, OTHER.
        if ("Bridge".equals(wanConfigInfo.getRouteModel())) {
            spRouteMode.setSelection(0);
            if ("INTERNET".equals(wanConfigInfo.getServiceType())) {
                spBridgeServiceType.setSelection(0);
            } else {
                spBridgeServiceType.setSelection(1);
            }
        } else {
            spRouteMode.setSelection(1);
            // selectIpMode is called directly as well as through setSelection, so the sections
            // update even when the spinner position does not change. An unknown IP mode falls back
            // to DHCP.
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

            // An unrecognised service type falls back to position 0, TR069.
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

        etIpaddress2.setText(wanConfigInfo.getIpaddress());
        etMask2.setText(wanConfigInfo.getMask());
        etGate2.setText(wanConfigInfo.getGate());
        etDns2.setText(wanConfigInfo.getDns());
        etBackDns2.setText(wanConfigInfo.getBackDns());

        etUsername.setText(wanConfigInfo.getUserName());
        etPassword.setText(wanConfigInfo.getPassword());
        etServerName.setText(wanConfigInfo.getServerName());


        // The VLAN box is set before the VLAN ID and 802.1p. Unchecking it clears the ID and
        // checking it resets 802.1p, so writing those two afterwards keeps the stored values.
        chkNAT.setChecked(wanConfigInfo.isNat());
        chkVLAN.setChecked(wanConfigInfo.isVlanEnable());

        chkBindPort1.setChecked(wanConfigInfo.isBindPort1());
        chkBindPort2.setChecked(wanConfigInfo.isBindPort2());
        chkBindPort3.setChecked(wanConfigInfo.isBindPort3());
        chkBindPort4.setChecked(wanConfigInfo.isBindPort4());

        // A stored "-1" means no VLAN ID and shows as an empty field. Any other value is shown as
        // it is.
        if (!"-1".equals(wanConfigInfo.getVlanId())) {
            etVlanId.setText(wanConfigInfo.getVlanId());
        } else {
            etVlanId.setText("");
        }

        // A stored priority p selects position p + 1, so "0" gives 1 and "7" gives 8. A
        // non-numeric value is logged and leaves the selection made by the VLAN listener. A
        // missing value, or the forbid label, selects priority "0".
        if (wanConfigInfo.getVlan8021p() != null && !wanConfigInfo.getVlan8021p().trim().isEmpty() && !V8021P_FORBID.equals(wanConfigInfo.getVlan8021p())) {

            try {
                int pos = Integer.parseInt(wanConfigInfo.getVlan8021p());
                sp8021P.setSelection(pos + 1);
            } catch (Exception e) {
                LogcatUtil.d(e.getMessage());
            }

        } else {
            sp8021P.setSelection(1);
        }

    }

    @Override
    public void doBusiness(Context mContext) {

    }

    /**
     * Must be called before the view is built, since initSpin uses the context for its adapters
     * and reads startFromWan.
     */
    public void setContext(OnuSettingActivity mContext, boolean startFromWan) {
        this.context = mContext;
        this.startFromWan = startFromWan;
    }

    /**
     * Receives the WanSettingOperation results. The success callbacks close the progress dialog
     * and toast. show stores the connections and rebuilds the route-name spinner. failType leaves
     * the dialog open with an error message.
     */
    @SuppressLint("WrongConstant")
    private WanSettingOperation.OnWanSettingOperationListener listener = new WanSettingOperation.OnWanSettingOperationListener() {
        @Override
        public void addSuccess() {
            LogcatUtil.d("添加成功");
            dismiss();
            ToastUtil.getInstance().toastShowS("添加成功");
        }

        @Override
        public void updateSuccess() {
            LogcatUtil.d("更新成功");
            dismiss();
            ToastUtil.getInstance().toastShowS("更新成功");

        }

        @Override
        public void deleteSuccess() {
            LogcatUtil.d("删除成功");
            dismiss();
            ToastUtil.getInstance().toastShowS("删除成功");
        }

        @Override
        public void show(List<WanConfigInfo> wanConfigInfos) {
            // The list is stored before show() rebuilds the spinner, because selecting a spinner
            // entry calls changeSpRouteName, which reads this field.
            NewWanSettingFragment.this.wanConfigInfos = wanConfigInfos;


            NewWanSettingFragment.this.show(wanConfigInfos);

            ((OnuSettingActivity) getActivity()).dissmissDialog();
        }

        // Type 1 is add, 2 is update and 3 is delete. Any other code changes nothing, so the
        // progress dialog stays with its original message.
        @Override
        public void failType(int type) {
            if (type == 1) {
                modifyMessage("添加失败，请退出重试");
            } else if (type == 2) {
                modifyMessage("修改失败，请退出重试");
            } else if (type == 3) {
                modifyMessage("删除失败，请退出重试");
            }
        }
    };


    /**
     * Closes the operation when the fragment is destroyed, in case onPageEnd did not run.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (wanSettingOperation != null) {
            wanSettingOperation.close();
            wanSettingOperation = null;
        }

    }

    /**
     * Closes any earlier operation first, so at most one is bound to the listener. The new one
     * fetches data, and the activity's loading dialog is closed by the listener's show callback.
     */
    @Override
    public void onPageStart() {
        super.onPageStart();
        if (wanSettingOperation != null) {
            wanSettingOperation.close();
            wanSettingOperation = null;
        }
        wanSettingOperation = new WanSettingOperation(listener);
        wanSettingOperation.doGetData();
        ((OnuSettingActivity) getActivity()).showDialog();

    }

    /**
     * After this, wanSettingOperation is null, so save and delete presses send no request until
     * onPageStart runs again.
     */
    @Override
    public void onPageEnd() {
        super.onPageEnd();
        if (wanSettingOperation != null) {
            wanSettingOperation.close();
            wanSettingOperation = null;
        }
    }
}
