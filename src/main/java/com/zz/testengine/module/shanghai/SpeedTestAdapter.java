/*
 * A list adapter that shows one row per step description, with a checkbox for finished steps and a
 * spinner on the current step. Callers set the data list, then call addFinish or removeFinish as
 * steps complete or are undone. Each call moves the current position and redraws the list. Once an
 * IP address is set, it is appended to the text of the row at position 1.
 */
package com.zz.testengine.module.shanghai;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zz.testengine.R;
import com.zz.testengine.module.shanghai.bean.BaseDataBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SpeedTestAdapter<T extends BaseDataBean> extends BaseAdapter {
    private Context mContext;
    private List<T> mDatas;
    /**
     * A set, so marking the same position twice has no extra effect.
     */
    private HashSet<Integer> mFinishedPositionSet = new HashSet<>();

    /**
     * Starts at 0, so the first row spins before any call. After addFinish on the last row it
     * equals getCount and no row spins.
     */
    private int mProcessPosition = 0;
    private String ipAddress;

    public SpeedTestAdapter(Context context) {
        mContext = context;
        mDatas = new ArrayList<>();
    }

    /**
     * Keeps the caller's list by reference and does not redraw; callers must trigger a refresh. A
     * null list would make getCount throw.
     */
    public void setDatas(List<T> datas) {
        mDatas = datas;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_aty_speed_test, parent, false);
            holder.progress = (ProgressBar) view.findViewById(R.id.progress);
            holder.finish = (CheckBox) view.findViewById(R.id.cb_finish);
            holder.description = (TextView) view.findViewById(R.id.tv_description);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        String description = getItem(position).getDescription();
        // The IP suffix goes only on position 1, whatever that row describes. Setting the address
        // does not redraw, so it appears on the next refresh.
        if (position == 1 && ipAddress != null) {
            description += "  ip:" + ipAddress;
        }
        holder.description.setText(description);
        // Both states are set explicitly because a recycled row keeps the checkbox and spinner
        // state of the row it last showed.
        if (mFinishedPositionSet.contains(position)) {
            holder.finish.setChecked(true);
        } else {
            holder.finish.setChecked(false);
        }
        if (mProcessPosition == position) {
            holder.progress.setVisibility(View.VISIBLE);
        } else {
            holder.progress.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Example: removeFinish(2) unchecks row 2 and moves the spinner back onto it.
     */
    public void removeFinish(int position) {
        this.mProcessPosition = position;
        mFinishedPositionSet.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Example: addFinish(2) checks row 2 and moves the spinner to row 3.
     */
    public void addFinish(int position) {
        this.mProcessPosition = position + 1;
        mFinishedPositionSet.add(position);
        notifyDataSetChanged();
    }

    class ViewHolder {
        CheckBox finish;
        TextView description;
        ProgressBar progress;
    }

    public void setIpAddress(java.lang.String ipAddress) {
        this.ipAddress = ipAddress;
    }
}
