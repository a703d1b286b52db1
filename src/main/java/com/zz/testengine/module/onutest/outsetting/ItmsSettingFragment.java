/*
 * Displays and edits a device's ITMS settings (ACS URL and credentials, plus the
 * connection-request user and password) through the shared ServiceEngine. When the page starts it
 * opens the host activity's dialog and sends a get request; the reply comes back on showHandler,
 * which fills the five fields and closes the dialog. The set button checks three required fields,
 * packs all five into an ItmsInfo and sends a set request, whose reply the handler turns into a
 * success or failure toast. showHandler must be registered with the engine in doBusiness before
 * replies can arrive, and onDestroy drops its queued messages and unregisters it.
 */
package com.zz.testengine.module.onutest.outsetting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.dalrevex.sdk.pojo.onutest.ItmsInfo;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.cmd.GetItmsInfoReply;
import com.dalrevex.sdk.service.replys.cmd.SetItmsInfoReply;
import com.dalrevex.sdk.service.signal.cmd.GetItmsInfoSignal;
import com.dalrevex.sdk.service.signal.cmd.SetItmsInfoSignal;
import com.dalrevex.sdk.util.ToastUtil;
import com.zz.testengine.BaseFragment;
import com.zz.testengine.R;
import com.zz.testengine.util.CommonUtil;

/**
 * @description ONU设置->ITMS设置
 */
public class ItmsSettingFragment extends BaseFragment {
    private ProgressBar progressBar;
    private EditText etAcsUrl;
    private EditText etAcsUsername;
    private EditText etAcsPassword;
    private EditText etConnRequestUsername;
    private EditText etConnRequestPassword;
    /**
     * Starts true and is cleared once the first GetItmsInfoReply has been shown.
     */
    public boolean first = true;
    /**
     * Message codes for showHandler's switch; the handler posts SUCCESS and FAIL to itself after
     * reading a set reply.
     */
    private final int SUCCESS = 1;
    private final int FAIL = 2;
    private final int SHOW = 3;

    @Override
    public void initView(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        etAcsUrl = (EditText) view.findViewById(R.id.etAcsurl);
        etAcsUsername = (EditText) view.findViewById(R.id.etAcsUsername);
        etAcsPassword = (EditText) view.findViewById(R.id.etAcsPassword);
        etConnRequestUsername = (EditText) view.findViewById(R.id.etConnRequestUsername);
        etConnRequestPassword = (EditText) view.findViewById(R.id.etConnRequestPassword);
        Button btnSetItms = (Button) view.findViewById(R.id.btnSetItms);
        btnSetItms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the URL, the ACS user name and the connection-request user name are
                // required, checked in that order, so the first empty one stops the click with its
                // own toast.
                if (CommonUtil.isEmpty(etAcsUrl)) {
                    ToastUtil.getInstance().toastShowS("ACS URL不能为空！");
                    return;
                }
                if (CommonUtil.isEmpty(etAcsUsername)) {
                    ToastUtil.getInstance().toastShowS("ACS 用户名不能为空！");
                    return;
                }
                if (CommonUtil.isEmpty(etConnRequestUsername)) {
                    ToastUtil.getInstance().toastShowS("连接请求用户名不能为空！");
                    return;
                }
                final String acsUrl = etAcsUrl.getText().toString();
                // The two passwords may be left blank; a null Editable becomes an empty string, so
                // every ItmsInfo field is set to a non-null value.
                final String acsUsername = etAcsUsername.getText() != null ? etAcsUsername.getText().toString() : "";
                final String acsPassword = etAcsPassword.getText() != null ? etAcsPassword.getText().toString() : "";
                final String connRequestUsername = etConnRequestUsername.getText() != null ? etConnRequestUsername.getText().toString() : "";
                final String connRequestPassword = etConnRequestPassword.getText() != null ? etConnRequestPassword.getText().toString() : "";
                ItmsInfo itmsInfo = new ItmsInfo();
                itmsInfo.setAcsPwd(acsPassword);
                itmsInfo.setAcsURL(acsUrl);
                itmsInfo.setAcsUser(acsUsername);
                itmsInfo.setConnReqPwd(connRequestPassword);
                itmsInfo.setConnReqUser(connRequestUsername);
                ((OnuSettingActivity) getActivity()).showDialog();
                // The dialog opened just above stays up until the reply reaches showHandler, which
                // closes it.
                ServiceEngine.getServiceEngine().sendDataToService(new SetItmsInfoSignal(itmsInfo));
            }
        });
    }

    @Override
    public int bindLayout() {
        return R.layout.onu_itmssetting;
    }

    @Override
    public void widgetClick(View v) {

    }

    @Override
    public void onPageStart() {
        // The dialog is shown before the request goes out so it covers the whole wait for the
        // GetItmsInfoReply.
        super.onPageStart();
        ((OnuSettingActivity) getActivity()).showDialog();
        doGetData();
    }

    public void doGetData() {
        ServiceEngine.getServiceEngine().sendDataToService(new GetItmsInfoSignal());
    }

    /**
     * Receives engine replies for this page; it has no Looper argument, so it runs on the thread
     * that created the fragment.
     */
    @SuppressLint("HandlerLeak")
    private Handler showHandler = new Handler() {
        @Override
        @SuppressLint("WrongConstant")
        public void handleMessage(Message msg) {
            // Every branch is skipped if the running thread has been interrupted, though
            // super.handleMessage still runs.
            if (!Thread.currentThread().isInterrupted()) {
                // A set reply is not toasted directly: a new SUCCESS or FAIL message with a null
                // obj is posted to this same handler, so it skips both instanceof branches and is
                // handled by the switch on a later pass.
                if (msg.obj instanceof SetItmsInfoReply) {
                    SetItmsInfoReply reply = (SetItmsInfoReply) msg.obj;
                    if (reply.getRetObject().isSuccess()) {
                        showHandler.obtainMessage(SUCCESS).sendToTarget();
                    } else {
                        showHandler.obtainMessage(FAIL).sendToTarget();
                    }
                    ((OnuSettingActivity) getActivity()).dissmissDialog();
                } else if (msg.obj instanceof GetItmsInfoReply) {
                    // Fills the fields from the reply; a null ItmsInfo makes show() toast a read
                    // failure and leave the fields as they were.
                    GetItmsInfoReply reply = (GetItmsInfoReply) msg.obj;
                    ItmsInfo itmsInfo = reply.getItmsInfo();
                    show(itmsInfo);
                    first = false;
                    ((OnuSettingActivity) getActivity()).dissmissDialog();
                }
                switch (msg.what) {
                    case SUCCESS:
                        ToastUtil.getInstance().toastShowS("设置ITMS成功");
                        progressBar.setVisibility(View.INVISIBLE);
                        break;

                    case FAIL:
                        ToastUtil.getInstance().toastShowS("设置ITMS失败！");
                        progressBar.setVisibility(View.INVISIBLE);
                        break;

                    case SHOW:
                        ItmsInfo itmsInfo = (ItmsInfo) msg.obj;
                        show(itmsInfo);
                        progressBar.setVisibility(View.INVISIBLE);
                        break;
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Copies all five values into the edit fields; on null it only toasts, so earlier input is
     * kept.
     */
    private void show(ItmsInfo info) {
        if (info == null) {
            ToastUtil.getInstance().toastShowS("获取ITMS信息失败");
            return;
        }
        etAcsUrl.setText(info.getAcsURL());
        etAcsUsername.setText(info.getAcsUser());
        etAcsPassword.setText(info.getAcsPwd());
        etConnRequestUsername.setText(info.getConnReqUser());
        etConnRequestPassword.setText(info.getConnReqPwd());
    }

    @Override
    public void doBusiness(Context mContext) {
        // Registering here lets the engine pass replies to showHandler; without it neither the
        // read nor the set reply would reach this page.
        ServiceEngine.getServiceEngine().addHandler(showHandler);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending message, including a queued SUCCESS or FAIL, before
        // the engine stops delivering to this handler.
        showHandler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(showHandler);
    }
}
