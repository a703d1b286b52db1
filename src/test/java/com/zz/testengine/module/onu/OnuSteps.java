package com.zz.testengine.module.onu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.zz.testengine.R;
import com.zz.testengine.TestHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The steps the ONU tests share: enter ONU测试, open a grid entry, let time pass. */
final class OnuSteps {
    /**
     * Links each activity set up by setup to its controller; only leave removes an entry.
     */
    private static final Map<Activity, ActivityController<?>> screens = new HashMap<>();

    private OnuSteps() {
    }

    /** Lets ms of real time pass, with the main looper's clock moving along. */
    static void run(long ms) throws InterruptedException {
        // Works in 50 ms steps, rounding up: run(120) makes three steps, about 150 ms of looper
        // time and 150 ms of sleep.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    static void until(String what, long ms, BooleanSupplier done) throws InterruptedException {
        // Checks before each 100 ms step, so run(5000) allows up to 50 steps; the check after the
        // loop also passes a condition met in the last step.
        for (long t = 0; t < ms && !done.getAsBoolean(); t += 100) {
            run(100);
        }
        assertTrue(what, done.getAsBoolean());
    }

    /** Opens ONU测试 and waits until it has connected and switched to ONU mode. */
    static OnuConfigTestActivity enter() throws InterruptedException {
        OnuConfigTestActivity onu = setup(Robolectric.buildActivity(OnuConfigTestActivity.class));
        // Waits up to 20 s for the activity's static isIniting flag to turn true.
        until("ONU mode", 20000, () -> OnuConfigTestActivity.isIniting);
        return onu;
    }

    /** Clicks grid entry position; returns the screen it starts, set up, or null if none. */
    static <T extends Activity> T open(Activity from, int grid, int position, Class<T> type) {
        shadowOf((GridView) from.findViewById(grid)).performItemClick(position);
        // A refused click starts nothing, so there is no next intent and the method returns null.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        return setup(Robolectric.buildActivity(type, next));
    }

    private static <T extends Activity> T setup(ActivityController<T> screen) {
        // setup runs before put, so the key is the created activity.
        screens.put(screen.setup().get(), screen);
        return screen.get();
    }

    /** Leaves the screen as back does. */
    static void leave(Activity screen) {
        // Calling this with an activity not set up here makes remove return null, which throws a
        // NullPointerException.
        screens.remove(screen).pause().stop().destroy();
    }

    static <T extends Activity> T open(OnuConfigTestActivity onu, int position, Class<T> type) {
        return open(onu, R.id.onugridview, position, type);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    static String toast() {
        // This returns the latest toast, which may be an older one, so tests wait for a particular
        // text instead of reading it once.
        return ShadowToast.getTextOfLatestToast();
    }

    static void start() throws Exception {
        // The device is started before the service is bound.
        TestHost.startDevice();
        TestHost.bindService();
    }
}
