package com.dalrevex.sdk.operation;

import static com.zz.testengine.TestHost.runUntil;
import static org.junit.Assert.assertEquals;

import com.dalrevex.sdk.pojo.onutest.ConnectWanInfo;
import com.dalrevex.sdk.pojo.onutest.WanConfigInfo;
import com.zz.testengine.RealSleepClock;
import com.zz.testengine.TestHost;
import com.zz.testengine.TestHost.Calls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import devicestub.DeviceStandIn;

/**
 * WAN get, add and delete (WanSettingOperation) and the WAN / PPPoE status read
 * (GetWanStatusOperation), as the WAN screens call them, against the device stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepClock.class)
public class WanOperationTest {
    private final Calls wan = new Calls();

    @Test
    @SuppressWarnings("unchecked")
    public void getsAddsAndDeletesWansAndReadsThePppoeStatus() throws Exception {
        DeviceStandIn device = TestHost.connectDevice();
        WanSettingOperation operation = new WanSettingOperation(
                wan.of(WanSettingOperation.OnWanSettingOperationListener.class));
        operation.doGetData();
        runUntil(() -> wan.has("show"), 10000);
        WanConfigInfo tr069 = ((List<WanConfigInfo>) wan.arg("show", 0)).get(0);
        assertEquals("1_TR069_R_VID_46", tr069.getWanIfName());

        // as the PPPoE dialer does: delete, then add; each success reads the list again
        wan.names.clear();
        operation.deleteWanConfigInfo(tr069);
        runUntil(() -> wan.has("show"), 10000);
        assertEquals("[deleteSuccess, show]", wan.names.toString());
        assertEquals(0, ((List<?>) wan.arg("show", 0)).size());
        wan.names.clear();
        operation.addWanConfigInfo(pppoeWan());
        runUntil(() -> wan.has("show"), 10000);
        assertEquals("[addSuccess, show]", wan.names.toString());
        WanConfigInfo added = ((List<WanConfigInfo>) wan.arg("show", 0)).get(0);
        assertEquals("PPPoE", added.getIpMode());
        assertEquals("user1", added.getUserName());

        // the PPPoE WAN is up: the status read reports its address
        Calls status = new Calls();
        GetWanStatusOperation read = new GetWanStatusOperation();
        read.setListener(status.of(GetWanStatusOperation.GetWanStatusResult.class));
        read.start();
        runUntil(() -> status.has("OnGetWanStatusResultListener"), 10000);
        // read again on the same operation: reported again
        status.names.clear();
        read.start();
        runUntil(() -> status.has("OnGetWanStatusResultListener"), 10000);
        read.close();
        ConnectWanInfo up = (ConnectWanInfo) status.arg("OnGetWanStatusResultListener", 0);
        assertEquals(added.getWanIfName(), up.getDesc());
        assertEquals("100.64.1.2", up.getIpaddress());
        assertEquals("已连接", up.getPppoeStatus());

        // a rejected account: error 691, told as a wrong account, no address reported
        device.setWrongPppoeAccount("user1", "pass1");
        status.names.clear();
        read = new GetWanStatusOperation();
        read.setListener(status.of(GetWanStatusOperation.GetWanStatusResult.class));
        read.start();
        runUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000);
        read.close();
        assertEquals("[]", status.names.toString());

        // two PPPoE WANs, the second's account rejected: each keeps its own status
        WanConfigInfo second = pppoeWan();
        second.setUserName("user2");
        wan.names.clear();
        operation.addWanConfigInfo(second);
        runUntil(() -> wan.has("show"), 10000);
        device.setWrongPppoeAccount("user2", "pass1");
        ShadowToast.reset();
        read = new GetWanStatusOperation();
        read.setListener(status.of(GetWanStatusOperation.GetWanStatusResult.class));
        read.start();
        runUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000);
        read.close();
        assertEquals("已连接", ((ConnectWanInfo) status.arg("OnGetWanStatusResultListener", 0)).getPppoeStatus());

        // deleting a WAN the device does not have fails as a delete
        wan.names.clear();
        operation.deleteWanConfigInfo(tr069);
        runUntil(() -> !wan.names.isEmpty(), 10000);
        assertEquals("[failType]", wan.names.toString());
        assertEquals(3, wan.arg("failType", 0));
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
