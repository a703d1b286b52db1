/*
 * Feeds a grid with one tile per entry of three parallel arrays (label, icon, target activity).
 * Tapping a tile's icon starts that activity for a result with request code 4, which arrives at
 * the hosting activity's onActivityResult.
 */
package com.zz.testengine.module.iptv;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrevex.sdk.BaseViewHolder;
import com.zz.testengine.R;
import com.zz.testengine.module.iptvtest.IptvTestActivity;

public class IptvGridAdapter extends BaseAdapter{

	/**
	 * Entries at the same index in these three arrays describe one tile, so the arrays must stay
	 * the same length; getCount follows this one.
	 */
	public String[] img_text = { "IPTV测试"};
	public int[] imgs = {
			R.drawable.iptvtest_launcher
	};
	
	public Class[] classes = {
		IptvTestActivity.class
	};

	private Activity mContext;
	
	public IptvGridAdapter(Activity con) {
		this.mContext = con;
	}

	@Override
	public int getCount() {
		int count = img_text.length;
		return count;			
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.main_grid_item, parent, false);
		}
		TextView tv = BaseViewHolder.get(convertView, R.id.tv_item);
		ImageView iv = BaseViewHolder.get(convertView, R.id.iv_item);
		iv.setBackgroundResource(imgs[position]);
		tv.setText(img_text[position]);
		iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, classes[position]);
				// When the host is IptvTestConfigActivity, its onActivityResult does not check
				// request code 4; any result there just clears the first-visit flag.
				mContext.startActivityForResult(intent, 4);
			}
		});
		return convertView;

	}

}
