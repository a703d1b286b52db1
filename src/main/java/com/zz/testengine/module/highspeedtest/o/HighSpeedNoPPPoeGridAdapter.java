/*
 * Renders the same way as GridViewAdapter with a HighSpeedTestActivity context; the missing PPPoE
 * entry comes only from the list passed in, not from code here.
 */
package com.zz.testengine.module.highspeedtest.o;

import com.zz.testengine.module.GridViewAdapter;
import com.zz.testengine.module.highspeedtest.HighSpeedTestActivity;

import java.util.List;
import java.util.Map;

/**
 * The high-speed tool grid in ONU mode, which has no PPPoE entry (the entries
 * HighSpeedTestPersenter builds for startFromOnu).
 */
public class HighSpeedNoPPPoeGridAdapter extends GridViewAdapter {

    public HighSpeedNoPPPoeGridAdapter(HighSpeedTestActivity context, List<Map<String, Object>> list) {
        super(context, list);
    }
}
