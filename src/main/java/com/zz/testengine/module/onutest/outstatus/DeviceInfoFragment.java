/*
 * Shows the device's identity fields (product class, OUI, hardware and software versions) and a
 * derived PON type label on one tab of OnuStatusActivity. Both initView and onPageStart raise the
 * activity's progress dialog and schedule the getData runnable on the ToastUtil handler. That
 * runnable replaces the current GetDeviceInfoOperation and starts it with getDeviceInfoListener
 * attached. On success the listener clears the swipe spinner, fills the text views through show
 * and display, and dismisses the dialog. onDestroy closes the operation and cancels any pending
 * runnable.
 */
package com.zz.testengine.module.onutest.outstatus;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.dalrevex.sdk.OnuEverionment;
import com.dalrevex.sdk.operation.GetDeviceInfoOperation;
import com.dalrevex.sdk.pojo.onutest.DeviceInfo;
import com.dalrevex.sdk.util.LogcatUtil;
import com.dalrevex.sdk.util.ToastUtil;
import com.zz.testengine.BaseFragment;
import com.zz.testengine.R;

/**
 * 描述:设备信息（制造商，机顶盒类型，硬件版本，软件版本 ，其它软件版本）
 */
public class DeviceInfoFragment extends BaseFragment {

    /**
     * Root view stored by initView; display searches it for text views, so show must not run
     * before initView.
     */
    private View mContentView;

    /**
     * Closed before each replacement and again in onDestroy.
     */
    private GetDeviceInfoOperation getDeviceInfoOperation;

    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void initView(View view) {
        mContentView = view;

        // Used only so a successful load can turn off the refreshing indicator.
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipRefreshLayout);

        ((OnuStatusActivity) getActivity()).showDialog();
        doGetData();
    }

    @Override
    public void onPageStart() {
        super.onPageStart();
        LogcatUtil.d("DeviceInfoFragmentonPageStart");

        ((OnuStatusActivity) getActivity()).showDialog();

        // Runs each time this tab becomes the current page, so the data is reloaded on every
        // visit.
        doGetData();
    }

    @Override
    public int bindLayout() {
        return R.layout.onu_deviceinfo;
    }

    @Override
    public void doBusiness(Context mContext) {
    }

    @Override
    public void widgetClick(View v) {
    }

    /**
     * The argument is ignored; the fragment reaches its activity through getActivity instead.
     */
    public void setContext(Context mContext) {
    }

    private Runnable getData = new Runnable() {
        @Override
        public void run() {
            // Closes a previous operation before a new fetch, so a repeated page start does not
            // leave the old one open.
            if (getDeviceInfoOperation != null) {
                getDeviceInfoOperation.close();
                getDeviceInfoOperation = null;
            }
            getDeviceInfoOperation = GetDeviceInfoOperation.getInstance();
            getDeviceInfoOperation.setGetDeviceInfoListener(getDeviceInfoListener);
            getDeviceInfoOperation.start();
        }
    };

    public void doGetData() {
        // Posts with a 500 ms delay. Because the same Runnable object is always posted,
        // onDestroy's removeCallbacks can cancel a fetch that has not started yet.
        ToastUtil.getInstance().postDelayed(getData, 500L);
    }

    private void show(DeviceInfo data) {
        // A null result returns early and leaves the previous text in place.
        if (null == data) {
            return;
        }
        display(R.id.productClass, data.getProductClass());
        // The manufacturer OUI is written into the view whose id is deviceSerialNum.
        display(R.id.deviceSerialNum, data.getManufacturerOUI());
        display(R.id.hardwareVersion, data.getHardwareVersion());
        display(R.id.softwareVersion, data.getSoftwareVersion());
        display(R.id.additionalsoftwareVersion, data.getAdditionalsoftwareVersion());
        // Example: with ponType 2 and product class "X-ME" the label is "EPON" plus the first
        // bracketed suffix; any other ponType with a class lacking "-ME" gives "GPON" plus the
        // second. getProductClass must be non-null here.
        String typeName = "GPON";
        if (OnuEverionment.ponType == 2) {
            typeName = "EPON";
        }
        if (data.getProductClass().contains("-ME")) {
            typeName += "（天翼网关）";
        } else {
            typeName += "（E8-C）";
        }
        display(R.id.tvPonType, typeName);
    }

    /**
     * The id must belong to a TextView inside mContentView, or the cast or setText call fails.
     */
    private void display(int id, String text) {
        TextView tv = (TextView) mContentView.findViewById(id);
        tv.setText(text);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getDeviceInfoOperation != null) {
            getDeviceInfoOperation.close();
            getDeviceInfoOperation = null;
        }
        ToastUtil.getInstance().removeCallbacks(getData);
    }

    private GetDeviceInfoOperation.GetDeviceInfoListener getDeviceInfoListener = new GetDeviceInfoOperation.GetDeviceInfoListener() {

        @Override
        public void onSuccess(DeviceInfo deviceInfo) {
            swipeRefreshLayout.setRefreshing(false);
            show(deviceInfo);
            ((OnuStatusActivity) getActivity()).dissmissDialog();
        }

        // Nothing is updated on failure; the dialog raised before the fetch keeps showing until
        // the activity's 5-second timer changes its message.
        @Override
        public void onFail() {
        }
    };

}
