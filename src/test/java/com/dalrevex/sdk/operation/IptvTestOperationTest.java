package com.dalrevex.sdk.operation;

import static com.zz.testengine.TestHost.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalrevex.sdk.pojo.iptv.CountPOJO;
import com.dalrevex.sdk.pojo.iptv.JniNetModuleStruct;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.cmd.GetIPTVReply;
import com.dalrevex.sdk.service.serviceread.DisConnectSocketReadMsg;
import com.zz.testengine.TestHost;
import com.zz.testengine.TestHost.Calls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import devicestub.DeviceStandIn;

/**
 * The IPTV job's IptvTestOperation against the device stand-in: start, polls (a sample without
 * stream is not shown, one with a TS stream is), stop, and a start the device never answers.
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
        // the first poll comes before any stream: dataValid 0, nothing shown
        TestHost.replies.clear();
        runUntil(() -> TestHost.replies.stream().anyMatch(r -> r instanceof GetIPTVReply), 10000);
        assertTrue(samples.names.isEmpty());

        // seven TS packets of PID 0x100 per datagram, continuity counter running
        try (DatagramSocket udp = new DatagramSocket()) {
            for (int d = 0; d < 10; d++) {
                byte[] payload = new byte[7 * 188];
                for (int i = 0; i < 7; i++) {
                    payload[i * 188] = 0x47;
                    payload[i * 188 + 1] = 0x01;
                    payload[i * 188 + 3] = (byte) (0x10 | ((d * 7 + i) & 0x0F));
                }
                udp.send(new DatagramPacket(payload, payload.length, InetAddress.getLoopbackAddress(),
                        device.getIptvPort()));
            }
        }
        // shown with the run's totals (the packets may fall into two polls)
        runUntil(() -> samples.has("getData") && ((CountPOJO) samples.arg("getData", 1)).tsTotalPackageCount == 70,
                10000);
        JniNetModuleStruct sample = (JniNetModuleStruct) samples.arg("getData", 0);
        assertEquals(0, ((CountPOJO) samples.arg("getData", 1)).getTSTotalLost());
        assertEquals("UDP", sample.packetFormat);

        operation.stopIptvTest();
        runUntil(() -> device.getIptvPort() == 0, 10000);

        // a start the device does not answer
        ShadowToast.reset();
        ServiceEngine.getServiceEngine().sendDataToService(new DisConnectSocketReadMsg());
        operation.startIptvTest();
        runUntil(() -> "设备无响应，请重试！".equals(ShadowToast.getTextOfLatestToast()), 10000);
        operation.close();
    }
}
