package com.zz.testengine.module.phonewifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.blankj.utilcode.util.Utils;
import com.zz.testengine.R;
import com.zz.testengine.TestHost;
import com.zz.testengine.module.phonewifi.wifilist.WifiListActivity;
import com.zz.testengine.module.phonewifi.wifilist.phonewifi.WifiDTO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;

/**
 * The phone's own Wi-Fi (PhoneWifiActivity -> WifiListActivity): Robolectric's WifiManager plays
 * the phone's Wi-Fi; the test sets its scan results and reports the connection as the system does.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneWifiTest {

    private static void connected(String ssid) {
        WifiManager wifi = (WifiManager) Utils.getApp().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
        NetworkInfo state = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, state));
        TestHost.idle();
    }

    private static void tap(ListView list, String ssid) {
        for (int i = 0; i < list.getCount(); i++) {
            if (ssid.equals(((WifiDTO) list.getItemAtPosition(i)).ssid)) {
                list.performItemClick(null, i, i);
            }
        }
    }

    @Test
    public void listShowsTheNetworksAroundAndConnects() throws Exception {
        WifiManager wifi = (WifiManager) Utils.getApp().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Guest", "02:00:00:00:00:02", "[ESS]", -70, 2437),
                ShadowScanResult.newInstance("Office", "02:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -45, 2412),
                ShadowScanResult.newInstance("Home", "02:00:00:00:00:03", "[RSN-SAE-CCMP][ESS]", -60, 5180)));

        PhoneWifiActivity menu = Robolectric.buildActivity(PhoneWifiActivity.class).setup().get();
        ((GridView) menu.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        Intent started = shadowOf(menu).getNextStartedActivity();
        assertEquals(WifiListActivity.class.getName(), started.getComponent().getClassName());
        WifiListActivity screen = Robolectric.buildActivity(WifiListActivity.class, started).setup().get();
        TestHost.idle();
        ListView list = screen.findViewById(R.id.listView);
        assertEquals(3, list.getCount());
        // strongest first, with the kind of security each asks for
        assertEquals("Office", ((WifiDTO) list.getItemAtPosition(0)).ssid);
        assertEquals("WPA2_PSK", ((WifiDTO) list.getItemAtPosition(0)).getSecurity());
        // a WPA3 network on 5 GHz channel 36
        assertEquals("PSK", ((WifiDTO) list.getItemAtPosition(1)).getSecurity());
        assertEquals(36, ((WifiDTO) list.getItemAtPosition(1)).getChannelByFrequency());
        assertEquals("NONE", ((WifiDTO) list.getItemAtPosition(2)).getSecurity());

        tap(list, "Office");
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText pass = ask.findViewById(R.id.pass);
        pass.setText("short");
        assertFalse(ask.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        pass.setText("office123");
        assertTrue(ask.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.idle();
        WifiConfiguration config = wifi.getConfiguredNetworks().get(0);
        assertEquals("\"Office\"", config.SSID);
        assertEquals("\"office123\"", config.preSharedKey);

        connected("Office");
        assertEquals("连接成功", ShadowToast.getTextOfLatestToast());

        // the network already joined is not joined again
        tap(list, "Office");
        TestHost.idle();
        assertEquals("选择的WiFi已经连接！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, wifi.getConfiguredNetworks().size());
    }
}
