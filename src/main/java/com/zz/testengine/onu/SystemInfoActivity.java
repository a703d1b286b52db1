/*
 * Shows device and app identity on a screen whose toolbar up arrow closes it. initView registers a
 * listener on the shared GetDeviceInfoOperation instance before starting it, so the success
 * callback fills five text views from the DeviceInfo and saves it as JSON under "SystemInfo" in
 * PreferenceManager. The app-version line is filled locally and does not wait for the device.
 * onDestroy closes the operation this screen started.
 */
package com.zz.testengine.onu;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.dalrevex.sdk.operation.GetDeviceInfoOperation;
import com.dalrevex.sdk.pojo.onutest.DeviceInfo;
import com.dalrevex.sdk.util.PreferenceManager;
import com.zz.testengine.R;

public class SystemInfoActivity extends AppCompatActivity {

    private TextView tv_model;
    private TextView tv_serial;
    private TextView tv_hardware;
    private TextView tv_software;
    private TextView tv_cfe;
    private TextView tv_app;
    private GetDeviceInfoOperation operation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_info);
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        this.setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initView();
    }

    void initView() {
        tv_model = (TextView) findViewById(R.id.tv_model);
        tv_serial = (TextView) findViewById(R.id.tv_serial);
        tv_hardware = (TextView) findViewById(R.id.tv_hardware);
        tv_software = (TextView) findViewById(R.id.tv_software);
        tv_cfe = (TextView) findViewById(R.id.tv_cfe);
        tv_app = (TextView) findViewById(R.id.tv_app);

        // The listener is set before start() so that a result delivered by the operation reaches
        // this screen's views.
        operation = GetDeviceInfoOperation.getInstance();
        operation.setGetDeviceInfoListener(new GetDeviceInfoOperation.GetDeviceInfoListener() {
            @Override
            public void onFail() {
            }

            @Override
            public void onSuccess(DeviceInfo deviceInfo) {
                // A null result leaves the views and the stored "SystemInfo" value untouched, as
                // onFail does, so the views keep their layout text.
                if (deviceInfo == null) {
                    return;
                }
                tv_model.setText(deviceInfo.getProductClass());
                // The serial field is filled from the manufacturer OUI getter.
                tv_serial.setText(deviceInfo.getManufacturerOUI());
                tv_hardware.setText(deviceInfo.getHardwareVersion());
                tv_software.setText(deviceInfo.getSoftwareVersion());
                tv_cfe.setText(deviceInfo.getAdditionalsoftwareVersion());
                // Only a non-null result is stored, and it replaces any earlier "SystemInfo" value
                // as a whole JSON object.
                PreferenceManager.getInstance().setValue("SystemInfo", GsonUtils.toJson(deviceInfo));
            }
        });
        operation.start();
        String versionName = AppUtils.getAppVersionName();
        // Example: a version name of 1.2 shows the app_version string followed by ":V1.2".
        tv_app.setText(getResources().getString(R.string.app_version) + ":V" + versionName);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (operation != null) {
            operation.close();
        }
    }
}
