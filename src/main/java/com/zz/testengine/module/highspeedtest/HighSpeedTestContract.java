/*
 * Pairs the presenter that supplies grid items and handles taps with the view that shows them and
 * opens screens.
 */
package com.zz.testengine.module.highspeedtest;

import com.dalrevex.sdk.BasePersenter;
import com.dalrevex.sdk.BaseView;

import java.util.List;
import java.util.Map;

public class HighSpeedTestContract {
    interface Persenter extends BasePersenter {
        void setOnItemClick(int position);

        void setData();
    }

    interface View extends BaseView<Persenter> {
        void startActivity(Class aClass);

        void setAdapter(List<Map<String, Object>> list);


    }
}
