/*
 * Static helper that detaches a view from its parent group; a null view is ignored.
 */
package com.zz.testengine.module.shanghai;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class ViewUtil {

    /**
     * Detaches view from its parent, so it can be added elsewhere (e.g. as a list header).
     * Does nothing when it has no parent.
     */
    public static void removeFromSuperView(View view) {
        if (view == null) {
            return;
        }
        ViewParent parent = view.getParent();
        // A parent that is not a ViewGroup, such as a window's view root, is left alone.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }
}
