package com.dalrevex.sdk.operation;

import static com.zz.testengine.TestHost.runUntil;
import static org.junit.Assert.assertEquals;

import com.dalrevex.sdk.pojo.onutest.DeviceInfo;
import com.dalrevex.sdk.pojo.onutest.XPonInfo;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.serviceread.DisConnectSocketReadMsg;
import com.zz.testengine.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The ONU status tabs' reads (GetDeviceInfoOperation, GetXPonInfoOperation) against the device
 * stand-in, and their failure once the device no longer answers.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceStatusOperationTest {
    private final List<Object> results = new ArrayList<>();

    @Test
    public void readsDeviceAndXponInfoAndFailsWithoutAnswer() throws Exception {
        TestHost.connectDevice();
        GetDeviceInfoOperation device = GetDeviceInfoOperation.getInstance();
        device.setGetDeviceInfoListener(new GetDeviceInfoOperation.GetDeviceInfoListener() {
            @Override
            public void onSuccess(DeviceInfo deviceInfo) {
                results.add(deviceInfo);
            }

            @Override
            public void onFail() {
                results.add("device fail");
            }
        });
        GetXPonInfoOperation xpon = GetXPonInfoOperation.getInstance();
        xpon.setGetXPonInfoListener(new GetXPonInfoOperation.GetXPonInfoListener() {
            @Override
            public void onSuccess(XPonInfo xPonInfo) {
                results.add(xPonInfo);
            }

            @Override
            public void onFaile() {
                results.add("xpon fail");
            }
        });

        device.start();
        xpon.start();
        runUntil(() -> results.size() == 2, 10000);
        DeviceInfo info = (DeviceInfo) (results.get(0) instanceof DeviceInfo ? results.get(0) : results.get(1));
        XPonInfo optics = (XPonInfo) (results.get(0) instanceof XPonInfo ? results.get(0) : results.get(1));
        assertEquals("PMT-200", info.getProductClass());
        assertEquals("V1.0.0", info.getSoftwareVersion());
        assertEquals("-18.52dBm", optics.getReceiveDbm());
        assertEquals("2.31dBm", optics.getSenddBm());

        // no answer: four requests, then the failure
        results.clear();
        ServiceEngine.getServiceEngine().sendDataToService(new DisConnectSocketReadMsg());
        device.start();
        xpon.start();
        runUntil(() -> results.size() == 2, 20000);
        assertEquals(true, results.contains("device fail"));
        assertEquals(true, results.contains("xpon fail"));
        device.close();
        xpon.close();
    }
}
