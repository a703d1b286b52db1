/*
 * Feeds the upgrade list rows (name, description, checkbox) from ConfigInfo entries. The checked
 * state lives in a static map keyed by row position, which the activity's item-click listener
 * writes and its download thread reads. init must run before the ListView asks for rows, because
 * getCount reads the data list.
 */
package com.zz.testengine.module.upgrade;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zz.testengine.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpgradeAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<Map<String, Object>> mData;
    /**
     * Replaced by every init call, and shared across adapter instances. Each value starts from the
     * entry's isCheck flag.
     */
    public static Map<Integer, Boolean> isSelected;

    public UpgradeAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * A null list returns early and leaves the previous rows and selection map unchanged.
     */
    public void init(List<ConfigInfo> configInfos) {
        if (configInfos == null) {
            return;
        }
        mData = new ArrayList<>();

        for (ConfigInfo finalConfigInfo : configInfos) {
            Map<String, Object> map = new HashMap<>();
            map.put("name", finalConfigInfo.getName());
            map.put("desc", finalConfigInfo.getDesc());
            mData.add(map);
        }

        isSelected = new HashMap<>();
        for (int i = 0; i < mData.size(); i++) {
            // Index i matches configInfos because mData was filled in the same order.
            isSelected.put(i, configInfos.get(i).isCheck());
        }
    }

    public int getCount() {
        return mData.size();

    }

    /**
     * Returns no item. getItemId returns 0 for every row.
     */
    public Object getItem(int arg0) {
        return null;

    }

    public long getItemId(int arg0) {
        return 0;

    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.upgrade_list, null);
            holder.desc = (TextView) convertView.findViewById(R.id.desc);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.cBox = (CheckBox) convertView.findViewById(R.id.cb);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.desc.setText(mData.get(position).get("desc").toString());
        holder.name.setText(mData.get(position).get("name").toString());
        // Reapplies the stored state so a recycled row does not keep the previous row's check.
        holder.cBox.setChecked(isSelected.get(position));// 按记录的选择状态设置CheckBox
        return convertView;

    }

    public final class ViewHolder {
        public TextView desc;
        public TextView name;
        public CheckBox cBox;
    }

}
