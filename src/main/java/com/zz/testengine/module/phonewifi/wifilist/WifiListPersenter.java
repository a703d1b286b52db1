/*
 * Polls the current connection and scan results every five seconds and walks the user through
 * joining a chosen network. The constructor stores the view, which must also be a Context, and
 * registers itself with it. start posts a self-rescheduling runnable that rebuilds wifiDTOS sorted
 * by signal strength and pushes it to the view; detach stops it. connectWifi reads the chosen
 * entry from that same list. It refuses the network already joined and, for open or PSK networks,
 * shows a confirm or password dialog whose OK button calls WifiManagerUtil.connectWifi and then
 * showConnectWifi. While isConnect is true, the refresh skips rebuilding.
 */
package com.zz.testengine.module.phonewifi.wifilist;

import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import com.dalrevex.sdk.util.PreferenceManager;
import com.dalrevex.sdk.util.ToastUtil;
import com.dalrevex.sdk.util.WifiManagerUtil;
import com.zz.testengine.R;
import com.zz.testengine.module.phonewifi.wifilist.phonewifi.WifiDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WifiListPersenter implements WifiListContract.Persenter {
    private Context mContext;
    private WifiListContract.View mView;
    /**
     * Created without a Looper argument, so it runs on the constructing thread's looper. It is
     * used only for post and postDelayed; handleMessage adds nothing.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };
    private List<WifiDTO> wifiDTOS;
    /**
     * When true, the polling runnable skips its rebuild but keeps rescheduling. It is set while a
     * connect dialog is open and by detach.
     */
    private boolean isConnect;

    public WifiListPersenter(WifiListContract.View view){
        // The cast requires the view to be a Context; any other implementation throws
        // ClassCastException here.
        this.mContext= (Context) view;
        mView=view;
        // Runs inside the constructor, so the activity has its presenter before onResume calls
        // start.
        mView.setPersenter(this);
    }


    @Override
    public void start() {
        // The first refresh runs on the next looper pass rather than after five seconds.
        handler.post(runnable);
    }

    @Override
    public void detach() {
        // Removing the pending runnable stops the loop. The flag also makes a run already in
        // flight skip its rebuild.
        isConnect=true;
        handler.removeCallbacks(runnable);
    }

    @Override
    public void connectWifi(final int position) {
        // Resets the pause first. A security string other than NONE or the three PSK forms matches
        // neither branch, so such a tap changes nothing else.
        isConnect=false;
        final WifiDTO wifiDTO=wifiDTOS.get(position);
        // getSSID returns the name in quotes, so the DTO's ssid is wrapped the same way, for
        // example "Lab", before comparing.
        if (WifiManagerUtil.getInstance().getWifiInfo().getSSID().equals("\""+wifiDTO.ssid+"\"")){
            ToastUtil.getInstance().toastShowL("选择的WiFi已经连接！");
            return;
        }
        if (wifiDTO.getSecurity().equals("NONE")){
            // Pauses list rebuilding while the dialog is showing. Both buttons clear the flag
            // again.
            isConnect=true;
            AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
            builder.setTitle("提示");
            builder.setMessage(wifiDTO.ssid+" 不需要密码，点击确定将连接到"+wifiDTO.ssid);
            builder.setCancelable(false);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mView.showWifiInfo("");
                    isConnect=false;
                    // Open networks connect with an empty password and SECURITY_NONE.
                    WifiManagerUtil.getInstance().connectWifi(wifiDTO.ssid,"", WifiManagerUtil.SECURITY_NONE);
                    mView.showConnectWifi(wifiDTO.ssid);
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    isConnect=false;
                }
            });
            builder.show();
        }else if (wifiDTO.getSecurity().equals("WPA2_PSK") || wifiDTO.getSecurity().equals("WPA_PSK") || wifiDTO.getSecurity().equals("PSK")){
            isConnect=true;
            View view= LayoutInflater.from(mContext).inflate(R.layout.layout_wifi,null);
            final AppCompatEditText pass=(AppCompatEditText) view.findViewById(R.id.pass);
            final AppCompatCheckBox showPass=(AppCompatCheckBox) view.findViewById(R.id.show_pass);
            // A password saved earlier under this SSID pre-fills the field.
            String password= PreferenceManager.getInstance().getValue(wifiDTO.ssid);
            if (!TextUtils.isEmpty(password)){
                pass.setText(password);
            }

            AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
            builder.setTitle(wifiDTO.ssid);
            builder.setView(view);
            builder.setCancelable(false);
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    isConnect=false;
                }
            });
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mView.showWifiInfo("");
                    // The password is saved under the SSID before connecting, so it is kept even
                    // if the attempt fails.
                    PreferenceManager.getInstance().setValue(wifiDTO.ssid,pass.getText().toString());
                    WifiManagerUtil.getInstance().connectWifi(wifiDTO.ssid,pass.getText().toString(),WifiManagerUtil.SECURITY_WPA);
                    isConnect=false;
                    mView.showConnectWifi(wifiDTO.ssid);
                }
            });
            // The dialog's buttons exist only after show, so checkPass needs this shown instance.
            final AlertDialog alertDialog=builder.show();
            showPass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // Checked and unchecked states select input types 144 and 129. The cursor
                        // is then put back at the end, so typing continues after the existing
                        // text.
                        pass.setInputType(144);
                    } else {
                        pass.setInputType(129);
                    }
                    pass.setSelection(pass.getText().toString().length());
                }
            });
            // beforeTextChanged checks the old text and onTextChanged the new text. Because the
            // second call comes later, the new text decides the button state.
            pass.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    checkPass(alertDialog,pass);
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    checkPass(alertDialog,pass);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // Initial check: a saved password of 8 or more characters enables OK at once; an empty
            // field leaves it disabled.
            checkPass(alertDialog,pass);
        }
    }

    /**
     * Each run rebuilds the list from the current scan and reschedules itself five seconds later,
     * until detach removes it.
     */
    private Runnable runnable=new Runnable() {
        @Override
        public void run() {
            if (!isConnect) {
                mView.showWifiInfo(WifiManagerUtil.getInstance().getInfo());
                WifiInfo wifiInfo=WifiManagerUtil.getInstance().getWifiInfo();
                List<ScanResult> scanResults= WifiManagerUtil.getInstance().getScanResults();
                wifiDTOS =new ArrayList<>();
                // When getWifiInfo returns null, the loop is skipped and an empty list is sent to
                // the view.
                if (wifiInfo!=null) {
                    for (ScanResult scanResult : scanResults) {
                        WifiDTO wifiDTO = new WifiDTO(scanResult);
                        // Marks the entry whose quoted SSID equals the current connection's SSID
                        // as connected.
                        if (wifiInfo != null && wifiInfo.getSSID().equals("\""+scanResult.SSID+"\"")) {
                            wifiDTO.isConnect = true;
                        }
                        wifiDTOS.add(wifiDTO);
                    }
                }
                Collections.sort(wifiDTOS, new Comparator<WifiDTO>() {
                    @Override
                    public int compare(WifiDTO s, WifiDTO o) {
                        // Sorts by descending level. For example, with s at -70 and o at -40 the
                        // result is 30, so -40 comes first.
                        return o.scanResult.level-s.scanResult.level;
                    }
                });
                mView.showWifiList(wifiDTOS);
            }
            // Rescheduled even while paused, so polling continues and picks up again once
            // isConnect is cleared.
            handler.postDelayed(this,5000);
        }
    };

    // Password must be at least 8 characters before the confirm button is enabled
    private void checkPass(AlertDialog alertDialog, AppCompatEditText pass) {
        // Re-colours the cancel button on every check.
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(mContext,R.color.colorPrimary));
        // Length is counted after trim, so "  abc1234  " counts as 7 characters and stays
        // disabled. The password stored and used for connecting is the untrimmed text.
        boolean isPass=TextUtils.isEmpty(pass.getText().toString().trim())|| pass.getText().toString().trim().length()<8;
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(!isPass);
        // Gray marks the disabled OK button; the primary colour marks it as enabled.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(mContext,isPass? R.color.gray:R.color.colorPrimary));
    }


}
