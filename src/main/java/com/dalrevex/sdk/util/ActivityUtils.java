/*
 * A process-wide list, guarded by the singleton's lock, holds activities from when they are pushed
 * until exit finishes them all. size prunes finishing ones as it counts.
 */
package com.dalrevex.sdk.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The activities that are closed together when the connection to the device is lost.
 */
public class ActivityUtils {
    private static final ActivityUtils activityUtils = new ActivityUtils();
    /**
     * Holds strong references; an activity pushed twice is counted twice until it is finishing.
     */
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityUtils getActivityUtils() {
        return activityUtils;
    }

    public synchronized void pushActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * Finishes every tracked activity that is still open, and forgets them all.
     */
    public synchronized void exit() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }

    /**
     * The number of tracked activities that are still open.
     */
    public synchronized int size() {
        // Removing finishing activities is a side effect, so a later exit sees only open ones;
        // three pushed with one finishing gives 2.
        Iterator<Activity> it = activities.iterator();
        while (it.hasNext()) {
            if (it.next().isFinishing()) {
                it.remove();
            }
        }
        return activities.size();
    }
}
