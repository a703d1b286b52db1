/*
 * List adapter for a popup of text options that reports taps through a Handler. Each row shows one
 * string from the caller's list, which is kept by reference, not copied. Edits to that list
 * therefore show up after notifyDataSetChanged. A tap posts MSG_OPTION_CHANGED with an integer
 * list under "index": the tapped position first, then the mnWhich value given at construction.
 */
package com.zz.testengine.module.powermeter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zz.testengine.R;

import java.util.ArrayList;

public class OptionsAdapter extends BaseAdapter {

    /**
     * The owner's Handler must match this code in msg.what to receive taps.
     */
    public final static int MSG_OPTION_CHANGED = 1000;

    class ViewHolder
    {
        public TextView textView;
        public ImageView imageView;
    }

    private LayoutInflater 		listContainer;
    private ArrayList<String> 	datalist = new ArrayList<String>();
    private Handler 			handler;
    /**
     * Sent back as the second entry of every tap message. It stays 0 when the three-argument
     * constructor is used.
     */
    private int                 mnWhich = 0;

    public OptionsAdapter(Context context, Handler handler, ArrayList<String> datalist)
    {
        this.handler = handler;
        this.datalist = datalist;
        listContainer = LayoutInflater.from(context);
    }

    public OptionsAdapter(Context context, Handler handler, ArrayList<String> datalist, int nWhich)
    {
        this.handler = handler;
        this.datalist = datalist;
        listContainer = LayoutInflater.from(context);
        mnWhich = nWhich;
    }

    @Override
    public int getCount() {
        return datalist.size();
    }

    @Override
    public Object getItem(int position) {
        return datalist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int selectid, View view, ViewGroup viewParent) {
        // 自定义视图
        ViewHolder listViewHolder = null;
        // A recycled row reuses the holder stored as its tag, which saves an inflate and a view
        // lookup on every bind.
        if (view == null)
        {
            listViewHolder = new ViewHolder();
            // 获取list_item布局文件的视图
            view = listContainer.inflate(R.layout.powermeter_wavelength_item, null);

            listViewHolder.textView = (TextView)view.findViewById(R.id.item_text);
            // 设置控件集到view
            view.setTag(listViewHolder);
        }
        else
        {
            listViewHolder = (ViewHolder)view.getTag();
        }
        listViewHolder.textView.setText(datalist.get(selectid));
        // The listener is set again on every bind so that a recycled row reports its current
        // position, not the one it was first built for.
        listViewHolder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // handler must be non-null. Each tap sends a new Message whose payload is
                // [position, mnWhich].
                Message msg = new Message();
                Bundle bd = new Bundle();
                ArrayList<Integer> dl = new ArrayList<Integer>();
                dl.add(selectid);
                dl.add(mnWhich);
                bd.putIntegerArrayList("index", dl);
                msg.setData(bd);
                msg.what = MSG_OPTION_CHANGED;
                handler.sendMessage(msg);
            }
        });
        return view;
    }
}
