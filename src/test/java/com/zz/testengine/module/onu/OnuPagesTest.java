package com.zz.testengine.module.onu;

import static com.zz.testengine.module.onu.OnuSteps.click;
import static com.zz.testengine.module.onu.OnuSteps.text;
import static com.zz.testengine.module.onu.OnuSteps.toast;
import static com.zz.testengine.module.onu.OnuSteps.type;
import static com.zz.testengine.module.onu.OnuSteps.until;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.zz.testengine.R;
import com.zz.testengine.RealSleepClock;
import com.zz.testengine.TestHost;
import com.zz.testengine.module.onutest.DeviceInfoActivity;
import com.zz.testengine.module.onutest.LLIDTCOUNTActivity;
import com.zz.testengine.module.onutest.RemoteInfoActivity;
import com.zz.testengine.module.onutest.XPonInfoActivity;
import com.zz.testengine.module.onutest.outsetting.DhcpSettingActivity;
import com.zz.testengine.module.onutest.outsetting.ItmsSettingActivity;
import com.zz.testengine.module.onutest.outsetting.LoIdSettingActivity;
import com.zz.testengine.module.onutest.outsetting.OnuSettingActivity;
import com.zz.testengine.module.onutest.outsetting.WanSettingFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The single-page ONU screens, each started by intent against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepClock.class)
public class OnuPagesTest {
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void connect() throws Exception {
        TestHost.connectDevice();
    }

    // the screens' polls end with them, before the next test's stand-in
    @After
    public void close() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        TestHost.device.stop();
    }

    private <T extends Activity> T start(Class<T> type) {
        ActivityController<T> screen = Robolectric.buildActivity(type).setup();
        screens.add(screen);
        return screen.get();
    }

    private View open(Class<? extends Activity> type) {
        return start(type).getWindow().getDecorView();
    }

    /** Leaves the screen as back does. */
    private void leave() {
        screens.remove(screens.size() - 1).pause().stop().destroy();
    }

    @Test
    public void statusPagesShowTheDevice() throws Exception {
        View d = open(DeviceInfoActivity.class);
        until("device info", 5000, () -> text(d, R.id.productClass).equals("PMT-200"));
        assertEquals("GPON", text(d, R.id.tvPonType));
        View x = open(XPonInfoActivity.class);
        until("XPON", 5000, () -> text(x, R.id.receiveDbm).equals("-18.52dBm"));
        View r = open(RemoteInfoActivity.class);
        until("remote", 5000, () -> text(r, R.id.infoReport).equals("未上报（家庭网关正在启动）"));
        View t = open(LLIDTCOUNTActivity.class);
        ListView tconts = t.findViewById(R.id.gponlist);
        until("T-CONT", 5000, () -> tconts.getAdapter() != null && tconts.getAdapter().getCount() == 3);
        assertEquals("257", ((Map<?, ?>) tconts.getAdapter().getItem(2)).get("ALLOC-ID"));
        View l = open(DhcpSettingActivity.class);
        until("LAN", 5000, () -> text(l, R.id.etStartDchpIp).equals("192.168.1.2"));
    }

    @Test
    public void itmsSetThenReadBack() throws Exception {
        View s = open(ItmsSettingActivity.class);
        until("ITMS read", 5000, () -> s.findViewById(R.id.progressBar).getVisibility() == View.INVISIBLE);
        type(s, R.id.etAcsurl, "http://acs.example:9090/acs");
        type(s, R.id.etAcsUsername, "acs2");
        type(s, R.id.etConnRequestUsername, "cr2");
        click(s, R.id.btnSetItms);
        until("ITMS set", 5000, () -> "设置ITMS成功".equals(toast()));
        leave();
        View again = open(ItmsSettingActivity.class);
        until("ITMS read back", 5000, () -> text(again, R.id.etAcsUsername).equals("acs2"));
        assertEquals("http://acs.example:9090/acs cr2", text(again, R.id.etAcsurl) + " " + text(again, R.id.etConnRequestUsername));
    }

    @Test
    public void loIdSetThenReadBack() throws Exception {
        View s = open(LoIdSettingActivity.class);
        until("LOID read", 5000, () -> text(s, R.id.etSN).equals("STDN00000001"));
        type(s, R.id.etloId, "LOID0002");
        type(s, R.id.etPassword, "pw2");
        // a MAC set first leaves the edited LOID to be sent
        type(s, R.id.etMacAddress, "001122AABBCC");
        click(s, R.id.btnSetMac);
        until("MAC set", 5000, () -> "设置MAC成功!".equals(toast()));
        click(s, R.id.btnSetLoid);
        until("LOID set", 5000, () -> "设置LOID成功!".equals(toast()));
        leave();
        View again = open(LoIdSettingActivity.class);
        until("LOID read back", 5000, () -> text(again, R.id.etloId).equals("LOID0002"));
        assertEquals("pw2", text(again, R.id.etPassword));
    }

    @Test
    public void olderWanTabAddsUpdatesAndDeletes() throws Exception {
        OnuSettingActivity host = start(OnuSettingActivity.class);
        WanSettingFragment tab = new WanSettingFragment();
        tab.setContext(host, false);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        View v = tab.getView();
        Spinner names = v.findViewById(R.id.spRouteName);
        until("WAN list", 5000, () -> names.getCount() == 2);
        // a new routed PPPoE connection
        ((Spinner) v.findViewById(R.id.spRouteMode)).setSelection(1);
        until("PPPoE form", 2000, () -> "PPPoE".equals(((Spinner) v.findViewById(R.id.spIpMode)).getSelectedItem()));
        type(v, R.id.etPPPOEUsername, "old1");
        type(v, R.id.etPPPOEPassword, "pass1");
        type(v, R.id.etVlanId, "42");
        click(v, R.id.btnSaveWan);
        until("WAN added", 5000, () -> names.getCount() == 3);
        assertEquals("2_INTERNET_R_VID_42", names.getItemAtPosition(2));
        names.setSelection(2);
        OnuSteps.run(300);
        type(v, R.id.etPPPOEUsername, "old2");
        click(v, R.id.btnSaveWan);
        until("WAN updated", 5000, () -> "修改成功！".equals(toast()));
        OnuSteps.run(1500);
        names.setSelection(2);
        OnuSteps.run(300);
        assertEquals("old2", text(v, R.id.etPPPOEUsername));
        click(v, R.id.btnRemoveWan);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until("WAN deleted", 5000, () -> "删除成功！".equals(toast()));
        until("WAN gone", 5000, () -> names.getCount() == 2);
    }
}
