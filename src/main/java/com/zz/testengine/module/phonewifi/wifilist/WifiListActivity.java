/*
 * Shows the scanned WiFi list and current connection info, and follows one connection attempt to
 * its end. Creating WifiListPersenter makes it hand itself back through setPersenter. onResume
 * then calls start to begin refreshing, and onDestroy calls detach. A row tap passes its position
 * to the presenter. When the presenter reports an attempt, showConnectWifi opens a blocking
 * progress dialog, registers a network-state receiver and posts a 15-second timeout. The receiver
 * compares the joined SSID with the requested one, reports the outcome, unregisters itself and
 * cancels the timeout.
 */
package com.zz.testengine.module.phonewifi.wifilist;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrevex.sdk.util.GpsUtil;
import com.dalrevex.sdk.util.LogcatUtil;
import com.dalrevex.sdk.util.NetworkConnectChangedReceiver;
import com.dalrevex.sdk.util.ToastUtil;
import com.dalrevex.sdk.util.WifiManagerUtil;
import com.zz.testengine.BaseActivity;
import com.zz.testengine.R;
import com.zz.testengine.module.phonewifi.wifilist.phonewifi.WifiDTO;

import java.util.List;

public class WifiListActivity extends BaseActivity implements WifiListContract.View{

    /**
     * Request code passed when the location settings screen is opened from the GPS prompt.
     */
    private int GPS_REQUEST_CODE=10;
    private ListView listView;
    private TextView textView;
    private WifiAdapter adapter;
    /**
     * Filled by the WifiListPersenter constructor through setPersenter. onResume, row taps and
     * onDestroy all depend on it being set.
     */
    private WifiListContract.Persenter persenter;
    private ProgressDialog progressDialog;
    /**
     * Holds the requested SSID wrapped in double quotes, the form WifiInfo.getSSID reports, so the
     * receiver can compare with equals.
     */
    private String mSSID;
    /**
     * True only while mNetworkConnectChangedReceiver is registered. Both unregister paths check or
     * reset it.
     */
    private boolean isUnRegister =false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        isAdd=false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi2);
        // The returned object is not stored; its constructor calls setPersenter(this), which is
        // how persenter gets assigned before onResume.
        new WifiListPersenter(this);

        listView = (ListView) findViewById(R.id.listView);
        textView = (TextView) findViewById(com.grandway.pmt200_en.R.id.showMsg);
        adapter = new WifiAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClickListener);

        //定位开关
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            // From API 22 upward, when location is off, a non-cancelable dialog offers to open
            // location settings. The cancel choice does nothing and leaves location off.
            if (!GpsUtil.isOPen(this)){
                AlertDialog.Builder builder=new AlertDialog.Builder(this);
                builder.setTitle("提示");
                builder.setMessage("扫描WiFi列表需要打开GPS开关，是否打开？");
                builder.setCancelable(false);
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent,GPS_REQUEST_CODE); // 设置完成后返回到原来的界面
                    }
                });
                builder.show();
            }
        }
    }




    @Override
    protected void onResume() {
        super.onResume();
        // Starts or resumes the presenter's periodic scan refresh each time the screen returns to
        // the foreground.
        persenter.start();
    }



    @Override
    public void setPersenter(WifiListContract.Persenter presenter) {
        this.persenter=presenter;
    }

    @Override
    public void showConnectWifi(String ssid) {
        // For example, ssid Lab is stored as "Lab" with quotes, to match getSSID's output.
        mSSID="\""+ssid+"\"";
        progressDialog=new ProgressDialog(this);
        progressDialog.setTitle("提示");
        progressDialog.setMessage("正在连接至 "+ssid);
        // The dialog can't be dismissed by back or outside touches. It closes only through the
        // cancel button, the receiver or the timeout.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE,"取消",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        progressDialog.show();
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Registered only for the duration of a connection attempt. The flag lets onDestroy know
        // it still needs unregistering.
        registerReceiver(mNetworkConnectChangedReceiver,intentFilter);
        isUnRegister =true;
        // Timeout of 1000*15 = 15000 ms, posted through ToastUtil. The receiver removes it when a
        // result arrives first.
        ToastUtil.getInstance().postDelayed(runnable,1000*15);

    }

    @Override
    public void showConnectSuccess() {

    }

    @Override
    public void showConnectFail() {

    }

    @SuppressLint("WrongConstant")
    @Override
    public void showWifiInfo(String msg) {
        Spanned spannedText;
        // An empty message hides the info view; any other message shows it. The text is still set
        // in both cases.
        if (!TextUtils.isEmpty(msg)){
            textView.setVisibility(View.VISIBLE);
        }else {
            textView.setVisibility(View.GONE);
        }
        // From API 24 the flags overload of Html.fromHtml is used; older versions use the
        // single-argument form.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spannedText = Html.fromHtml(msg, android.text.Html.FROM_HTML_MODE_LEGACY);
        } else {
            spannedText = Html.fromHtml(msg);
        }
        textView.setText(spannedText);
    }

    @Override
    public void showWifiList(List<WifiDTO> scanResults) {
        adapter.setScanResults(scanResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a pending timeout so it can't touch the dialog after the activity is gone.
        ToastUtil.getInstance().removeCallbacks(runnable);
        // Unregisters only when still registered, because unregisterReceiver throws
        // IllegalArgumentException for a receiver that isn't registered.
        if (isUnRegister){
            unregisterReceiver(mNetworkConnectChangedReceiver);
        }
        // Stops the presenter's repeating refresh.
        persenter.detach();
    }

    @Override
    public void alert1() {

    }

    @Override
    public void alert2() {

    }

    private AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position matches the presenter's wifiDTOS list, because each refresh passes that
            // same list, in the same order, to the adapter.
            persenter.connectWifi(position);

        }
    };
    /**
     * connect() runs on a network-state change while an attempt is pending. Success and failure
     * both dismiss the dialog, unregister the receiver and cancel the timeout.
     */
    private NetworkConnectChangedReceiver mNetworkConnectChangedReceiver=new NetworkConnectChangedReceiver(new NetworkConnectChangedReceiver.NetWorkConnectChangeListener() {
        @Override
        public void connect() {
            WifiInfo wifiInfo= WifiManagerUtil.getInstance().getWifiInfo();
            LogcatUtil.d(mSSID+"  "+wifiInfo.getSSID());
            // A quoted-name match, such as "Lab" with "Lab", counts as success. Joining any other
            // network is reported as failure.
            if (mSSID.equals(wifiInfo.getSSID())){
                if (progressDialog!=null) {
                    progressDialog.dismiss();
                    ToastUtil.getInstance().toastShowS("连接成功");
                }
                unregisterReceiver(mNetworkConnectChangedReceiver);
                isUnRegister =false;
            }else {
                if (progressDialog!=null){
                    progressDialog.dismiss();
                    ToastUtil.getInstance().toastShowS("无法连接到指定的WiFi");
                }
                // On failure the connection info text is cleared as well.
                textView.setText("");
                unregisterReceiver(mNetworkConnectChangedReceiver);
                isUnRegister =false;
            }
            ToastUtil.getInstance().removeCallbacks(runnable);
        }
    });

    /**
     * Runs 15 s after an attempt starts if no result arrived. It reports failure but leaves the
     * receiver registered, so a later network change is still evaluated.
     */
    private Runnable runnable=new Runnable() {
        @Override
        public void run() {
            if (progressDialog!=null){
                progressDialog.dismiss();
            }
            ToastUtil.getInstance().toastShowS("无法连接到指定的WiFi");
        }
    };
}
