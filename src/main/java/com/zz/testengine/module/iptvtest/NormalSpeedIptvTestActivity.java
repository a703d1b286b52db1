/*
 * Runs an IPTV stream-quality test through the service engine and shows the results. On create it
 * sends a connect request and registers showHandler, which handles reply objects arriving as
 * msg.obj. Start sends a start signal; the StartIPTVReply launches a thread that sends
 * GetIPTVSignal every three seconds while isRun is true. Each reply's text is parsed by
 * resolveData, and doGetResult posts a comma-joined line back to the handler, where show updates
 * the current, min/max/average and total views and a good/poor rating. Running statistics live
 * partly in fields and partly in the TextViews' own text, which show reads back. Menu items append
 * the shown values to a history file and list that file.
 */
package com.zz.testengine.module.iptvtest;

import android.annotation.SuppressLint;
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
import android.text.TextUtils;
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
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.cmd.GetIPTVReply;
import com.dalrevex.sdk.service.replys.cmd.SetSwitchModeReply;
import com.dalrevex.sdk.service.replys.cmd.StartIPTVReply;
import com.dalrevex.sdk.service.replys.cmd.StopNormalSpeedIPTVSpeedTestReply;
import com.dalrevex.sdk.service.serviceread.ConnectSocketReadMsg;
import com.dalrevex.sdk.service.servicesend.ConnectSuccessSendMsg;
import com.dalrevex.sdk.service.signal.cmd.GetIPTVSignal;
import com.dalrevex.sdk.service.signal.cmd.SetSwitchModeSignal;
import com.dalrevex.sdk.service.signal.cmd.StartIPTVSignal;
import com.dalrevex.sdk.service.signal.cmd.StopNormalSpeedIPTVSpeedTestSignal;
import com.dalrevex.sdk.util.LogcatUtil;
import com.dalrevex.sdk.util.ToastUtil;
import com.zz.testengine.BaseActivity;
import com.zz.testengine.Environment;
import com.zz.testengine.R;
import com.dalrevex.sdk.constant.CmdMessage;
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

public class NormalSpeedIptvTestActivity extends BaseActivity implements View.OnClickListener{
	private Button btnStart;
	private Button btnStop;
	private Button btnQuit;
	private Button btnMoreInfo;
	
	private InputDialogView inpView;
	
	private PowerManager.WakeLock wakeLock; 
	/**
	 * Bundle keys shared by both sendMsg overloads and by case 1 of showHandler; KEY_LASTDESCIP
	 * carries "1" when the stream's destination IP changed and "0" when it did not.
	 */
	private String KEY_LINE="lineMessage";
	private String KEY_LASTDESCIP="lastDescIp";
	/**
	 * Number of samples folded into the running statistics since the last reset; show divides by
	 * recordTotalCount+1 before incrementing it, and Stop or a destination change sets it back to
	 * 0.
	 */
	private long recordTotalCount=0;
	
	private TextView  comment=null;
	
	private TextView  qualityColor=null;
	private TextView  qualityInfo=null;
	
	private TextView tsLost=null;
	private TextView tsDelay=null;
	private TextView rtpLost=null;
	private TextView rtpJitter=null;
	private TextView tsBandwidth=null;
	
	private TextView tsMinDelay=null;
	private TextView tsAvgDelay=null;
	private TextView tsMaxDelay=null;
	private TextView tsMinBandwidth=null;
	private TextView tsAvgBandwidth=null;
	private TextView tsMaxBandwidth=null;
	private TextView tvTBLost=null;
	private TextView tvTBError=null;
	private TextView tvPatError=null;
	private TextView tvPtsError=null;
	
	/**
	 * Sums of the clamped delay and bandwidth values since the last reset; dividing by the sample
	 * count gives the averages shown.
	 */
	private long tempTotalDelay=0;
	private long tempTotalBandwidth=0;
	private TextView tsTotalLost=null;
	private TextView tsTotalPackage=null;
	private Dialog waitDlg=null;
	private ProgressBar progressBar=null;
	/**
	 * What-codes handled by showHandler; code 1 carries a data line and code 2 shows the wait
	 * dialog.
	 */
	public static final int DEBUG_INFO=1000;
	public static final int SHOW_HISTORY_INFO=1001;
	public static final int START_FINISH=1002;
	public static final int DATA_INVALID=1100;
	public static final int SHOW_OTHERS=20;
	/**
	 * Set after the first valid sample, so invalid replies that come before any valid one leave
	 * the display untouched instead of marking it poor.
	 */
	private boolean notIptvFirstTime=false;
	/**
	 * Starts as null, so the first valid sample always counts as a destination change and seeds
	 * fresh statistics.
	 */
	private String lastDestIP=null;
	
	/**
	 * Set by Start and cleared only in stopIptvTest, so a second Start press is refused until Stop
	 * has been pressed.
	 */
	private volatile boolean isRunning=false;
	private DecimalFormat df1 = new DecimalFormat("###.0");
	private long TIMETHRESHOLD=120000;
	private volatile long flagTime=0;
	private List<String> fileList=new ArrayList<String>();
	/**
	 * Shared formatter for the timestamp at the head of each history record.
	 */
	private static SimpleDateFormat sdf=new SimpleDateFormat("MM-dd HH:mm:ss");
	/**
	 * Loop condition of the polling thread; set on StartIPTVReply and cleared by Stop, quit and
	 * onDestroy, after which the thread exits within one three-second sleep.
	 */
	private boolean isRun=false;
	private static String TAG = "IPTVTEST";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iptv_main);
		// The ConnectSuccessSendMsg that showHandler receives triggers the switch-mode request.
		ServiceEngine.getServiceEngine().sendDataToService(new ConnectSocketReadMsg());
		ServiceEngine.getServiceEngine().addHandler(showHandler);
			
			initComponent();
			
			btnMoreInfo = (Button) this.findViewById(R.id.btnMoreInfo);
			btnMoreInfo.setOnClickListener(this);
			btnQuit = (Button) this.findViewById(R.id.btnQuit);
			btnQuit.setOnClickListener(this);
			btnStart = (Button) this.findViewById(R.id.btnStart);
			btnStart.setOnClickListener(this);
			btnStop = (Button) this.findViewById(R.id.btnStop);
			btnStop.setOnClickListener(this);
			flagTime=System.currentTimeMillis();
			// The wake lock is held for the whole screen and released in onDestroy or startFinish.
			acquireWakeLock();
			startTimeCheck();
	}
	
	private void switchModeToIptv() {
		ServiceEngine.getServiceEngine().sendDataToService(new SetSwitchModeSignal(CmdMessage.MSG_SWITCH_MODE_SET.getValue()));
	}

	@SuppressLint("WrongConstant")
	public void onClick(View v) {
		// Start only sends the request; polling begins once the StartIPTVReply arrives in
		// showHandler.
		if(v.getId()==R.id.btnStart){
			if(isRunning){
				Toast.makeText(this, "测试还没完全结束！请稍等。。", Toast.LENGTH_LONG).show();
				return;
			}

			isRunning=true;
			comment.setText("正在计算中...");
			btnStart.setClickable(false);
			// Keeps the screen on while the test runs, on top of the wake lock.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			startIptvTest();
		}else if(v.getId()==R.id.btnStop){
			comment.setText("请点开始测试");
			isRun=false;
			btnStart.setClickable(true);
			recordTotalCount=0;
			tempTotalDelay=0;
			tempTotalBandwidth=0;
			((ViewAnimator)findViewById(R.id.qualityContainer)).setDisplayedChild(0);
			stopIptvTest();
        }else if(v.getId()==R.id.btnMoreInfo){
        	showMoreInfo();
        }else if(v.getId()==R.id.btnQuit){
			quitDialog();
        }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isRun=false;
		ServiceEngine.getServiceEngine().removeHandler(showHandler);
		releaseWakeLock();
	}

	private void exitIptvTest() {
		ServiceEngine.getServiceEngine().sendDataToService(new StopNormalSpeedIPTVSpeedTestSignal());
		
	}

	/**
	 * Releases only a held lock and clears the field so acquireWakeLock can create a new one; any
	 * exception is swallowed.
	 */
	private void releaseWakeLock() {
		try{
		if(wakeLock!=null && wakeLock.isHeld()){
			wakeLock.release();
			wakeLock = null;
		}
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Creates and acquires a screen-bright lock only when none exists, tagged with the class's
	 * canonical name.
	 */
	private void acquireWakeLock() {
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, this.getClass().getCanonicalName());
			wakeLock.acquire();
		}
	}

	/**
	 * Clears isRun so the polling thread ends, raises the shared force-stop flag, sends the stop
	 * signal, then allows Start again.
	 */
	private void stopIptvTest() {
		isRun=false;
		Environment.iptv_forceStop=true;
		exitIptvTest();
		isRunning=false;
	}
	/**
	 * The shared force-stop flag is cleared before the start signal is sent.
	 */
	private void startIptvTest() {
		Environment.iptv_forceStop=false;
		ServiceEngine.getServiceEngine().sendDataToService(new StartIPTVSignal());
	}

	private void initComponent() {
		tsLost = (TextView)findViewById(R.id.tsLost);
		tsDelay = (TextView)findViewById(R.id.tsDelay);
		rtpLost = (TextView)findViewById(R.id.rtpLost);
		rtpJitter = (TextView)findViewById(R.id.rtpJitter);
		tsBandwidth = (TextView)findViewById(R.id.tsBandwidth);
		tsMinDelay=(TextView)findViewById(R.id.tsMinDelay);
		tsAvgDelay=(TextView)findViewById(R.id.tsAvgDelay);
		tsMaxDelay=(TextView)findViewById(R.id.tsMaxDelay);
		tsMinBandwidth=(TextView)findViewById(R.id.tsMinBandwidth);
		tsAvgBandwidth=(TextView)findViewById(R.id.tsAvgBandwidth);
		tsMaxBandwidth=(TextView)findViewById(R.id.tsMaxBandwidth);
		
		tsTotalLost=(TextView)findViewById(R.id.tsTotalLost);
		tsTotalPackage=(TextView)findViewById(R.id.tsTotalPackage);
		
		qualityColor = (TextView)findViewById(R.id.qualityColor);
		qualityInfo = (TextView)findViewById(R.id.qualityInfo);
		comment = (TextView)findViewById(R.id.comment);
		
		tvTBLost=(TextView)findViewById(R.id.tvTBLost);
		tvTBError=(TextView)findViewById(R.id.tvTBError);
		tvPatError=(TextView)findViewById(R.id.tvPatError);
		tvPtsError=(TextView)findViewById(R.id.tvPtsError);
		// DEFAULT_COLOR is declared further down, but instance field initializers run at
		// construction, before onCreate, so it is already set here. The four indicators stay dark
		// gray until show turns them green or DATA_INVALID turns the first one red.
		tvTBLost.setBackgroundColor(DEFAULT_COLOR);
		tvTBError.setBackgroundColor(DEFAULT_COLOR);
		tvPatError.setBackgroundColor(DEFAULT_COLOR);
		tvPtsError.setBackgroundColor(DEFAULT_COLOR);
	}
	
	/**
	 * Does nothing until showMoreInfo has created the details view at least once.
	 */
	private void showOtherInfo(JniNetModuleStruct struct){
		if(LocalEnvironment.moreInfoView!=null){
			LocalEnvironment.moreInfoView.showValue(struct);
		}
	}
	
	private void showWaitDialog(){
		waitDlg.setCancelable(false);
		waitDlg.show();
	}
	
	/**
	 * Stops polling and sends the stop signal, then finishes through a START_FINISH message so the
	 * wake lock is released and finish runs on the handler's thread.
	 */
	private void quit(){
		isRun=false;
		exitIptvTest();
		showHandler.obtainMessage(START_FINISH).sendToTarget();
	}
	private void startFinish(){
		releaseWakeLock();
		finish();
	}
	/**
	 * Expects at least eight comma fields in this order: RTP lost, RTP jitter, TS lost, mdidf, PCR
	 * interval, PCR jitter, bits per second, TS packet count. An empty line only turns the
	 * indicators green; a non-numeric field makes Integer.parseInt throw.
	 */
	private void show(String line,String lastDescIp){
			tvTBLost.setBackgroundColor(Color.GREEN);
			tvTBError.setBackgroundColor(Color.GREEN);
			tvPatError.setBackgroundColor(Color.GREEN);
			tvPtsError.setBackgroundColor(Color.GREEN);
			if("".equals(line)){
				return;
			}
			String[] value=line.split(",");
			JniNetModuleStruct struct2=new JniNetModuleStruct();
			struct2.rtpPacketLost = Integer.parseInt(value[0]);
			struct2.rtpPacketJitter = Integer.parseInt(value[1]);

			struct2.tsPacketLost = Integer.parseInt(value[2]);
			struct2.mdidf = Integer.parseInt(value[3]);
			struct2.tsPacketPcrInterval = Integer.parseInt(value[4]);
			struct2.tsPacketPcrJitter = Integer.parseInt(value[5]);
			struct2.bps_perSecond = Integer.parseInt(value[6]);
			struct2.tsPacketCount=Integer.parseInt(value[7]);
			
			Double netMiss=Double.parseDouble(String.valueOf(struct2.tsPacketLost));
			Float mediaMiss=Float.parseFloat(String.valueOf(struct2.tsPacketCount));
			
			tsLost.setText(String.valueOf(struct2.tsPacketLost));
			tsDelay.setText(String.valueOf(struct2.mdidf));
			rtpLost.setText(String.valueOf(struct2.rtpPacketLost));
			rtpJitter.setText(String.valueOf(struct2.rtpPacketJitter));
			tsBandwidth.setText(String.valueOf(struct2.bps_perSecond));
			// Bandwidth is floored at 1,000,000: 7000000 stays 7000000, while 500000 or exactly
			// 1000000 both count as 1000000.
			long bandwidth=0;
			if(struct2.bps_perSecond>1000000){
				bandwidth=struct2.bps_perSecond;
			}
			else{
				bandwidth=1000000;
			}
			
			// Delay is capped at 100: an mdidf of 150 counts as 100, while 40 stays 40.
			long delay=0;
			if(struct2.mdidf<100){
				delay=struct2.mdidf;
			}
			else{
				delay=100;
			}
			
			// On a destination change the accumulators are cleared before this sample is added, so
			// it seeds the new channel's statistics alone.
			if("1".equals(lastDescIp)){//如果是否变过
				tempTotalDelay=0;
				tempTotalBandwidth=0;
				recordTotalCount=0;//通道改变刷新
			}
			
			tempTotalDelay+=delay;
			tempTotalBandwidth+=bandwidth;
			
			// The first sample writes the totals and min/max/average straight to the views; later
			// samples parse those texts back with Long.parseLong, so the views must hold plain
			// integers.
			if(recordTotalCount==0){
				tsTotalLost.setText(String.valueOf(struct2.tsPacketLost));
				tsTotalPackage.setText(String.valueOf(struct2.tsPacketCount));
				tsMinDelay.setText(String.valueOf(delay));
				tsMaxDelay.setText(String.valueOf(delay));
				tsAvgDelay.setText(String.valueOf(delay));
				tsMinBandwidth.setText(String.valueOf(bandwidth));
				tsMaxBandwidth.setText(String.valueOf(bandwidth));
				tsAvgBandwidth.setText(String.valueOf(bandwidth));
				
			}
			else{
				long minDelay,maxDelay,avgDelay;
				long tsPacketCount;
				long tsPacketLost;
				long minBandwidth,avgBandwidth,maxBandwidth;
				
				long oldMinDelay=Long.parseLong(String.valueOf(tsMinDelay.getText().toString()));
				long oldMaxDelay=Long.parseLong(String.valueOf(tsMaxDelay.getText().toString()));
				minDelay=oldMinDelay>=delay?delay:oldMinDelay;
				maxDelay=oldMaxDelay>delay?oldMaxDelay:delay;
				// Example: delays 20 then 40 give tempTotalDelay 60 with recordTotalCount 1, so
				// the average is 60/2 = 30; integer division drops any fraction.
				avgDelay=tempTotalDelay/(recordTotalCount+1);
				// the quality check below compares against the running average
				delay=avgDelay;
				
				long oldMinBandwidth=Long.parseLong(String.valueOf(tsMinBandwidth.getText().toString()));
				long oldMaxBandwidth=Long.parseLong(String.valueOf(tsMaxBandwidth.getText().toString()));
				minBandwidth=oldMinBandwidth>=bandwidth?bandwidth:oldMinBandwidth;
				maxBandwidth=oldMaxBandwidth<=bandwidth?bandwidth:oldMaxBandwidth;
				// Averaged the same way as delay, from the floored bandwidth sum.
				avgBandwidth=tempTotalBandwidth/(recordTotalCount+1);
				
				// Totals add each sample's lost and packet counts to the values shown, so they
				// grow until a reset sends a sample down the first-sample path.
				long oldTotalLost=Long.parseLong(String.valueOf(tsTotalLost.getText().toString()));
				tsPacketLost=struct2.tsPacketLost;
				tsTotalLost.setText(String.valueOf(oldTotalLost+tsPacketLost));
				
				tsPacketCount=Long.parseLong(String.valueOf(tsTotalPackage.getText().toString()))+struct2.tsPacketCount;
				tsTotalPackage.setText(String.valueOf(tsPacketCount));
				
				tsMinDelay.setText(String.valueOf(minDelay));
				tsMaxDelay.setText(String.valueOf(maxDelay));
				tsAvgDelay.setText(String.valueOf(avgDelay));
				
				tsMinBandwidth.setText(String.valueOf(minBandwidth));
				tsMaxBandwidth.setText(String.valueOf(maxBandwidth));
				tsAvgBandwidth.setText(String.valueOf(avgBandwidth));
			}
			recordTotalCount+=1;
			
			int deratio=2;
			int bound=8;
			
			// Poor when more than 8 TS packets were lost, or when mdidf is above both twice the
			// delay and 50. On a later sample the delay is the average, so average 30 and mdidf 70
			// gives 70 > 60 and 70 > 50, which is poor; on the first sample the delay is mdidf
			// capped at 100, so only the loss test can trigger.
			if(struct2.tsPacketLost>bound||(struct2.mdidf>(deratio*(delay)))&&(struct2.mdidf>50)){
				qualityInfo.setText("差");
				qualityColor.setBackgroundColor(Color.GRAY);
			}
			else{
				qualityInfo.setText("好");
				qualityColor.setBackgroundColor(Color.GREEN);
				
			}
			
			((ViewAnimator)findViewById(R.id.qualityContainer)).setDisplayedChild(1);
	}
	
	private final int DEFAULT_COLOR=Color.DKGRAY;
	/**
	 * Back and the Quit button confirm before quitting; the menu's exit item calls quit directly.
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
	public void onBackPressed() {
		quitDialog();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.FIRST, Menu.FIRST + 1, 1, "退出").setIcon(android.R.drawable.ic_menu_delete);
		menu.add(Menu.FIRST, Menu.FIRST + 2, 2, "其它信息").setIcon(android.R.drawable.ic_menu_info_details);
		menu.add(Menu.FIRST, Menu.FIRST + 3, 3, "保存").setIcon(android.R.drawable.ic_menu_save);
		menu.add(Menu.FIRST, Menu.FIRST + 4, 4, "历史记录").setIcon(android.R.drawable.ic_menu_recent_history);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case Menu.FIRST + 1:
			quit();
			break;
		case Menu.FIRST + 2:
			showMoreInfo();
			break;
		// the results to the history file, and the history file's records
		case Menu.FIRST + 3:
			saveDataFile();
			break;
		case Menu.FIRST + 4:
			showHistories();
			break;
		default:
			break;
		}
		return false;
	}
	/**
	 * Posts SHOW_HISTORY_INFO, resets the quality panel to its first child, then shows the history
	 * file's lines in a dialog.
	 */
	private void showHistories(){
		showHandler.obtainMessage(SHOW_HISTORY_INFO).sendToTarget();
		((ViewAnimator)findViewById(R.id.qualityContainer)).setDisplayedChild(0);
		
		List<String> fileList=FileUtil.readFileByLines("/sdcard/zznew/config/iptvtest/history.txt");
		
		HistoryView historyView=new HistoryView(this,fileList);
		Dialog dlg=new Dialog(this);
		dlg.setTitle("选择历史记录");
		dlg.setContentView(historyView);
		historyView.setContainDialog(dlg);
		dlg.show();
	}
	

	/**
	 * Given for both listener arguments of InputDialogView; it dismisses the dialog and saves with
	 * the description taken from inpView.
	 */
	private DialogInterface.OnClickListener doSaveInterface=new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			doSaveDataFile(inpView.getDescription());
		}
		
	};
	
	/**
	 * inpView is kept in a field because doSaveInterface reads the description from it when
	 * pressed.
	 */
	private void saveDataFile(){
		Dialog dlg=new Dialog(this);
		dlg.setTitle("输入描述");
		inpView=new InputDialogView(this,doSaveInterface,doSaveInterface);
		inpView.setContainDialog(dlg);
		dlg.setContentView(inpView);
		dlg.show();
	}
	
	/**
	 * Reads the whole history file, treating a null result as empty, appends one record and
	 * rewrites the file. Fields are pipe-separated: time, description, quality text, an
	 * always-empty color field, current TS lost, delay, RTP lost, jitter, bandwidth, then
	 * min/max/avg delay, min/max/avg bandwidth and total lost, followed by the details view's
	 * string or blank placeholders.
	 */
	private void doSaveDataFile(String description){
		List<String> fileList = FileUtil.readFileByLines("/sdcard/zznew/config/iptvtest/history.txt");
		if(fileList==null){
			fileList=new ArrayList<String>();
		}
        String qualityColor="";
        CharSequence qualityInfo=this.qualityInfo.getText();
        CharSequence tsLost=this.tsLost.getText();
        CharSequence tsDelay=this.tsDelay.getText();
        CharSequence rtpLost=this.rtpLost.getText();
        CharSequence rtpJitter=this.rtpJitter.getText();
        CharSequence tsBandwidth=this.tsBandwidth.getText();
        String currentTime;
        
		currentTime=sdf.format(new Date());
		String newRecord=currentTime+"|"+description+"|"+qualityInfo+"|"+qualityColor+"|"+tsLost+"|"+tsDelay+"|"+rtpLost
	                        	+"|"+rtpJitter+"|"+tsBandwidth;
		String addtionalString=newRecord+"|"+tsMinDelay.getText()+"|"+tsMaxDelay.getText()+"|"+tsAvgDelay.getText()+"|"+tsMinBandwidth.getText()+"|"+tsMaxBandwidth.getText()+"|"+tsAvgBandwidth.getText()+"|"+tsTotalLost.getText();
		newRecord=LocalEnvironment.moreInfoView!=null?addtionalString+"|"+LocalEnvironment.moreInfoView.toSaveString():addtionalString+"| | | | | | | | | | ";
		fileList.add(newRecord);
		FileUtil.writeFile("/sdcard/zznew/config/iptvtest/history.txt", fileList);
		DialogUtil.showCommonAlertDialog(this, "信息", "已成功保存！");
	}
	
	@SuppressLint("WrongConstant")
	private Handler showHandler=new Handler(){
		public void handleMessage(Message msg) {
			if(!Thread.currentThread().isInterrupted()){
				if (msg.obj instanceof ConnectSuccessSendMsg) {
					ServiceEngine.getServiceEngine().sendDataToService(new SetSwitchModeSignal(CmdMessage.MSG_SWITCH_MODE_SET.getValue()));
				} else if (msg.obj instanceof SetSwitchModeReply) {
					SetSwitchModeReply reply = (SetSwitchModeReply) msg.obj;
					if (!reply.isSuccess()) {
						ToastUtil.getInstance().toastShowS("切换模式失败！");
					}
				} else if (msg.obj instanceof StartIPTVReply) {
					isRun=true;
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							while (isRun) {
								ServiceEngine.getServiceEngine().sendDataToService(new GetIPTVSignal());
								SystemClock.sleep(3000);
							}
						}
					}).start();
					
				} else if (msg.obj instanceof GetIPTVReply) {
					GetIPTVReply reply = (GetIPTVReply) msg.obj;
					// Empty reply data is ignored, so it neither updates the display nor marks the
					// data invalid.
					if (!TextUtils.isEmpty(reply.getData())) {
						doGetResult(reply.getData());
					}
				} else if (msg.obj instanceof StopNormalSpeedIPTVSpeedTestReply) {
					StopNormalSpeedIPTVSpeedTestReply reply = (StopNormalSpeedIPTVSpeedTestReply) msg.obj;
					// A failed stop posts the failure text back to this handler as a new message.
					if (!reply.isSuccess) {
						showHandler.obtainMessage(10000, 
								getString(R.string.stop_iptv_test_failed)).sendToTarget();
					}
				}
				
				switch (msg.what) {
				case SHOW_HISTORY_INFO:
					doStop();
					break;
				case DEBUG_INFO:
					Toast.makeText(NormalSpeedIptvTestActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
					break;
				case 1:
					// The line and change flag come from the Bundle built by sendMsg.
					show(msg.getData().getString(KEY_LINE),msg.getData().getString(KEY_LASTDESCIP));//如果是0说明在同一频道内
					break;
				case SHOW_OTHERS:
					JniNetModuleStruct struct=(JniNetModuleStruct)msg.obj;
					showOtherInfo(struct);
					break;
				case DATA_INVALID:
					tvTBLost.setBackgroundColor(Color.RED);
					tvTBError.setBackgroundColor(DEFAULT_COLOR);
					tvPatError.setBackgroundColor(DEFAULT_COLOR);
					tvPtsError.setBackgroundColor(DEFAULT_COLOR);
					qualityInfo.setText("差");
					qualityColor.setBackgroundColor(Color.GRAY);
					((ViewAnimator)findViewById(R.id.qualityContainer)).setDisplayedChild(1);
					break;
				case START_FINISH:
					startFinish();
					break;
				case 2:
					showWaitDialog();
					break;
				// Raw reply text takes the same path as a GetIPTVReply; exceptions are swallowed
				// and the case falls into default, which does nothing.
				case 10001:
					try{
						doGetResult(msg.obj.toString());
					}catch(Exception e){
						
					}
				default:
					break;
				}
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Sets no change flag, so when used with code 1 the flag is null and show does not reset the
	 * accumulators.
	 */
	private void sendMsg(int what,String str){
		Message msg=new Message();
		msg.what=what;
		Bundle data=new Bundle();
		data.putString(KEY_LINE, str);
		msg.setData(data);
		showHandler.sendMessage(msg);
	}
	/**
	 * Queues the data line first and the struct second on the same handler, so show runs before
	 * showOtherInfo for the same sample.
	 */
	private void sendMsg(int what,String str,JniNetModuleStruct struct,String destIP){
		Message msg=new Message();
		msg.what=what;
		Bundle data=new Bundle();
		data.putString(KEY_LINE, str);
		data.putString(KEY_LASTDESCIP,destIP);
		msg.setData(data);
		showHandler.sendMessage(msg);
		showHandler.obtainMessage(SHOW_OTHERS,struct).sendToTarget();
	}
	
	/**
	 * Creates a new details view on each call and publishes it through LocalEnvironment, where
	 * later samples and saves reach it even after its dialog closes.
	 */
	private void showMoreInfo(){
		final MoreInfoView moreInfoView=new MoreInfoView(this);
		LocalEnvironment.moreInfoView=moreInfoView;
		Dialog dlg=new Dialog(this);
		dlg.setTitle("其它信息");
		dlg.setContentView(moreInfoView);
		moreInfoView.setContainDialog(dlg);
		LocalEnvironment.moreInfoView.getContainDialog().show();
	}
	
	/**
	 * Returns true only when the text is not blank, contains both marker words, splits into
	 * exactly 19 comma fields and carries a dataValid above 0. Everything before "dataValid" is
	 * dropped and newlines and spaces are removed, so "dataValid: 1,\n rtpPacketLost: 361" becomes
	 * "dataValid:1,rtpPacketLost:361". Fields are read by position; a trailing comma adds no field
	 * because split drops trailing empty strings.
	 */
	private boolean resolveData(String data,JniNetModuleStruct struct2){
		if(data.trim().equals("")){
			return false;
		}else{
			if(data.contains("dataValid") && data.contains("bps_perSecond")){
				data=data.substring(data.indexOf("dataValid"));
				data=data.replace("\n", "");
				data=data.replace(" ","");
				String[] arr=data.split(",");
			// 0	dataValid: 0,
		    // 1	rtpPacketLost: 361,
		    // 2	rtpPacketJitter: 0,
		    // 3	tsPacketLost: 31,
		    // 4	mdidf: 0(延迟),
		    // 5	tsPacketPcrInterval: 0(PCR间隔),
		    // 6	tsPacketPcrJitter: 0(PCR抖动),
		    // 7	bps_perSecond: 7000000(带宽),
				if(arr.length!=19){
					return false;
				}
				struct2.dataValid=parseToInt(arr[0],"dataValid:");
				struct2.rtpPacketLost=parseToInt(arr[1],"rtpPacketLost:");
				struct2.rtpPacketJitter=parseToInt(arr[2],"rtpPacketJitter:");
				struct2.tsPacketLost=parseToInt(arr[3],"tsPacketLost:");
				struct2.mdidf=parseToInt(arr[4],"mdidf:");
				struct2.tsPacketPcrInterval=parseToInt(arr[5],"tsPacketPcrInterval:");
				struct2.tsPacketPcrJitter=parseToInt(arr[6],"tsPacketPcrJitter:");
				struct2.bps_perSecond=parseToInt(arr[7],"bps_perSecond:");
				struct2.destMac=parseToString(arr[8],"destMac:");
				struct2.sourceMac=parseToString(arr[9],"sourceMac:");
				struct2.IPTos=parseToString(arr[10],"IPTos:");
				struct2.IPTTl=parseToString(arr[11],"IPTTl:");
				struct2.sourceIP=parseToString(arr[12],"sourceIP:");
				struct2.destIP=parseToString(arr[13],"destIP:");
				struct2.sourcePort=parseToString(arr[14],"sourcePort:");
				struct2.destPort=parseToString(arr[15],"destPort:");
				struct2.rtp_pt=parseToString(arr[16],"rtp_pt:");
				struct2.packetFormat=parseToString(arr[17],"packetFormat:");
				struct2.tsPacketCount=parseToInt(arr[18],"tsPacketCount:");
			
				if(struct2.dataValid>0){
					return true;
				}
			}
			return false;
		}
	}
	/**
	 * Removes the label, newlines and spaces, leaving the raw value text, which may be empty.
	 */
	private String parseToString(String arrDest,String replaceString){
		return arrDest.replace(replaceString, "").replace("\n","").replace(" ","");
	}
	/**
	 * Any value that is not a plain integer after the label, newlines and spaces are removed, such
	 * as one followed by a unit, is logged and read as 0.
	 */
	private int parseToInt(String arrDest,String replaceString){
		String cleaned=arrDest.replace(replaceString, "");
		cleaned=cleaned.replace("\n", "");
		cleaned=cleaned.replace(" ", "");
		try{
			return Integer.parseInt(cleaned);
		}catch(Exception e){
			LogcatUtil.d("解析错误："+arrDest+" replaceString："+replaceString);
			return 0;
		}
	}
	
	private void mockTestData(){
		JniNetModuleStruct struct=new JniNetModuleStruct();
		struct.dataValid=1;
		Random random=new Random();
		for(int i=0;i<10000000;i++){
			struct.rtpPacketLost=random.nextInt(100);
			struct.rtpPacketJitter=random.nextInt(100);
			struct.tsPacketLost=random.nextInt(100);
			struct.mdidf=random.nextInt(100);
			struct.tsPacketPcrInterval=random.nextInt(100);
			struct.tsPacketPcrJitter=random.nextInt(100);
			struct.bps_perSecond=random.nextInt(10000000);
			sendMsg(1, struct.rtpPacketLost+","+struct.rtpPacketJitter+","+struct.tsPacketLost+","+struct.mdidf+","
					+struct.tsPacketPcrInterval+","+struct.tsPacketPcrJitter+","+struct.bps_perSecond);
			SystemClock.sleep(500);
		}
	}
	
	private void startTimeCheck(){
	}

	/**
	 * A valid sample is flagged "1" when its destination IP differs from the previous one, and
	 * always for the first sample, since lastDestIP starts null. An invalid reply after the first
	 * valid one marks the display poor through DATA_INVALID.
	 */
	private void doGetResult(String dataRecv){
		if(dataRecv==null){
			return;
		}
		String lastDescIp="0";
		JniNetModuleStruct struct=new JniNetModuleStruct();
		if(resolveData(dataRecv,struct)){
				String destIP=lastDestIP;
				if(!struct.destIP.equals(destIP)){
					lastDescIp="1";
				}else{
					lastDescIp="0";
				}
			sendMsg(1, struct.rtpPacketLost+","+struct.rtpPacketJitter+","+struct.tsPacketLost+","+struct.mdidf+","
					+struct.tsPacketPcrInterval+","+struct.tsPacketPcrJitter+","+struct.bps_perSecond+","
					+struct.tsPacketCount, struct, lastDescIp);
			notIptvFirstTime=true;
			lastDestIP=struct.destIP;
			}
			if(struct.dataValid==0 && notIptvFirstTime){
				sendMsg(DATA_INVALID, "");
			}
			struct.dataValid=0;
			struct.rtpPacketLost=0;
			struct.rtpPacketJitter=0;
			struct.tsPacketLost=0;
			struct.tsPacketPcrInterval=0;
			struct.tsPacketPcrJitter=0;
			struct.bps_perSecond=0;
			struct.mdidf=0;
		}
	
	private void doStop(){
	}
	
}
