/*
 * Memoises child-view lookups for each item view in a SparseArray that is stored as the view's
 * tag.
 */
package com.dalrevex.sdk;

import android.util.SparseArray;
import android.view.View;

/**
 * Caches the child views of a recycled adapter item in the item's tag, so each id is looked up
 * with findViewById only once per item view.
 */
public class BaseViewHolder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View convertView, int id) {
        // Any tag set elsewhere on convertView must be this SparseArray, or the cast throws
        // ClassCastException.
        SparseArray<View> viewHolder = (SparseArray<View>) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            convertView.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            // An id that is not found caches null, so findViewById runs again on the next call for
            // that id.
            childView = convertView.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
