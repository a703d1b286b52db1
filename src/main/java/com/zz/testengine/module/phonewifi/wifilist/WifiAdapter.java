/*
 * Renders WifiDTO scan entries as ListView rows. setScanResults swaps in a new set of entries and
 * asks the list to redraw. getView inflates item_main_wifi only when no recycled row is offered,
 * and caches its child views in a ViewHolder stored as the row's tag. Each call then refills the
 * row from the entry's ScanResult and the WifiDTO helpers: SSID, BSSID, level, channel, security,
 * frequency, protocol and icon.
 */
package com.zz.testengine.module.phonewifi.wifilist;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zz.testengine.R;
import com.zz.testengine.module.phonewifi.wifilist.phonewifi.WifiDTO;
import com.zz.testengine.widget.LevelView;

import java.util.ArrayList;
import java.util.List;

public class WifiAdapter extends BaseAdapter {
    private List<WifiDTO> wifiDTOS = new ArrayList<>();
    private static List<WifiConfiguration> wifiConfigurations;
    private Context mContext;

    public WifiAdapter(Context context){
        mContext=context;
    }

    /**
     * Clears and refills the adapter's own list rather than keeping the caller's reference.
     * notifyDataSetChanged then makes the ListView query getCount and getView again.
     */
    public void setScanResults(List<WifiDTO> wifiDTOS){
        this.wifiDTOS.clear();
        this.wifiDTOS.addAll(wifiDTOS);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return wifiDTOS.size();
    }

    @Override
    public Object getItem(int position) {
        return wifiDTOS.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids are not stable across refreshes that reorder the
        // list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        WifiDTO wifiDTO=wifiDTOS.get(position);
        // A null convertView means no row can be recycled. Only then are the layout inflated and
        // the view lookups done; recycled rows reuse the holder from their tag.
        if (convertView==null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_main_wifi,
                null);
            holder = new ViewHolder();
            holder.ssid= (TextView) convertView.findViewById(R.id.ssid);
            holder.level= (TextView) convertView.findViewById(R.id.level);
            holder.wifiStatus= (TextView) convertView.findViewById(R.id.wifiStatus);
            holder.progressBar= (LevelView) convertView.findViewById(R.id.progressBar);
            holder.channel= (TextView) convertView.findViewById(R.id.channel);
            holder.security= (TextView) convertView.findViewById(R.id.security);
            holder.gz= (TextView) convertView.findViewById(R.id.gz);
            holder.iconLevel= (ImageView) convertView.findViewById(R.id.icon_wifi);
            holder.protocol= (TextView) convertView.findViewById(R.id.protocol);
            holder.rates= (TextView) convertView.findViewById(R.id.rates);

            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.ssid.setText(wifiDTO.scanResult.SSID);

        holder.wifiStatus.setText("("+wifiDTO.scanResult.BSSID+")");
        // The raw dBm level goes straight to LevelView. These values are normally negative, for
        // example -55.
        holder.progressBar.setWidth(wifiDTO.scanResult.level);
        holder.level.setText(wifiDTO.scanResult.level+" dBm");
        // The row's ScanResult is kept on the SSID view's tag, so code holding only that view can
        // reach the scan entry.
        holder.ssid.setTag(wifiDTO.scanResult);
        holder.channel.setText("信道："+wifiDTO.getChannelByFrequency());
        holder.security.setText(wifiDTO.getSecurity());
        StringBuilder stringBuilder=new StringBuilder();
        // The frequency is an integer in MHz. The point is inserted after the first character, so
        // 2437 becomes "2.437 GHz" and 5180 becomes "5.180 GHz". The string always contains "
        // GHz", so the emptiness check never skips the insert.
        stringBuilder.append(wifiDTO.scanResult.frequency+" GHz");
        if (!TextUtils.isEmpty(stringBuilder.toString())) {
            stringBuilder.insert(1, ".");
        }
        holder.gz.setText(stringBuilder.toString());
        // Anything above 5000 MHz is labelled 802.11AC and everything else 802.11bgn. For example,
        // 5180 gives AC and 2437 gives bgn.
        holder.protocol.setText("协议："+ (wifiDTO.scanResult.frequency>5000?"IEEE 802.11AC":"IEEE 802.11bgn"));
        holder.iconLevel.setImageResource(wifiDTO.getIcon());


        return convertView;
    }

    public class ViewHolder{
        LevelView progressBar;
        TextView ssid;
        TextView level;
        TextView wifiStatus;
        TextView channel;
        TextView security;
        TextView protocol;
        TextView rates;
        TextView gz;
        ImageView iconLevel;
    }
}
