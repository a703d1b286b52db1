package com.dalrevex.sdk.operation;

import static com.zz.testengine.TestHost.runUntil;
import static org.junit.Assert.assertEquals;

import com.dalrevex.sdk.pojo.onutest.ConnectWanInfo;
import com.dalrevex.sdk.pojo.onutest.WanConfigInfo;
import com.zz.testengine.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import devicestub.DeviceStandIn;

/**
 * WAN get, add and delete (WanSettingOperation) and the WAN / PPPoE status read
 * (GetWanStatusOperation), as the WAN screens call them, against the device stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WanOperationTest {
    private final List<String> events = new ArrayList<>();
    private List<WanConfigInfo> shown;

    private final WanSettingOperation.OnWanSettingOperationListener listener =
            new WanSettingOperation.OnWanSettingOperationListener() {
                @Override
                public void show(List<WanConfigInfo> wanConfigInfos) {
                    shown = wanConfigInfos;
                    events.add("show");
                }

                @Override
                public void failType(int type) {
                    events.add("fail" + type);
                }

                @Override
                public void addSuccess() {
                    events.add("add");
                }

                @Override
                public void updateSuccess() {
                    events.add("update");
                }

                @Override
                public void deleteSuccess() {
                    events.add("delete");
                }
            };

    private final List<ConnectWanInfo> up = new ArrayList<>();
    private final GetWanStatusOperation.GetWanStatusResult statusListener =
            new GetWanStatusOperation.GetWanStatusResult() {
                @Override
                public void OnGetWanStatusResultListener(ConnectWanInfo info) {
                    up.add(info);
                }

                @Override
                public void end() {
                }
            };

    @Test
    public void getsAddsAndDeletesWansAndReadsThePppoeStatus() throws Exception {
        DeviceStandIn device = TestHost.connectDevice();

        WanSettingOperation operation = new WanSettingOperation(listener);
        operation.doGetData();
        runUntil(() -> events.contains("show"), 10000);
        assertEquals(1, shown.size());
        assertEquals("1_TR069_R_VID_46", shown.get(0).getWanIfName());

        // as the PPPoE dialer does: delete, then add; each success reads the list again
        WanConfigInfo tr069 = shown.get(0);
        events.clear();
        operation.deleteWanConfigInfo(tr069);
        runUntil(() -> events.contains("show"), 10000);
        assertEquals("[delete, show]", events.toString());
        assertEquals(0, shown.size());
        events.clear();
        operation.addWanConfigInfo(pppoeWan());
        runUntil(() -> events.contains("show"), 10000);
        assertEquals("[add, show]", events.toString());
        WanConfigInfo added = shown.get(0);
        assertEquals("PPPoE", added.getIpMode());
        assertEquals("user1", added.getUserName());

        // the PPPoE WAN is up: the status read reports its address
        List<ConnectWanInfo> up = new ArrayList<>();
        GetWanStatusOperation status = new GetWanStatusOperation();
        status.setListener(new GetWanStatusOperation.GetWanStatusResult() {
            @Override
            public void OnGetWanStatusResultListener(ConnectWanInfo info) {
                up.add(info);
            }

            @Override
            public void end() {
            }
        });
        status.start();
        runUntil(() -> !up.isEmpty(), 10000);
        status.close();
        assertEquals(added.getWanIfName(), up.get(0).getDesc());
        assertEquals("100.64.1.2", up.get(0).getIpaddress());
        assertEquals("已连接", up.get(0).getPppoeStatus());

        // a rejected account: error 691, told as a wrong account, no address reported
        device.setWrongPppoeAccount("user1", "pass1");
        ShadowToast.reset();
        GetWanStatusOperation rejected = new GetWanStatusOperation();
        rejected.setListener(new GetWanStatusOperation.GetWanStatusResult() {
            @Override
            public void OnGetWanStatusResultListener(ConnectWanInfo info) {
                up.add(info);
            }

            @Override
            public void end() {
            }
        });
        rejected.start();
        runUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000);
        rejected.close();
        assertEquals(1, up.size());

        // deleting a WAN the device does not have fails as a delete
        events.clear();
        operation.deleteWanConfigInfo(tr069);
        runUntil(() -> !events.isEmpty(), 10000);
        assertEquals("[fail3]", events.toString());
        operation.close();
    }

    // the routed PPPoE WAN the ONU and WAN screens add
    private static WanConfigInfo pppoeWan() {
        WanConfigInfo info = new WanConfigInfo();
        info.setRouteModel("Route");
        info.setIpMode("PPPoE");
        info.setServiceType("INTERNET");
        info.setNat(true);
        info.setVlanId("0");
        info.setVlan8021p("-1");
        info.setUserName("user1");
        info.setPassword("pass1");
        info.setBindPort1(true);
        return info;
    }
}
