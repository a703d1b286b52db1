/*
 * Sends two images built by DeviceStandIn.image through one UpgradeOperation and follows the
 * listener calls, leaving the progress reports out of the compared sequence. The good image ends
 * in upgradeSuccess with a last progress of 100, and the device then reports the image's version
 * as its software version. The same bytes with one bit flipped go through sendFileEnd twice with a
 * retry between, and then upgradeFail carries the device's code.
 */
package com.dalrevex.sdk.operation;

import static com.zz.testengine.TestHost.await;
import static com.zz.testengine.TestHost.runUntil;
import static org.junit.Assert.assertEquals;

import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.cmd.GetDeviceInfoReply;
import com.dalrevex.sdk.service.signal.cmd.GetDeviceInfoSignal;
import com.zz.testengine.TestHost;
import com.zz.testengine.TestHost.Calls;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.stream.Collectors;

import devicestub.DeviceStandIn;

/**
 * The PON image job's UpgradeOperation against the device stand-in: a good image is taken and
 * becomes the software version; a corrupt one is retried once, then fails with the device's "8".
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeOperationTest {
    /**
     * TemporaryFolder deletes both image files after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Calls calls = new Calls();

    @Test
    public void sendsAnImageAndFailsOnACorruptOne() throws Exception {
        TestHost.connectDevice();
        // 300 KB: two batches of 132 chunks wait for the device's confirmation
        byte[] data = new byte[300 * 1024];
        // The fixed seed 1 makes the payload the same on every run.
        new Random(1).nextBytes(data);
        byte[] image = DeviceStandIn.image("V2.0.0", data);
        File good = folder.newFile("good.img");
        Files.write(good.toPath(), image);

        UpgradeOperation operation = new UpgradeOperation();
        operation.setOnUpgradeOperationListener(calls.of(UpgradeOperation.OnUpgradeOperationListener.class));
        operation.start(good.getPath());
        runUntil(() -> calls.has("upgradeSuccess"), 30000);
        assertEquals("[startSendFile, sendFileEnd, upgradeSuccess]", steps());
        // The argument comes from the latest progress call, so 100 means the last report was
        // complete.
        assertEquals(100, calls.arg("onUpgradeProgress", 0));
        // Cleared so await picks up the reply to this GetDeviceInfoSignal.
        TestHost.replies.clear();
        ServiceEngine.getServiceEngine().sendDataToService(new GetDeviceInfoSignal());
        assertEquals("V2.0.0", await(GetDeviceInfoReply.class, 5000).getDeviceInfo().getSoftwareVersion());

        // one data byte changed: the checksum fails, the upgrade is tried once more
        image[64 + 1000] ^= 1;
        File corrupt = folder.newFile("corrupt.img");
        Files.write(corrupt.toPath(), image);
        calls.names.clear();
        // The same operation instance runs the second upgrade.
        operation.start(corrupt.getPath());
        runUntil(() -> calls.has("upgradeFail"), 30000);
        assertEquals("[startSendFile, sendFileEnd, retry, startSendFile, sendFileEnd, upgradeFail]", steps());
        assertEquals("8", calls.arg("upgradeFail", 0));
        operation.close();
    }

    // the calls but the progress
    private String steps() {
        // Filters by exact name, so every other call keeps its place in the order.
        return calls.names.stream().filter(n -> !n.equals("onUpgradeProgress")).collect(Collectors.toList()).toString();
    }
}
