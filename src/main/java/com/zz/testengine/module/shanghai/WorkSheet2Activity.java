/*
 * Collects a tester's login and worksheet settings, saves them through PreferenceManager and hands
 * them to TelnetHighSpeedTestActivity or to a multi-machine speed test. The commit button packs
 * the form into a Bundle, and a small IP dialog is shown first when static IP is combined with the
 * first ONU option. The multi-test button drives the ShangHaiTestOperation singleton and turns its
 * callbacks into progress messages. The options menu starts a program upgrade, a version query or
 * a percent setting. The activity keeps one reference to each operation and closes the others
 * before starting a new one, so only one telnet-style job runs at a time.
 */
package com.zz.testengine.module.shanghai;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrevex.sdk.operation.ConnectSocketOperation;
import com.dalrevex.sdk.operation.ShangHaiTestOperation;
import com.dalrevex.sdk.operation.telnet.HighVersionOperation;
import com.dalrevex.sdk.operation.telnet.ShanghaiUpdateOperation;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.util.LogcatUtil;
import com.dalrevex.sdk.util.PreferenceManager;
import com.dalrevex.sdk.util.ToastUtil;
import com.zz.testengine.BaseActivity;
import com.zz.testengine.R;
import com.zz.testengine.util.DialogUtil;

import java.lang.reflect.Field;

/**
 * Field views are looked up in onCreate before any listener runs, and the operation fields stay
 * null until their button or menu item first creates them.
 */
public class WorkSheet2Activity extends BaseActivity {

    private TextView mSaveTV;
    private EditText mNameET, mPwET, mUseridET, mWorksheetnumET;
    private Spinner mTypeET, mIpTypeET, mOnuTypeET;
    private TextView mSCTV, mHighSpeedTV;
    private ConnectSocketOperation operation;
    private ShangHaiTestOperation shangHaiTestOperation;
    /**
     * Extra from the launching Intent, passed on to the test screen when non-empty and also read
     * by initParams to pick the ONU and IP options.
     */
    private String startFrom;
    private TextView et_worksheet_no_title;
    private LinearLayout ll_result;
    private TextView tv_result;

    /**
     * Both socket callbacks are empty, so the result of the connection started in onCreate does
     * not change this screen.
     */
    ConnectSocketOperation.ConnectSocketListener connectSocketListener = new ConnectSocketOperation.ConnectSocketListener() {
        @Override
        public void connectSuccess() {


        }

        @Override
        public void connectFail() {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_worksheet);
        // Starts the background service with the application context, so it is not bound to this
        // activity's lifetime.
        ServiceEngine.getServiceEngine().startService(getApplicationContext());
        Intent intent = getIntent();
        intent.getStringExtra("startFrom");

        startFrom = getIntent().getStringExtra("startFrom");

        // The socket connection starts as soon as the screen is created, independent of the form
        // being filled in.
        operation = new ConnectSocketOperation();
        operation.setListener(connectSocketListener);
        operation.start();

        mNameET = (EditText) findViewById(R.id.et_name);
        mPwET = (EditText) findViewById(R.id.et_pw);
        mUseridET = (EditText) findViewById(R.id.et_worker_no);
        mTypeET = (Spinner) findViewById(R.id.et_type);
        mWorksheetnumET = (EditText) findViewById(R.id.et_worksheet_no);
        mIpTypeET = (Spinner) findViewById(R.id.ip_type);
        mOnuTypeET = (Spinner) findViewById(R.id.onu_type);
        et_worksheet_no_title = (TextView) findViewById(R.id.et_worksheet_no_title);
        ll_result = (LinearLayout) findViewById(R.id.ll_result);
        tv_result = (TextView) findViewById(R.id.tv_result);

        mSaveTV = (TextView) findViewById(R.id.tv_save);
        // Saves the current form without validating it: text fields are trimmed, and spinners are
        // reduced to codes, with "0" for the first type label and "1" for any other.
        mSaveTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceManager.getInstance().setValue("name", mNameET.getText().toString().trim());
                PreferenceManager.getInstance().setValue("password", mPwET.getText().toString().trim());
                PreferenceManager.getInstance().setValue("userid", mUseridET.getText().toString().trim());

                if (mTypeET.getSelectedItem().toString().equals("新装")) {
                    PreferenceManager.getInstance().setValue("type", "0");
                } else {
                    PreferenceManager.getInstance().setValue("type", "1");
                }
                PreferenceManager.getInstance().setValue("worksheetnum", mWorksheetnumET.getText().toString().trim());

                // IP type codes: "0" for the automatic label, "1" for static IP, and "2" for
                // anything else, which covers the PPPOE entry of the reduced list that initParams
                // uses.
                if (mIpTypeET.getSelectedItem().toString().equals("自动获取")) {
                    PreferenceManager.getInstance().setValue("iptype", "0");
                } else if (mIpTypeET.getSelectedItem().toString().equals("静态IP")) {
                    PreferenceManager.getInstance().setValue("iptype", "1");
                } else {
                    PreferenceManager.getInstance().setValue("iptype", "2");
                }

                if (mOnuTypeET.getSelectedItem().toString().equals("电脑仿真")) {
                    PreferenceManager.getInstance().setValue("onutype", "0");
                } else {
                    PreferenceManager.getInstance().setValue("onutype", "1");
                }

                Toast.makeText(WorkSheet2Activity.this, "参数已保存", Toast.LENGTH_SHORT).show();
            }
        });

        // initParams must run after every view field is assigned, because it sets spinner
        // selections and the title text.
        initParams();
        // Position 0 of the type spinner selects the first worksheet title, and every other
        // position selects the fault-ticket title. This matches the "0"/"1" type code used
        // elsewhere.
        mTypeET.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    et_worksheet_no_title.setText("P6工单号：");
                } else {
                    et_worksheet_no_title.setText("故障单流水号：");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        findViewById(R.id.commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the same codes as the save button, but puts them into a Bundle for the
                // next activity instead of into preferences.
                if (checkComplete()) {
                    Intent intent = new Intent(WorkSheet2Activity.this, TelnetHighSpeedTestActivity.class);
                    if (!TextUtils.isEmpty(startFrom)) {
                        intent.putExtra("startFrom", startFrom);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("name", mNameET.getText().toString().trim());
                    bundle.putString("password", mPwET.getText().toString().trim());
                    bundle.putString("userid", mUseridET.getText().toString().trim());

                    if (mTypeET.getSelectedItem().toString().equals("新装")) {
                        bundle.putString("type", "0");
                        et_worksheet_no_title.setText("P6工单号：");
                    } else {
                        bundle.putString("type", "1");
                        et_worksheet_no_title.setText("故障单流水号：");
                    }
                    bundle.putString("worksheetnum", mWorksheetnumET.getText().toString().trim());

                    if (mIpTypeET.getSelectedItem().toString().equals("自动获取")) {
                        bundle.putString("iptype", "0");
                    } else if (mIpTypeET.getSelectedItem().toString().equals("静态IP")) {
                        bundle.putString("iptype", "1");
                    } else {
                        bundle.putString("iptype", "2");
                    }

                    if (mOnuTypeET.getSelectedItem().toString().equals("电脑仿真")) {
                        bundle.putString("onutype", "0");
                    } else {
                        bundle.putString("onutype", "1");
                    }
                    // Three outcomes: static IP with the first ONU option opens the IP dialog,
                    // static IP with any other ONU option is refused with a toast, and the
                    // remaining non-PPPOE cases launch directly.
                    if (mIpTypeET.getSelectedItem().toString().equals("静态IP")
                            && mOnuTypeET.getSelectedItem().toString().equals("电脑仿真")) {
                        showIPDialog(bundle, intent);
                    } else {
                        if (mIpTypeET.getSelectedItem().toString().equals("静态IP")
                                && !mOnuTypeET.getSelectedItem().toString().equals("电脑仿真")) {
                            Toast.makeText(WorkSheet2Activity.this, "ONU仿真不可以使用静态IP", Toast.LENGTH_SHORT).show();
                        } else if (mIpTypeET.getSelectedItem().toString().equals("PPPOE")) {
                        } else {
                            // Order matters: the multi-test operation is closed and the result row
                            // hidden before the test screen starts, then any running upgrade
                            // operation is closed.
                            intent.putExtras(bundle);
                            if (shangHaiTestOperation != null) {
                                shangHaiTestOperation.close();
                            }
                            ll_result.setVisibility(View.GONE);
                            startActivity(intent);
                            if (shanghaiUpdateOperation != null) {
                                shanghaiUpdateOperation.close();
                            }
                        }
                    }
                } else {
                    Toast.makeText(WorkSheet2Activity.this, "请填写工单参数", Toast.LENGTH_SHORT).show();
                }
            }
        });

        findViewById(R.id.btn_mutli_test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs the full form, because checkComplete also checks the worksheet number and
                // the spinners, even though startMutli uses only name, user id, password, type and
                // worksheet number.
                if (checkComplete()) {
                    buildProgressDialog("准备中...");
                    showProgressDialog();

                    // An upgrade in progress is closed first so it does not run alongside the
                    // multi-machine test.
                    if (shanghaiUpdateOperation != null) {
                        shanghaiUpdateOperation.close();
                    }
                    // The operation is fetched once from its singleton and reused. A new listener
                    // replaces the old one on every press.
                    if (shangHaiTestOperation == null) {
                        shangHaiTestOperation = ShangHaiTestOperation.getInstance();
                    }
                    // Each progress callback rebuilds the progress message and shows it again,
                    // inside try/catch so that a UI exception is only printed.
                    shangHaiTestOperation.setShangHaiMutliListener(new ShangHaiTestOperation.ShangHaiMutliListener() {
                        @Override
                        public void connectSocket() {
                            try {
                                buildProgressDialog("连接设备...");
                                showProgressDialog();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void connectSocketSuccess() {
                            try {
                                buildProgressDialog("连接成功...");
                                showProgressDialog();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void startHighSpeedBoard() {
                            try {
                                buildProgressDialog("正在开启高速版...");
                                showProgressDialog();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void startHighSpeedBoardSuccess() {
                            // Only the message is changed here; the dialog is shown again later by
                            // starting().
                            try {
                                buildProgressDialog("高速版启动成功，正在获取IP...");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void starting() {
                            try {
                                showProgressDialog();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void startSuccess(String url) {
                            try {
                                buildProgressDialog("启动多机测速中...");
                                showProgressDialog();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Failure callbacks dismiss the progress dialog and show a long toast,
                        // with the fixed board-failure text or the operation's own message.
                        @Override
                        public void startFail() {
                            try {
                                dismiss();
                                ToastUtil.getInstance().toastShowL("开启高速版失败");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void fail(String msg) {
                            try {
                                dismiss();
                                ToastUtil.getInstance().toastShowL(msg);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // On success the URL is shown in a dialog and in the result row, and
                        // stored as "HxboxServer" for later reads through PreferenceManager.
                        @Override
                        public void result(String url) {
                            dismiss();
                            DialogUtil.showCommonAlertDialog(WorkSheet2Activity.this, "启动成功", "请访问："+url);
                            ll_result.setVisibility(View.VISIBLE);
                            tv_result.setText("多机测速启动成功："+url);

                            PreferenceManager.getInstance().setValue("HxboxServer", url);
                        }
                    });
                    // Same type coding as the commit button: the first label maps to "0" and all
                    // others to "1".
                    String type = mTypeET.getSelectedItem().toString().equals("新装") ? "0" : "1";
                    // Argument order here is name, user id, password, type, worksheet number,
                    // which differs from the order of the Bundle keys.
                    shangHaiTestOperation.startMutli(mNameET.getText().toString().trim(), mUseridET.getText().toString().trim(), mPwET.getText().toString().trim(), type, mWorksheetnumET.getText().toString().trim());
                } else {
                    Toast.makeText(WorkSheet2Activity.this, "请填写登录信息", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Restores the form from preferences. The IP type is always reset to the first option, and the
     * final ONU selection depends only on startFrom, which overrides the stored onutype value.
     */
    private void initParams() {
        // With no stored type, the first option is selected and the title is left to the spinner
        // listener.
        if (TextUtils.isEmpty(PreferenceManager.getInstance().getValue("type"))) {
            mTypeET.setSelection(0);
        } else {
            if (PreferenceManager.getInstance().getValue("type").equals("0")) {  //新装
                mTypeET.setSelection(0);
                et_worksheet_no_title.setText("P6工单号：");
            } else {   //故障
                mTypeET.setSelection(1);
                et_worksheet_no_title.setText("故障单流水号：");
            }
        }

        mIpTypeET.setSelection(0);

        if (TextUtils.isEmpty(PreferenceManager.getInstance().getValue("onutype"))) {
            mOnuTypeET.setSelection(0);
        } else {
            if (PreferenceManager.getInstance().getValue("onutype").equals("0")) {  //电脑仿真
                mOnuTypeET.setSelection(0);
            } else {
                mOnuTypeET.setSelection(1);
            }
        }
        mNameET.setText(PreferenceManager.getInstance().getValue("name"));
        mPwET.setText(PreferenceManager.getInstance().getValue("password"));
        mUseridET.setText(PreferenceManager.getInstance().getValue("userid"));
        // When launched with startFrom "onu", the ONU spinner moves to its second option and the
        // IP spinner is rebuilt with only the automatic and PPPOE entries, so static IP cannot be
        // chosen.
        Intent intent = getIntent();
        if (intent != null && intent.getStringExtra("startFrom") != null) {
            if (intent.getStringExtra("startFrom").equals("onu")) {
                mOnuTypeET.setSelection(1);
                ArrayAdapter arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[]{"自动获取", "PPPOE"});
                arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mIpTypeET.setAdapter(arrayAdapter);
                mIpTypeET.setSelection(0);
            } else {
                mOnuTypeET.setSelection(0);
            }
        } else {
            mOnuTypeET.setSelection(0);
        }
// 隐藏工单配置
        findViewById(R.id.lv_worksheet_mode).setVisibility(View.GONE);
    }

    /**
     * Returns false on the first empty value. The raw, untrimmed text is checked, so a field
     * holding only spaces passes, although the trimmed value sent on is empty.
     */
    private boolean checkComplete() {
        if (TextUtils.isEmpty(mNameET.getText().toString())) {
            return false;
        }
        if (TextUtils.isEmpty(mPwET.getText().toString())) {
            return false;
        }
        if (TextUtils.isEmpty(mUseridET.getText().toString())) {
            return false;
        }
        // getSelectedItem is used directly, so each spinner is expected to have an item selected.
        if (TextUtils.isEmpty(mTypeET.getSelectedItem().toString())) {
            return false;
        }
        if (TextUtils.isEmpty(mWorksheetnumET.getText().toString())) {
            return false;
        }
        if (TextUtils.isEmpty(mIpTypeET.getSelectedItem().toString())) {
            return false;
        }
        if (TextUtils.isEmpty(mOnuTypeET.getSelectedItem().toString())) {
            return false;
        }
        return true;
    }

    /**
     * Lighter check covering only name, password and user id.
     */
    private boolean checkComplete1() {
        if (TextUtils.isEmpty(mNameET.getText().toString())) {
            return false;
        }
        if (TextUtils.isEmpty(mPwET.getText().toString())) {
            return false;
        }
        if (TextUtils.isEmpty(mUseridET.getText().toString())) {
            return false;
        }
        return true;
    }

    /**
     * 静态添加 仿真时填写IP地址子掩码路由
     */
    private void showIPDialog(final Bundle bundle, final Intent intent) {
        // The three inputs are final so the button listener can read them after the dialog is
        // shown.
        View view = View.inflate(this, R.layout.dialog_ipinfo, null);
        final EditText ip_address = (EditText) view.findViewById(R.id.ip_address);
        final EditText child_net_code = (EditText) view.findViewById(R.id.child_net_code);
        final EditText luyou_address = (EditText) view.findViewById(R.id.luyou_address);

        // Saved defaults are prefilled only when all three are present; one missing key leaves
        // every field blank.
        if (!TextUtils.isEmpty(PreferenceManager.getInstance().getValue("defaultIpAddress")) &&
                !TextUtils.isEmpty(PreferenceManager.getInstance().getValue("defaultChildNetCode")) &&
                !TextUtils.isEmpty(PreferenceManager.getInstance().getValue("defaultLuyouAdress"))
        ) {
            ip_address.setText(PreferenceManager.getInstance().getValue("defaultIpAddress"));
            child_net_code.setText(PreferenceManager.getInstance().getValue("defaultChildNetCode"));
            luyou_address.setText(PreferenceManager.getInstance().getValue("defaultLuyouAdress"));
        }

        new AlertDialog.Builder(this).setView(view).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Trimmed values are checked, so whitespace-only input counts as empty and keeps
                // the dialog open with a toast.
                if (ip_address.getText().toString().trim().isEmpty()
                        || child_net_code.getText().toString().trim().isEmpty()
                        || luyou_address.getText().toString().trim().isEmpty()) {
                    try {
                        Field field = dialog.getClass().getSuperclass()
                                .getDeclaredField("mShowing");
                        // Clearing the dialog's mShowing flag is meant to make the dismiss that
                        // follows the button click treat the dialog as already closed, so it stays
                        // open for correction. The field is looked up one superclass above the
                        // dialog's runtime class, and if that lookup fails the exception is only
                        // printed and the dialog closes as usual.
                        field.setAccessible(true);
                        // 将mShowing变量设为false，表示对话框已关闭
                        field.set(dialog, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Toast.makeText(WorkSheet2Activity.this, "请填写完整", Toast.LENGTH_SHORT).show();
                } else {
                    // Setting mShowing back to true lets the automatic dismiss close the dialog,
                    // including after an earlier failed attempt cleared it.
                    try {
                        Field field = dialog.getClass().getSuperclass()
                                .getDeclaredField("mShowing");
                        field.setAccessible(true);
                        // 将mShowing变量设为true，表示对话框已显示
                        field.set(dialog, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The three addresses go into the same Bundle as the form and are also saved
                    // as the defaults used to prefill this dialog next time.
                    bundle.putString("ip_address", ip_address.getText().toString().trim());
                    bundle.putString("child_net_code", child_net_code.getText().toString().trim());
                    bundle.putString("luyou_address", luyou_address.getText().toString().trim());
                    PreferenceManager.getInstance().setValue("defaultIpAddress", ip_address.getText().toString().trim());
                    PreferenceManager.getInstance().setValue("defaultChildNetCode", child_net_code.getText().toString().trim());
                    PreferenceManager.getInstance().setValue("defaultLuyouAdress", luyou_address.getText().toString().trim());
                    // Unlike the direct launch path, this path does not close running operations
                    // or hide the result row before starting the test screen.
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            // Restores mShowing so that Cancel always closes the dialog, even after a failed OK
            // left the flag false.
            public void onClick(DialogInterface dialog, int which) {
                // 将mShowing变量设为true，表示对话框已显示
                try {
                    Field field = dialog.getClass().getSuperclass()
                            .getDeclaredField("mShowing");
                    field.setAccessible(true);
                    field.set(dialog, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).setCancelable(false).create().show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_work, menu);
        return true;
    }

    /**
     * Closes the upgrade operation and only detaches the multi-test callbacks through
     * closeCallBack, without calling close on that operation.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (shanghaiUpdateOperation != null) {
            shanghaiUpdateOperation.close();
        }
        if (shangHaiTestOperation != null) {
            shangHaiTestOperation.closeCallBack();
        }
    }

    private HighVersionOperation highVersionOperation;
    /**
     * Each result is shown only while the version dialog is open, so a reply after Cancel leaves
     * the views unchanged.
     */
    HighVersionOperation.HighVersionListener highVersionListener = new HighVersionOperation.HighVersionListener() {
        @Override
        public void success(final String version) {

            if (alertDialog.isShowing()){
                progressBar.setVisibility(View.GONE);
                versionTextView.setText(version);

            }

        }

        @Override
        public void getVersionFail() {
            if (alertDialog.isShowing()){
                progressBar.setVisibility(View.GONE);
                versionTextView.setText("获取失败，请重试");
            }
        }
    };

    private ShanghaiUpdateOperation shanghaiUpdateOperation;
    private ProgressDialog progressDialog;
    private android.support.v7.app.AlertDialog alertDialog;
    private View versionView;
    private ProgressBar progressBar;
    private TextView versionTextView;
    /**
     * Listener for the upgrade started from the options menu. It shares the progressDialog field
     * with that menu handler.
     */
    private ShanghaiUpdateOperation.ShangHaiUpdateListener shangHaiUpdateListener = new ShanghaiUpdateOperation.ShangHaiUpdateListener() {
        @Override
        public void success() {
            // The operation is closed at once, but the success toast and the dismissal of the
            // progress dialog wait 3000 ms, posted through ToastUtil.
            if (shanghaiUpdateOperation != null) {
                shanghaiUpdateOperation.close();
            }
            ToastUtil.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.getInstance().toastShowL("升级成功");
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            }, 3000);
        }

        @Override
        public void getIPFail() {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(WorkSheet2Activity.this);
            builder.setTitle("提示");
            builder.setMessage("获取IP地址失败，请检查网络连接是否正常！");
            builder.setCancelable(true);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (shanghaiUpdateOperation != null) {
                        shanghaiUpdateOperation.close();
                    }
                }
            });
            builder.show();
        }

        @Override
        public void fail() {

        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each case closes any earlier instance of its operation before creating a new one, so
        // repeated taps do not leave several running.
        switch (item.getItemId()) {
            case R.id.shanghai_upgreade:
                // An upgrade also stops the multi-machine test, since both use the device
                // connection.
                if (shangHaiTestOperation != null) {
                    shangHaiTestOperation.close();
                }
                if (shanghaiUpdateOperation != null) {
                    shanghaiUpdateOperation.close();
                }
                shanghaiUpdateOperation = null;
                shanghaiUpdateOperation = new ShanghaiUpdateOperation();
                shanghaiUpdateOperation.setShangHaiUpdateListener(shangHaiUpdateListener);
                shanghaiUpdateOperation.start();

                // Not cancelable by touch or back, so the dialog's Cancel button, which closes the
                // operation, is the only way to stop from the UI.
                progressDialog = new ProgressDialog(this);
                progressDialog.setTitle("提示");
                progressDialog.setMessage("正在升级测速程序");
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
                progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (shanghaiUpdateOperation != null) {
                            shanghaiUpdateOperation.close();
                        }
                    }
                });
                progressDialog.show();

                break;
            case R.id.high_version:
                if (highVersionOperation != null) {
                    highVersionOperation.close();
                }

                highVersionOperation = null;
                // The operation starts before the dialog that shows its result is built and
                // assigned to alertDialog.
                highVersionOperation = new HighVersionOperation();
                highVersionOperation.setShangHaiUpdateListener(highVersionListener);
                highVersionOperation.start();
                // A fresh layout is inflated each time, and the listener writes into the
                // progressBar and versionTextView fields replaced here.
                versionView = LayoutInflater.from(this).inflate(R.layout.layout_version, null);
                progressBar = versionView.findViewById(R.id.progress);
                versionTextView =  versionView.findViewById(R.id.version);

                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                builder.setView(versionView);
                builder.setTitle("提示");
                builder.setCancelable(false);
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (highVersionOperation != null)
                            highVersionOperation.close();
                    }
                });
                alertDialog = builder.show();
                break;

            case R.id.percent:
                View view = LayoutInflater.from(this).inflate(R.layout.view_percent, null);
                final EditText editText = view.findViewById(R.id.percent);
                // The stored percent prefills the input when present. On OK the raw text is saved
                // unchecked, so any string, including an empty one, is kept.
                String percent = PreferenceManager.getInstance().getValue("percent");
                if (!TextUtils.isEmpty(percent)) {
                    editText.setText(percent);
                }
                android.support.v7.app.AlertDialog.Builder builder1 = new android.support.v7.app.AlertDialog.Builder(this);
                builder1.setView(view);
                builder1.setTitle("百分比");

                builder1.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String percent = editText.getText().toString();
                        PreferenceManager.getInstance().setValue("percent", percent);
                        LogcatUtil.d("设置：" + percent);
                    }
                });
                builder1.setNegativeButton("取消", null);
                builder1.show();
                break;
        }
        // Every case falls through to the superclass handler, whose result is returned.
        return super.onOptionsItemSelected(item);
    }
}
