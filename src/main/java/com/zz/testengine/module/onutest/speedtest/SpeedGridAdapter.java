/*
 * GridViewAdapter with a SpeedTestActivity context; renders the IMG and IMG_TEXT entries it is
 * given.
 */
package com.zz.testengine.module.onutest.speedtest;

import com.zz.testengine.module.GridViewAdapter;

import java.util.List;
import java.util.Map;

/**
 * The speed test grid (the entries SpeedTestPersenter builds).
 */
public class SpeedGridAdapter extends GridViewAdapter {

    public SpeedGridAdapter(SpeedTestActivity context, List<Map<String, Object>> list) {
        super(context, list);
    }
}
