/*
 * Feeds the ADSL menu grid. Each of the four cells shows the label from img_text and the image
 * from imgs at the same index, reusing a main_grid_item view when the grid offers one.
 */
package com.zz.testengine.module.adsl;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrevex.sdk.BaseViewHolder;
import com.zz.testengine.R;
import com.zz.testengine.module.adsltest.ComcADSLActivity;
import com.zz.testengine.module.onutest.lantest.LanTestActivity;
import com.zz.testengine.module.onutest.speedtest.SpeedTestActivity;
import com.zz.testengine.module.wanpppoe.WanPppoeDialerActivity;

public class AdslGridAdapter extends BaseAdapter {
    private Activity mContext;
    /**
     * img_text, imgs and classes are parallel arrays; getCount uses img_text's length, so an imgs
     * array shorter than img_text makes getView throw ArrayIndexOutOfBoundsException.
     */
    public String[] img_text = {"ADSL测试", "LAN测试", "PPPOE拨号", "普通测速"};
    public int[] imgs = {R.drawable.adsltest, R.drawable.lantest_launcher,R.drawable.pppoe_launcher,
            R.drawable.speed_test};
    public Class<?>[] classes = {ComcADSLActivity.class, LanTestActivity.class, WanPppoeDialerActivity.class,
            SpeedTestActivity.class};

    public AdslGridAdapter(Activity context){
        mContext = context;
    }

    public int getCount() {
        //返回数组的长度
        return img_text.length;
    }

    //获取图片在库中的位置
    public Object getItem(int position){
        // The item is just its position, so callers map a position to a label or a class
        // themselves.
        return position;
    }


    public long getItemId(int position){
        return position;
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when there is no view to reuse; passing parent with false gives the grid's
        // layout params without attaching the view.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.main_grid_item, parent, false);
        }
        TextView tv_item = BaseViewHolder.get(convertView, R.id.tv_item);
        ImageView iv_item = BaseViewHolder.get(convertView, R.id.iv_item);
        // The image is set as the background, not the source, so it is stretched to the
        // ImageView's bounds.
        iv_item.setBackgroundResource(imgs[position]);
        tv_item.setText(img_text[position]);
        return convertView;
    }
}
