package com.zz.testengine.module.onu;

import static com.zz.testengine.module.onu.OnuSteps.click;
import static com.zz.testengine.module.onu.OnuSteps.run;
import static com.zz.testengine.module.onu.OnuSteps.text;
import static com.zz.testengine.module.onu.OnuSteps.toast;
import static com.zz.testengine.module.onu.OnuSteps.type;
import static com.zz.testengine.module.onu.OnuSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.zz.testengine.R;
import com.zz.testengine.TestHost;
import com.zz.testengine.module.onutest.lantest.LanTestActivity;
import com.zz.testengine.module.onutest.lantest.PingTestActivity;
import com.zz.testengine.module.onutest.outsetting.OnuSettingActivity;
import com.zz.testengine.module.onutest.outstatus.OnuStatusActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** What the ONU screens refuse before anything reaches the device. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepClock.class)
public class OnuMistakesTest {

    @Test
    public void screensRefuseWhatTheirChecksReject() throws Exception {
        OnuSteps.start();
        // the PON has not started: the device refuses its PON type
        TestHost.device.setPonType(0);
        OnuConfigTestActivity onu = OnuSteps.enter();
        assertNull(OnuSteps.open(onu, 0, OnuStatusActivity.class));
        TestHost.idle();
        assertEquals("系统还没启动，无法使用!", toast());
        assertNull(OnuSteps.open(onu, 1, OnuSettingActivity.class));

        // Lan测试 still opens; ping takes an IP or a domain only
        LanTestActivity lan = OnuSteps.open(onu, 2, LanTestActivity.class);
        View ping = OnuSteps.open(lan, R.id.lan_test_grid, 0, PingTestActivity.class).getWindow().getDecorView();
        type(ping, R.id.ipaddress, "10.0.0.256");
        click(ping, R.id.start);
        run(1500);
        assertEquals("ping: unknown host 10.0.0.256\n\n", text(ping, R.id.etData));

        // LOID over 24 characters, MAC not 12: refused, the device keeps its values
        TestHost.device.setPonType(1);
        View set = OnuSteps.open(OnuSteps.enter(), 1, OnuSettingActivity.class).getWindow().getDecorView();
        until("LOID read", 5000, () -> text(set, R.id.etMacAddress).equals("00E0FC000001"));
        type(set, R.id.etloId, "L234567890123456789012345");
        click(set, R.id.btnSetLoid);
        TestHost.idle();
        assertEquals("LOID长度必须小于24！", toast());
        type(set, R.id.etMacAddress, "00E0FC00001");
        click(set, R.id.btnSetMac);
        TestHost.idle();
        assertEquals("MAC的长度必须等于12！", toast());
        ViewPager pager = set.findViewById(R.id.viewpager);
        pager.setCurrentItem(3);
        run(500);
        pager.setCurrentItem(0);
        until("read again", 5000, () -> text(set, R.id.etMacAddress).equals("00E0FC000001"));
        assertEquals("", text(set, R.id.etloId));
    }
}
