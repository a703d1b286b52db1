package com.dalrevex.sdk.operation;

import static com.zz.testengine.TestHost.await;
import static com.zz.testengine.TestHost.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.dalrevex.sdk.OnuEverionment;
import com.dalrevex.sdk.pojo.onutest.WanConfigInfo;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.cmd.GetSwitchModeTypeReply;
import com.dalrevex.sdk.service.replys.cmd.GetWanConfigInfoReply;
import com.dalrevex.sdk.service.serviceread.DisConnectSocketReadMsg;
import com.dalrevex.sdk.service.signal.cmd.GetSwitchModeTypeSignal;
import com.dalrevex.sdk.service.signal.cmd.GetWanConfigInfoSignal;
import com.zz.testengine.TestHost;
import com.zz.testengine.TestHost.Calls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The implicit mode switches of the jobs, against the device stand-in: ONU -> WAN, WAN -> mode 4
 * (the WAN list saved and cleared), mode 4 -> ONU (the ONU WANs saved on leaving restored).
 */
@RunWith(RobolectricTestRunner.class)
public class SwitchModeOperationTest {
    @Test
    public void switchesBetweenModesAndRestoresTheOnuWans() throws Exception {
        TestHost.connectDevice();
        try {
            // ONU (1) -> WAN (2): the TR-069 WAN goes, one routed DHCP WAN comes
            Calls wan = new Calls();
            SwitchWanModeOperation toWan = new SwitchWanModeOperation();
            toWan.setSwitchONUModeListener(wan.of(SwitchWanModeOperation.SwitchWanModeListener.class));
            toWan.start();
            runUntil(() -> !wan.names.isEmpty(), 30000);
            toWan.close();
            assertEquals("[complete]", wan.names.toString());
            assertEquals(2, mode());
            List<WanConfigInfo> wans = wans();
            assertEquals(1, wans.size());
            assertEquals("DHCP", wans.get(0).getIpMode());

            // WAN (2) -> 4: every WAN deleted, end() once the mode is set
            Calls to4 = new Calls();
            DoSwitchModeOperation switch4 = new DoSwitchModeOperation(to4.of(OnResultListener.class));
            switch4.doSwitchModeType(2, 4, new Handler(Looper.getMainLooper()));
            runUntil(() -> to4.has("end"), 30000);
            switch4.close();
            assertEquals(4, mode());
            assertTrue(wans().isEmpty());

            // 4 -> ONU: the list saved when ONU mode was left comes back, and the PON type is read
            Calls onu = new Calls();
            SwitchONUModeOperation toOnu = new SwitchONUModeOperation();
            toOnu.setSwitchONUModeListener(onu.of(SwitchONUModeOperation.SwitchONUModeListener.class));
            toOnu.start();
            runUntil(() -> !onu.names.isEmpty(), 30000);
            assertEquals("[complete]", onu.names.toString());
            assertEquals(1, mode());
            assertEquals(1, OnuEverionment.ponType);
            wans = wans();
            assertEquals(1, wans.size());
            assertEquals("TR069", wans.get(0).getServiceType());
            assertEquals("46", wans.get(0).getVlanId());

            // no answer to the mode question: fail() after the resends
            ServiceEngine.getServiceEngine().sendDataToService(new DisConnectSocketReadMsg());
            toOnu.start();
            runUntil(() -> onu.has("fail"), 30000);
            assertEquals(-1, OnuEverionment.ponType);
        } finally {
            for (String mode : new String[]{"1", "2", "4"}) {
                // where DoSwitchModeOperation keeps the WAN list of the mode it leaves
                TestHost.configFile("devicemode/" + mode + ".txt").delete();
            }
        }
    }

    private static int mode() throws InterruptedException {
        TestHost.replies.clear();
        ServiceEngine.getServiceEngine().sendDataToService(new GetSwitchModeTypeSignal());
        return await(GetSwitchModeTypeReply.class, 5000).getModeType();
    }

    private static List<WanConfigInfo> wans() throws InterruptedException {
        TestHost.replies.clear();
        ServiceEngine.getServiceEngine().sendDataToService(new GetWanConfigInfoSignal());
        return await(GetWanConfigInfoReply.class, 5000).getWanConfigInfos();
    }
}
