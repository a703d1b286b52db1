/*
 * Parses a fixed HTML snippet with the API that matches the device's SDK level. It then creates a
 * Wi-Fi config object and a scan operation whose callbacks are all empty. None of these results is
 * stored: the parsed text, the config object and the operation all go out of scope when onCreate
 * returns. A handler field feeds its own messages back to itself.
 */
package com.zz.testengine.module;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;

import com.dalrevex.sdk.operation.ScanWifiOperation;
import com.dalrevex.sdk.pojo.WifiConfigDTO;
import com.dalrevex.sdk.pojo.WifiDTO;

import java.util.List;

public class TesActivity extends AppCompatActivity {


    /**
     * Each handled message starts a new thread that posts message 12312 back to this same handler,
     * so once a first message arrives, messages keep arriving one after another.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(12312);
                }
            }).start();

        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String content = "<p>简介：</p>" + "<p>1.nickname:demo_user！</p>" + "<p>2.职业：android攻城狮</p>";
        // The two-argument fromHtml with FROM_HTML_MODE_LEGACY exists only from API 24 (N), so
        // older devices take the single-argument form; the returned Spanned is discarded in both
        // branches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY);
        } else {
            Html.fromHtml(content);
        }

        new WifiConfigDTO("");

        // Every listener callback below has an empty body, so scan and connect results reach no
        // code in this activity.
        new ScanWifiOperation().setListener(new ScanWifiOperation.OnScanWifiListener() {
            @Override
            public void scanSuccess(List<WifiDTO> wifis) {

            }

            @Override
            public void scanFail(String msg) {
            }

            @Override
            public void getConnectWifiSuccess(String msg) {

            }

            @Override
            public void getConnectWifiFail(String msg) {

            }

            @Override
            public void getConnectWifiConfigSuccess(String msg) {

            }

            @Override
            public void getConnectWifiConfigFail(String msg) {

            }
        });


    }
}
