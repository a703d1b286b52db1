/*
 * Exercises ShangHaiTestOperation three times, each time with an instance from getInstance() that
 * is closed at the end. The single speed test runs from connect(dto) to speedComple and checks the
 * address, the speeds and the full order of listener calls. The multi-machine start reports the
 * server address with its port. With LAN DHCP off, the connect ends in startSpeedFail with the
 * no-address message.
 */
package com.dalrevex.sdk.operation;

import static com.zz.testengine.TestHost.runUntil;
import static org.junit.Assert.assertEquals;

import com.dalrevex.sdk.pojo.ShangHaiInfoDTO;
import com.dalrevex.sdk.pojo.ShangHaiTestDTO;
import com.zz.testengine.TestHost;
import com.zz.testengine.TestHost.Calls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import devicestub.DeviceStandIn;

/**
 * The worksheet speed tests (ShangHaiTestOperation) against the device stand-in: the single run
 * from connect to result, the multi-machine server, and a board that gets no address.
 */
@RunWith(RobolectricTestRunner.class)
public class ShangHaiTestOperationTest {

    @Test
    public void runsTheSingleAndMultiTestsAndFailsWithoutAnAddress() throws Exception {
        DeviceStandIn device = TestHost.connectDevice();
        // The worksheet credentials. The same values go to startMutli as separate strings below.
        ShangHaiInfoDTO dto = new ShangHaiInfoDTO();
        dto.name = "user1";
        dto.password = "pass1";
        dto.userid = "0001";
        dto.worksheetnum = "W1";
        Calls single = new Calls();
        ShangHaiTestOperation operation = ShangHaiTestOperation.getInstance();
        operation.setShangHaiTestListener(single.of(ShangHaiTestOperation.ShangHaiTestListener.class));
        operation.connect(dto);
        runUntil(() -> single.has("speedComple"), 60000);
        // Compared after trim(), so whitespace around the reported address does not matter.
        assertEquals("192.168.1.2", ((String) single.arg("startSuccess", 0)).trim());
        assertEquals("0", single.arg("speedComple", 0));
        ShangHaiTestDTO result = (ShangHaiTestDTO) single.arg("speedComple", 1);
        assertEquals("940000", result.avgSpeed);
        assertEquals("94000", result.upAvgSpeed);
        assertEquals("1", result.isCompliance);
        // The full list shows that connect, board start and speed test ran in order with no
        // failure callback between them.
        assertEquals("[connectSocket, connectSocketSuccess, startHighSpeedBoard, starting, startSuccess,"
                + " startSpeed, speedComple]", single.names.toString());
        operation.close();

        // the multi-machine server: its address on the board
        Calls multi = new Calls();
        operation = ShangHaiTestOperation.getInstance();
        operation.setShangHaiMutliListener(multi.of(ShangHaiTestOperation.ShangHaiMutliListener.class));
        operation.startMutli("user1", "0001", "pass1", "0", "W1");
        runUntil(() -> multi.has("result"), 60000);
        assertEquals("192.168.1.2:14567", ((String) multi.arg("result", 0)).trim());
        operation.close();

        // no DHCP on the LAN: no address within 20 s
        device.setLanDhcp(false);
        // Reusing single, so clearing the names drops the first run's calls from the record.
        single.names.clear();
        operation = ShangHaiTestOperation.getInstance();
        operation.setShangHaiTestListener(single.of(ShangHaiTestOperation.ShangHaiTestListener.class));
        operation.connect(dto);
        runUntil(() -> single.has("startSpeedFail"), 60000);
        assertEquals("获取不到IP地址,请检查网线是否插好", single.arg("startSpeedFail", 0));
        operation.close();
    }
}
