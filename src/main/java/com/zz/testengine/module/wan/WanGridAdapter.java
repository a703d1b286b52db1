/*
 * Adds nothing to GridViewAdapter; the constructor only requires a WanConfigTestActivity as
 * context and hands it and the entries on.
 */
package com.zz.testengine.module.wan;

import com.zz.testengine.module.GridViewAdapter;

import java.util.List;
import java.util.Map;

/**
 * The WAN test tool grid (the entries WanConfigTestPersenter builds).
 */
public class WanGridAdapter extends GridViewAdapter {

    public WanGridAdapter(WanConfigTestActivity context, List<Map<String, Object>> list) {
        super(context, list);
    }
}
