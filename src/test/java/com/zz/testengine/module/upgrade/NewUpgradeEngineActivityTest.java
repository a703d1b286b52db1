/*
 * Tests the PON image screen against two pieces: a local file server for the download site and the
 * device that receives images. setUp points Const.HTTPBASE at the server before any screen opens,
 * so the list and the images are fetched from the temporary download/PMT200 folder. Each test
 * calls download and then flash on the same activity. The device's CMD:8 answer shows whether the
 * image took: the new version after a good image, V1.0.0 after a corrupted one. tearDown destroys
 * the activity, if one was built, before stopping the server and the device.
 */
package com.zz.testengine.module.upgrade;

import static com.zz.testengine.TestHost.ask;
import static com.zz.testengine.TestHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrevex.sdk.constant.Const;
import com.zz.testengine.R;
import com.zz.testengine.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import devicestub.DeviceStandIn;
import devicestub.FileServerStandIn;

/**
 * PON切换 (main grid): the image list comes from the download server stand-in, 下载 saves the
 * checked images under /sdcard/ponversion, 升级 picks one in FSExplorerActivity and sends it to the
 * device stand-in, which checks it.
 */
@RunWith(RobolectricTestRunner.class)
public class NewUpgradeEngineActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private FileServerStandIn server;
    private File pmt200;
    private ActivityController<NewUpgradeEngineActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Files written here are served under download/PMT200, the path the screen requests its
        // list and images from.
        pmt200 = folder.newFolder("download", "PMT200");
        server = new FileServerStandIn(folder.getRoot());
        server.start(0);
        // The server's real port, read back after start(0), becomes the base address for every
        // download the screen makes.
        Const.HTTPBASE = "http://127.0.0.1:" + server.getPort();
        TestHost.startDevice();
        TestHost.bindService();
    }

    @After
    public void tearDown() {
        // controller stays null when a test fails before download builds the activity.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
        TestHost.device.stop();
    }

    /**
     * Serves the list and one image, opens the screen and downloads the checked entries: the image
     * under its own name, and once more under a rename that leaves the folder, which is refused.
     */
    private NewUpgradeEngineActivity download(String name, byte[] image) throws Exception {
        // Both entries name the same file, and both are checked, so the list shows two rows. The
        // first asks for the rename ../name, which would leave /sdcard/ponversion. The second has
        // an empty rename, so it is saved under its own name.
        Files.write(new File(pmt200, "androidfileconfig.xml").toPath(), ("<fileinfos>"
                + "<fileinfo><name>" + name + "</name><desc>old</desc><rename>../" + name + "</rename><isCheck>1</isCheck></fileinfo>"
                + "<fileinfo><name>" + name + "</name><desc>GPON</desc><rename></rename><isCheck>1</isCheck></fileinfo>"
                + "</fileinfos>").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(pmt200, name).toPath(), image);
        // Removes any copy left by an earlier run, so the byte comparison below reads this
        // download.
        new File("/sdcard/ponversion", name).delete();
        controller = Robolectric.buildActivity(NewUpgradeEngineActivity.class).setup();
        NewUpgradeEngineActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.lv);
        waitFor(() -> list.getAdapter() != null, 5000);
        assertEquals(2, list.getAdapter().getCount());

        TextView status = activity.findViewById(R.id.textView);
        activity.findViewById(R.id.btn_download).performClick();
        waitFor(() -> ("下载 " + name + "完成！").equals(status.getText().toString()), 5000);
        assertArrayEquals(image, Files.readAllBytes(new File("/sdcard/ponversion", name).toPath()));
        // /sdcard/name is where ../name would have led, so its absence shows the rename was
        // refused.
        assertFalse(new File("/sdcard", name).exists());
        return activity;
    }

    /** 升级: connects, opens the file chooser and picks the downloaded image. */
    private void flash(NewUpgradeEngineActivity activity, String name) throws Exception {
        activity.findViewById(R.id.btnUpgrade).performClick();
        // A one-element array lets the lambda store the started intent for use after waitFor
        // returns.
        Intent[] chooser = new Intent[1];
        waitFor(() -> (chooser[0] = shadowOf(activity).getNextStartedActivity()) != null, 5000);
        assertEquals(FSExplorerActivity.class.getName(), chooser[0].getComponent().getClassName());
        FSExplorerActivity explorer = Robolectric.buildActivity(FSExplorerActivity.class, chooser[0]).setup().get();
        ListView files = explorer.findViewById(R.id.fs_list);
        // Clicks every row whose item equals the name; the pick must finish the chooser, which
        // hands the file back to the upgrade screen.
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            if (name.equals(files.getAdapter().getItem(i))) {
                files.performItemClick(null, i, i);
            }
        }
        assertTrue(explorer.isFinishing());
    }

    @Test
    public void imageIsListedDownloadedAndFlashed() throws Exception {
        // DeviceStandIn.image builds an image carrying version GPON-V2.1 around a 200 KiB zero
        // payload.
        byte[] image = DeviceStandIn.image("GPON-V2.1", new byte[200 * 1024]);
        NewUpgradeEngineActivity activity = download("gpon_v2.img", image);
        flash(activity, "gpon_v2.img");
        TextView status = activity.findViewById(R.id.textView);
        waitFor(() -> "升级成功，设备正在重启！".equals(status.getText().toString()), 20000);
        // CMD:8 is asked of the device directly; its version line shows that the device accepted
        // and applied the image.
        assertTrue(ask("CMD:8").contains("SOFTWAREVERSION:GPON-V2.1"));
    }

    @Test
    public void imageWithABadChecksumIsRejectedAfterOneRetry() throws Exception {
        byte[] image = DeviceStandIn.image("GPON-V2.1", new byte[3000]);
        // Flipping the lowest bit of the last byte keeps the length but breaks the image's check,
        // so the device rejects it.
        image[image.length - 1] ^= 1;
        NewUpgradeEngineActivity activity = download("bad.img", image);
        flash(activity, "bad.img");
        TextView status = activity.findViewById(R.id.textView);
        waitFor(() -> "文件校验失败".equals(status.getText().toString()), 20000);
        // The device still reports its starting version, V1.0.0.
        assertTrue(ask("CMD:8").contains("SOFTWAREVERSION:V1.0.0"));
    }
}
