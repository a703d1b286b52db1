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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/**
 * The implicit mode switches of the jobs, against the device stand-in: ONU -> WAN, WAN -> mode 4
 * (the WAN list saved and cleared), mode 4 -> ONU (the ONU WANs saved on leaving restored).
 */
@RunWith(RobolectricTestRunner.class)
public class SwitchModeOperationTest {
    // where DoSwitchModeOperation keeps the WAN list of the mode it leaves
    private static final String SAVED = "/sdcard/zznew/config/devicemode/";

    static class Outcome implements SwitchONUModeOperation.SwitchONUModeListener,
            SwitchWanModeOperation.SwitchWanModeListener {
        String result;

        @Override
        public void complete() {
            result = "complete";
        }

        @Override
        public void fail() {
            result = "fail";
        }
    }

    @Test
    public void switchesBetweenModesAndRestoresTheOnuWans() throws Exception {
        TestHost.connectDevice();
        try {
            // ONU (1) -> WAN (2): the TR-069 WAN goes, one routed DHCP WAN comes
            Outcome wan = new Outcome();
            SwitchWanModeOperation toWan = new SwitchWanModeOperation();
            toWan.setSwitchONUModeListener(wan);
            toWan.start();
            runUntil(() -> wan.result != null, 30000);
            toWan.close();
            assertEquals("complete", wan.result);
            assertEquals(2, mode());
            List<WanConfigInfo> wans = wans();
            assertEquals(1, wans.size());
            assertEquals("DHCP", wans.get(0).getIpMode());

            // WAN (2) -> 4: every WAN deleted, end() once the mode is set
            boolean[] ended = {false};
            DoSwitchModeOperation to4 = new DoSwitchModeOperation(new OnResultListener() {
                @Override
                public void onResult(Object o) {
                }

                @Override
                public void end() {
                    ended[0] = true;
                }
            });
            to4.doSwitchModeType(2, 4, new Handler(Looper.getMainLooper()));
            runUntil(() -> ended[0], 30000);
            to4.close();
            assertEquals(4, mode());
            assertTrue(wans().isEmpty());

            // 4 -> ONU: the list saved when ONU mode was left comes back, and the PON type is read
            Outcome onu = new Outcome();
            SwitchONUModeOperation toOnu = new SwitchONUModeOperation();
            toOnu.setSwitchONUModeListener(onu);
            toOnu.start();
            runUntil(() -> onu.result != null, 30000);
            assertEquals("complete", onu.result);
            assertEquals(1, mode());
            assertEquals(1, OnuEverionment.ponType);
            wans = wans();
            assertEquals(1, wans.size());
            assertEquals("TR069", wans.get(0).getServiceType());
            assertEquals("46", wans.get(0).getVlanId());

            // no answer to the mode question: fail() after the resends
            ServiceEngine.getServiceEngine().sendDataToService(new DisConnectSocketReadMsg());
            onu.result = null;
            toOnu.start();
            runUntil(() -> onu.result != null, 30000);
            assertEquals("fail", onu.result);
            assertEquals(-1, OnuEverionment.ponType);
        } finally {
            for (String mode : new String[]{"1", "2", "4"}) {
                new File(SAVED + mode + ".txt").delete();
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
