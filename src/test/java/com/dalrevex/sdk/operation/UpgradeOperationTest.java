package com.dalrevex.sdk.operation;

import static com.zz.testengine.TestHost.await;
import static com.zz.testengine.TestHost.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.cmd.GetDeviceInfoReply;
import com.dalrevex.sdk.service.signal.cmd.GetDeviceInfoSignal;
import com.zz.testengine.TestHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import devicestub.DeviceStandIn;

/**
 * The PON image job's UpgradeOperation against the device stand-in: a good image is taken and
 * becomes the software version; a corrupt one is retried once, then fails with the device's "8".
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeOperationTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<String> events = new ArrayList<>();

    @Test
    public void sendsAnImageAndFailsOnACorruptOne() throws Exception {
        TestHost.connectDevice();
        // 300 KB: two batches of 132 chunks wait for the device's confirmation
        byte[] data = new byte[300 * 1024];
        new Random(1).nextBytes(data);
        byte[] image = DeviceStandIn.image("V2.0.0", data);
        File good = folder.newFile("good.img");
        Files.write(good.toPath(), image);

        UpgradeOperation operation = new UpgradeOperation();
        operation.setOnUpgradeOperationListener(new UpgradeOperation.OnUpgradeOperationListener() {
            @Override
            public void startSendFile() {
                events.add("start");
            }

            @Override
            public void onUpgradeProgress(int value) {
                if (value == 100) {
                    events.add("100%");
                }
            }

            @Override
            public void sendFileEnd() {
                events.add("sent");
            }

            @Override
            public void upgradeSuccess() {
                events.add("success");
            }

            @Override
            public void upgradeSuccess(boolean showLongTime) {
                events.add("success after retry");
            }

            @Override
            public void upgradeFail(String error) {
                events.add("fail " + error);
            }

            @Override
            public void retry() {
                events.add("retry");
            }
        });
        operation.start(good.getPath());
        runUntil(() -> events.contains("success"), 30000);
        assertEquals("[start, 100%, sent, success]", events.toString());
        TestHost.replies.clear();
        ServiceEngine.getServiceEngine().sendDataToService(new GetDeviceInfoSignal());
        assertEquals("V2.0.0", await(GetDeviceInfoReply.class, 5000).getDeviceInfo().getSoftwareVersion());

        // one data byte changed: the checksum fails, the upgrade is tried once more
        image[64 + 1000] ^= 1;
        File corrupt = folder.newFile("corrupt.img");
        Files.write(corrupt.toPath(), image);
        events.clear();
        operation.start(corrupt.getPath());
        runUntil(() -> events.stream().anyMatch(e -> e.startsWith("fail")), 30000);
        assertEquals("[start, 100%, sent, retry, start, 100%, sent, fail 8]", events.toString());
        operation.close();
    }
}
