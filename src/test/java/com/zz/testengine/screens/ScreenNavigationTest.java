/*
 * Robolectric tests for three screens: each LAN test menu cell opens its screen and back leaves
 * the menu at once; the WAN config screen asks before leaving on back; and the upgrade file picker
 * broadcasts the picked file's path and finishes. The first two start the device and bind before
 * building screens; the picker test creates a file and registers a receiver first, since the
 * picker lists the folder and broadcasts the path when a row is picked.
 */
package com.zz.testengine.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.GridView;
import android.widget.ListView;

import com.zz.testengine.R;
import com.zz.testengine.TestHost;
import com.zz.testengine.module.onutest.lantest.IfconfigTestActivity;
import com.zz.testengine.module.onutest.lantest.LanTestActivity;
import com.zz.testengine.module.onutest.lantest.PingTestActivity;
import com.zz.testengine.module.onutest.lantest.RouteTestActivity;
import com.zz.testengine.module.onutest.lantest.TracerouteTestActivity;
import com.zz.testengine.module.upgrade.FSExplorerActivity;
import com.zz.testengine.module.wan.WanConfigTestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The LAN test menu, the upgrade file picker and the exit confirmation of the base screen. */
@RunWith(RobolectricTestRunner.class)
public class ScreenNavigationTest {

    @Test
    public void lanMenuOpensEachTestAndBackLeavesAtOnce() throws Exception {
        TestHost.startDevice();
        TestHost.bindService();
        Activity menu = Robolectric.buildActivity(LanTestActivity.class).setup().get();
        GridView grid = menu.findViewById(R.id.lan_test_grid);
        Class<?>[] tests = {PingTestActivity.class, RouteTestActivity.class, TracerouteTestActivity.class,
                IfconfigTestActivity.class};
        // The grid has exactly one cell per expected screen, in this order.
        assertEquals(tests.length, grid.getCount());
        for (int i = 0; i < tests.length; i++) {
            grid.performItemClick(grid.getChildAt(i), i, i);
            // Consumed here, so each loop pass reads only the intent of its own click.
            Intent started = shadowOf(menu).getNextStartedActivity();
            assertEquals(tests[i].getName(), started.getComponent().getClassName());
            // Building the screen with that intent shows the intent is enough for it to stay open.
            Activity test = Robolectric.buildActivity(tests[i].asSubclass(Activity.class), started).setup().get();
            assertFalse(tests[i].getSimpleName(), test.isFinishing());
        }

        // mbShowExitDialog unset: back leaves without asking
        Dialog before = ShadowDialog.getLatestDialog();
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void backAsksFirstWhereTheScreenSetsMbShowExitDialog() throws Exception {
        TestHost.startDevice();
        TestHost.bindService();
        Activity wan = Robolectric.buildActivity(WanConfigTestActivity.class).setup().get();
        // The first back opens a confirmation dialog instead of finishing.
        wan.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertFalse(wan.isFinishing());

        // The negative button closes the dialog and leaves the screen open.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestHost.idle();
        assertFalse(ask.isShowing());
        assertFalse(wan.isFinishing());

        wan.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.idle();
        assertTrue(wan.isFinishing());
    }

    @Test
    public void explorerSendsThePickedFilesPath() throws Exception {
        // the picker opens /sdcard/ponversion, or external storage when that folder is missing
        File folder = new File("/sdcard/ponversion");
        // Mirrors the picker's own choice of folder, so the file appears in the list it shows.
        File image = new File(folder.isDirectory() ? folder : Environment.getExternalStorageDirectory(), "picked.img");
        // Creates an empty file.
        new FileOutputStream(image).close();
        image.deleteOnExit();
        final List<String> paths = new ArrayList<>();
        // Registered before the picker is built, so its broadcast is not missed.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                paths.add(intent.getStringExtra("path"));
            }
        }, new IntentFilter(FSExplorerActivity.ACTION_FILE_SELECTOR));

        Activity explorer = Robolectric.buildActivity(FSExplorerActivity.class).setup().get();
        ListView list = explorer.findViewById(R.id.fs_list);
        // Stays -1 if no row names the file; with duplicates the last match wins.
        int row = -1;
        for (int i = 0; i < list.getCount(); i++) {
            if (image.getName().equals(list.getItemAtPosition(i))) {
                row = i;
            }
        }
        list.performItemClick(null, row, row);
        // Runs pending work so the broadcast reaches the receiver.
        TestHost.idle();
        // The broadcast carries the file's absolute path, and the picker finishes afterwards.
        assertEquals(image.getAbsolutePath(), paths.get(0));
        assertTrue(explorer.isFinishing());
    }
}
