package com.zz.testengine.onu;

import static com.zz.testengine.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrevex.sdk.service.ServiceEngine;
import com.zz.testengine.R;
import com.zz.testengine.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * The ONU home screen (ONUMainActivity started by intent) against the device stand-in: the test
 * tab's result, the PDF report and the screens of the settings tab.
 */
@RunWith(RobolectricTestRunner.class)
public class OnuMainActivityTest {
    /**
     * Built in connect, used by every test and destroyed in close.
     */
    private ActivityController<ONUMainActivity> main;

    // a fresh stand-in for each test (the first one deletes its PON ID)
    @Before
    public void connect() throws Exception {
        TestHost.startDevice();
        TestHost.bindService();
        // as granted on the phone, so the screen asks for nothing
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION);
        // setup runs the screen through create, start and resume, so it begins polling the device
        // at once.
        main = Robolectric.buildActivity(ONUMainActivity.class).setup();
        // Up to 15000 ms for the first poll to fill in and show the result panel.
        waitFor(() -> main.get().findViewById(R.id.ll_all_result).getVisibility() == View.VISIBLE, 15000);
        assertEquals("PMT-200", text(main.get(), R.id.tv_mode));
    }

    @After
    public void close() {
        // The screen is destroyed before the device stops.
        main.destroy();
        TestHost.device.stop();
        // the next bind must not call back into this destroyed screen
        ServiceEngine.getServiceEngine().startService(RuntimeEnvironment.getApplication(), null);
    }

    @Test
    public void resultWithLightThenWithout() throws Exception {
        ONUMainActivity a = main.get();
        assertEquals(a.getString(R.string.o5), text(a, R.id.tv_onu_status));
        assertEquals("ODN Class B+", text(a, R.id.tv_odn_class));
        assertEquals("OLT TX Power: 3.4dBm", text(a, R.id.tv_tx_power));
        assertEquals("SN:STDN00000001", text(a, R.id.tv_sn));

        // no light: no verdict, and the PON ID is deleted on the device, which then has none
        TestHost.device.setReceivedPower("无光");
        // An empty PON ID after the label shows the deletion reached the device and was read back.
        waitFor(() -> text(a, R.id.tv_ponid).equals("PON ID :"), 15000);
        // The pass panel becomes INVISIBLE, keeping its space, while the fail panel is GONE, so
        // neither verdict is shown.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.ll_all_result).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ll_all_result_fail).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.iv_olt_icon).getVisibility());
    }

    @Test
    public void pdfReportOpenedWithTheResult() throws Exception {
        ONUMainActivity a = main.get();
        ((BottomNavigationView) a.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_dashboard);
        // the settings tab hears the PON ID from the next poll on
        long shown = System.currentTimeMillis();
        // Uses wall-clock time rather than the looper clock so that at least 1500 ms pass, enough
        // for a poll to deliver the PON ID.
        waitFor(() -> System.currentTimeMillis() - shown > 1500, 15000);
        a.findViewById(R.id.ll_pdf).performClick();
        // The PDF entry starts a screen whose intent carries the result and two tables as string
        // extras.
        Intent pdf = next(a);
        // the bus carried the test tab's result and ONU table to the settings tab
        assertEquals("PASS", pdf.getStringExtra("result"));
        assertTrue(pdf.getStringExtra("ONU"), pdf.getStringExtra("ONU").contains("STDN00000001"));
        // The OLT table holds quoted values in order: an ID, the class, then the transmit power.
        assertTrue(pdf.getStringExtra("OLT"), pdf.getStringExtra("OLT").contains("\"41424330303031\",\"Class B+\",\"3.4\""));

        // The PDF screen is built from that same intent, so it receives the extras the settings
        // tab put in.
        WebView web = Robolectric.buildActivity(com.zz.testengine.pdf.PdfActivity.class, pdf).setup().get()
                .findViewById(R.id.pdf_webview);
        ShadowWebView page = shadowOf(web);
        assertTrue(page.getLastLoadedUrl(), page.getLastLoadedUrl().endsWith("/pdf/pdf.html"));
        // Robolectric's WebView loads no page, so the page-finished callback is invoked by hand to
        // make the screen run its script.
        page.getWebViewClient().onPageFinished(web, page.getLastLoadedUrl());
        // The script call must end with the result as its last argument.
        assertTrue(page.getLastEvaluatedJavascript().endsWith(",\"PASS\")"));
    }

    @Test
    public void settingsScreens() throws Exception {
        ONUMainActivity a = main.get();
        ((BottomNavigationView) a.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_dashboard);
        // Runs pending work so the settings tab is laid out and clickable.
        TestHost.idle();
        a.findViewById(R.id.ll_threshold).performClick();
        assertEquals(ThresholdSettingActivity.class.getName(), next(a).getComponent().getClassName());
        a.findViewById(R.id.ll_auth).performClick();
        assertEquals(ONUSettingActivity.class.getName(), next(a).getComponent().getClassName());
        a.findViewById(R.id.ll_wan).performClick();
        assertEquals(WanSettingActivity.class.getName(), next(a).getComponent().getClassName());
        a.findViewById(R.id.ll_system).performClick();
        // Only the system information screen is built, to check that it reads the model from the
        // device.
        Activity info = Robolectric.buildActivity(SystemInfoActivity.class, next(a)).setup().get();
        waitFor(() -> text(info, R.id.tv_model).equals("PMT-200"), 15000);

        a.findViewById(R.id.ll_show).performClick();
        ActivityController<ViewDisplayActivity> show = Robolectric.buildActivity(ViewDisplayActivity.class, next(a)).setup();
        ((TextView) show.get().findViewById(R.id.item_string)).performClick();
        show.destroy();

        a.findViewById(R.id.ll_profile).performClick();
        Activity profile = Robolectric.buildActivity(ProfileSettingActivity.class, next(a)).setup().get();
        profile.findViewById(R.id.btn_location).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Finds the first EditText in the location dialog and types the location.
        TestHost.find(d.getWindow().getDecorView(), EditText.class).setText("Pole 17");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.idle();

        // back on the test tab: the PON ID as text, and the location entered
        ((BottomNavigationView) a.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_home);
        // Pause and resume make the test tab reload, showing the PON ID and the saved location.
        main.pause().resume();
        assertEquals("PON ID :ABC0001", text(a, R.id.tv_ponid));
        assertEquals("Pole 17", text(a, R.id.tv_location));
    }

    // ---- helpers ----

    private static String text(Activity a, int id) {
        // Assumes the view is a TextView; another type throws ClassCastException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Intent next(Activity from) throws Exception {
        // Peek leaves the intent queued; the next line removes it, so each started screen is read
        // once.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, 15000);
        return shadowOf(from).getNextStartedActivity();
    }
}
