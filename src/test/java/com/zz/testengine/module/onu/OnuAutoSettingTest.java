package com.zz.testengine.module.onu;

import static com.zz.testengine.module.onu.OnuSteps.click;
import static com.zz.testengine.module.onu.OnuSteps.text;
import static com.zz.testengine.module.onu.OnuSteps.type;
import static com.zz.testengine.module.onu.OnuSteps.until;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.CheckBox;

import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.signal.cmd.GetWanConfigInfoSignal;
import com.zz.testengine.R;
import com.zz.testengine.RealSleepClock;
import com.zz.testengine.TestHost;
import com.zz.testengine.module.onutest.autosetting.OnuAutoSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** 自动设置: LOID, one routed PPPoE WAN, then authentication and dialling, from the device stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepClock.class)
public class OnuAutoSettingTest {

    @Test
    public void autoSettingDialsOrShowsTheErrorCode() throws Exception {
        OnuSteps.start();
        OnuConfigTestActivity onu = OnuSteps.enter();
        // 设置 with the form empty while a WAN list read is out: its answer leaves the WANs alone
        String wans = TestHost.ask("CMD:17");
        OnuAutoSettingActivity early = OnuSteps.open(onu, 3, OnuAutoSettingActivity.class);
        click(early.getWindow().getDecorView(), R.id.setting);
        ServiceEngine.getServiceEngine().newSendDataToService(new GetWanConfigInfoSignal());
        OnuSteps.run(2000);
        assertEquals(wans, TestHost.ask("CMD:17"));
        OnuSteps.leave(early);

        OnuAutoSettingActivity first = OnuSteps.open(onu, 3, OnuAutoSettingActivity.class);
        View a = first.getWindow().getDecorView();
        run(a, "LOID0001", "user1", null);
        until("dialled", 15000, () -> text(a, R.id.show).contains("获取到的ip地址：100.64.1.2"));
        assertEquals("认证成功", text(a, R.id.show_state));

        // again with the LOID the device now has, a VLAN, and an account the line refuses
        OnuSteps.leave(first);
        TestHost.device.setWrongPppoeAccount("user2", "pw");
        View b = OnuSteps.open(onu, 3, OnuAutoSettingActivity.class).getWindow().getDecorView();
        until("LOID read", 5000, () -> text(b, R.id.loid).equals("LOID0001"));
        run(b, "LOID0001", "user2", "41");
        until("dial failed", 15000, () -> text(b, R.id.show).equals("拨号失败：691"));
    }

    private static void run(View screen, String loid, String user, String vlan) {
        type(screen, R.id.loid, loid);
        type(screen, R.id.user_name, user);
        type(screen, R.id.pass, "pw");
        ((CheckBox) screen.findViewById(R.id.enable_vlan)).setChecked(vlan != null);
        if (vlan != null) {
            type(screen, R.id.vlan, vlan);
        }
        click(screen, R.id.setting);
    }
}
