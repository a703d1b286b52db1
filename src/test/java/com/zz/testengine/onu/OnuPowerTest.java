package com.zz.testengine.onu;

import static com.zz.testengine.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalrevex.sdk.constant.Const;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.serviceread.DisConnectSocketReadMsg;
import com.zz.testengine.R;
import com.zz.testengine.TestHost;
import com.zz.testengine.widget.ItemTestPowerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/**
 * Optical power check (OnuTestActivity), its threshold screen and ONU settings, against the device
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OnuPowerTest {

    // one stand-in for the class: the SDK's socket (a singleton) stays connected between tests
    private ActivityController<OnuTestActivity> openOnuTest() throws Exception {
        if (TestHost.device == null) {
            TestHost.startDevice();
        }
        TestHost.device.setReceivedPower("-18.52");
        TestHost.bindService();
        ActivityController<OnuTestActivity> c = Robolectric.buildActivity(OnuTestActivity.class).setup();
        waitFor(() -> result(c.get(), R.id.itpv_1) != 0, 15000);
        return c;
    }

    @Test
    public void failedConnectThenPowerJudgedForTheLocationAndNoLight() throws Exception {
        TestHost.bindService();
        ServiceEngine.getServiceEngine().sendDataToService(new DisConnectSocketReadMsg());
        int port = Const.SERVERPORT;
        try (ServerSocket free = new ServerSocket(0)) {
            Const.SERVERPORT = free.getLocalPort();
        }
        OnuTestActivity off = Robolectric.buildActivity(OnuTestActivity.class).setup().get();
        waitFor(() -> off.findViewById(R.id.ll_disconnect).getVisibility() == View.VISIBLE, 15000);
        TextView link = off.findViewById(R.id.tv_connect);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(off).getNextStartedActivity().getAction());
        Const.SERVERPORT = port;

        OnuTestActivity a = openOnuTest().get();
        // -18.52 dBm received, 2.31 dBm sent: within OLT,ONU -28..-12 and ONU,ONU -0.5..5
        assertEquals(1, result(a, R.id.itpv_1));
        assertEquals(1, result(a, R.id.itpv_2));
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_olt_icon).getVisibility());
        // the verdict follows the reading
        waitFor(() -> a.findViewById(R.id.ll_all_result).getVisibility() == View.VISIBLE, 15000);

        // -27 dBm fails at the splitter (OLT,SPL -26..-10) and passes at the ONU
        TestHost.device.setReceivedPower("-27.00");
        ((Spinner) a.findViewById(R.id.sp_location)).setSelection(1);
        waitFor(() -> result(a, R.id.itpv_1) == -1, 15000);
        waitFor(() -> a.findViewById(R.id.ll_all_result_fail).getVisibility() == View.VISIBLE, 15000);
        ((Spinner) a.findViewById(R.id.sp_location)).setSelection(0);
        waitFor(() -> result(a, R.id.itpv_1) == 1, 15000);

        TestHost.device.setReceivedPower("无光");
        waitFor(() -> result(a, R.id.itpv_1) == 0, 15000);
        assertEquals(0, result(a, R.id.itpv_2));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.iv_olt_icon).getVisibility());
        assertEquals("PonId :", ((TextView) a.findViewById(R.id.tv_ponid)).getText().toString());
    }

    @Test
    public void editedThresholdIsApplied() throws Exception {
        ActivityController<OnuTestActivity> c = openOnuTest();
        OnuTestActivity a = c.get();
        ((Spinner) a.findViewById(R.id.sp_location)).setSelection(1);
        waitFor(() -> result(a, R.id.itpv_2) == 1, 15000);

        shadowOf(a).clickMenuItem(R.id.menuSystemInformation);
        ThresholdSettingActivity t = next(a, ThresholdSettingActivity.class);
        // ONU,SPL upper "+3.0 dBm" (one integer digit) opens the picker at +03.0; set +2.0
        t.findViewById(R.id.btn_spl_upper).performClick();
        List<NumberPicker> pickers = pickers();
        assertEquals(0, pickers.get(0).getValue());
        assertEquals(3, pickers.get(2).getValue());
        pickers.get(2).setValue(2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.idle();
        assertEquals("+2.0 dBm", ((TextView) t.findViewById(R.id.tv_spl_upper)).getText().toString());
        t.finish();

        c.pause().resume();
        // 2.31 dBm sent is now above the splitter's upper threshold
        waitFor(() -> result(a, R.id.itpv_2) == -1, 15000);
    }

    @Test
    public void onuSettingsReadSavedAndRejected() throws Exception {
        OnuTestActivity a = openOnuTest().get();
        a.findViewById(R.id.iv_setting).performClick();
        ONUSettingActivity s = next(a, ONUSettingActivity.class);
        waitFor(() -> text(s, R.id.et_sn).equals("STDN00000001"), 15000);

        ((TextView) s.findViewById(R.id.et_pass)).setText("pw12345678");
        ((TextView) s.findViewById(R.id.et_loid)).setText("loid-0042");
        ((TextView) s.findViewById(R.id.et_loid_pass)).setText("lpw");
        s.findViewById(R.id.btn_save).performClick();
        waitFor(() -> s.getString(R.string.set_success).equals(ShadowToast.getTextOfLatestToast()), 15000);

        // a fresh screen reads back what the device now holds
        ONUSettingActivity s2 = Robolectric.buildActivity(ONUSettingActivity.class).setup().get();
        waitFor(() -> text(s2, R.id.et_loid).equals("loid-0042"), 15000);
        assertEquals("pw12345678", text(s2, R.id.et_pass));
        assertEquals("lpw", text(s2, R.id.et_loid_pass));

        // the device takes a LOID of at most 24 characters
        ((TextView) s2.findViewById(R.id.et_loid)).setText("loid-0123456789-abcdefghij");
        s2.findViewById(R.id.btn_save).performClick();
        waitFor(() -> s2.getString(R.string.set_fail).equals(ShadowToast.getTextOfLatestToast()), 15000);
    }

    // ---- helpers ----

    private static int result(Activity a, int id) {
        return ((ItemTestPowerView) a.findViewById(id)).getResult();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static List<NumberPicker> pickers() {
        List<NumberPicker> found = new ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), found);
        return found;
    }

    private static void collect(View v, List<NumberPicker> found) {
        if (v instanceof NumberPicker) {
            found.add((NumberPicker) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), found);
            }
        }
    }
}
