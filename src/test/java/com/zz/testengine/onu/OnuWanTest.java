package com.zz.testengine.onu;

import static com.zz.testengine.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.news.NewGetWanConfigInfoReply;
import com.dalrevex.sdk.service.serviceread.ConnectSocketReadMsg;
import com.dalrevex.sdk.service.servicesend.ConnectSuccessSendMsg;
import com.zz.testengine.R;
import com.zz.testengine.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The ONU home screen's WAN screens (onu.WanSettingActivity, WanDetailActivity, AddWanActivity)
 * against the device stand-in, which starts with one WAN.
 */
@RunWith(RobolectricTestRunner.class)
public class OnuWanTest {

    @Test
    public void wanAddedEditedThenDeleted() throws Exception {
        TestHost.startDevice();
        TestHost.bindService();
        // Asks the SDK to connect and waits up to 5000 ms for success before building the list.
        ServiceEngine.getServiceEngine().sendDataToService(new ConnectSocketReadMsg());
        TestHost.await(ConnectSuccessSendMsg.class, 5000);
        ActivityController<WanSettingActivity> list = Robolectric.buildActivity(WanSettingActivity.class).setup();
        ListView rows = list.get().findViewById(R.id.lv_wan);
        waitFor(() -> rows.getAdapter().getCount() == 1, 15000);

        // add: a bridge for INTERNET, the form's defaults
        list.get().findViewById(R.id.btn_add_wan).performClick();
        // The add button's intent opens the form, which keeps its defaults: a bridge for INTERNET.
        Activity add = open(AddWanActivity.class, list.get());
        add.findViewById(R.id.btnSaveWan).performClick();
        // The form finishes itself once the device accepts the new WAN.
        waitFor(add::isFinishing, 15000);
        assertEquals(add.getString(R.string.add_success), ShadowToast.getTextOfLatestToast());
        // Resuming makes the list load again, now with two rows.
        list.pause().resume();
        waitFor(() -> rows.getAdapter().getCount() == 2, 15000);

        // The second row is taken as the WAN just added.
        shadowOf(rows).performItemClick(1);
        // Clears earlier replies so the await below can only be met by the detail screen's own
        // request.
        TestHost.replies.clear();
        Activity detail = open(WanDetailActivity.class, list.get());
        TestHost.await(NewGetWanConfigInfoReply.class, 5000);
        assertEquals("INTERNET", ((TextView) detail.findViewById(R.id.tv_mode)).getText().toString());
        assertEquals("Bridge", ((TextView) detail.findViewById(R.id.tv_connect_mode)).getText().toString());

        // edit: the bridge now serves OTHER
        detail.findViewById(R.id.btn_edit).performClick();
        Activity edit = open(AddWanActivity.class, detail);
        // The form is ready once its route mode spinner shows the stored Bridge value.
        waitFor(() -> ((Spinner) edit.findViewById(R.id.spRouteMode)).getSelectedItem().equals("Bridge"), 15000);
        ((Spinner) edit.findViewById(R.id.spBridgeServiceType)).setSelection(1);
        edit.findViewById(R.id.btnSaveWan).performClick();
        waitFor(() -> edit.getString(R.string.update_success).equals(ShadowToast.getTextOfLatestToast()), 15000);

        // Deleting needs a confirmation; the positive button confirms it and the detail screen
        // finishes.
        detail.findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(detail::isFinishing, 15000);
        list.pause().resume();
        // After resuming, only the original WAN remains.
        waitFor(() -> rows.getAdapter().getCount() == 1, 15000);
    }

    @Test
    public void vlanWithoutIdIsRefused() throws Exception {
        // No device is started: the refusal happens on the form before anything is sent.
        Activity add = Robolectric.buildActivity(AddWanActivity.class).setup().get();
        ((CheckBox) add.findViewById(R.id.chkVLAN)).setChecked(true);
        add.findViewById(R.id.btnSaveWan).performClick();
        TestHost.idle();
        assertEquals(add.getString(R.string.no_empty_vlan), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        // No dialog is shown, so nothing reaches the device.
        assertNull(ShadowDialog.getLatestDialog());
    }

    // ---- helpers ----

    private static <T extends Activity> T open(Class<T> type, Activity from) {
        // Consumes the last started intent of from; with none it is null and getComponent throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
