package com.zz.testengine.module.onu;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * SystemClock.sleep as on a phone: the calling thread waits. Robolectric's own clock only jumps,
 * which turns the screens' poll threads (sleep, send, sleep ...) into busy loops that also run
 * every timeout of the main looper at once. The tests advance the main looper with real time.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class RealSleepClock extends ShadowPausedSystemClock {
    @Implementation
    protected static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
