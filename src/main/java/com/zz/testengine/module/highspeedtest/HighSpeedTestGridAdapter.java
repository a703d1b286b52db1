/*
 * Adds nothing to GridViewAdapter beyond requiring a HighSpeedTestActivity as context; cells come
 * from the IMG and IMG_TEXT entries.
 */
package com.zz.testengine.module.highspeedtest;

import com.zz.testengine.module.GridViewAdapter;

import java.util.List;
import java.util.Map;

/**
 * The high-speed tool grid outside ONU mode (the entries HighSpeedTestPersenter builds).
 */
public class HighSpeedTestGridAdapter extends GridViewAdapter {

    public HighSpeedTestGridAdapter(HighSpeedTestActivity context, List<Map<String, Object>> list) {
        super(context, list);
    }
}
