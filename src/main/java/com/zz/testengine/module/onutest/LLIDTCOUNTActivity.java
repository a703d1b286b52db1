/*
 * Monitors the ONU's logical links: LLID entries when ponType is 2 (EPON), and T-CONT entries
 * otherwise (GPON). onCreate hides the layout for the other mode, and doGetData starts a
 * background loop that asks GetEponLLidOperation for data every three seconds, passing
 * showHandler. showHandler casts each result according to ponType and rebuilds the matching list
 * behind a header row. The loop ends once quitAll or onDestroy sets forceStop.
 */
package com.zz.testengine.module.onutest;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.dalrevex.sdk.OnuEverionment;
import com.dalrevex.sdk.pojo.onutest.LLidInfo;
import com.dalrevex.sdk.pojo.onutest.TCout;
import com.zz.testengine.BaseActivity;
import com.zz.testengine.R;
import com.zz.testengine.module.onutest.outstatus.OnuStatusActivity;
import com.zz.testengine.operation.GetEponLLidOperation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * EPON和GPON状态监测类
 */
public class LLIDTCOUNTActivity extends BaseActivity {

	private LinearLayout gponView;
	private LinearLayout eponView;
	private ProgressBar progressBar;
	private ListView eponListView;
	private ListView gponListView;
	// 监测开关，控制用户不访问该界面和不想监测的时候
	private volatile boolean forceStop = false;
	/**
	 * Volatile because the polling thread reads it. It starts true, so polling begins at once.
	 */
	public volatile boolean startGetData = true;
	private GetEponLLidOperation getEponLLidOperation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.onu_llidtcout);
		gponView = (LinearLayout) findViewById(R.id.gpon);
		eponView = (LinearLayout) findViewById(R.id.epon);
		gponListView = (ListView) findViewById(R.id.gponlist);
		eponListView = (ListView) findViewById(R.id.eponlist);

		if (OnuEverionment.ponType == 2) {
			gponView.setVisibility(View.GONE);
		} else {
			eponView.setVisibility(View.GONE);
		}
		doGetData();
	}

	@Override
	public void doQuit() {

	}

	/**
	 * Only turns polling on; passing false leaves startGetData unchanged. progressBar must already
	 * be set by doGetData, or this throws.
	 */
	public void setStartGetData(boolean startGetData) {
		if(startGetData){
			progressBar.setVisibility(View.VISIBLE);
			this.startGetData = true;
		}
	}

	public void doGetData() {

		// 开启进度条
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);
		getEponLLidOperation = new GetEponLLidOperation();

		// Polls every 3 seconds until quitAll or onDestroy sets forceStop. A cycle is skipped while
		// startGetData is false or OnuStatusActivity reports the screen off.
		new Thread(new Runnable() {

			public void run() {
				// 运行一个监测的线程
				while (!forceStop) {
					// The sleep runs on every pass, including skipped ones, so the loop exits up
					// to three seconds after forceStop is set.
					if (startGetData&&OnuStatusActivity.mIsScreenOn) {
						getEponLLidOperation.getEponLLid(OnuEverionment.ponType, showHandler);
						switch (OnuEverionment.ponType) {
						case 2:
							break;
						case 1:
							break;
						case -1:
							break;
						}
					}
					SystemClock.sleep(3000);
				}
			}
		}).start();

	}

	private Handler showHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				if (msg.what == 10000) {
					// 统一提示框显示错误
					Toast.makeText(LLIDTCOUNTActivity.this,
							msg.obj.toString(), Toast.LENGTH_LONG).show();
				} else {
					// The cast follows the current ponType. The result must therefore be a
					// List<LLidInfo> for type 2 and a List<TCout> otherwise, or a
					// ClassCastException follows.
					if (OnuEverionment.ponType == 2) {
						List<LLidInfo> ll = (List<LLidInfo>) msg.obj;
						showEpon(ll);
					} else {
						List<TCout> tc = (List<TCout>) msg.obj;
						showGpon(tc);
					}

					progressBar.setVisibility(View.INVISIBLE);
				}
			}
			super.handleMessage(msg);
		}

	};

	private void showEpon(List<LLidInfo> ll) {

		// The header is stored as a data row, so the list always has at least one row. A null
		// input shows just the header, and two LLIDs give three rows.
		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		Map<String, Object> header = new HashMap<String, Object>();
		header.put("LLID", "LLID");
		list.add(header);

		if (ll != null) {
			for (int i = 0; i < ll.size(); i++) {
				LLidInfo lLidInfo = ll.get(i);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("LLID", lLidInfo.getInfo());
				list.add(map);
			}
		}
		SimpleAdapter adapter = new SimpleAdapter(this, list,
				R.layout.onu_llidlistitem, new String[] { "LLID" },
				new int[] { R.id.tvDesc });
		eponListView.setAdapter(adapter);

	}

	private void showGpon(List<TCout> tc) {

		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		// Each key doubles as its own column title, so the first row reads T-CONT, ALLOC-ID and
		// Valid through the same adapter mapping as the data rows.
		Map<String, Object> header = new HashMap<String, Object>();
		header.put("T-CONT", "T-CONT");
		header.put("ALLOC-ID", "ALLOC-ID");
		header.put("Valid", "Valid");
		list.add(header);

		if (tc != null) {
			for (int i = 0; i < tc.size(); i++) {
				TCout tCout = tc.get(i);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("T-CONT", tCout.getTcont());
				map.put("ALLOC-ID", tCout.getAllocid());
				map.put("Valid", tCout.getValid());
				list.add(map);
			}
		}

		SimpleAdapter adapter = new SimpleAdapter(this, list,
				R.layout.onu_tcoutlistitem, new String[] { "T-CONT",
						"ALLOC-ID", "Valid" }, new int[] { R.id.tvTcout,
						R.id.tvAllocId, R.id.tvValid });
		gponListView.setAdapter(adapter);

	}

	/**
	 * 返回时退出监测线程和当前的Activity
	 */
	public void quitAll() {
		forceStop = true;
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		forceStop = true;
		// getEponLLidOperation is set here because onCreate always calls doGetData.
		getEponLLidOperation.close();
	}

	@Override
	public void finish() {
		super.finish();
	}
}
