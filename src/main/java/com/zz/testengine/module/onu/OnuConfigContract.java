/*
 * Defines the view and presenter pair for the ONU menu grid: the presenter supplies the item list
 * and handles clicks, and the view renders the items and opens screens.
 */
package com.zz.testengine.module.onu;

import com.dalrevex.sdk.BasePersenter;
import com.dalrevex.sdk.BaseView;

import java.util.List;
import java.util.Map;

public interface OnuConfigContract {
    interface View extends BaseView<Persenter> {

       public  void setAdapter(List<Map<String, Object>> list);
       public  void startActivity(Object activity);

    }
    interface Persenter extends BasePersenter {

       public void setOnItemClickListener(int position);

       public  void  setAdapter();
    }

}
