/*
 * Pairs the WiFi list screen with its presenter. The view receives list, info and connection
 * updates, while the presenter adds connectWifi to the base lifecycle calls.
 */
package com.zz.testengine.module.phonewifi.wifilist;

import com.dalrevex.sdk.BasePersenter;
import com.dalrevex.sdk.BaseView;
import com.zz.testengine.module.phonewifi.wifilist.phonewifi.WifiDTO;

import java.util.List;

public interface WifiListContract {
    interface View extends BaseView<Persenter>{
        void showConnectWifi(String ssid);
        void showConnectSuccess();
        void showConnectFail();
        void showWifiInfo(String msg);
        void showWifiList(List<WifiDTO> scanResults);
        void alert1();
        void alert2();
    }
    interface Persenter extends BasePersenter{
        /**
         * The position indexes the list last passed to showWifiList.
         */
        void connectWifi(int position);
    }
}
