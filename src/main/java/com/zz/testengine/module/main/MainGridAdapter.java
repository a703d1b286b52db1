/*
 * Main-screen grid adapter that takes either ready entry maps or parallel arrays. toList turns
 * each array index into one map with IMG, IMG_TEXT and, when available, MODULAR_ACTIVITY.
 */
package com.zz.testengine.module.main;

import com.zz.testengine.module.GridViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The main screen's tool grid (the entries MainPersenter builds).
 */
public class MainGridAdapter extends GridViewAdapter {

    public MainGridAdapter(MainActivity context, List<Map<String, Object>> list) {
        super(context, list);
    }

    /**
     * texts, imgIds and calss are parallel arrays; texts sets the entry count.
     */
    public MainGridAdapter(MainActivity context, String[] texts, int[] imgIds, Class[] calss) {
        super(context, toList(texts, imgIds, calss));
    }

    private static List<Map<String, Object>> toList(String[] texts, int[] imgIds, Class[] calss) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < texts.length; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("IMG", imgIds[i]);
            map.put("IMG_TEXT", texts[i]);
            // A null or shorter calss leaves the later entries without MODULAR_ACTIVITY; imgIds
            // must be at least as long as texts.
            if (calss != null && i < calss.length) {
                map.put("MODULAR_ACTIVITY", calss[i]);
            }
            list.add(map);
        }
        return list;
    }
}
