package com.dalrevex.sdk.operation;

import static com.zz.testengine.TestHost.runUntil;
import static org.junit.Assert.assertEquals;

import com.dalrevex.sdk.pojo.ShangHaiInfoDTO;
import com.dalrevex.sdk.pojo.ShangHaiTestDTO;
import com.zz.testengine.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import devicestub.DeviceStandIn;

/**
 * The worksheet speed tests (ShangHaiTestOperation) against the device stand-in: the single run
 * from connect to result, the multi-machine server, and a board that gets no address.
 */
@RunWith(RobolectricTestRunner.class)
public class ShangHaiTestOperationTest {
    private final List<String> events = new ArrayList<>();
    private ShangHaiTestDTO result;

    private final ShangHaiTestOperation.ShangHaiTestListener single = new ShangHaiTestOperation.ShangHaiTestListener() {
        @Override
        public void connectSocket() {
        }

        @Override
        public void connectSocketSuccess() {
        }

        @Override
        public void startHighSpeedBoard() {
        }

        @Override
        public void starting() {
        }

        @Override
        public void startFail() {
            events.add("board failed");
        }

        @Override
        public void startSuccess(String ip) {
            events.add("ip " + ip.trim());
        }

        @Override
        public void startSpeed() {
        }

        @Override
        public void startSpeedFail(String errMsg) {
            events.add("fail " + errMsg);
        }

        @Override
        public void speedComple(String type, ShangHaiTestDTO shangHaiTestDTO) {
            events.add("type " + type);
            result = shangHaiTestDTO;
        }
    };

    @Test
    public void runsTheSingleAndMultiTestsAndFailsWithoutAnAddress() throws Exception {
        DeviceStandIn device = TestHost.connectDevice();
        ShangHaiInfoDTO dto = new ShangHaiInfoDTO();
        dto.name = "user1";
        dto.password = "pass1";
        dto.userid = "0001";
        dto.worksheetnum = "W1";
        try {
            ShangHaiTestOperation operation = ShangHaiTestOperation.getInstance();
            operation.setShangHaiTestListener(single);
            operation.connect(dto);
            runUntil(() -> result != null, 60000);
            assertEquals("[ip 192.168.1.2, type 0]", events.toString());
            assertEquals("940000", result.avgSpeed);
            assertEquals("94000", result.upAvgSpeed);
            assertEquals("1", result.isCompliance);
            operation.close();

            List<String> urls = new ArrayList<>();
            operation = ShangHaiTestOperation.getInstance();
            operation.setShangHaiMutliListener(new ShangHaiTestOperation.ShangHaiMutliListener() {
                @Override
                public void connectSocket() {
                }

                @Override
                public void connectSocketSuccess() {
                }

                @Override
                public void startHighSpeedBoard() {
                }

                @Override
                public void startHighSpeedBoardSuccess() {
                }

                @Override
                public void starting() {
                }

                @Override
                public void startFail() {
                }

                @Override
                public void startSuccess(String ip) {
                }

                @Override
                public void result(String url) {
                    urls.add(url);
                }

                @Override
                public void fail(String msg) {
                }
            });
            operation.startMutli("user1", "0001", "pass1", "0", "W1");
            runUntil(() -> !urls.isEmpty(), 60000);
            assertEquals("192.168.1.2:14567", urls.get(0).trim());
            operation.close();

            // no DHCP on the LAN: no address within 20 s
            events.clear();
            device.setLanDhcp(false);
            operation = ShangHaiTestOperation.getInstance();
            operation.setShangHaiTestListener(single);
            operation.connect(dto);
            runUntil(() -> !events.isEmpty(), 60000);
            assertEquals("[fail 获取不到IP地址,请检查网线是否插好]", events.toString());
            operation.close();
        } finally {
            new File("/sdcard/zznew/config/devicemode/1.txt").delete();
        }
    }
}
