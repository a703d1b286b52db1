/*
 * Adapts a list of WifiDTO scan results to list rows, one row per network, showing MAC, SSID,
 * protocol, frequency, channel, bit rates, security, a dBm bar and a strength/encryption icon.
 * setScanResults with a WifiDTO list replaces the data and refreshes the view, and getCount,
 * getItem and getView all read that list. Rows reuse inflated views through a ViewHolder kept in
 * each row's tag.
 */
package com.zz.testengine.module.wifi.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrevex.sdk.pojo.WifiDTO;
import com.zz.testengine.R;
import com.zz.testengine.widget.LevelView;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class WifiAdapter3 extends BaseAdapter {
    private Context mContext;

    /**
     * The adapter's own copy of the networks; its size is the row count.
     */
    private List<WifiDTO> wifiDTOS = new ArrayList<>();
    private ArrayList<String []> scanResults = new ArrayList<>();


    public WifiAdapter3(Context context) {
        this.mContext = context;
    }

    /**
     * Clears, then copies, so later edits to the caller's list do not change the rows, and
     * notifyDataSetChanged makes the attached view rebuild. A null argument throws from addAll
     * after the old entries are already gone.
     */
    public void setScanResults(@NotNull List<? extends WifiDTO> scanResults) {
        this.wifiDTOS.clear();
        this.wifiDTOS.addAll(scanResults);
        notifyDataSetChanged();
    }

    /**
     * Replaces the stored string-array rows the same way; row count and row content come only from
     * the WifiDTO list.
     */
    public void setScanResults(@NotNull ArrayList<String[]> scanResults) {
        this.scanResults.clear();
        this.scanResults.addAll(scanResults);
        notifyDataSetChanged();
    }

    @Override
    public int getCount(){
        return wifiDTOS.size();
    }

    @Override
    public Object getItem(int position) {
        return wifiDTOS.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id does not follow a network when the list is
        // replaced.
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        WifiDTO wifi = wifiDTOS.get(i);
        ViewHolder item;
        // Inflates and looks up child views only for a fresh row; a recycled row gets its holder
        // back from the tag.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_main_wifi3, null);
            item = new ViewHolder();
            item.ssid = view.findViewById(R.id.ssid);
            item.level = view.findViewById(R.id.level);
            item.wifiStatus = view.findViewById(R.id.wifiStatus);
            item.progressBar = view.findViewById(R.id.progressBar);
            item.channel = view.findViewById(R.id.channel);
            item.security = view.findViewById(R.id.security);
            item.gz = view.findViewById(R.id.gz);
            item.rates = view.findViewById(R.id.rates);
            item.protocol = view.findViewById(R.id.protocol);
            item.imageView = view.findViewById(R.id.icon_wifi);
            view.setTag(item);
        } else {
            item = (ViewHolder) view.getTag();
        }
        item.wifiStatus.setText(wifi.mac);
        item.ssid.setText(wifi.ESSID);
        // Puts the row's WifiDTO on the SSID view so code holding that view can recover the
        // network.
        item.ssid.setTag(wifi);
        item.protocol.setText(wifi.Protocol);
        item.gz.setText(wifi.Frequency);
        item.channel.setText(wifi.channel);
        item.rates.setText(wifi.bitRates);
        item.security.setText(wifi.security);
        item.progressBar.setWidth(wifi.dBm);
        item.imageView.setImageResource(getIcon(wifi.dBm, wifi.getEncryption()));
        return view;
    }

    public class ViewHolder {
        TextView ssid;
        TextView level;
        TextView channel;
        TextView security;
        TextView wifiStatus;
        TextView gz;
        TextView rates;
        TextView protocol;
        LevelView progressBar;
        ImageView imageView;
    }

    /**
     * Picks one of four strength icons, in the encrypted or open variant chosen by isEnc. Readings
     * strictly between -55 and 0 give level 4; otherwise, above -70 gives 3, above -85 gives 2,
     * and anything else gives 1. For example, -40 gives 4, -60 gives 3, -75 gives 2 and -90 gives
     * 1, while 0 or any positive value falls into the ladder and gives 3.
     */
    public int getIcon(int i, boolean isEnc) {
        int i2;
        if (i >= 0 || i <= -55) {
            if (i > -70) {
                if (isEnc) {
                    i2 = R.drawable.icon_wifi_encryption_strength3;
                } else {
                    i2 = R.drawable.icon_wifi_no_encryption_strength3;
                }
            } else if (i > -85) {
                if (isEnc) {
                    i2 = R.drawable.icon_wifi_encryption_strength2;
                } else {
                    i2 = R.drawable.icon_wifi_no_encryption_strength2;
                }
            } else if (isEnc) {
                i2 = R.drawable.icon_wifi_encryption_strength1;
            } else {
                i2 = R.drawable.icon_wifi_no_encryption_strength1;
            }
        } else if (isEnc) {
            i2 = R.drawable.icon_wifi_encryption_strength4;
        } else {
            i2 = R.drawable.icon_wifi_no_encryption_strength4;
        }
        return i2;
    }
}
