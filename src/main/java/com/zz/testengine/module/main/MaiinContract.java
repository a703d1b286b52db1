/*
 * Contract between the main screen's view and presenter: the presenter fills the grid through
 * setAdapter and answers a click position by calling startActivity on the view.
 */
package com.zz.testengine.module.main;

import com.dalrevex.sdk.BasePersenter;
import com.dalrevex.sdk.BaseView;

import java.util.List;
import java.util.Map;

public interface MaiinContract {

    interface View extends BaseView<Persenter>{

        void setAdapter(List<Map<String, Object>> list);

        void setAdapter(String[] texts, int[] imgIds, Class[] calss);

        void startActivity(Class aClass);
    }

    interface Persenter extends BasePersenter {


        void setData();

        void onClick(int position);
    }
}
