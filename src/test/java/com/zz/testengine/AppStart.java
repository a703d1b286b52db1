/*
 * Brings the app up against local servers and reports what the main screen shows instead of
 * asserting anything. A FileServerStandIn serves the stubs/http directory, and both the SDK's HTTP
 * base and the device's upstream point at it. The device is started and the service bound before
 * MainActivity is built. The main looper is then run for about a second so that work posted from
 * other threads shows on screen. Finally the view tree's text is printed and the decor view is
 * drawn to a PNG.
 */
package com.zz.testengine;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrevex.sdk.constant.Const;
import com.zz.testengine.module.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import devicestub.FileServerStandIn;

/**
 * The start of the app here (README): the device and download-server stand-ins on loopback, the
 * settings pointing at them, MainActivity run in Robolectric with MyService bound; prints what the
 * main screen shows and saves it as target/main-screen.png. Not a test: surefire's default run
 * does not pick this name up; run it with
 * mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        FileServerStandIn http = new FileServerStandIn(new File("stubs/http"));
        http.start(0);
        Const.HTTPBASE = "http://127.0.0.1:" + http.getPort();
        TestHost.startDevice();
        TestHost.device.setHttpUpstream("127.0.0.1:" + http.getPort());
        System.out.println("device stand-in: 127.0.0.1:" + Const.SERVERPORT + " (board telnet "
                + Const.TELNETPORT + "), download server stand-in: " + Const.HTTPBASE);
        // The permissions are granted before the activity is built, so its setup already sees
        // them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION);
        TestHost.bindService();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the update check runs on its own thread
        for (int i = 0; i < 50; i++) {
            TestHost.idle();
            Thread.sleep(20);
        }
        View screen = activity.getWindow().getDecorView();
        System.out.println("main screen:");
        print(screen);
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());

        // The bitmap takes the decor view's laid-out size; drawing real pixels relies on the
        // native graphics mode set on the class.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + png.getAbsolutePath());
        http.stop();
        TestHost.device.stop();
    }

    private static void print(View view) {
        // Views that are hidden or gone are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
