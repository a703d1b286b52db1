package com.zz.testengine.module.onu;

import static com.zz.testengine.module.onu.OnuSteps.text;
import static com.zz.testengine.module.onu.OnuSteps.until;
import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.zz.testengine.R;
import com.zz.testengine.TestHost;
import com.zz.testengine.module.onutest.outstatus.OnuStatusActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

/** ONU状态: the five tabs, read from the device stand-in, for a GPON and then an EPON device. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepClock.class)
public class OnuStatusTest {

    @Test
    public void statusTabsShowTheDeviceForGponAndEpon() throws Exception {
        OnuSteps.start();
        OnuConfigTestActivity onu = OnuSteps.enter();
        OnuStatusActivity gpon = OnuSteps.open(onu, 0, OnuStatusActivity.class);
        View s = gpon.getWindow().getDecorView();
        until("device info", 5000, () -> text(s, R.id.tvPonType).equals("GPON（E8-C）"));
        assertEquals("PMT-200", text(s, R.id.productClass));
        ViewPager pager = s.findViewById(R.id.viewpager);
        pager.setCurrentItem(1);
        ListView wans = s.findViewById(R.id.list);
        until("WAN status", 8000, () -> wans.getAdapter().getCount() == 2);
        Map<?, ?> wan = (Map<?, ?>) wans.getAdapter().getItem(1);
        assertEquals("1_TR069_R_VID_46 10.1.0.2 46", wan.get("描述") + " " + wan.get("IP地址") + " " + wan.get("VlanId"));
        pager.setCurrentItem(2);
        until("XPON", 5000, () -> text(s, R.id.receiveDbm).equals("-18.52dBm"));
        assertEquals("操作状态 认证成功", text(s, R.id.connectType) + " " + text(s, R.id.loidStatus));
        pager.setCurrentItem(3);
        until("remote", 5000, () -> !text(s, R.id.infoReport).isEmpty());
        assertEquals("未上报（家庭网关正在启动） 未收到远程连接请求 已连接",
                text(s, R.id.infoReport) + " " + text(s, R.id.itmsConnectType) + " " + text(s, R.id.tr069ConnectStatus));
        pager.setCurrentItem(4);
        ListView tconts = s.findViewById(R.id.gponlist);
        until("T-CONT", 5000, () -> tconts.getAdapter() != null && tconts.getAdapter().getCount() == 3);
        assertEquals("257", ((Map<?, ?>) tconts.getAdapter().getItem(2)).get("ALLOC-ID"));

        OnuSteps.leave(gpon);
        OnuSteps.leave(onu);
        TestHost.device.setPonType(2);
        View e = OnuSteps.open(OnuSteps.enter(), 0, OnuStatusActivity.class).getWindow().getDecorView();
        until("EPON device info", 5000, () -> text(e, R.id.tvPonType).equals("EPON（E8-C）"));
        assertEquals("LLID", ((TabLayout) e.findViewById(R.id.tablayout)).getTabAt(4).getText());
        ((ViewPager) e.findViewById(R.id.viewpager)).setCurrentItem(2);
        until("EPON XPON", 5000, () -> text(e, R.id.connectType).equals("已注册"));
        ((ViewPager) e.findViewById(R.id.viewpager)).setCurrentItem(4);
        ListView llids = e.findViewById(R.id.eponlist);
        until("LLID", 5000, () -> llids.getAdapter() != null && llids.getAdapter().getCount() == 2);
        assertEquals("0", ((Map<?, ?>) llids.getAdapter().getItem(1)).get("LLID"));
    }
}
