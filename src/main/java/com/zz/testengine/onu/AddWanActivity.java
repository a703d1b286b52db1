/*
 * Shows a form for adding or editing one WAN connection and sends the result through a
 * WanSettingOperation. A JSON string in the "data" intent extra switches the screen to edit mode:
 * it is parsed into myWanConfigInfo and copied into the spinners and fields shortly after the
 * first resume. Spinner and checkbox listeners show or hide the Bridge, IP-mode, Static, PPPoE and
 * VLAN sections and preset the four bind-port checkboxes, so the order in which selections are
 * applied decides the final form. On save, validate checks only the sections that are visible,
 * generateWanConfigInfo copies every control into a new WanConfigInfo, and the operation's
 * listener callbacks close or relabel the progress dialog. The operation object exists only
 * between onResume and onPause.
 */
package com.zz.testengine.onu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.blankj.utilcode.util.GsonUtils;
import com.dalrevex.sdk.operation.WanSettingOperation;
import com.dalrevex.sdk.pojo.onutest.WanConfigInfo;
import com.dalrevex.sdk.util.LogcatUtil;
import com.dalrevex.sdk.util.ToastUtil;
import com.zz.testengine.R;
import com.zz.testengine.util.CommonUtil;
import com.zz.testengine.widget.AddressInputBoxView;

import java.util.List;

public class AddWanActivity extends AppCompatActivity {

    private Activity context;
    private Toolbar toolbar;
    private View view;
    /**
     * Holds the localized R.string.prohibit text, loaded in onCreate before initView. It is the
     * first entry of the 802.1p spinner and is how "no priority" is recognised when the form is
     * read back.
     */
    private String V8021P_FORBID = "";
    private WanSettingOperation wanSettingOperation;
    /**
     * When true, the form allows only Route mode with DHCP or Static and hides the VLAN, NAT,
     * service-type and bind-port sections. When false, the full Bridge/Route form is used.
     */
    private boolean startFromWan;
    private Spinner spRouteMode, spIpMode, sp8021P, spBridgeServiceType, spRouteServiceType;
    private final String NEW_ROUTE = "新增连接";
    private List<WanConfigInfo> wanConfigInfos;
    /**
     * Replaced by each showDialog call. modifyMessage and dismiss act on whichever dialog was
     * created last.
     */
    private ProgressDialog progressDialog;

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
    private AddressInputBoxView etIpaddress2 = null;
    private AddressInputBoxView etMask2 = null;
    private AddressInputBoxView etGate2 = null;
    private AddressInputBoxView etDns2 = null;
    private AddressInputBoxView etBackDns2 = null;
    private EditText etUsername = null;
    private EditText etPassword = null;
    private EditText etServerName = null;

    private EditText etVlanId = null;
    private boolean add = true;//true是新增，false修改

    private WanConfigInfo myWanConfigInfo;
    /**
     * Ensures the edit record is copied into the form only once, even though onResume runs again
     * after every pause.
     */
    private boolean formRestored = false;

    private TextView sp802pTitle = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_wan);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        V8021P_FORBID = getResources().getString(R.string.prohibit);
        // The window must already hold the content view, because initView looks its widgets up
        // through getDecorView.
        context = this;
        initView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Finds the widgets, wires the VLAN checkbox and Save button, then builds the spinners.
     * initSpin has to run before setInitStatus, because setInitStatus calls sp8021P.setSelection
     * and sp8021P is only assigned in initSpin.
     */
    void initView() {
        // A JSON extra named "data" means edit mode. GsonUtils parses it into the record that
        // onResume later restores, and add becomes false. Without the extra, the screen adds a new
        // connection.
        if (getIntent() != null && getIntent().getStringExtra("data") != null) {
            myWanConfigInfo = GsonUtils.fromJson(getIntent().getStringExtra("data"), WanConfigInfo.class);
            getSupportActionBar().setTitle(getResources().getString(R.string.edit_wan));
            add = false;
        }
        view = getWindow().getDecorView();
        layoutPPPOE = (LinearLayout) view.findViewById(R.id.layoutPPPOE);
        layoutStatic = (LinearLayout) view.findViewById(R.id.layoutStatic);
        layoutBindPort = (LinearLayout) view.findViewById(R.id.layoutBindPort);
        layoutIpMode = (LinearLayout) view.findViewById(R.id.layoutIpModel);//IP模式
        layoutVlanId = (LinearLayout) view.findViewById(R.id.layoutFive);//VlanID
        layoutBridgeServiceType = (LinearLayout) view.findViewById(R.id.layoutBirdgeServiceType);
        layoutRouteServiceType = (LinearLayout) view.findViewById(R.id.layoutRouteServiceType);
        chkBindPort1 = (CheckBox) view.findViewById(R.id.chkBindPort1);
        chkBindPort2 = (CheckBox) view.findViewById(R.id.chkBindPort2);
        chkBindPort3 = (CheckBox) view.findViewById(R.id.chkBindPort3);
        chkBindPort4 = (CheckBox) view.findViewById(R.id.chkBindPort4);
        chkNAT = (CheckBox) view.findViewById(R.id.chkNAT);
        chkVLAN = (CheckBox) view.findViewById(R.id.chkVLAN);
        etIpaddress2 = (AddressInputBoxView) view.findViewById(R.id.etWanIpaddress2);
        etMask2 = (AddressInputBoxView) view.findViewById(R.id.etWanMask2);
        etGate2 = (AddressInputBoxView) view.findViewById(R.id.etWanNetGate2);
        etDns2 = (AddressInputBoxView) view.findViewById(R.id.etWanDns2);
        etBackDns2 = (AddressInputBoxView) view.findViewById(R.id.etWanBackDns2);
        etUsername = (EditText) view.findViewById(R.id.etPPPOEUsername);
        etPassword = (EditText) view.findViewById(R.id.etPPPOEPassword);
        etServerName = (EditText) view.findViewById(R.id.etPPPOEServerName);
        etVlanId = (EditText) view.findViewById(R.id.etVlanId);
        // This listener uses sp8021P and sp802pTitle, which are assigned later in initSpin. That
        // is fine only because the listener first fires on a user tap or a later setChecked call.
        chkVLAN.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    etVlanId.setEnabled(true);
                    // Index 1 of sp8021PVlands is "0", because index 0 is the prohibit entry.
                    // Every time VLAN is enabled, the priority resets to 0, and any earlier choice
                    // is lost.
                    sp8021P.setSelection(1);
                    sp8021P.setVisibility(View.VISIBLE);
                    sp802pTitle.setVisibility(View.VISIBLE);
                } else {
                    etVlanId.setEnabled(false);
                    // Unchecking clears the ID, so a hidden VLAN ID is never kept.
                    // generateWanConfigInfo then writes "0" into this field.
                    etVlanId.setText("");
                    sp8021P.setVisibility(View.GONE);
                    sp802pTitle.setVisibility(View.GONE);
                }
            }
        });

        Button btnSave = (Button) view.findViewById(R.id.btnSaveWan);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                // Validation failure returns before any dialog is shown. The toast raised inside
                // validate is the only feedback.
                if (!validate()) return;
                WanConfigInfo info = generateWanConfigInfo();
                if (!add) {// 编辑，需要使用原来的接口
                    // An update is addressed by interface name, and the form has no field for it.
                    // The name from the record being edited is copied over, so the update targets
                    // the existing connection instead of an unnamed one.
                    info.setWanIfName(myWanConfigInfo.getWanIfName());
                }
                if (add) {
                    // The dialog stays up until a listener callback dismisses it or the user taps
                    // Cancel. If wanSettingOperation is null, for example while paused, nothing is
                    // sent and the dialog remains.
                    showDialog(getResources().getString(R.string.add_setting_wait));
                    if (wanSettingOperation != null) {
                        wanSettingOperation.addWanConfigInfo(info);
                    }
                } else {
                    showDialog(getResources().getString(R.string.edit_setting_wait));
                    if (wanSettingOperation != null) {
                        wanSettingOperation.updateWanConfigInfo(info);
                    }
                }
            }
        });
        initSpin();
        setInitStatus();

        // This repeats what setInitStatus does for the Wan-started form, also hiding the
        // port-binding checkboxes that only the Bridge/Route form offers.
        if (startFromWan) {
            layoutBindPort.setVisibility(View.GONE);
        }

    }

    /**
     * 根据是否默认界面来设置初始状态
     */
    private void setInitStatus() {
        // Resets section visibility to the starting layout. For the Wan-started form that is Route
        // with the IP-mode selector shown and VLAN disabled. Otherwise it is the Bridge layout:
        // bridge service type shown, IP mode, static, PPPoE and NAT hidden, VLAN ID empty, and
        // 802.1p at index 1 ("0").
        if (startFromWan) {
            layoutBridgeServiceType.setVisibility(View.GONE);
            layoutRouteServiceType.setVisibility(View.GONE);

            layoutVlanId.setVisibility(View.GONE);
            layoutStatic.setVisibility(View.GONE);
            layoutPPPOE.setVisibility(View.GONE);
            layoutIpMode.setVisibility(View.VISIBLE);//显示IP模式
            chkVLAN.setChecked(false);
            // Disabling and hiding the checkbox as well as unchecking it keeps validate and
            // generateWanConfigInfo from ever treating VLAN as enabled in this form.
            chkVLAN.setEnabled(false);
            chkVLAN.setVisibility(View.GONE);

        } else {
            layoutPPPOE.setVisibility(View.GONE);
            layoutStatic.setVisibility(View.GONE);
            layoutIpMode.setVisibility(View.GONE);
            layoutBridgeServiceType.setVisibility(View.VISIBLE);
            layoutRouteServiceType.setVisibility(View.GONE);
            etVlanId.setText("");
            sp8021P.setSelection(1);
            chkNAT.setVisibility(View.GONE);
        }
    }

    /**
     * Called from the route-mode spinner listener and from its selection in edit restore. Bridge
     * hides every IP-related section. Route shows the IP-mode selector, NAT and the route service
     * type, then restores the PPPoE or Static block that matches the current IP mode.
     */
    private void selectRouteMode(boolean isBridge) {
        if (isBridge) {
            chkNAT.setVisibility(View.GONE);
            layoutPPPOE.setVisibility(View.GONE);
            layoutStatic.setVisibility(View.GONE);
            layoutIpMode.setVisibility(View.GONE);
            layoutBridgeServiceType.setVisibility(View.VISIBLE);
            layoutRouteServiceType.setVisibility(View.GONE);
        } else {

            // In Route mode every bind port starts unchecked. The Bridge branch of the spinner
            // listener checks all four before calling this method with true.
            chkBindPort1.setChecked(false);
            chkBindPort2.setChecked(false);
            chkBindPort3.setChecked(false);
            chkBindPort4.setChecked(false);

            chkNAT.setVisibility(View.VISIBLE);
            // NAT defaults to on each time Route is chosen. In edit mode, changeSpRouteName
            // overwrites it with the stored value in a posted runnable.
            chkNAT.setChecked(true);
            layoutBridgeServiceType.setVisibility(View.GONE);
            layoutRouteServiceType.setVisibility(View.VISIBLE);
            layoutIpMode.setVisibility(View.VISIBLE);
            // The PPPoE or static block reappears only if that IP mode is still the selected one
            // when switching to Route.
            if (spIpMode.getSelectedItem().toString().equals("PPPoE")) {
                layoutPPPOE.setVisibility(View.VISIBLE);
            } else if (spIpMode.getSelectedItem().toString().equals("Static")) {
                layoutStatic.setVisibility(View.VISIBLE);
            }
            // The Wan-started form hides NAT and the route service type again, but
            // generateWanConfigInfo still reads their current values.
            if (startFromWan) {
                chkNAT.setVisibility(View.GONE);
                layoutRouteServiceType.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The argument comes from the IP-mode spinner listener or changeSpRouteName: 0 for DHCP, 1 for
     * Static, and any other value for PPPoE.
     */
    private void selectIpMode(int ipmode) {
        if (ipmode == 0) {
            layoutPPPOE.setVisibility(View.GONE);
            layoutStatic.setVisibility(View.GONE);
        } else if (ipmode == 1) {
            layoutPPPOE.setVisibility(View.GONE);
            layoutStatic.setVisibility(View.VISIBLE);
        } else {
            layoutPPPOE.setVisibility(View.VISIBLE);
            layoutStatic.setVisibility(View.GONE);
            // Choosing PPPoE forces the route service type to index 2, "INTERNET". That selection
            // fires the service-type listener, which in Route mode unchecks and disables all four
            // bind ports.
            spRouteServiceType.setSelection(2);
        }
    }

    /**
     * Checks only the sections currently visible, so hidden static or PPPoE fields may hold
     * anything. The first failing rule shows a toast and returns false, and later rules are not
     * checked. Visibility is therefore part of the rule: a hidden layout is never validated.
     */
    private boolean validate() {
        if (layoutStatic.getVisibility() == View.VISIBLE) {//静态
            // Backup DNS is optional. Only address, mask, gateway and primary DNS must be filled
            // and pass CommonUtil.isIpAddress.
            if (CommonUtil.isEmpty(etIpaddress2) || CommonUtil.isEmpty(etMask2) || CommonUtil.isEmpty(etGate2) || CommonUtil.isEmpty(etDns2)) {
                ToastUtil.getInstance().toastShowS(getResources().getString(R.string.no_empty_1));
                return false;
            } else {
                if (!CommonUtil.isIpAddress(etIpaddress2.getAddressText()) || !CommonUtil.isIpAddress(etMask2.getAddressText()) || !CommonUtil.isIpAddress(etGate2.getAddressText()) || !CommonUtil.isIpAddress(etDns2.getAddressText())) {
                    ToastUtil.getInstance().toastShowS(getResources().getString(R.string.no_format_1));
                    return false;
                }
            }
        }

        if (layoutPPPOE.getVisibility() == View.VISIBLE) {// pppoe
            // Only the PPPoE user name and password are required here. The service name may be
            // empty.
            if (CommonUtil.isEmpty(etUsername) || CommonUtil.isEmpty(etPassword)) {
                ToastUtil.getInstance().toastShowS(getResources().getString(R.string.no_empty_2));
                return false;
            }
        }

        if (chkVLAN.isChecked()) {//vlan
            if (CommonUtil.isEmpty(etVlanId)) {
                ToastUtil.getInstance().toastShowS(getResources().getString(R.string.no_empty_vlan));
                return false;
            } else if (getResources().getString(R.string.prohibit).equals(sp8021P.getSelectedItem())) {
                ToastUtil.getInstance().toastShowS(getResources().getString(R.string.no_disable));
                return false;
            }
        }

        return true;
    }

    /**
     * 生成配置信息
     */
    private WanConfigInfo generateWanConfigInfo() {
        // Copies every control into a new record whether or not its section is visible, so hidden
        // static and PPPoE fields are sent too. Call it only after validate succeeds. It also
        // writes "0" into the VLAN ID field when VLAN is off.
        WanConfigInfo info = new WanConfigInfo();
        info.setRouteModel(spRouteMode.getSelectedItem().toString());
        info.setIpMode(spIpMode.getSelectedItem().toString());
        info.setVlanEnable(chkVLAN.isChecked());
        info.setNat(chkNAT.isChecked());
        if (!chkVLAN.isChecked()) {
            // The placeholder is written into the visible field and then read back on the next
            // line. A disabled VLAN is therefore sent as ID "0", not as an empty string.
            etVlanId.setText("0");//表示不可用
        }
        info.setVlanId(etVlanId.getText().toString());
        if (chkVLAN.isChecked()) {
            // The 802.1p value is either the chosen digit or "-1". For example, selecting "5"
            // sends "5", while the prohibit entry, a blank item or a disabled VLAN all send "-1".
            if (sp8021P.getSelectedItem().toString().trim().isEmpty() || V8021P_FORBID.equals(sp8021P.getSelectedItem().toString())) {
                info.setVlan8021p("-1");
            } else {
                info.setVlan8021p(sp8021P.getSelectedItem().toString().trim());
            }
        } else {
            info.setVlan8021p("-1");
        }
        // The service type comes from the spinner matching the route model: INTERNET/OTHER for
        // Bridge, or one of the four TR069/INTERNET/OTHER values for Route.
        if ("Bridge".equals(info.getRouteModel())) {
            info.setServiceType(spBridgeServiceType.getSelectedItem().toString());
        } else {
            info.setServiceType(spRouteServiceType.getSelectedItem().toString());
        }

        info.setBindPort1(chkBindPort1.isChecked());
        info.setBindPort2(chkBindPort2.isChecked());
        info.setBindPort3(chkBindPort3.isChecked());
        info.setBindPort4(chkBindPort4.isChecked());
        info.setIpaddress(etIpaddress2.getAddressText());
        info.setGate(etGate2.getAddressText());
        info.setMask(etMask2.getAddressText());
        info.setDns(etDns2.getAddressText());
        if (etBackDns2.getAddressText() != null && !"0.0.0.0".equals(etBackDns2.getAddressText())) {
            info.setBackDns(etBackDns2.getAddressText());
        }
        // Trimmed values are sent, so surrounding spaces entered in the PPPoE fields never reach
        // the device.
        info.setUserName(etUsername.getText().toString().trim());
        info.setPassword(etPassword.getText().toString().trim());
        info.setServerName(etServerName.getText().toString().trim());
        return info;
    }

    /**
     * Blocks the back key and outside taps, so only the Cancel button or a listener callback
     * closes the dialog. AlertDialog buttons dismiss the dialog after their handler runs, so the
     * empty handler simply closes it.
     */
    private void showDialog(String msg) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getResources().getString(R.string.tip));
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        progressDialog.show();
    }

    /**
     * 修改progressDialog的信息
     *
     * @param msg
     */
    private void modifyMessage(final String msg) {
        // Used by failType to keep the dialog open and report the failure in its text. With no
        // dialog yet created, nothing happens.
        if (progressDialog != null) {
            progressDialog.setMessage(msg);
        }
    }

    /**
     * 关闭Dialog
     */
    private void dismiss() {
        // The reference is kept after dismissal, so a later modifyMessage would update a dialog
        // that is already closed.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private String[] spRouteModels;
    private String[] spIpModels;
    private String[] sp8021PVlands;
    private String[] spServiceTypes;
    // 桥接的外部接口类型
    private String[] spServiceTypeBridge;


    /**
     * Builds the adapter for each spinner from fixed string arrays and registers the selection
     * listeners that drive section visibility. The IP-mode and route-mode lists shrink for the
     * Wan-started form, which changes the index-to-value mapping that changeSpRouteName relies on.
     */
    private void initSpin() {
        sp802pTitle = (TextView) view.findViewById(R.id.sp8021p_title);
        spRouteMode = (Spinner) view.findViewById(R.id.spRouteMode);
        spBridgeServiceType = (Spinner) view.findViewById(R.id.spBridgeServiceType);
        spRouteServiceType = (Spinner) view.findViewById(R.id.spRouteServiceType);
        spIpMode = (Spinner) view.findViewById(R.id.spIpMode);
        sp8021P = (Spinner) view.findViewById(R.id.sp8021p);
        // Position equals priority plus one: index 0 is the prohibit entry and indexes 1 to 8 hold
        // "0" to "7". For example, priority 3 sits at index 4.
        sp8021PVlands = new String[]{V8021P_FORBID, "0", "1", "2", "3", "4", "5", "6", "7"};
        ArrayAdapter<String> adapter0 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, sp8021PVlands);
        adapter0.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp8021P.setAdapter(adapter0);
        sp8021P.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        if (startFromWan) {
            spIpModels = new String[]{"DHCP", "Static"};
        } else {
            spIpModels = new String[]{"DHCP", "Static", "PPPoE"};
        }

        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, spIpModels);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spIpMode.setAdapter(adapter2);
        spIpMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The mode is derived from the item text rather than the position, so the code
                // stays correct for both the two-item and three-item lists. Any item other than
                // DHCP or Static counts as PPPoE.
                int ipMode = 0;
                if ("DHCP".equals(spIpModels[position])) {
                    ipMode = 0;
                } else if ("Static".equals(spIpModels[position])) {
                    ipMode = 1;
                } else {
                    ipMode = 2;
                }
                selectIpMode(ipMode);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        if (startFromWan) {
            spRouteModels = new String[]{"Route"};
        } else {
            spRouteModels = new String[]{"Bridge", "Route"};
        }

        ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, spRouteModels);
        adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spRouteMode.setAdapter(adapter3);
        spRouteMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Bridge binds all four ports before selectRouteMode(true) hides the IP sections.
                // Route leaves clearing the ports to selectRouteMode(false).
                if ("Bridge".equals(spRouteModels[position])) {

                    chkBindPort1.setChecked(true);
                    chkBindPort2.setChecked(true);
                    chkBindPort3.setChecked(true);
                    chkBindPort4.setChecked(true);

                    selectRouteMode(true);
                } else {
                    selectRouteMode(false);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spServiceTypes = new String[]{"TR069", "TR069_INTERNET", "INTERNET", "OTHER"};
        ArrayAdapter<String> adapter4 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, spServiceTypes);
        adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spRouteServiceType.setAdapter(adapter4);
        spRouteServiceType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // For a Route connection, TR069 or INTERNET unchecks and disables all four bind
                // ports. TR069_INTERNET or OTHER checks and re-enables them. In Bridge mode, TR069
                // or INTERNET leaves the ports unchanged. This listener also fires when
                // selectIpMode or changeSpRouteName sets the selection.
                if (spRouteServiceType.getSelectedItem().equals("TR069") || spRouteServiceType.getSelectedItem().equals("INTERNET")) {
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
                    chkBindPort1.setChecked(true);
                    chkBindPort2.setChecked(true);
                    chkBindPort3.setChecked(true);
                    chkBindPort4.setChecked(true);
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

        // The Bridge list holds only INTERNET (index 0) and OTHER (index 1). changeSpRouteName
        // maps every non-INTERNET stored value to index 1.
        spServiceTypeBridge = new String[]{"INTERNET", "OTHER"};
        ArrayAdapter<String> adapter5 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, spServiceTypeBridge);
        adapter5.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spBridgeServiceType.setAdapter(adapter5);
        spBridgeServiceType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if ("Bridge".equals(spRouteMode.getSelectedItem().toString())) {
                    if ("OTHER".equals(spServiceTypeBridge[position])) {
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void myShow(List<WanConfigInfo> myLans) {
        setInitStatus();
        int i = 0;
        if (myLans != null && myLans.size() > 0) {
            String[] spConnName = null;
            if (startFromWan) {
                spConnName = new String[myLans.size()];
                for (WanConfigInfo info : myLans) {
                    spConnName[i] = info.getWanIfName();
                    i++;
                }
            } else {
                spConnName = new String[myLans.size() + 1];
                spConnName[0] = NEW_ROUTE;// 新增连接
                i = 1;
                for (WanConfigInfo info : myLans) {
                    spConnName[i] = info.getWanIfName();
                    i++;
                }
            }
        } else {
            if (startFromWan) {
                return;
            } else {
                String[] spConnName = new String[1];
                spConnName[0] = NEW_ROUTE;// 新增连接
            }
        }

    }

    /**
     * Copies an existing record into the form. The spinners are set first, then the text fields,
     * then the VLAN checkbox and ID, and finally the 802.1p index. Bridge maps to route index 0
     * and anything else to index 1. An unknown IP mode falls back to DHCP and an unknown route
     * service type to TR069.
     */
    public void changeSpRouteName(WanConfigInfo info) {
        if ("Bridge".equals(info.getRouteModel())) {
            spRouteMode.setSelection(0, false);
            if ("INTERNET".equals(info.getServiceType())) {
                spBridgeServiceType.setSelection(0);
            } else {
                spBridgeServiceType.setSelection(1);
            }
        } else {
            spRouteMode.setSelection(1, false);

            if ("DHCP".equals(info.getIpMode())) {
                // selectIpMode is called directly as well as setting the spinner, so the Static or
                // PPPoE section is visible at once instead of waiting for the spinner's selection
                // event.
                spIpMode.setSelection(0);
                selectIpMode(0);
            } else if ("Static".equals(info.getIpMode())) {
                spIpMode.setSelection(1);
                selectIpMode(1);
            } else if ("PPPoE".equals(info.getIpMode())) {
                spIpMode.setSelection(2);
                selectIpMode(2);
            } else {
                spIpMode.setSelection(0);
                selectIpMode(0);
            }

            if ("TR069".equals(info.getServiceType())) {
                spRouteServiceType.setSelection(0, false);
            } else if ("TR069_INTERNET".equals(info.getServiceType())) {
                spRouteServiceType.setSelection(1, false);
            } else if ("INTERNET".equals(info.getServiceType())) {
                spRouteServiceType.setSelection(2, false);
            } else if ("OTHER".equals(info.getServiceType())) {
                spRouteServiceType.setSelection(3, false);
            } else {
                spRouteServiceType.setSelection(0, false);
            }
        }

        etIpaddress2.setText(info.getIpaddress());
        etMask2.setText(info.getMask());
        etGate2.setText(info.getGate());
        etDns2.setText(info.getDns());
        etBackDns2.setText(info.getBackDns());
        etUsername.setText(info.getUserName());
        etPassword.setText(info.getPassword());
        etServerName.setText(info.getServerName());
        // The VLAN checkbox is set before the ID and priority because its listener resets sp8021P
        // to index 1 and, when unchecking, clears the ID field. Setting the values afterwards
        // keeps them from being overwritten.
        chkVLAN.setChecked(info.isVlanEnable());
        final WanConfigInfo record = info;
        // NAT and the bind ports are applied after the pending spinner selection events, whose
        // listeners also set them.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                chkNAT.setChecked(record.isNat());
                chkBindPort1.setChecked(record.isBindPort1());
                chkBindPort2.setChecked(record.isBindPort2());
                chkBindPort3.setChecked(record.isBindPort3());
                chkBindPort4.setChecked(record.isBindPort4());
            }
        });

        // A stored ID of "-1" shows an empty field. Any other value, including "0", is shown as it
        // is.
        if (!"-1".equals(info.getVlanId())) {
            etVlanId.setText(info.getVlanId());
        } else {
            etVlanId.setText("");
        }
        // The stored digit is shifted by one to skip the prohibit entry. For example, "5" selects
        // index 6. A non-numeric value is only logged and leaves the index set by the VLAN
        // listener. A null, blank or prohibit value selects index 1, "0".
        if (info.getVlan8021p() != null && !info.getVlan8021p().trim().isEmpty() && !V8021P_FORBID.equals(info.getVlan8021p())) {
            try {
                int i = Integer.parseInt(info.getVlan8021p());
                sp8021P.setSelection(i + 1);
            } catch (Exception e) {
                LogcatUtil.d(e.getMessage());
            }
        } else {
            sp8021P.setSelection(1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases any operation that onPause has not already closed.
        if (wanSettingOperation != null) {
            wanSettingOperation.close();
            wanSettingOperation = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh operation bound to listener is created on every resume, and any previous one is
        // closed first. Only one operation is open at a time, and results arrive only while the
        // screen is in the foreground.
        if (wanSettingOperation != null) {
            wanSettingOperation.close();
            wanSettingOperation = null;
        }

        wanSettingOperation = new WanSettingOperation(listener);
        // Edit mode only, on the first resume. The form is filled after a 300 ms delay instead of
        // immediately. The route-mode and service-type selection listeners also set the bind-port
        // and NAT checkboxes, so whichever runs last decides their final state.
        if (myWanConfigInfo != null && !formRestored) {//edit
            // The flag is set before posting, so later resumes do not overwrite changes the user
            // made after the first restore.
            formRestored = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    changeSpRouteName(myWanConfigInfo);
                }
            }, 300);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closing here means a request still pending when the screen leaves the foreground gets no
        // callback, and its progress dialog stays open until dismissed.
        if (wanSettingOperation != null) {
            wanSettingOperation.close();
            wanSettingOperation = null;
        }
    }

    /**
     * Receives the results of add and update requests. addSuccess closes the screen, while
     * updateSuccess only closes the dialog and shows a toast, so the user stays on the edit form.
     */
    private WanSettingOperation.OnWanSettingOperationListener listener = new WanSettingOperation.OnWanSettingOperationListener() {
        @Override
        public void addSuccess() {
            dismiss();
            ToastUtil.getInstance().toastShowS(getResources().getString(R.string.add_success));
            AddWanActivity.this.finish();
        }

        @Override
        public void updateSuccess() {
            dismiss();
            ToastUtil.getInstance().toastShowS(getResources().getString(R.string.update_success));
        }

        @Override
        public void deleteSuccess() {
            dismiss();
            ToastUtil.getInstance().toastShowS(getResources().getString(R.string.delete_success));
        }

        @Override
        public void show(List<WanConfigInfo> wanConfigInfoList) {
            // 获取所有用户网络配置信息结果通知

        }

        @Override
        public void failType(int type) {
            // Failure codes 1, 2 and 3 mean add, update and delete. Any other code leaves the
            // dialog text unchanged. On failure the dialog stays open and only its message
            // changes.
            if (type == 1) { //add failure
                modifyMessage(getResources().getString(R.string.add_fail));
            } else if (type == 2) {//update failure
                modifyMessage(getResources().getString(R.string.edit_fail));
            } else if (type == 3) {//delete failure
                modifyMessage(getResources().getString(R.string.delete_fail));
            }
        }
    };

    /**
     * Shown in the dialog if no result arrives within the delay set in showDialog(). It acts on
     * whichever dialog the field holds when it runs.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            progressDialog.setMessage(getResources().getString(R.string.get_data_fail));
        }
    };

    /**
     * Any pending timeout is cancelled before a new dialog is created, so an earlier timeout
     * cannot relabel this one. After 7000 ms the message changes to get_data_fail unless
     * dissmissDialog cancels the runnable first.
     */
    public void showDialog() {
        ToastUtil.getInstance().removeCallbacks(runnable);
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getResources().getString(R.string.tip));
        progressDialog.setMessage(getResources().getString(R.string.wait));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        progressDialog.show();
        ToastUtil.getInstance().postDelayed(runnable, 7000);
    }


    public void dissmissDialog() {
        // The timeout is removed before dismissing, so the message switch cannot run on a dialog
        // that is already closed.
        ToastUtil.getInstance().removeCallbacks(runnable);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
