package com.zz.testengine.module.wan;

import static com.zz.testengine.TestHost.ask;
import static com.zz.testengine.TestHost.close;
import static com.zz.testengine.TestHost.open;
import static com.zz.testengine.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zz.testengine.R;
import com.zz.testengine.RealSleepClock;
import com.zz.testengine.TestHost;
import com.zz.testengine.module.onutest.WanInfoActivity;
import com.zz.testengine.module.onutest.lantest.LanTestActivity;
import com.zz.testengine.module.onutest.outsetting.WanSettingActivity;
import com.zz.testengine.module.wanpppoe.WanPppoeDialerActivity;
import com.zz.testengine.module.writesn.WriteSnCodeActivity;
import com.zz.testengine.widget.AddressInputBoxView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/**
 * The WAN test (main grid WAN测试): WanConfigTestActivity switches the device to WAN mode, then
 * each grid entry is opened from it and run against the device stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepClock.class)
public class WanConfigTestActivityTest {

    private static final String URL_FILE = "/sdcard/zznew/config/writesncode/newUrlConfig.txt";

    @Before
    public void setUp() throws Exception {
        TestHost.startDevice();
        TestHost.bindService();
    }

    @After
    public void tearDown() {
        TestHost.closeScreens();
        TestHost.device.stop();
    }

    private static void run(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        waitFor(() -> System.currentTimeMillis() > end, ms + 1000);
    }

    /** Opens the WAN test, waits for WAN mode, clicks a grid entry and opens what it starts. */
    private <T extends Activity> T fromGrid(int position, Class<T> type) throws Exception {
        WanConfigTestActivity grid = open(WanConfigTestActivity.class, null);
        waitFor(() -> WanConfigTestActivity.isIniting, 30000);
        GridView g = grid.findViewById(R.id.wangridview);
        g.performItemClick(null, position, position);
        Intent started = shadowOf(grid).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        assertEquals("wan", started.getStringExtra("startFrom"));
        return open(type, started);
    }

    /** The device's WAN list as the device itself answers CMD:17. */
    private static String wans() throws Exception {
        return ask("CMD:17");
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void staticAddress(Activity s, String ip) {
        ((AddressInputBoxView) s.findViewById(R.id.etWanIpaddress2)).setText(ip);
        ((AddressInputBoxView) s.findViewById(R.id.etWanMask2)).setText("255.255.255.0");
        ((AddressInputBoxView) s.findViewById(R.id.etWanNetGate2)).setText("192.168.1.1");
        ((AddressInputBoxView) s.findViewById(R.id.etWanDns2)).setText("192.168.1.1");
    }

    @Test
    public void loidKeepsAddressesAndOpensTheWebPage() throws Exception {
        new File(URL_FILE).delete();
        WriteSnCodeActivity w = fromGrid(0, WriteSnCodeActivity.class);
        AutoCompleteTextView url = w.findViewById(R.id.evSnCodeUrl);
        assertEquals("192.168.1.1", url.getText().toString());

        url.setText("192.168.1.20");
        w.findViewById(R.id.btnSave).performClick();
        url.setText("10.0.0.1");
        w.findViewById(R.id.btnSave).performClick();
        assertTrue(Files.readAllLines(new File(URL_FILE).toPath())
                .containsAll(List.of("192.168.1.1", "192.168.1.20", "10.0.0.1")));
        w.findViewById(R.id.btnRemove).performClick();
        assertFalse(Files.readAllLines(new File(URL_FILE).toPath()).contains("10.0.0.1"));

        url.setText("192.168.1.20");
        w.findViewById(R.id.btnSet).performClick();
        TestHost.idle();
        Intent browse = shadowOf(w).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http://192.168.1.20", browse.getDataString());

        // not an IP address: neither opened nor saved
        url.setText("192.168.1.300");
        w.findViewById(R.id.btnSet).performClick();
        TestHost.idle();
        assertEquals("IP地址格式不对！", toast());
        assertNull(shadowOf(w).getNextStartedActivity());
        w.findViewById(R.id.btnSave).performClick();
        assertFalse(Files.readAllLines(new File(URL_FILE).toPath()).contains("192.168.1.300"));

        shadowOf(w).clickMenuItem(3);
        assertEquals("", new String(Files.readAllBytes(new File(URL_FILE).toPath())));
    }

    @Test
    public void lanTestOpensFromTheGrid() throws Exception {
        LanTestActivity lan = fromGrid(1, LanTestActivity.class);
        assertFalse(lan.isFinishing());
    }

    @Test
    public void pppoeDialsTypedAndSavedAccountsAndHangsUp() throws Exception {
        File accounts = TestHost.configFile("wanpppoedialer/config.txt");
        Files.createDirectories(accounts.getParentFile().toPath());
        Files.write(accounts.toPath(), "user2|pw2\n".getBytes(StandardCharsets.UTF_8));
        WanPppoeDialerActivity d = fromGrid(2, WanPppoeDialerActivity.class);
        TextView ip = d.findViewById(R.id.ipAddressView);
        EditText name = d.findViewById(R.id.name);
        run(500);
        assertEquals("user2", name.getText().toString());

        type(d, R.id.name, "user1");
        type(d, R.id.password, "pw1");
        d.findViewById(R.id.btnSave).performClick();
        d.findViewById(R.id.connect).performClick();
        waitFor(() -> ip.getText().toString().contains("100.64.1.2"), 30000);
        assertEquals("PPPoE已经连接！", toast());
        String w = wans();
        assertTrue(w, w.contains("IPMODE:PPPoE") && w.contains("USERNAME:user1") && !w.contains("|"));

        // the saved account, chosen from the list
        Spinner saved = d.findViewById(R.id.sphistory);
        saved.setSelection(0);
        run(200);
        assertEquals("user2", name.getText().toString());
        d.findViewById(R.id.connect).performClick();
        waitFor(() -> wans().contains("USERNAME:user2"), 30000);
        waitFor(() -> ip.getText().toString().contains("100.64.1.2"), 30000);
        close(d);

        // a new screen shows the dialled state on open
        WanPppoeDialerActivity again = fromGrid(2, WanPppoeDialerActivity.class);
        TextView ip2 = again.findViewById(R.id.ipAddressView);
        waitFor(() -> ip2.getText().toString().contains("100.64.1.2"), 15000);

        again.findViewById(R.id.disconnect).performClick();
        waitFor(() -> wans().contains("IPMODE:DHCP") && !wans().contains("PPPoE"), 15000);
    }

    @Test
    public void wanSettingSavesStaticAndDhcp() throws Exception {
        WanSettingActivity s = fromGrid(3, WanSettingActivity.class);
        Spinner route = s.findViewById(R.id.spRouteName);
        Spinner ipMode = s.findViewById(R.id.spIpMode);
        waitFor(() -> route.getAdapter() != null, 10000);
        String first = route.getSelectedItem().toString();
        assertTrue(wans().contains("WANNAME:" + first + ",ROUTEMODE:Route,IPMODE:DHCP"));

        ipMode.setSelection(1);
        run(200);
        staticAddress(s, "192.168.1.21");
        s.findViewById(R.id.btnSaveWan).performClick();
        waitFor(() -> route.getAdapter() != null && !first.equals(route.getSelectedItem()), 10000);
        String w = wans();
        assertTrue(w, w.contains("IPMODE:Static") && w.contains("IPADDRESS:192.168.1.21") && !w.contains("|"));
        assertEquals(1, ipMode.getSelectedItemPosition());

        String second = route.getSelectedItem().toString();
        ipMode.setSelection(0);
        run(200);
        s.findViewById(R.id.btnSaveWan).performClick();
        waitFor(() -> !second.equals(route.getSelectedItem()), 10000);
        w = wans();
        assertTrue(w, w.contains("IPMODE:DHCP") && !w.contains("|"));
    }

    @Test
    public void wanStatusTableFollowsTheDevice() throws Exception {
        WanInfoActivity info = fromGrid(4, WanInfoActivity.class);
        ListView table = info.findViewById(R.id.list);
        waitFor(() -> table.getAdapter() != null && table.getAdapter().getCount() == 2, 10000);
        Map<?, ?> row = (Map<?, ?>) table.getAdapter().getItem(1);
        assertEquals("10.1.0.2", row.get("IP地址"));
        assertEquals("路由DHCP", row.get("地址获取方法"));

        ask("CMD:18,ROUTEMODE:Route,IPMODE:PPPoE,ROUTESERVICETYPE:INTERNET,VLANID:0,USERNAME:u,PASSWORD:p");
        waitFor(() -> table.getAdapter().getCount() == 3, 12000);
        row = (Map<?, ?>) table.getAdapter().getItem(2);
        assertEquals("100.64.2.2", row.get("IP地址"));
        assertEquals("已连接", row.get("上网拨号状态"));
    }

    @Test
    public void mistakesAreRefusedOrReported() throws Exception {
        TestHost.device.setWrongPppoeAccount("bad", null);
        WanPppoeDialerActivity d = fromGrid(2, WanPppoeDialerActivity.class);
        type(d, R.id.name, "");
        type(d, R.id.password, "pw");
        d.findViewById(R.id.connect).performClick();
        run(300);
        assertEquals("请输入用户名和密码", toast());
        assertFalse(wans().contains("PPPoE"));

        type(d, R.id.name, "bad");
        d.findViewById(R.id.connect).performClick();
        waitFor(() -> "账号或密码错误".equals(toast()), 30000);
        TextView ip = d.findViewById(R.id.ipAddressView);
        assertFalse(ip.getText().toString().contains("100.64"));
        close(d);

        // a static WAN with an invalid address is not sent
        WanSettingActivity s = fromGrid(3, WanSettingActivity.class);
        Spinner route = s.findViewById(R.id.spRouteName);
        waitFor(() -> route.getAdapter() != null, 10000);
        String before = wans();
        ((Spinner) s.findViewById(R.id.spIpMode)).setSelection(1);
        run(200);
        staticAddress(s, "192.168.1.300");
        s.findViewById(R.id.btnSaveWan).performClick();
        run(300);
        assertEquals("ip地址、子网掩码、网关、DNS其中存在格式不对！", toast());
        assertEquals(before, wans());
    }
}
