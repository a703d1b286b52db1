/*
 * Builds the fixed list of ONU menu entries and answers grid clicks for the ONU menu screen. The
 * constructor registers itself with its view. setAdapter then pushes the list to the view, and
 * setOnItemClickListener turns a click position into an activity class that the view starts.
 * Whether a click is honoured depends on static state in OnuConfigTestActivity and OnuEverionment.
 */
package com.zz.testengine.module.onu;

import android.content.Context;

import com.dalrevex.sdk.OnuEverionment;
import com.dalrevex.sdk.util.ToastUtil;
import com.zz.testengine.R;
import com.zz.testengine.module.highspeedtest.HighSpeedTestActivity;
import com.zz.testengine.module.onutest.autosetting.OnuAutoSettingActivity;
import com.zz.testengine.module.onutest.lantest.LanTestActivity;
import com.zz.testengine.module.onutest.outsetting.OnuSettingActivity;
import com.zz.testengine.module.onutest.outstatus.OnuStatusActivity;
import com.zz.testengine.module.onutest.speedtest.SpeedTestActivity;
import com.zz.testengine.module.shanghai.WorkSheetActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OnuConfigPersenter implements OnuConfigContract.Persenter {

    private Context mContext;
    private List<Map<String, Object>> list;
    private OnuConfigContract.View view;



    /**
     * The view must also be a Context, or the cast throws. setPersenter runs before the
     * constructor returns, so the view can call its presenter straight after creating it.
     */
    public OnuConfigPersenter(OnuConfigContract.View view) {

        mContext = (Context) view;
        this.view = view;
        this.view.setPersenter(this);
        list = new ArrayList<>();
        initList();
    }

    /**
     * Each entry holds an icon resource under IMG, a label under IMG_TEXT and a target activity
     * class under MODULAR_ACTIVITY. List order is the grid position, so the status entry is 0 and
     * the settings entry is 1.
     */
    private void initList() {


        Map<String, Object> statusMap = new HashMap<String, Object>();
        statusMap.put("IMG", R.drawable.onu_view);
        statusMap.put("IMG_TEXT", "ONU状态");
        statusMap.put("MODULAR_ACTIVITY", OnuStatusActivity.class);
        list.add(statusMap);

        Map<String, Object> settingMap = new HashMap<String, Object>();
        settingMap.put("IMG", R.drawable.onu_setting);
        settingMap.put("IMG_TEXT", "ONU设置");
        settingMap.put("MODULAR_ACTIVITY", OnuSettingActivity.class);
        list.add(settingMap);
        Map<String, Object> lanmap = new HashMap<String, Object>();
        lanmap.put("IMG", R.drawable.lantest_launcher);
        lanmap.put("IMG_TEXT", "Lan测试");
        lanmap.put("MODULAR_ACTIVITY", LanTestActivity.class);


        list.add(lanmap);

        Map<String, Object> speedmap = new HashMap<String, Object>();
        speedmap.put("IMG", R.drawable.speed_test);
        speedmap.put("IMG_TEXT", "普通测速");
        speedmap.put("MODULAR_ACTIVITY", SpeedTestActivity.class);
        Map<String, Object> highspeedmap = new HashMap<String, Object>();
        highspeedmap.put("IMG", R.drawable.highspeed_test);
        highspeedmap.put("IMG_TEXT", "高速测速");
        highspeedmap.put("MODULAR_ACTIVITY", HighSpeedTestActivity.class);
        Map<String, Object> autosetting = new HashMap<String, Object>();
        autosetting.put("IMG", R.drawable.lantest_launcher);
        autosetting.put("IMG_TEXT", "自动设置");
        autosetting.put("MODULAR_ACTIVITY", OnuAutoSettingActivity.class);
        list.add(autosetting);
        Map<String, Object> test = new HashMap<String, Object>();
        test.put("IMG", R.drawable.highspeed_test);
        test.put("IMG_TEXT", "测速");
        test.put("MODULAR_ACTIVITY", WorkSheetActivity.class);
        list.add(test);

    }



    @Override
    public void setOnItemClickListener(int position) {
        // Clicks are ignored until the mode switch in OnuConfigTestActivity has completed and set
        // isIniting to true.
        if(!OnuConfigTestActivity.isIniting){
            return;
        }
        // A ponType of -1 blocks only the first two entries, status and settings, and shows a
        // toast instead. For example, position 1 is refused while position 2 still opens.
        if (OnuEverionment.ponType== (byte)(-1)&&(position==0||position == 1)){
            ToastUtil.getInstance().toastShowS("系统还没启动，无法使用!");
            return ;
        }
        // The class object travels as Object, and the view casts it back to Class when it builds
        // the intent.
        view.startActivity(list.get(position).get("MODULAR_ACTIVITY"));

    }

    @Override
    public void setAdapter() {
        view.setAdapter(list);
    }

    @Override
    public void start() {

    }

    @Override
    public void detach() {

    }
}
