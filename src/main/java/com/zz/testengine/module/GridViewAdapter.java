/*
 * Adapter for icon-and-label grids. Subclasses only pass their screen and the entry maps. getView
 * fills each cell from an entry's IMG and IMG_TEXT values and reuses the cell view the grid hands
 * back.
 */
package com.zz.testengine.module;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrevex.sdk.BaseViewHolder;
import com.zz.testengine.R;

import java.util.List;
import java.util.Map;

/**
 * Grid of tool entries. Each entry is a map built by the screen: "IMG" (Integer drawable id) and
 * "IMG_TEXT" (String label); "MODULAR_ACTIVITY" is read by the click handlers, not here.
 */
public class GridViewAdapter extends BaseAdapter {
    protected Context mContext;
    protected List<Map<String, Object>> list;

    public GridViewAdapter(Context context, List<Map<String, Object>> list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list shows an empty grid instead of throwing.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so click listeners also get the entry index as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The parent is used only for layout parameters; the grid adds the view itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.main_grid_item, parent, false);
        }
        TextView tv_item = BaseViewHolder.get(convertView, R.id.tv_item);
        ImageView iv_item = BaseViewHolder.get(convertView, R.id.iv_item);
        Map<String, Object> item = list.get(position);
        // Set on every call, because a recycled cell still shows its previous entry.
        Object img = item.get("IMG");
        // An entry with no Integer IMG keeps whatever background the reused cell already had.
        if (img instanceof Integer) {
            iv_item.setBackgroundResource((Integer) img);
        }
        Object text = item.get("IMG_TEXT");
        // A missing label shows as empty text.
        tv_item.setText(text == null ? "" : text.toString());
        return convertView;
    }
}
