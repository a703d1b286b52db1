/*
 * Runs a live IPTV stream quality test and shows its statistics on screen. The Start button
 * launches a worker thread that polls IptvTestJni once a second. It packs eight metrics into a
 * comma-separated string and posts it to showHandler on the UI thread, where show parses the
 * string back, updates running min/max/average figures and grades the quality. Some of those
 * running figures are stored only in the TextViews themselves. Stop sets the shared
 * Environment.iptv_forceStop flag, and a helper thread waits for the worker before clearing
 * isRunning, so Start is refused until then. A bright screen wake lock taken in onCreate is
 * dropped by a timer thread about two minutes later, or on quit. Extra fields go to a shared
 * MoreInfoView kept in LocalEnvironment, and results can be appended as pipe-separated lines to a
 * history file.
 */
package com.zz.testengine.module.iptvtest;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.dalrevex.sdk.pojo.iptv.JniNetModuleStruct;
import com.zz.testengine.BaseActivity;
import com.zz.testengine.Environment;
import com.zz.testengine.R;
import com.zz.testengine.module.adsltest.HistoryView;
import com.zz.testengine.module.adsltest.InputDialogView;
import com.zz.testengine.util.DialogUtil;
import com.dalrevex.sdk.util.FileUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class IptvTestActivity extends BaseActivity {
	/**
	 * Created in onCreate on the UI thread; the worker thread and helper threads post all screen
	 * updates through it.
	 */
	private Handler showHandler=null;
	public static final int DEBUG_INFO=1000;
	public static final int SHOW_HISTORY_INFO=1001;
	public static final int START_FINISH=1002;
	public static final int DATA_INVALID=1100;
	/**
	 * The handler switches on the literal 20, which equals this value; codes 1 and 2 are likewise
	 * used as bare numbers.
	 */
	public static final int SHOW_OTHERS=20;
	/**
	 * Bundle keys shared by sendMsg and the handler's case 1.
	 */
	private String KEY_LINE="lineMessage";
	private String KEY_LASTDESCIP="lastDescIp";
	/**
	 * Count of valid samples since the last reset; it is the divisor for averages, and zero means
	 * the next sample initialises min, max and average.
	 */
	private long recordTotalCount=0L;
	private TextView comment = null;//测试结果
	private TextView qualityColor = null;//颜色显示
	private TextView qualityInfo = null;//质量信息
	private TextView tsLost = null;//包丢失
	private TextView tsDelay = null;//延时
	private TextView rtpLost = null;//RTP丢包
	private TextView rtpJitter = null;//丢包抖动
	private TextView tsBandwidth = null;//网络带宽
	private TextView tsMinDelay = null;//最小延时
	private TextView tsAvgDelay = null;//平均延时
	private TextView tsMaxDelay = null;//最大延时
	private TextView tsMinBandwidth = null;//最小带宽
	private TextView tsAvgBandwidth = null;//平均带宽
	private TextView tsMaxBandwidth = null;//最大带宽
	private TextView tvTBLost=null;//丢包
	private TextView tvTBError=null;//4核tb错误
	private TextView tvPatError=null;//PAT错误
	private TextView tvPtsError=null;//PTS错误
	private final int DEFAULT_COLOR=Color.DKGRAY;
	/**
	 * Running sums of the capped delay and the floored bandwidth, divided by the sample count to
	 * give the averages.
	 */
	private long tempTotalDelay=0L;
	private long tempTotalBandwidth=0L;
	private TextView tsTotalLost = null;//丢包总数
	private TextView tsTotalPackage = null;//总包数	
	private Dialog waitDlg=null;
	private ProgressBar progressBar=null;
	/**
	 * Set by the first valid sample; invalid samples before it are ignored, while invalid samples
	 * after it post DATA_INVALID.
	 */
	private boolean notIptvFirstTime=false;
	private InputDialogView inpView;
	/**
	 * Timestamp format for history lines: month, day and time, with no year.
	 */
	private static SimpleDateFormat sdf=new SimpleDateFormat("MM-dd HH:mm:ss");

	/**
	 * 返回运行状态,记录进程
	 */
	private volatile boolean isRunning = false;
	/**
	 * Volatile so the stop helper thread reads the latest worker reference to join.
	 */
	private volatile Thread iptvThread=null;
	private DecimalFormat df1 = new DecimalFormat("###.0");//保留一位小数点
	private static String TAG="IPTVTEST";
	
	/**
	 * Milliseconds after flagTime (120 s) before the timer thread drops the bright wake lock.
	 */
	private long TIMETHRESHOLD=120000;
	private volatile long flagTime=0L;
	private List<String> fileList=new ArrayList<String>();
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iptv_main);
		
		// Views must be looked up before the handler exists, because its cases write to these
		// fields.
		initComponent();
		
		// Bound to the UI thread's looper, so every case below runs on the UI thread and may touch
		// views.
		showHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(Thread.currentThread().isInterrupted()){
					return;
				}
				switch(msg.what){
				case DEBUG_INFO:
					Toast.makeText(IptvTestActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
					break;
				case SHOW_HISTORY_INFO:
					doStop();					
					break;
				// Carries the eight-value metric line plus a "0"/"1" flag for whether the
				// destination IP changed.
				case 1:
					String line=msg.getData().getString(KEY_LINE);
					String lastDescIp=msg.getData().getString(KEY_LASTDESCIP);
					show(line,lastDescIp);
					break;
				case 2:
					showWaitDialog();
					break;
				case START_FINISH:
					startFinish();
					break;
				case 20:
					// The full struct travels as obj so MoreInfoView can show fields the line
					// omits.
					JniNetModuleStruct value=(JniNetModuleStruct) msg.obj;
					showOtherInfo(value);
					break;
				case 10000:
					Toast.makeText(IptvTestActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
					break;
				case 10001:
					// Raw text is parsed here; a parse exception is swallowed so malformed input
					// does not crash the UI thread.
					try{
						doGetResult(msg.obj.toString());
					}catch(Exception e){}
					break;
				// Sent after a stream has been seen but the latest sample is invalid: only the
				// first indicator turns red and the grade becomes "差".
				case DATA_INVALID:
					tvTBLost.setBackgroundColor(Color.RED);
					tvTBError.setBackgroundColor(DEFAULT_COLOR);
					tvPatError.setBackgroundColor(DEFAULT_COLOR);
					tvPtsError.setBackgroundColor(DEFAULT_COLOR);
						qualityInfo.setText("差");
						qualityColor.setBackgroundColor(Color.GRAY);
						((ViewAnimator)findViewById(R.id.qualityContainer)).setDisplayedChild(1);
					break;
				}
				super.handleMessage(msg);
			}
		};
		
		((Button)findViewById(R.id.btnMoreInfo)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMoreInfo();
			}
		});
		((Button)findViewById(R.id.btnQuit)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				quitDialog();
			}
		});		
		// Final so the Stop listener can make it clickable again.
		final Button btnStart=(Button)findViewById(R.id.btnStart);
		btnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isRunning stays true until the stop helper has joined the old worker, so a
				// second worker cannot start while the first still polls.
				if(isRunning){
					Toast.makeText(IptvTestActivity.this,"测试还没完全结束！请稍等。。", Toast.LENGTH_LONG).show();
					return;
				}
				isRunning=true;
				comment.setText("正在计算中...");
				btnStart.setClickable(false);
				SystemClock.sleep(500);
				// Keeps the screen on while this window is visible during the test.
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
				startIptvTest();
			}
		});
		((Button)findViewById(R.id.btnStop)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				comment.setText("请点开始测试");
				btnStart.setClickable(true);
				// Clearing the counters makes the next valid sample re-initialise min, max and
				// average.
				recordTotalCount=0L;
				tempTotalDelay=0L;
				tempTotalBandwidth=0L;
				((ViewAnimator)findViewById(R.id.qualityContainer)).setDisplayedChild(0);
				stopIptvTest();
			}
		});
		
		// Set before startTimeCheck so the timer measures from activity creation.
		flagTime=System.currentTimeMillis();
		acquireWakeLock();
		startTimeCheck();
		
		new Thread(new Runnable() {
			@Override
			public void run() {
			}
		}).start();
	}
	
	/**
	 * Polls every 250 ms until TIMETHRESHOLD has passed since flagTime. It then takes a dim wake
	 * lock before releasing the bright one, so the screen stays at least dimmed for five more
	 * seconds instead of being let go at once.
	 */
	private void startTimeCheck(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				while(System.currentTimeMillis()-flagTime<TIMETHRESHOLD){
					SystemClock.sleep(500-250);
				}			
				PowerManager pm= (PowerManager) getSystemService(Context.POWER_SERVICE);
				PowerManager.WakeLock wkLock= pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, IptvTestActivity.this.getClass().getCanonicalName());    			    	
				wkLock.acquire();
				releaseWakeLock();
				SystemClock.sleep(5000);
				if(wkLock !=null){
					wkLock.release();
				}
			}
		}).start();
	}
	
    /**
     * The isHeld check avoids releasing a lock that is not held, and nulling the field lets
     * acquireWakeLock create a fresh one. Both the timer thread and the UI thread call this, and
     * any exception is ignored.
     */
    private void releaseWakeLock(){
    	try{
			if(wakeLock!= null && wakeLock.isHeld()){
				wakeLock.release();
				wakeLock=null;
			}
    	}catch (Exception e) {}
    }	
    
    private PowerManager.WakeLock wakeLock;
    
	/**
	 * Creates and acquires the lock only when none exists, so repeated calls do not stack locks.
	 */
	private void acquireWakeLock() {
		if (wakeLock == null) {
			PowerManager pm = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getClass().getCanonicalName());
			wakeLock.acquire();
		}
	}	
	/**
	 * 停止图像质量检测
	 */
	private void stopIptvTest(){
		// The worker sees this flag after at most one one-second sleep, leaves its loop and calls
		// stopTest. The join then runs on a helper thread so the UI thread is not blocked.
		Environment.iptv_forceStop=true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Copying the volatile field to a local makes the null check and the join use the
				// same reference.
				Thread worker=iptvThread;
				if(worker!=null){
					try{
						worker.join();
					}catch(InterruptedException e){}
				}
				// Cleared only after the worker has finished, which is what the Start guard relies
				// on.
				isRunning=false;
			}
		}).start();
	}
	
	/**
	 * 开始图像质量检测
	 */
	private void startIptvTest(){
		// Must be reset first, or a flag left true by the last stop would end the new worker's
		// loop immediately.
		Environment.iptv_forceStop=false;
		iptvThread=new Thread(new Runnable() {
			@Override
			public void run() {
				// The library analyses the stream; its result is read once a second until stopped.
				IptvTestJni iptvTestJni=new IptvTestJni();
				iptvTestJni.startTest();
				// Local to this run, so the first valid sample of every run counts as an unchanged
				// destination ("0").
				String lastDescIp=null;
				while(!Environment.iptv_forceStop){
					SystemClock.sleep(1000);
					JniNetModuleStruct result=iptvTestJni.getRealTestResult();
					if(result.dataValid>0){
						// "1" when the destination IP differs from the previous valid sample; for
						// example A then B gives "1", and show then restarts its totals.
						String descIpFlag=(lastDescIp==null||lastDescIp.equals(result.destIP)?"0":"1");
						// Field order is fixed (RTP loss, RTP jitter, TS loss, mdidf, PCR
						// interval, PCR jitter, bps, TS count) and show reads it back by index 0
						// to 7.
						sendMsg(1, result.rtpPacketLost+","+result.rtpPacketJitter+","+result.tsPacketLost+","+result.mdidf+","+result.tsPacketPcrInterval+","+result.tsPacketPcrJitter+","+result.bps_perSecond+","+result.tsPacketCount,result,descIpFlag);
						notIptvFirstTime=true;
						lastDescIp=result.destIP;
					}else if(notIptvFirstTime){
						sendMsg(DATA_INVALID, "");
					}
				}
				iptvTestJni.stopTest();
			}
		});
		iptvThread.start();
	}
	
	/**
	 * Caches the result views and paints the four indicator cells dark gray until data arrives.
	 */
	private void initComponent(){
		tsLost = (TextView) findViewById(R.id.tsLost);
		tsDelay = (TextView) findViewById(R.id.tsDelay);
		rtpLost = (TextView) findViewById(R.id.rtpLost);
		rtpJitter = (TextView) findViewById(R.id.rtpJitter);
		tsBandwidth = (TextView) findViewById(R.id.tsBandwidth);
		
		tsMinDelay = (TextView) findViewById(R.id.tsMinDelay);
		tsAvgDelay = (TextView) findViewById(R.id.tsAvgDelay);
		tsMaxDelay = (TextView) findViewById(R.id.tsMaxDelay);
		tsMinBandwidth = (TextView) findViewById(R.id.tsMinBandwidth);
		tsAvgBandwidth = (TextView) findViewById(R.id.tsAvgBandwidth);		
		tsMaxBandwidth = (TextView) findViewById(R.id.tsMaxBandwidth);	
		tsTotalLost = (TextView) findViewById(R.id.tsTotalLost);
		tsTotalPackage = (TextView) findViewById(R.id.tsTotalPackage);
		qualityColor = (TextView) findViewById(R.id.qualityColor);
		qualityInfo = (TextView) findViewById(R.id.qualityInfo);		
		comment = (TextView) findViewById(R.id.comment);
		
		tvTBLost=(TextView)findViewById(R.id.tvTBLost);
		tvTBError=(TextView)findViewById(R.id.tvTBError);
		tvPatError=(TextView)findViewById(R.id.tvPatError);
		tvPtsError=(TextView)findViewById(R.id.tvPtsError);
		
		tvTBLost.setBackgroundColor(DEFAULT_COLOR);
		tvTBError.setBackgroundColor(DEFAULT_COLOR);
		tvPatError.setBackgroundColor(DEFAULT_COLOR);
		tvPtsError.setBackgroundColor(DEFAULT_COLOR);

	}
	
	/**
	 * Extra data is shown only when showMoreInfo has already created the shared view; otherwise it
	 * is discarded.
	 */
	private void showOtherInfo(JniNetModuleStruct info){
		if(LocalEnvironment.moreInfoView!=null){
			LocalEnvironment.moreInfoView.showValue(info);
		}
	}
	
	private void showWaitDialog(){
		waitDlg.setCancelable(false);
		waitDlg.show();
	}
	
	
	/**
	 * Posts START_FINISH from a background thread, so finishing happens on the UI thread after
	 * messages already queued.
	 */
	private void quit(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				showHandler.obtainMessage(START_FINISH).sendToTarget();
			}
		}).start();
	}
	
	/**
	 * Releases the bright wake lock before finishing, so the lock does not outlive the activity.
	 */
	private void startFinish(){
		releaseWakeLock();
		finish();
	}
	
	/**
	 * Any valid sample turns all four indicators green, undoing a red set by DATA_INVALID.
	 */
	private void show(String line,String lastDescIp){
		tvTBLost.setBackgroundColor(Color.GREEN);
		tvTBError.setBackgroundColor(Color.GREEN);
		tvPatError.setBackgroundColor(Color.GREEN);
		tvPtsError.setBackgroundColor(Color.GREEN);
		if("".equals(line)){
			return;
		}
		// Needs at least eight integer fields; fewer fields or non-numeric text throws here on the
		// UI thread, and nothing in this method catches it.
		String[] values=line.split(",");
		JniNetModuleStruct info=new JniNetModuleStruct();
		info.rtpPacketLost=Integer.parseInt(values[0]);
		info.rtpPacketJitter=Integer.parseInt(values[1]);
		info.tsPacketLost=Integer.parseInt(values[2]);
		info.mdidf=Integer.parseInt(values[3]);
		info.tsPacketPcrInterval=Integer.parseInt(values[4]);
		info.tsPacketPcrJitter=Integer.parseInt(values[5]);
		info.bps_perSecond=Integer.parseInt(values[6]);
		info.tsPacketCount=Integer.parseInt(values[7]);
		double tsPacketLost=Double.parseDouble(String.valueOf(info.tsPacketLost));
		float tsPacketCount=Float.parseFloat(String.valueOf(info.tsPacketCount));
		tsLost.setText(String.valueOf(info.tsPacketLost));
		tsDelay.setText(String.valueOf(info.mdidf));
		rtpLost.setText(String.valueOf(info.rtpPacketLost));
		rtpJitter.setText(String.valueOf(info.rtpPacketJitter));
		tsBandwidth.setText(String.valueOf(info.bps_perSecond));
		// Bandwidth is floored at 1,000,000, so 600000 counts as 1000000 while 2500000 stays as it
		// is.
		long bandwidth=(info.bps_perSecond>1000000?info.bps_perSecond:1000000);
		// Delay is capped at 100, so an mdidf of 250 counts as 100.
		long delay=(info.mdidf<100?info.mdidf:100); //限制阈值，避免过大
		// On a new destination the totals and the count restart, so the statistics describe only
		// the new stream.
		if("1".equals(lastDescIp)){
			//清空
			tempTotalDelay=0L;
			tempTotalBandwidth=0L;
			recordTotalCount=0L;
		}
		tempTotalDelay=tempTotalDelay+delay;
		tempTotalBandwidth=tempTotalBandwidth+bandwidth;
		// The first sample after a reset sets min, max and average to its own values.
		if(recordTotalCount==0){
			tsTotalLost.setText(String.valueOf(info.tsPacketLost));
			tsMinDelay.setText(String.valueOf(delay));
			tsMaxDelay.setText(String.valueOf(delay));
			tsAvgDelay.setText(String.valueOf(delay));
			tsMinBandwidth.setText(String.valueOf(bandwidth));
			tsMaxBandwidth.setText(String.valueOf(bandwidth));
			tsAvgBandwidth.setText(String.valueOf(bandwidth));			
		}else{
			// Previous min and max are read back from the TextViews, which act as the store, so
			// their text must remain a plain integer.
			long tempTsMinDelay=Long.parseLong(String.valueOf(tsMinDelay.getText().toString()));
			long tempTsMaxDelay=Long.parseLong(String.valueOf(tsMaxDelay.getText().toString()));
			tempTsMinDelay=(tempTsMinDelay>=delay?delay:tempTsMinDelay);
			tempTsMaxDelay=(tempTsMaxDelay<=delay?delay:tempTsMaxDelay);
			// The count is not yet incremented, hence +1. With delays 20, 40 and 60, the third
			// sample gives 120/3 = 40, and integer division truncates.
			delay=tempTotalDelay/(recordTotalCount+1L);
			long tempTsMinBandwidth=Long.parseLong(String.valueOf(tsMinBandwidth.getText().toString()));
			long tempTsMaxBandwidth=Long.parseLong(String.valueOf(tsMaxBandwidth.getText().toString()));
			tempTsMinBandwidth=(tempTsMinBandwidth>=bandwidth?bandwidth:tempTsMinBandwidth);
			tempTsMaxBandwidth=(tempTsMaxBandwidth<=bandwidth?bandwidth:tempTsMaxBandwidth);
			bandwidth=tempTotalBandwidth/(recordTotalCount+1L);
			// The lost-packet total is also accumulated in the view's text.
			long tempTsTotalLost=Long.parseLong(String.valueOf(tsTotalLost.getText().toString()));
			tempTsTotalLost+=info.tsPacketLost;
			tsTotalLost.setText(String.valueOf(tempTsTotalLost));
			
			long tempTsTotalPackage=Long.parseLong(String.valueOf(tsTotalPackage.getText().toString()));
			tempTsTotalPackage+=info.tsPacketCount;
			tsTotalPackage.setText(String.valueOf(tempTsTotalPackage));
			
			tsMinDelay.setText(String.valueOf(tempTsMinDelay));
			tsMaxDelay.setText(String.valueOf(tempTsMaxDelay));
			tsAvgDelay.setText(String.valueOf(delay));
			tsMinBandwidth.setText(String.valueOf(tempTsMinBandwidth));
			tsMaxBandwidth.setText(String.valueOf(tempTsMaxBandwidth));
			tsAvgBandwidth.setText(String.valueOf(bandwidth));
		}
		recordTotalCount++;

		// Good needs TS loss ≤ 8 and mdidf within twice the average delay or ≤ 50. With an average
		// of 30, an mdidf of 70 fails both tests, while 45 passes. On the first sample, delay is
		// mdidf capped at 100, so the delay test passes for any mdidf from 0 to 200.
		boolean bd=(info.tsPacketLost<=8&&(info.mdidf<=(2*delay)||info.mdidf<=50));
		if(bd){
			qualityInfo.setText("好");
			qualityColor.setBackgroundColor(Color.GREEN);
		}else{
			qualityInfo.setText("差");
			qualityColor.setBackgroundColor(Color.GRAY);
		}
		((ViewAnimator)findViewById(R.id.qualityContainer)).setDisplayedChild(1);
	}

	/**
	 * Confirming goes through quit, and cancelling only closes the dialog.
	 */
	protected void quitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确认退出吗？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	quit();
            }
        });
        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {                
            	 dialog.dismiss();
            }
        });

		builder.create().show();
	}
	
	/**
	 * Back asks for confirmation instead of finishing at once.
	 */
	@Override
	public void onBackPressed() {
		
		quitDialog();
	}
	
	@Override
	protected void onDestroy() {
		// The shared view is cleared only when it was built with this activity as its context, so
		// the static field stops holding this activity.
		if(LocalEnvironment.moreInfoView!=null&&LocalEnvironment.moreInfoView.getContext()==this){
			LocalEnvironment.moreInfoView=null;
		}
		super.onDestroy();
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 2 (exit) and 3 (more info) are the ones matched in onOptionsItemSelected.
		menu.add(1, 2, 1, "退出").setIcon(android.R.drawable.ic_menu_delete);
		menu.add(1, 3, 2,"其它信息") .setIcon(android.R.drawable.ic_menu_info_details);
		return true;
	}

	/**
	 * Returns false even for handled items.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 2:
				quit();
				break;
			case 3:
				showMoreInfo();
				break;
		}
		return false;
	}
	
	/**
	 * Posts SHOW_HISTORY_INFO, resets the quality panel, and lists the saved history lines in a
	 * HistoryView dialog.
	 */
	private void showHistories(){
		showHandler.obtainMessage(SHOW_HISTORY_INFO).sendToTarget();
		((ViewAnimator)findViewById(R.id.qualityContainer)).setDisplayedChild(0);
		List<String> historyList=FileUtil.readFileByLines("/sdcard/zznew/config/iptvtest/history.txt");
		HistoryView viewInstance=new HistoryView(this,historyList);
		Dialog dlg=new Dialog(this);
		dlg.setTitle("选择历史记录");
		dlg.setContentView(viewInstance);
		viewInstance.setContainDialog(dlg);
		dlg.show();
	}
	private void saveDataFile(){
		Dialog dlg=new Dialog(this);
		dlg.setTitle("输入描述");
		// Both buttons dismiss the dialog and save with the entered description.
		inpView=new InputDialogView(this,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				doSaveDataFile(inpView.getDescription());
			}
		},new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				doSaveDataFile(inpView.getDescription());
			}
		});
		inpView.setContainDialog(dlg);
		dlg.setContentView(inpView);
		dlg.show();
		
	}
	/**
	 * Reads all existing lines, appends one new line, and rewrites the whole file. The field order
	 * is time, description, grade, an empty field, then current values, min/max/average figures
	 * and total loss.
	 */
	private void doSaveDataFile(String inputdes){
		List<String> existData=FileUtil.readFileByLines("/sdcard/zznew/config/iptvtest/history.txt");
		if(existData==null){
			existData=new ArrayList<String>();
		}
		String tempdata=sdf.format(new Date())+"|"+inputdes+"|"+qualityInfo.getText()+"||"+tsLost.getText()+"|"+tsDelay.getText()+"|"+rtpLost.getText()+"|"+rtpJitter.getText()+"|"+tsBandwidth.getText();
		tempdata+="|"+tsMinDelay.getText()+"|"+tsMaxDelay.getText()+"|"+tsAvgDelay.getText()+"|"+tsMinBandwidth.getText()+"|"+tsMaxBandwidth.getText()+"|"+tsAvgBandwidth.getText()+"|"+tsTotalLost.getText();
		if(LocalEnvironment.moreInfoView!=null){
			tempdata+="|"+LocalEnvironment.moreInfoView.toSaveString();
		}else{
			// Ten blank fields are written when no MoreInfoView exists.
			tempdata+="| | | | | | | | | | ";
		}
		existData.add(tempdata);
		
		FileUtil.writeFile("/sdcard/zznew/config/iptvtest/history.txt", existData);
		DialogUtil.showCommonAlertDialog(this, "信息", "已成功保存！");
	}
	
	/**
	 * Carries only a line; used for DATA_INVALID with an empty string.
	 */
	private void sendMsg(int id,String line){
		Message msg=new Message();
		msg.what=id;
		Bundle profile=new Bundle();
		profile.putString(KEY_LINE, line);
		msg.setData(profile);
		showHandler.sendMessage(msg);
	}

	/**
	 * Both messages go to the same queue in order, so the main panel is updated before the
	 * extra-info view.
	 */
	private void sendMsg(int id,String line,JniNetModuleStruct other,String lastDescIp){
		Message msg=new Message();
		msg.what=id;
		Bundle profile=new Bundle();
		profile.putString(KEY_LINE, line);
		profile.putString(KEY_LASTDESCIP, lastDescIp);
		msg.setData(profile);
		showHandler.sendMessage(msg);
		showHandler.obtainMessage(SHOW_OTHERS, other).sendToTarget();
	}
	
	/**
	 * The view and its dialog are built once, stored in LocalEnvironment and reused; later calls
	 * only show the dialog again.
	 */
	private void showMoreInfo(){
		if(LocalEnvironment.moreInfoView==null){
			MoreInfoView tempMoreInfoView=new MoreInfoView(this);
			LocalEnvironment.moreInfoView=tempMoreInfoView;
			Dialog moreDlg=new Dialog(this);
			moreDlg.setTitle("其它信息");
			moreDlg.setContentView(tempMoreInfoView);
			tempMoreInfoView.setContainDialog(moreDlg);
		}
		LocalEnvironment.moreInfoView.getContainDialog().show();
	}
	
	/**
	 * Cuts the text from "dataValid" onward, strips newlines and spaces, and splits it on commas.
	 * It needs exactly 19 "name:value" fields in fixed order. The result is filled even when
	 * invalid, but the method returns true only when dataValid > 0.
	 */
	private boolean resolveData(String data,JniNetModuleStruct result ){
		if(data.trim().equals("")){
			return false;
		}
		if(data.contains("dataValid")&&data.contains("bps_perSecond")){
			data=data.substring(data.indexOf("dataValid"));
			data=data.replace("\n", "");
			data=data.replace(" ", "");
			String[] paras=data.split(",");
			if(paras.length!=19){
				return false;
			}
			result.dataValid=parseToInt(paras[0],"dataValid:");
			result.rtpPacketLost=parseToInt(paras[1],"rtpPacketLost:");
			result.rtpPacketJitter=parseToInt(paras[2],"rtpPacketJitter:");
			result.tsPacketLost=parseToInt(paras[3],"tsPacketLost:");
			result.mdidf=parseToInt(paras[4],"mdidf:");
			result.tsPacketPcrInterval=parseToInt(paras[5],"tsPacketPcrInterval:");
			result.tsPacketPcrJitter=parseToInt(paras[6],"tsPacketPcrJitter:");
			result.bps_perSecond=parseToInt(paras[7],"bps_perSecond:");
			result.destMac=parseToString(paras[8],"destMac:");
			result.sourceMac=parseToString(paras[9],"sourceMac:");
			result.IPTos=parseToString(paras[10],"IPTos:");
			result.IPTTl=parseToString(paras[11],"IPTTl:");
			result.sourceIP=parseToString(paras[12],"sourceIP:");
			result.destIP=parseToString(paras[13],"destIP:");
			result.sourcePort=parseToString(paras[14],"sourcePort:");
			result.destPort=parseToString(paras[15],"destPort:");
			result.rtp_pt=parseToString(paras[16],"rtp_pt:");
			result.packetFormat=parseToString(paras[17],"packetFormat:");
			result.tsPacketCount=parseToInt(paras[18],"tsPacketCount:");
			if(result.dataValid>0){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Removes the label, newlines and spaces, then parses what is left; for example "mdidf:12"
	 * gives 12. A wrong label leaves text behind and the parse throws NumberFormatException.
	 */
	private int parseToInt(String source,String target){
		source=source.replace(target, "");
		source=source.replace("\n", "");
		source=source.replace(" ", "");
		return Integer.parseInt(source);
	}
	/**
	 * Same cleanup as parseToInt but keeps the text, so a wrong label stays in the value.
	 */
	private String parseToString(String source,String target){
		source=source.replace(target, "");
		source=source.replace("\n", "");
		source=source.replace(" ", "");
		return source;
	}
	
	private void mockTestData(){
		JniNetModuleStruct iptvTestData=new JniNetModuleStruct();
		iptvTestData.dataValid=1;
		Random rd=new Random();
		for(int i=0;i<10000000;i++){
			iptvTestData.rtpPacketLost=rd.nextInt(100);
			iptvTestData.rtpPacketJitter=rd.nextInt(100);
			iptvTestData.tsPacketLost=rd.nextInt(100);
			iptvTestData.mdidf=rd.nextInt(100);
			
			iptvTestData.tsPacketPcrInterval=rd.nextInt(100);
			iptvTestData.tsPacketPcrJitter=rd.nextInt(100);
			iptvTestData.bps_perSecond=rd.nextInt(10000000);
			
			// Each random line has seven fields and is posted twice a second, blocking the calling
			// thread for the whole loop.
			this.sendMsg(1, iptvTestData.rtpPacketLost+","+iptvTestData.rtpPacketJitter+","+iptvTestData.tsPacketLost+","+iptvTestData.mdidf+","+iptvTestData.tsPacketPcrInterval+","+iptvTestData.tsPacketPcrJitter+","+iptvTestData.bps_perSecond);
			SystemClock.sleep(500);
		}

	}
	
	/**
	 * Handles externally supplied result text the same way the worker handles library results: a
	 * resolved valid sample posts a metric line, and after a stream has been seen a zero dataValid
	 * posts DATA_INVALID.
	 */
	private void doGetResult(String data){
		if(data==null){
			return;
		}
		JniNetModuleStruct temptestResult=new JniNetModuleStruct();
		boolean resolveflag=resolveData(data, temptestResult);
		if(resolveflag){
			String lastDescIp=temptestResult.destIP;
			String descIpFlag=(temptestResult.destIP.equals(lastDescIp)?"0":"1");
			this.sendMsg(1, temptestResult.rtpPacketLost+","+temptestResult.rtpPacketJitter+","+temptestResult.tsPacketLost+","+temptestResult.mdidf+","+temptestResult.tsPacketPcrInterval+","+temptestResult.tsPacketPcrJitter+","+temptestResult.bps_perSecond+","+temptestResult.tsPacketCount,temptestResult,descIpFlag);
			notIptvFirstTime=true;
			lastDescIp=temptestResult.destIP;
		}
		if(temptestResult.dataValid==0&&notIptvFirstTime){//NONE Iptv Program
			this.sendMsg(DATA_INVALID, "");
		}
		temptestResult.dataValid=0;
		temptestResult.rtpPacketLost=0;
		temptestResult.rtpPacketJitter=0;
		temptestResult.tsPacketLost=0;
		temptestResult.tsPacketPcrInterval=0;
		temptestResult.tsPacketPcrJitter=0;
		temptestResult.bps_perSecond=0;
		temptestResult.mdidf=0;
	}
	
	private void doStop(){	
	}
	
}
