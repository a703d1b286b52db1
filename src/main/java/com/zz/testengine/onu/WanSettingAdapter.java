/*
 * Adapts a list of ConnectWanInfo to item_wan_setting rows. Each row shows the prefix of desc, the
 * part of desc between the first "_" and "_R_" or "_B_", and either "Bridge" or the IP mode.
 */
package com.zz.testengine.onu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrevex.sdk.pojo.onutest.ConnectWanInfo;
import com.zz.testengine.R;

import java.util.List;

public class WanSettingAdapter extends BaseAdapter {
    List<ConnectWanInfo> dataList;
    Context context;

    public WanSettingAdapter(Context context, List<ConnectWanInfo> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int i) {
        return 0;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Reuses the recycled row when one is given, and otherwise inflates a new row without a
        // parent.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_wan_setting, null);
        }
        // Needs the same desc shape as the detail screen: for "2_VOIP_B_", the index is "2" and
        // the type is "VOIP".
        String desc = dataList.get(i).getDesc();
        TextView tv_index = view.findViewById(R.id.tv_index);
        int firstIndex = desc.indexOf("_");
        tv_index.setText(desc.substring(0, firstIndex));
        int index = desc.contains("_R_") ? desc.indexOf("_R_") : desc.indexOf("_B_");
        TextView tv_type = view.findViewById(R.id.tv_type);
        tv_type.setText(desc.substring(firstIndex + 1, index));
        // Bridge routes show "Bridge" in place of the IP mode.
        String ipModel = "Bridge".equals(dataList.get(i).getRealRouteModel()) ? "Bridge" : dataList.get(i).getIpModel();
        TextView tv_type2 = view.findViewById(R.id.tv_type2);
        tv_type2.setText(ipModel);
        return view;
    }
}
