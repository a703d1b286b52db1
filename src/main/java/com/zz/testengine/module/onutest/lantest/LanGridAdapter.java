/*
 * Supplies the entries of the LAN test grid from three parallel arrays indexed by position: an
 * icon, a label and an activity class. getCount takes the label array's length, so all three
 * arrays must keep the same length and order. getView reuses convertView when one is given and
 * fills it through BaseViewHolder lookups.
 */
package com.zz.testengine.module.onutest.lantest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrevex.sdk.BaseViewHolder;
import com.zz.testengine.R;

public class LanGridAdapter extends BaseAdapter {
	// 定义Context
	private Context mContext;
	// 定义整型数组 即图片源
	public int[] imgs = { R.drawable.lantest_launcher,
			R.drawable.lantest_launcher, R.drawable.lantest_launcher,R.drawable.lantest_launcher };
	// 图片显示的文字
	public String[] img_text = { "Ping测试","Route测试", "TraceRoute", "Ifconfig"};
	/**
	 * Not read in this adapter; index i lines up with img_text[i] and imgs[i], so reordering one
	 * array means reordering the others.
	 */
	public Class[] classes = {PingTestActivity.class,RouteTestActivity.class,TracerouteTestActivity.class,IfconfigTestActivity.class};

	public LanGridAdapter(Context c) {
		// 获得Context
		mContext = c;

	}

	// 获取图片的个数
	public int getCount() {
		return img_text.length;
	}

	// 获取图片在库中的位置
	public Object getItem(int position) {
		// Returns the position boxed as an Integer; the matching entry comes from indexing the
		// public arrays with it.
		return position;
	}

	// 获取图片位置
	public long getItemId(int position) {
		return position;
	}

	// 获取每一项的视图
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView== null)
		{
			// Inflated with attachToRoot set to false because the AdapterView adds the returned
			// view itself.
			convertView =  LayoutInflater.from(mContext).inflate(R.layout.main_grid_item, parent, false); 
		}
		
		
		TextView tv_text = BaseViewHolder.get(convertView, R.id.tv_item); /* 设置文字 */
		ImageView iv_icon = BaseViewHolder.get(convertView, R.id.iv_item); /* 设置图片 */
		
		iv_icon.setBackgroundResource(imgs[position]);
		tv_text.setText(img_text[position]);
		
		return convertView;
	}

}
