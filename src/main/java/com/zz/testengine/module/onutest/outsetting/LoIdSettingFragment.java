/*
 * Runs the LOID, SN and MAC settings page of the ONU settings tabs. It reads the current values
 * from the service and writes edited values back. Requests go out through ServiceEngine as
 * signals, and replies come back as messages to showHandler, which doBusiness registers and
 * onDestroy unregisters. A read (doGetData) is paired with the activity's waiting dialog, which is
 * closed when GetLoIdInfoReply arrives. A write (doSet) opens this fragment's own dialog with a
 * 5-second TIME_OUT message. Its reply is turned into a SUCCESS or FAIL message handled by the
 * same handler.
 */
package com.zz.testengine.module.onutest.outsetting;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.dalrevex.sdk.pojo.onutest.LoIdInfo;
import com.dalrevex.sdk.pojo.socket.RetObject;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.cmd.GetLoIdInfoReply;
import com.dalrevex.sdk.service.replys.cmd.SetLoIdInfoReply;
import com.dalrevex.sdk.service.signal.cmd.GetLoIdInfoSignal;
import com.dalrevex.sdk.service.signal.cmd.SetLoIdInfoSignal;
import com.dalrevex.sdk.util.ToastUtil;
import com.zz.testengine.BaseFragment;
import com.zz.testengine.R;
import com.zz.testengine.util.CommonUtil;

public class LoIdSettingFragment extends BaseFragment {

    /**
     * Set to false once the first read reply is handled; nothing in this class reads it.
     */
    public boolean first = true;
    private ProgressBar progressBar;

    private EditText etloId;
    private EditText etPassword;
    private EditText etSN;
    private EditText etSNpassword;
    private EditText etMacAddress;

    private ProgressDialog progressDialog;
    /**
     * Label of the running write, such as the LOID set label, carried into the SUCCESS/FAIL toast
     * as msg.obj.
     */
    private String info;
    /**
     * Message codes for showHandler; TIME_OUT is posted by showDialog and removed by dismiss.
     */
    private final int SUCCESS = 1, FAIL = 2, SHOW = 3,TIME_OUT = 123;
    /**
     * LOID last known to be on the device; starts empty, so the first LOID click with any
     * non-empty text is sent.
     */
    private String m_etloId_str="";


    @Override
    public int bindLayout() {
        return R.layout.onu_loidsetting;
    }

    @Override
    public void initView(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        etloId = view.findViewById(R.id.etloId);
        etPassword = view.findViewById(R.id.etPassword);
        etSN = view.findViewById(R.id.etSN);
        etSNpassword = view.findViewById(R.id.etSNpassword);
        etMacAddress = view.findViewById(R.id.etMacAddress);

        Button btnLoid = view.findViewById(R.id.btnSetLoid);
        Button btnSn = view.findViewById(R.id.btnSetSn);
        Button btnMac = view.findViewById(R.id.btnSetMac);

        btnLoid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CommonUtil.isEmpty(etloId)) {
                    ToastUtil.getInstance().toastShowS("LOID不能为空！");
                    return;
                }
                // Nothing to do if the LOID is unchanged
                if(m_etloId_str.equals(etloId.getText().toString()))
                    return;
                String loId = etloId.getText().toString();
                // Up to 24 characters pass; a 25-character LOID is rejected.
                if (loId.length() > 24) {
                    ToastUtil.getInstance().toastShowS("LOID长度必须小于24！");
                    return;
                }
                // An unset password field is sent as an empty string.
                String password = "";
                if (etPassword.getText() != null) {
                    password = etPassword.getText().toString();
                }
                // Up to 12 characters pass; 13 are rejected.
                if (password.length() > 12) {
                    ToastUtil.getInstance().toastShowS("LOID密码长度必须小于12！");
                    return;
                }
                // Only LOID and password are filled; the SN and MAC fields keep whatever LoIdInfo
                // defaults to.
                LoIdInfo loIdInfo = new LoIdInfo();
                loIdInfo.setLoId(loId);
                loIdInfo.setPassword(password);
                doSet(loIdInfo, "设置LOID");
            }
        });

        btnSn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CommonUtil.isEmpty(etSN)) {
                    ToastUtil.getInstance().toastShowS("SN不能为空！");
                    return;
                }
                String sn = etSN.getText().toString();
                String snPassword = "";
                if (etSNpassword.getText() != null) {
                    snPassword = etSNpassword.getText().toString();
                }
                // The SN password may be empty; only the SN itself is required.
                LoIdInfo loIdInfo = new LoIdInfo();
                loIdInfo.setSnPwd(snPassword);
                loIdInfo.setOnuSn(sn);
                doSet(loIdInfo, "设置SN");
            }
        });

        btnMac.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CommonUtil.isEmpty(etMacAddress)) {
                    ToastUtil.getInstance().toastShowS("MAC地址不能为空！");
                    return;
                }
                String mac = etMacAddress.getText().toString();
                // Only the length is checked: "001122AABBCC" passes, while "00:11:22:AA:BB:CC" (17
                // characters) is rejected.
                if (mac.length() != 12) {
                    ToastUtil.getInstance().toastShowS("MAC的长度必须等于12！");
                    return;
                }
                LoIdInfo loIdInfo = new LoIdInfo();
                loIdInfo.setMac(mac);
                doSet(loIdInfo, "设置MAC");
            }
        });

        ((OnuSettingActivity)getActivity()).showDialog();
        // The activity dialog shown just above stays up until the GetLoIdInfoReply branch in
        // showHandler closes it.
        doGetData();
    }

    @Override
    public void doBusiness(Context mContext) {
        // Without this registration neither read nor write replies reach showHandler, and every
        // write would end only in the timeout message.
        ServiceEngine.getServiceEngine().addHandler(this.showHandler);
    }

    /**
     * Builds a new dialog on every call; the Cancel button only closes it, and the TIME_OUT
     * message stays queued unless dismiss removes it.
     */
    private void showDialog(String info) {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("提示");
        progressDialog.setMessage(info);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        progressDialog.show();
        // Reports a failure if no reply arrives in time
        showHandler.sendEmptyMessageDelayed(TIME_OUT,5000);
    }

    /**
     * Used only by the TIME_OUT case; does nothing if no dialog was ever shown.
     */
    private void modifyMessage(String info){
        if(progressDialog != null){
            progressDialog.setMessage(info);
        }
    }

    private void dismiss(){
        // Removing TIME_OUT first means a reply within 5 seconds stops the timeout text from
        // appearing.
        showHandler.removeMessages(TIME_OUT);
        if(progressDialog != null){
            progressDialog.dismiss();
        }
    }

    public LoIdSettingFragment() {
    }

    @Override
    public void onPageStart() {
        super.onPageStart();
        ((OnuSettingActivity)getActivity()).showDialog();
        // Each time the page is shown again the values are re-read from the device, so the fields
        // reflect its current state.
        doGetData();
    }

    /**
     * Stores info before sending so the reply handler can name the operation in its toast.
     */
    public void doSet(LoIdInfo loIdInfo, String info) {
        showDialog("正在设置，请等待");
        this.info = info;
        ServiceEngine.getServiceEngine().sendDataToService(new SetLoIdInfoSignal(loIdInfo));
    }

    public void doGetData() {
        // The request is sent 300 ms later; onDestroy removes it if the fragment goes away first.
        showHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ServiceEngine.getServiceEngine().sendDataToService(new GetLoIdInfoSignal());
            }
        },300);
    }

    private Handler showHandler = new Handler() {
        @SuppressLint("WrongConstant")
        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                // A set reply is handled in two passes: here the dialog is closed and a SUCCESS or
                // FAIL message carrying info is posted, and a later call to this method handles
                // that message in the switch below.
                if (msg.obj instanceof SetLoIdInfoReply) {
                    RetObject retObject = ((SetLoIdInfoReply) msg.obj).getRetObject();
                    dismiss();
                    if (retObject.isSuccess()) {
                        showHandler.obtainMessage(SUCCESS, info).sendToTarget();
                    } else {
                        showHandler.obtainMessage(FAIL, info).sendToTarget();
                    }
                }else if(msg.obj instanceof GetLoIdInfoReply){
                    ((OnuSettingActivity)getActivity()).dissmissDialog();
                    // A null LoIdInfo shows a failure toast and leaves the fields as they were.
                    LoIdInfo loIdInfo = ((GetLoIdInfoReply)msg.obj).getLoIdInfo();
                    first = false;
                    if(loIdInfo == null){
                        ToastUtil.getInstance().toastShowS("获取数据失败！");
                        return;
                    }
                    show(loIdInfo);
                }

                // Reached for every message, including replies, which match a case only if their
                // what equals one of these codes.
                switch (msg.what) {
                    case SHOW:
                        LoIdInfo loIdInfo = (LoIdInfo) msg.obj;
                        show(loIdInfo);
                        progressBar.setVisibility(View.INVISIBLE);
                        break;
                    case SUCCESS:
                        ToastUtil.getInstance().toastShowS(msg.obj.toString() + "成功!");
                        progressBar.setVisibility(View.INVISIBLE);
                        // Records what the LOID field holds after a LOID set, so that value is
                        // skipped on the next LOID click.
                        if ("设置LOID".equals(msg.obj)) {
                            m_etloId_str = etloId.getText().toString();
                        }
                        break;
                    case FAIL:
                        ToastUtil.getInstance().toastShowS(msg.obj.toString() + "失败!");
                        progressBar.setVisibility(View.INVISIBLE);
                        break;
                    case TIME_OUT:
                        modifyMessage("设置失败");
                        break;
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Overwrites all five fields; null values from the device are passed to setText as they are.
     */
    private void show(LoIdInfo loIdInfo) {

        if (loIdInfo == null) {
            return;
        }
        // Only a non-null LOID updates the cache, so clicking Set with the LOID just loaded from
        // the device does nothing.
        if(loIdInfo.getLoId()!=null)
            m_etloId_str = loIdInfo.getLoId();
        etloId.setText(loIdInfo.getLoId());
        etPassword.setText(loIdInfo.getPassword());
        etSN.setText(loIdInfo.getOnuSn());
        etSNpassword.setText(loIdInfo.getSnPwd());
        etMacAddress.setText(loIdInfo.getMac());
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any queued TIME_OUT, result messages and the delayed read request before
        // unregistering.
        showHandler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(this.showHandler);
    }

    @Override
    public void widgetClick(View v) {

    }
}
