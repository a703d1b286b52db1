/*
 * Declares the two roles of the speed-test menu: the presenter supplies the entry list and turns a
 * grid position into the activity class that the view should start.
 */
package com.zz.testengine.module.onutest.speedtest;

import com.dalrevex.sdk.BasePersenter;
import com.dalrevex.sdk.BaseView;

import java.util.List;
import java.util.Map;

public class SpeedTestContract {
    interface View extends BaseView<Persenter> {

        void setAdapter(List<Map<String, Object>> list);
        void startActivity(Class cls);
    }
    interface Persenter extends BasePersenter {

        void setData();

        void setOnItemClick(int position);
    }
}
