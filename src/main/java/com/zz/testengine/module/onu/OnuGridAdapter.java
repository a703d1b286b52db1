/*
 * GridViewAdapter with an OnuConfigTestActivity context; renders the IMG and IMG_TEXT entries it
 * is given.
 */
package com.zz.testengine.module.onu;

import com.zz.testengine.module.GridViewAdapter;

import java.util.List;
import java.util.Map;

/**
 * The ONU test tool grid (the entries OnuConfigPersenter builds).
 */
public class OnuGridAdapter extends GridViewAdapter {

    public OnuGridAdapter(OnuConfigTestActivity context, List<Map<String, Object>> list) {
        super(context, list);
    }
}
