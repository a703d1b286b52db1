package com.zz.testengine.module.onu;

import static com.zz.testengine.module.onu.OnuSteps.click;
import static com.zz.testengine.module.onu.OnuSteps.run;
import static com.zz.testengine.module.onu.OnuSteps.text;
import static com.zz.testengine.module.onu.OnuSteps.toast;
import static com.zz.testengine.module.onu.OnuSteps.type;
import static com.zz.testengine.module.onu.OnuSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.zz.testengine.R;
import com.zz.testengine.RealSleepClock;
import com.zz.testengine.module.onutest.outsetting.OnuSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** ONU设置: LOID/SN/MAC, broadband WAN, ITMS and LAN tabs against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepClock.class)
public class OnuSettingTest {

    @Test
    public void settingsReadAndSetEachTab() throws Exception {
        OnuSteps.start();
        OnuConfigTestActivity onu = OnuSteps.enter();
        OnuSettingActivity set = OnuSteps.open(onu, 1, OnuSettingActivity.class);
        View root = set.getWindow().getDecorView();
        ViewPager pager = set.findViewById(R.id.viewpager);

        // The serial number filling in marks the end of the first read of the LOID tab.
        until("LOID read", 5000, () -> text(root, R.id.etSN).equals("STDN00000001"));
        type(root, R.id.etloId, "LOID0001");
        type(root, R.id.etPassword, "pw1");
        click(root, R.id.btnSetLoid);
        until("LOID set", 5000, () -> "设置LOID成功!".equals(toast()));
        type(root, R.id.etSN, "STDN00000002");
        click(root, R.id.btnSetSn);
        until("SN set", 5000, () -> "设置SN成功!".equals(toast()));
        type(root, R.id.etMacAddress, "00E0FC0000AB");
        click(root, R.id.btnSetMac);
        until("MAC set", 5000, () -> "设置MAC成功!".equals(toast()));
        // a read shows the new values
        type(root, R.id.etSN, "");
        // Tab 3's LAN read finishing before the return to tab 0 lets the two reads happen one
        // after the other.
        pager.setCurrentItem(3);
        until("LAN read", 5000, () -> text(root, R.id.etStartDchpIp).equals("192.168.1.2"));
        pager.setCurrentItem(0);
        until("read back", 5000, () -> text(root, R.id.etSN).equals("STDN00000002"));
        assertEquals("LOID0001", text(root, R.id.etloId));
        assertEquals("00E0FC0000AB", text(root, R.id.etMacAddress));

        // ITMS: set, then read again
        pager.setCurrentItem(2);
        // Gives the ITMS tab 1 s for its own read before the fields are typed, so that read does
        // not replace them.
        run(1000);
        type(root, R.id.etAcsurl, "http://acs.example:9090/acs");
        type(root, R.id.etAcsUsername, "acs1");
        type(root, R.id.etConnRequestUsername, "cr1");
        click(root, R.id.btnSetItms);
        until("ITMS set", 5000, () -> "设置ITMS成功".equals(toast()));
        type(root, R.id.etAcsUsername, "");
        pager.setCurrentItem(1);
        run(500);
        pager.setCurrentItem(2);
        until("ITMS read", 5000, () -> text(root, R.id.etAcsUsername).equals("acs1"));

        // WAN: add a routed PPPoE WAN, update it, remove it
        pager.setCurrentItem(1);
        Spinner names = root.findViewById(R.id.spRouteName);
        until("WAN list", 5000, () -> names.getCount() == 2);
        run(500);
        // the device's routed TR069 WAN, picked from 新增连接, keeps its NAT off
        names.setSelection(1);
        run(300);
        assertFalse(((CheckBox) root.findViewById(R.id.chkNAT)).isChecked());
        // Entry 0 goes back to the form for a new connection before the route mode is set.
        names.setSelection(0);
        run(300);
        Spinner ipMode = root.findViewById(R.id.spIpMode);
        ((Spinner) root.findViewById(R.id.spRouteMode)).setSelection(1);
        until("route PPPoE form", 2000, () -> "PPPoE".equals(ipMode.getSelectedItem()));
        type(root, R.id.etPPPOEUsername, "user1");
        type(root, R.id.etPPPOEPassword, "pass1");
        type(root, R.id.etVlanId, "41");
        click(root, R.id.btnSaveWan);
        // This tab's toasts read 添加成功, 更新成功 and 删除成功, which are not the texts the
        // WanSettingFragment test waits for.
        until("WAN added", 5000, () -> "添加成功".equals(toast()));
        until("WAN listed", 5000, () -> names.getCount() == 3);
        // The added connection is entry 2 and its name carries VLAN 41.
        assertEquals("2_INTERNET_R_VID_41", names.getItemAtPosition(2));
        names.setSelection(2);
        run(300);
        assertEquals("user1", text(root, R.id.etPPPOEUsername));
        type(root, R.id.etPPPOEUsername, "user2");
        click(root, R.id.btnSaveWan);
        until("WAN updated", 5000, () -> "更新成功".equals(toast()));
        // Waits 1.5 s after the update before selecting again, so the form reloads the updated
        // connection.
        run(1500);
        names.setSelection(2);
        run(300);
        assertEquals("user2", text(root, R.id.etPPPOEUsername));
        click(root, R.id.btnRemoveWan);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until("WAN removed", 5000, () -> "删除成功".equals(toast()));
        until("WAN gone", 5000, () -> names.getCount() == 2);
    }
}
