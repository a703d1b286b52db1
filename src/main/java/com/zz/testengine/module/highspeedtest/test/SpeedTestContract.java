/*
 * Pairs the screen's callbacks (final results, live speed, file address, needle reset) with a
 * Persenter that takes GetDownIndexParam input and can be closed; both interfaces are
 * package-private.
 */
package com.zz.testengine.module.highspeedtest.test;

import com.dalrevex.sdk.BasePersenter;
import com.dalrevex.sdk.BaseView;
import com.zz.testengine.bean.GetDownIndexParam;
import com.zz.testengine.bean.NormalSpeedResultDTO;

public class SpeedTestContract {
    interface View extends BaseView<Persenter> {

        void showData(NormalSpeedResultDTO resultDTO);

        void showSpeed(String value);

        void showAddress(String value);

        void stopSpeed();
    }

    interface Persenter extends BasePersenter {
        void set(GetDownIndexParam getDownIndexParam);

        void close();
    }
}
