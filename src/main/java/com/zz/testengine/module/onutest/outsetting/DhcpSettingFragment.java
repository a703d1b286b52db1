/*
 * Shows the device's DHCP settings in read-only fields as a page inside OnuSettingActivity.
 * initView binds and disables the fields and shows the progress bar. doBusiness registers
 * showHandler with ServiceEngine, and onPageStart opens the host's dialog and sends the request.
 * When the reply arrives, the handler fills the fields, dismisses the dialog and hides the
 * progress bar; onDestroy unregisters the handler.
 */
package com.zz.testengine.module.onutest.outsetting;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.dalrevex.sdk.pojo.onutest.DhcpInfo;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.cmd.GetDhcpInfoReply;
import com.dalrevex.sdk.service.signal.cmd.GetDhcpInfoSignal;
import com.dalrevex.sdk.util.ToastUtil;
import com.zz.testengine.BaseFragment;
import com.zz.testengine.R;

public class DhcpSettingFragment extends BaseFragment {
    private View view;
    private EditText etIpAddress;
    private EditText etMask;
    private CheckBox chkDhcp;
    private EditText etStartDchpIp;
    private EditText etEndDchpIp;
    private EditText etDchpMask;
    private ProgressBar progressBar;
    /**
     * Set to false after the first reply that carries info.
     */
    public boolean first = true;
    /**
     * Acts only on the DHCP info reply among the messages ServiceEngine delivers. The dialog and
     * progress bar are cleared even when the reply has no info, so a failed fetch does not leave
     * the page waiting.
     */
    private Handler showHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                if (msg.obj instanceof GetDhcpInfoReply) {
                    GetDhcpInfoReply reply = (GetDhcpInfoReply) msg.obj;
                    DhcpInfo info = reply.getDhcpInfo();
                    if (info != null) {
                        show(info);
                        first = false;
                    }
                    ((OnuSettingActivity) getActivity()).dissmissDialog();
                    progressBar.setVisibility(View.GONE);
                }
            }
            super.handleMessage(msg);
        }
    };

    public void initView(View view) {
        this.view = view;
        etIpAddress = (EditText) view.findViewById(R.id.etIpAddress);
        etMask = (EditText) view.findViewById(R.id.etMask);
        chkDhcp = (CheckBox) view.findViewById(R.id.chkDchp);
        etStartDchpIp = (EditText) view.findViewById(R.id.etStartDchpIp);
        etEndDchpIp = (EditText) view.findViewById(R.id.etEndDchpIp);
        etDchpMask = (EditText) view.findViewById(R.id.etDchpMask);
        etIpAddress.setEnabled(false);
        etMask.setEnabled(false);
        chkDhcp.setEnabled(false);
        etStartDchpIp.setEnabled(false);
        etEndDchpIp.setEnabled(false);
        etDchpMask.setEnabled(false);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // Stays visible until the first reply hides it with GONE.
        progressBar.setVisibility(View.VISIBLE);

    }

    public void doGetData() {
        ServiceEngine.getServiceEngine().sendDataToService(new GetDhcpInfoSignal());
    }

    public void onPageStart() {
        // Each page start sends the request again, so the fields refresh every time the page is
        // shown.
        super.onPageStart();
        ((OnuSettingActivity) getActivity()).showDialog();
        doGetData();
    }

    private void show(DhcpInfo info) {
        if (info == null) {
            ToastUtil.getInstance().toastShowS("获取DHCP信息失败");
            return;
        }
        etIpAddress.setText(info.getIpAddress());
        etMask.setText(info.getMask());
        chkDhcp.setChecked(info.isDhcpEnable());
        etStartDchpIp.setText(info.getDhcpStartIp());
        etEndDchpIp.setText(info.getDhcpEndIp());
        etDchpMask.setText(info.getDhcpMask());
    }

    @Override
    public void doBusiness(Context mContext) {
        // showHandler receives service replies only after this registration.
        ServiceEngine.getServiceEngine().addHandler(showHandler);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters first so no new replies arrive, then drops the queued ones.
        ServiceEngine.getServiceEngine().removeHandler(showHandler);
        showHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public int bindLayout() {
        return R.layout.onu_dhcpsetting;
    }

    @Override
    public void widgetClick(View v) {
    }

    protected void doQuit() {

    }
}
