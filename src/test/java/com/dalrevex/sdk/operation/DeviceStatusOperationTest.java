/*
 * Starts the two status reads side by side against a connected device and checks the parsed fields
 * in each onSuccess argument. It then sends DisConnectSocketReadMsg to the ServiceEngine so the
 * device's answers stop, starts both reads again and waits for each listener's failure callback.
 */
package com.dalrevex.sdk.operation;

import static com.zz.testengine.TestHost.runUntil;
import static org.junit.Assert.assertEquals;

import com.dalrevex.sdk.pojo.onutest.DeviceInfo;
import com.dalrevex.sdk.pojo.onutest.XPonInfo;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.serviceread.DisConnectSocketReadMsg;
import com.zz.testengine.TestHost;
import com.zz.testengine.TestHost.Calls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The ONU status tabs' reads (GetDeviceInfoOperation, GetXPonInfoOperation) against the device
 * stand-in, and their failure once the device no longer answers.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceStatusOperationTest {

    @Test
    public void readsDeviceAndXponInfoAndFailsWithoutAnswer() throws Exception {
        TestHost.connectDevice();
        Calls info = new Calls();
        Calls optics = new Calls();
        GetDeviceInfoOperation device = GetDeviceInfoOperation.getInstance();
        device.setGetDeviceInfoListener(info.of(GetDeviceInfoOperation.GetDeviceInfoListener.class));
        GetXPonInfoOperation xpon = GetXPonInfoOperation.getInstance();
        xpon.setGetXPonInfoListener(optics.of(GetXPonInfoOperation.GetXPonInfoListener.class));
        device.start();
        xpon.start();
        // Both reads run at once, and the wait ends only when each listener has had onSuccess.
        runUntil(() -> info.has("onSuccess") && optics.has("onSuccess"), 10000);
        assertEquals("PMT-200", ((DeviceInfo) info.arg("onSuccess", 0)).getProductClass());
        assertEquals("V1.0.0", ((DeviceInfo) info.arg("onSuccess", 0)).getSoftwareVersion());
        // XPonInfo keeps the powers as strings with the dBm unit attached.
        assertEquals("-18.52dBm", ((XPonInfo) optics.arg("onSuccess", 0)).getReceiveDbm());
        assertEquals("2.31dBm", ((XPonInfo) optics.arg("onSuccess", 0)).getSenddBm());

        // no answer: four requests, then the failure
        ServiceEngine.getServiceEngine().sendDataToService(new DisConnectSocketReadMsg());
        device.start();
        xpon.start();
        runUntil(() -> info.has("onFail") && optics.has("onFaile"), 20000);
        device.close();
        xpon.close();
    }
}
