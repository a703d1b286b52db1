/*
 * Runs CaptureOperation twice against the device from TestHost.connectDevice() and records each
 * listener call by name, in order. Without a USB disk, start() ends with noUsb alone. With one, a
 * named capture reports usbState and startCapture, and stopCapture() brings the matching callback.
 */
package com.dalrevex.sdk.operation;

import static com.zz.testengine.TestHost.runUntil;
import static org.junit.Assert.assertEquals;

import com.zz.testengine.TestHost;
import com.zz.testengine.TestHost.Calls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import devicestub.DeviceStandIn;

/**
 * The capture job's CaptureOperation against the device stand-in: no USB disk, then a capture
 * that first takes the device to mode 4.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureOperationTest {

    @Test
    public void capturesAfterTheSwitchToMode4AndStopsWithoutUsb() throws Exception {
        DeviceStandIn device = TestHost.connectDevice();
        Calls calls = new Calls();
        // calls.of gives a listener whose method calls are recorded in calls.names and can be
        // queried with has() and arg().
        CaptureOperation operation = new CaptureOperation(calls.of(CaptureOperation.OnCaptureOperationListener.class));
        device.setUsbPresent(false);
        operation.start();
        runUntil(() -> !calls.names.isEmpty(), 10000);
        assertEquals("[noUsb]", calls.names.toString());

        // Clearing the names lets the second run's sequence be compared on its own. The same
        // operation object is started again.
        calls.names.clear();
        device.setUsbPresent(true);
        operation.setFileName("cap");
        operation.start();
        runUntil(() -> calls.has("startCapture"), 30000);
        operation.stopCapture();
        runUntil(() -> calls.has("stopCapture"), 10000);
        assertEquals("[usbState, startCapture, stopCapture]", calls.names.toString());
        operation.close();
    }
}
