/*
 * Lists EPON LLID entries or GPON T-CONT rows; ponType 2 selects the EPON list and hides the GPON
 * one. While the tab is current, onPageStart builds a fresh GetEponLLidOperation and a background
 * thread that calls getEponLLid every 3 seconds, passing showHandler. onPageEnd stops that loop
 * and removes the operation's handler. showHandler either toasts a text (what 10000) or rebuilds
 * the matching list adapter with a header row first. onDestroy closes the operation, removes
 * showHandler from ServiceEngine and stops the loop.
 */
package com.zz.testengine.module.onutest.outstatus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dalrevex.sdk.OnuEverionment;
import com.dalrevex.sdk.pojo.onutest.LLidInfo;
import com.dalrevex.sdk.pojo.onutest.TCout;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.util.ToastUtil;
import com.zz.testengine.BaseFragment;
import com.zz.testengine.R;
import com.zz.testengine.operation.GetEponLLidOperation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LLIDTCOUNTFragment extends BaseFragment {
    /**
     * Only one of these two containers stays visible; doBusiness hides the other.
     */
    private LinearLayout gponView, eponView;

    /**
     * Passed to each SimpleAdapter; OnuStatusActivity sets it through setmContext before the
     * fragment is shown.
     */
    private Context myContext;

    private GetEponLLidOperation getEponLLidOperation;

    private ListView gponListView, eponListView;

    @Override
    public void initView(View view) {
        gponView = (LinearLayout) view.findViewById(R.id.gpon);
        eponView = (LinearLayout) view.findViewById(R.id.epon);
        gponListView = (ListView) view.findViewById(R.id.gponlist);
        eponListView = (ListView) view.findViewById(R.id.eponlist);
    }

    public void setmContext(Context mContext) {
        this.myContext = mContext;
    }

    @Override
    public int bindLayout() {
        return R.layout.onu_llidtcout;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void doBusiness(Context mContext) {
        // ponType 2 means EPON, so the GPON container is hidden; every other value hides the EPON
        // container.
        if (OnuEverionment.ponType == 2) {
            gponView.setVisibility(View.GONE);
        } else {
            eponView.setVisibility(View.GONE);
        }
        // doGetData has an empty body, so polling starts only from onPageStart.
        doGetData();
    }

    @Override
    public void widgetClick(View v) {
    }

    /**
     * 开始获取数据的标记
     */
    public volatile boolean startGetData = true;

    /**
     * A false argument leaves the flag unchanged.
     */
    public void setStartGetData(boolean bool) {
        if (bool) {
            startGetData = true;
        }
    }

    /**
     * Written on the UI thread and read by the poll thread; volatile makes the change visible to
     * the loop.
     */
    private volatile boolean forceStop = false;

    /**
     * Lets a running loop tell whether it is still the current one.
     */
    private volatile Thread pollThread;

    @Override
    public void onPageStart() {
        super.onPageStart();
        // Cleared so the new loop can run after a previous onPageEnd set it.
        forceStop = false;
        if (getEponLLidOperation != null) {
            getEponLLidOperation.close();
            getEponLLidOperation = null;
        }
        // Each page start gets a new operation, so its handler registration starts fresh;
        // onPageEnd removes it again.
        getEponLLidOperation = new GetEponLLidOperation();
        getEponLLidOperation.addHandler();
        ((OnuStatusActivity) getActivity()).showDialog();
        pollThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // onPageEnd's forceStop ends the current loop, but only at the check that follows
                // the current 3-second sleep.
                while (!forceStop && Thread.currentThread() == pollThread) {
                    // Reads the field on every pass; a loop replaced by a later onPageStart
                    // stops at its next check.
                    getEponLLidOperation.getEponLLid(OnuEverionment.ponType, showHandler);
                    SystemClock.sleep(3000);
                }
            }
        });
        pollThread.start();
    }

    @Override
    public void onPageEnd() {
        super.onPageEnd();
        forceStop = true;
        // The operation is not closed here; the next onPageStart or onDestroy closes it.
        getEponLLidOperation.removeHandler();
    }

    /**
     * Built with the no-argument constructor, so it delivers on the looper of the thread that
     * created the fragment, which is the UI thread here; the list views can therefore be touched
     * directly.
     */
    private Handler showHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                // Code 10000 carries a text to toast; no list is shown and the dialog stays up.
                if (msg.what == 10000) {
                    ToastUtil.getInstance().toastShowS(msg.obj.toString());
                } else {
                    // The cast is chosen from ponType when the message arrives, so ponType must
                    // match the value passed to getEponLLid.
                    if (OnuEverionment.ponType == 2) {
                        List<LLidInfo> llIdInfos = (List<LLidInfo>) msg.obj;
                        showEpon(llIdInfos);
                    } else {
                        List<TCout> tcouts = (List<TCout>) msg.obj;
                        showGpon(tcouts);
                    }
                    ((OnuStatusActivity) getActivity()).dissmissDialog();
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Example: two LLID entries give three rows, a "LLID" header followed by each entry's info; a
     * null list gives only the header.
     */
    private void showEpon(List<LLidInfo> lLidInfos) {
        List<Map<String, Object>> result = new ArrayList<>();
        Map<String, Object> tittle = new HashMap<>();
        tittle.put("LLID", "LLID");
        result.add(tittle);
        if (lLidInfos != null) {
            for (int i = 0; i < lLidInfos.size(); i++) {
                LLidInfo llidItem = lLidInfos.get(i);
                Map<String, Object> item = new HashMap<>();
                item.put("LLID", llidItem.getInfo());
                result.add(item);
            }
        }

        // Key "LLID" in each row map is bound to the tvDesc view of onu_llidlistitem.
        SimpleAdapter adapter = new SimpleAdapter(myContext, result, R.layout.onu_llidlistitem,
                new String[]{"LLID"},
                new int[]{R.id.tvDesc});
        eponListView.setAdapter(adapter);
    }

    /**
     * Same pattern as showEpon with three columns; the header row repeats the key names as its
     * cell text.
     */
    private void showGpon(List<TCout> tcouts) {
        List<Map<String, Object>> result = new ArrayList<>();
        Map<String, Object> tittle = new HashMap<>();
        tittle.put("T-CONT", "T-CONT");
        tittle.put("ALLOC-ID", "ALLOC-ID");
        tittle.put("Valid", "Valid");
        result.add(tittle);
        if (tcouts != null) {
            for (int i = 0; i < tcouts.size(); i++) {
                TCout tcout = tcouts.get(i);
                Map<String, Object> item = new HashMap<>();
                item.put("T-CONT", tcout.getTcont());
                item.put("ALLOC-ID", tcout.getAllocid());
                item.put("Valid", tcout.getValid());
                result.add(item);
            }
        }

        // The key order here must match the view id order, since SimpleAdapter pairs them by
        // position.
        SimpleAdapter adapter = new SimpleAdapter(myContext, result, R.layout.onu_tcoutlistitem, new String[]{"T-CONT", "ALLOC-ID", "Valid"},
                new int[]{R.id.tvTcout, R.id.tvAllocId, R.id.tvValid});
        gponListView.setAdapter(adapter);
    }

    public void doGetData() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getEponLLidOperation != null) {
            getEponLLidOperation.close();
            getEponLLidOperation = null;
        }
        // Registration is removed so the service stops posting to this fragment after it is
        // destroyed.
        ServiceEngine.getServiceEngine().removeHandler(showHandler);
        forceStop = true;
    }
}
