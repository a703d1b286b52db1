/*
 * MVP contract for the WAN test hub: the view renders the tile list and opens screens, and the
 * presenter builds the list and turns tile clicks into screen classes.
 */
package com.zz.testengine.module.wan;

import com.dalrevex.sdk.BasePersenter;
import com.dalrevex.sdk.BaseView;

import java.util.List;
import java.util.Map;

public class WanConfigTestContract {
    interface View extends BaseView<Persenter> {
        void setAdapter(List<Map<String, Object>> list);
        void startActivity(Class c);
    }

    interface Persenter extends BasePersenter {
        void setOnItemClickListener(int position);
        void setAdapter();
    }
}
