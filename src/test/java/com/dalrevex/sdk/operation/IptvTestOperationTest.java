/*
 * Runs an IPTV test through IptvTestOperation and watches its getData callback. The first argument
 * is the latest JniNetModuleStruct sample and the second is the CountPOJO totals. The test waits
 * for a later poll to raise the total TS packet count, then checks for zero losses and the RTP
 * format. It takes the device's IPTV port dropping to 0 as proof that the stop reached it. Last,
 * it cuts the socket read and expects the no-response toast after a new start.
 */
package com.dalrevex.sdk.operation;

import static com.zz.testengine.TestHost.runUntil;
import static org.junit.Assert.assertEquals;

import com.dalrevex.sdk.pojo.iptv.CountPOJO;
import com.dalrevex.sdk.pojo.iptv.JniNetModuleStruct;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.serviceread.DisConnectSocketReadMsg;
import com.zz.testengine.TestHost;
import com.zz.testengine.TestHost.Calls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


import devicestub.DeviceStandIn;

/**
 * The IPTV job's IptvTestOperation against the device stand-in: start, polls whose totals grow,
 * stop, and a start the device never answers.
 */
@RunWith(RobolectricTestRunner.class)
public class IptvTestOperationTest {
    @Test
    public void startsPollsAndStops() throws Exception {
        DeviceStandIn device = TestHost.connectDevice();
        Calls samples = new Calls();
        IptvTestOperation operation = new IptvTestOperation();
        operation.setIptvTestListener(samples.of(IptvTestOperation.IptvTestListener.class));
        operation.startIptvTest();
        // the stand-in's channel: each poll shows a sample, and the run's totals grow
        runUntil(() -> samples.has("getData"), 10000);
        // Kept so the next wait can spot a newer poll by its larger total.
        int first = ((CountPOJO) samples.arg("getData", 1)).tsTotalPackageCount;
        // The condition reads the argument again on each check, so it turns true once a later
        // getData call reports more packets.
        runUntil(() -> ((CountPOJO) samples.arg("getData", 1)).tsTotalPackageCount > first, 10000);
        JniNetModuleStruct sample = (JniNetModuleStruct) samples.arg("getData", 0);
        assertEquals(0, ((CountPOJO) samples.arg("getData", 1)).getTSTotalLost());
        assertEquals("RTP", sample.packetFormat);

        operation.stopIptvTest();
        runUntil(() -> device.getIptvPort() == 0, 10000);

        // a start the device does not answer
        ShadowToast.reset();
        ServiceEngine.getServiceEngine().sendDataToService(new DisConnectSocketReadMsg());
        operation.startIptvTest();
        // This is the toast text the operation shows when the device does not answer the start.
        runUntil(() -> "设备无响应，请重试！".equals(ShadowToast.getTextOfLatestToast()), 10000);
        operation.close();
    }
}
