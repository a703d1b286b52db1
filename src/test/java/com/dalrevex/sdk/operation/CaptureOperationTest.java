package com.dalrevex.sdk.operation;

import static com.zz.testengine.TestHost.runUntil;
import static org.junit.Assert.assertEquals;

import com.zz.testengine.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import devicestub.DeviceStandIn;

/**
 * The capture job's CaptureOperation against the device stand-in: no USB disk, then a capture
 * that first takes the device to mode 4.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureOperationTest {
    private final List<String> events = new ArrayList<>();

    @Test
    public void capturesAfterTheSwitchToMode4AndStopsWithoutUsb() throws Exception {
        DeviceStandIn device = TestHost.connectDevice();
        CaptureOperation operation = new CaptureOperation(new CaptureOperation.OnCaptureOperationListener() {
            @Override
            public void noUsb() {
                events.add("noUsb");
            }

            @Override
            public void usbState() {
                events.add("usb");
            }

            @Override
            public void startCapture() {
                events.add("start");
            }

            @Override
            public void stopCapture() {
                events.add("stop");
            }
        });
        try {
            device.setUsbPresent(false);
            operation.start();
            runUntil(() -> !events.isEmpty(), 10000);
            assertEquals("[noUsb]", events.toString());

            events.clear();
            device.setUsbPresent(true);
            operation.setFileName("cap");
            operation.start();
            runUntil(() -> events.contains("start"), 30000);
            operation.stopCapture();
            runUntil(() -> events.contains("stop"), 10000);
            assertEquals("[usb, start, stop]", events.toString());
        } finally {
            operation.close();
            // the WAN list DoSwitchModeOperation saved on leaving ONU mode
            new File("/sdcard/zznew/config/devicemode/1.txt").delete();
        }
    }
}
