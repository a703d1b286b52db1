/*
 * Runs two jobs from one screen: downloading files listed in a remote config over HTTP into
 * /sdcard/ponversion/, and sending a locally picked image file to a connected device through
 * ServiceEngine. At start a background thread fetches and parses the config, and the main-thread
 * handler shows it as a checkable list; the download button walks the checked positions and
 * streams each file. The upgrade path is a handshake: a file-selector broadcast supplies the path
 * and sends a start signal, the start reply launches an upload thread, and service replies,
 * timeouts and the end signal all meet in the one Handler. Worker threads and the handler share
 * the progress counters, the isRuning flag and a lock object that pauses the upload every 132
 * packets.
 */
package com.zz.testengine.module.upgrade;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.cmd.DownloadImageEndReply;
import com.dalrevex.sdk.service.replys.cmd.DownloadImageStartReply;
import com.dalrevex.sdk.service.replys.cmd.FileByteArrayReply;
import com.dalrevex.sdk.service.serviceread.ConnectSocketReadMsg;
import com.dalrevex.sdk.service.servicesend.ConnectSuccessSendMsg;
import com.dalrevex.sdk.service.servicesend.SocketConnectTimeOutSendMsg;
import com.dalrevex.sdk.service.signal.cmd.DownloadImageEndSignal;
import com.dalrevex.sdk.service.signal.cmd.DownloadImageStartSignal;
import com.dalrevex.sdk.service.signal.cmd.FileByteArraySignal;
import com.dalrevex.sdk.util.LogcatUtil;
import com.dalrevex.sdk.util.ToastUtil;
import com.zz.testengine.BaseActivity;
import com.zz.testengine.R;
import com.zz.testengine.VersionConst;
import com.zz.testengine.xml.PullXMLReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class UpgradeEngineActivity extends BaseActivity  implements View.OnClickListener  {
    private final String config = "androidfileconfig.xml";
    private ProgressBar progressBar = null;
	private TextView tv =null;
    private ProgressDialog progressDialog;
    /**
     * Byte count written or sent so far; worker threads write it and the handler reads it to draw
     * progress, and both the download and the upload reset and reuse it.
     */
    private int downLoadFilePosition = 0;
    private List<ConfigInfo> finalConfigInfos;
    /**
     * Total byte count for the current transfer and the divisor for percentages; downFile refuses
     * sizes of zero or less, and an empty upload file breaks out before any progress message, so
     * the handler never divides by zero.
     */
    private int fileSize = 0;
    private String fileName = "";
    /**
     * Set while the download thread runs, so a second tap on the download button is refused.
     */
    private boolean isDownloadNow = false;
    private  final String  TAG = "download";
	private ProgressBar connectProgress = null;
	/**
	 * Volatile because the UI thread sets it and the download thread polls it between files and
	 * after every 1 KB read.
	 */
	private volatile boolean forceStop = false;
	private final int MSG_SEND_FILE_END = 208;
    private final int MSG_FINISHED = 110;
    private final int MSG_SHOW_STATUS = 1;
	private final int MSG_SHOWUPGRADE_STATUS = 2;
	private final int MSG_FINISHUPGRADE_STATUS = 3;
	private final int MSG_DOWNLOAD_ERROR = 4;
	private final int MSG_SHOW_LIST = 7;
	private final int MSG_CONNECT_ERROR = 8;
	private final int MSG_SHOW_PROGRESS = 15;
	private final int MSG_STARTUPGRADE = 16;
	private String imgFilePath = null;
	/**
	 * Set by the cancel button so the end reply that follows a cancel shows no success or failure
	 * toast.
	 */
	private boolean flag = false;
	
    /**
     * Takes the chosen file path from the selector broadcast, shows the blocking progress dialog
     * and asks the service to start; the start reply then triggers upgrade().
     */
    private BroadcastReceiver filePathReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
        	if(intent.getAction().equals("com.zz.testengine.action.FILE_SELECTOR")) {
        		imgFilePath = intent.getStringExtra("path");
        		if(progressDialog != null) {
        			progressDialog.show();
                }
        		ServiceEngine.getServiceEngine().sendDataToService(new DownloadImageStartSignal());
        	}
        }
    };
	
	private int counter = 0;
	/**
	 * Shares the value 110 with MSG_FINISHED, so a message with this what also runs the
	 * MSG_FINISHED case in the switch below, and removeMessages(UPGRADE_FAIL) also drops pending
	 * MSG_FINISHED messages.
	 */
	private int UPGRADE_FAIL = MSG_FINISHED;
	/**
	 * Built on the main thread, so every branch runs on the UI thread; it receives both service
	 * objects, told apart by the type of msg.obj, and local what codes, and one message may match
	 * both kinds of check.
	 */
	private Handler handler = new Handler() {

		@SuppressLint("WrongConstant")
		public void handleMessage(Message msg) {
			if(!Thread.currentThread().isInterrupted()) {
				if(msg.obj instanceof ConnectSuccessSendMsg){
					Intent intent = new Intent(UpgradeEngineActivity.this, FSExplorerActivity.class);
					UpgradeEngineActivity.this.startActivity(intent);
				}else if(msg.obj instanceof SocketConnectTimeOutSendMsg) {
					ToastUtil.getInstance().toastShowS("没有连接到PMT-200，无法升级！");
				}else if(msg.obj instanceof DownloadImageEndReply) {
					DownloadImageEndReply reply = (DownloadImageEndReply)msg.obj;
					if(progressDialog != null) {
						progressDialog.dismiss();
						// The result code "0" means success; any other value is shown in the
						// failure toast and stops the upload loop.
						if(!flag) {
							if(reply.info.equals("0")) {
								ToastUtil.getInstance().toastShowS("升级成功，设备正在重启！");
							}else {
								ToastUtil.getInstance().toastShowS("升级失败,失败类型："+reply.info);
								isRuning = false;
							}
						}
					}
				}else if(msg.obj instanceof DownloadImageStartReply) {
					DownloadImageStartReply reply1 = (DownloadImageStartReply)msg.obj;
					upgrade();
				}else if (msg.obj instanceof FileByteArrayReply) {
					// Replies count only while isWait is set; the upload thread sets it before
					// each pause.
					if(!isWait.get()) {
						return;
					}else {
						synchronized (object) {
							// Wakes the upload thread from its wait; the thread only moves on once
							// this block releases the lock.
							object.notify();
							if(((FileByteArrayReply) msg.obj).upgradeSuccess) {
								// Each success cancels the pending timeout and pushes
								// MSG_SEND_FILE_END 5 s further out, so the end signal goes out
								// only 5 s after the last success reply with no newer one.
								handler.removeMessages(UPGRADE_FAIL);
								handler.removeMessages(MSG_SEND_FILE_END);
								handler.sendEmptyMessageDelayed(MSG_SEND_FILE_END, 5000);
							}else {
								isRuning = false;
								ServiceEngine.getServiceEngine().sendDataToService(new DownloadImageEndSignal());
								if(progressDialog != null) {
									progressDialog.dismiss();
								}
								ToastUtil.getInstance().toastShowS("升级失败");
								return;
							}
						}
					}
				}
			
				// The 5 s timeout set before each pause; it stops the loop and wakes the thread,
				// so a device that stays silent ends the upload.
				if(msg.what == UPGRADE_FAIL) {
					isRuning = false;
					synchronized (object) {
						object.notify();
					}
				}
				
				// Closes the session: wakes the worker, clears isRuning so its loop exits, and
				// tells the service the image transfer is over.
				if(msg.what == MSG_SEND_FILE_END){
					synchronized (object) {
						object.notify();
					}
					if(progressDialog != null) {
						progressDialog.dismiss();
					}
					isRuning = false;
					ServiceEngine.getServiceEngine().sendDataToService(new DownloadImageEndSignal());
				}
			 
				switch (msg.what) {
				case MSG_DOWNLOAD_ERROR:
					tv.setText("网络连接超时异常，请重试！");
					break;
				case MSG_SHOW_STATUS:
	
					// The long cast keeps position*100 from overflowing int on files over about 21
					// MB; e.g. 512 of 2048 bytes gives 512*100/2048 = 25%.
					progressBar.setProgress((int) ((long) downLoadFilePosition * 100 / fileSize));
					int i = (int) ((long) downLoadFilePosition * 100 / fileSize);
					tv.setText("正在下载 " + fileName + ":" + i + "%");
	
					break;
				case MSG_SHOWUPGRADE_STATUS:
					
					progressBar.setProgress((int) ((long) downLoadFilePosition * 100 / fileSize));
					int j = (int) ((long) downLoadFilePosition * 100 / fileSize);
					tv.setText("正在上传 " + fileName + ":" + j + "%");
					break;
				case MSG_FINISHUPGRADE_STATUS:
					tv.setText("上传升级文件完成，开始升级！");
					break;
	
				case MSG_FINISHED:
					tv.setText("下载 " + fileName + "完成！");
					progressBar.setProgress(100);
					break;
				case MSG_SHOW_LIST:
					connectProgress.setVisibility(View.INVISIBLE);
					show();
					break;
				case MSG_CONNECT_ERROR:
					connectProgress.setVisibility(View.INVISIBLE);
					Toast.makeText(UpgradeEngineActivity.this, "请设置网络连接！", Toast.LENGTH_LONG).show();
				break;
				case MSG_SHOW_PROGRESS:
					connectProgress.setVisibility(View.VISIBLE);
					break;
				// A bare code whose msg.obj must be set, since its toString() becomes the toast
				// text.
				case 10000: {
					Toast.makeText(UpgradeEngineActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
					break;
				}
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Monitor shared by the upload thread, which waits on it, and the handler, which notifies it.
	 */
	private Object object = new Object();
	private AtomicBoolean isWait = new AtomicBoolean(true);
	
	 /**
	  * Keeps the upload loop going; the cancel button, a failure reply, the timeout, the end
	  * message and onDestroy each clear it.
	  */
	 private boolean isRuning = false;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	isAdd = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upgrade_download);
        
        // Lets the service post its replies to this handler; onDestroy removes it again.
        ServiceEngine.getServiceEngine().addHandler(handler);
        progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在升级，请等待！");
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		// Cancelling stops the upload loop, sends the end signal and sets flag, so the end reply's
		// toast is suppressed.
		progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "取消升级", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				LogcatUtil.d("取消升级");
				isRuning = false;
				ServiceEngine.getServiceEngine().sendDataToService(new DownloadImageEndSignal());
				flag = true;
			}
		});
        progressBar = (ProgressBar) findViewById(R.id.down_pb);
        connectProgress = (ProgressBar) findViewById(R.id.progressBar);
        tv = (TextView) findViewById(R.id.textView);
        findViewById(R.id.btnQuit).setOnClickListener(this);
        findViewById(R.id.btn_download).setOnClickListener(this);
        findViewById(R.id.btnUpgrade).setOnClickListener(this);
        findViewById(R.id.btnShow).setOnClickListener(this);
        waitForConnect();
        
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zz.testengine.action.FILE_SELECTOR");
        // On Android 13 and above the receiver is registered as not exported, so broadcasts from
        // other apps are not delivered to it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(filePathReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(filePathReceiver, intentFilter);
        }
        
    }

	public void onClick(View paramView) {

		if (paramView.getId() == R.id.btnQuit) {
			// 退出
			dialog();
		} else if (paramView.getId() == R.id.btn_download) {
			// 下载
			if (isDownloadNow) {
				ToastUtil.getInstance().toastShowS("正在下载，请稍等！");
				return;
			} else {
				forceStop = false;
				startDownload(finalConfigInfos);
			}
		} else if (paramView.getId() == R.id.btnUpgrade) {
			// 升级
			ServiceEngine.getServiceEngine().sendDataToService(new ConnectSocketReadMsg());
		}else if(paramView.getId() == R.id.btnShow) {
			// Fetches the config again and rebuilds the list.
			waitForConnect();
		}
	}
	
	/**
	 * Fetches the config off the UI thread and reports through the handler: MSG_SHOW_LIST on
	 * success, MSG_CONNECT_ERROR on any exception, including network and parse failures.
	 */
	private void waitForConnect() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				sendMsg(MSG_SHOW_PROGRESS);
				try {
		    		  URL url = new URL(VersionConst.httpUrl() + "androidfileconfig.xml");
		    		  URLConnection cc = url.openConnection();
					  cc.connect();
					  InputStream is = cc.getInputStream();
					  List<ConfigInfo> configInfos = PullXMLReader.readXML(is);
					  // Written here on the worker thread; show() reads it later on the UI thread
					  // once MSG_SHOW_LIST arrives.
					  finalConfigInfos = configInfos;
		    		  is.close();
		    		  sendMsg(MSG_SHOW_LIST);
				} catch (Exception e) {
					sendMsg(MSG_CONNECT_ERROR);
				}
			}
		}).start();
	}
	private void show() {
		ListView listView = (ListView)findViewById(R.id.lv);
		final UpgradeAdapter adapter = new UpgradeAdapter(this);
		// A failed or missing fetch still gives the adapter an empty list rather than null.
		if(finalConfigInfos == null) {
			finalConfigInfos = new ArrayList<>();
		}
		adapter.init(finalConfigInfos);
		listView.setAdapter(adapter);
		listView.setItemsCanFocus(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				UpgradeAdapter.ViewHolder vh = (UpgradeAdapter.ViewHolder) view.getTag();
				vh.cBox.toggle();// 在每次获取点击的item时改变checkbox的状态
				
				// Records the checkbox state by list position in the adapter's static isSelected
				// map, which startDownload later walks; the key is used as an index into the
				// config list.
				UpgradeAdapter.isSelected.put(position, vh.cBox.isChecked());
			}
		});
	}
	/**
	 * Downloads each checked entry in turn on one background thread; a failure on one file posts
	 * MSG_DOWNLOAD_ERROR and the loop goes on to the next file.
	 */
	private void startDownload(final List<ConfigInfo> finalConfigInfos) {

		new Thread() {
			@Override
			public void run() {

				try {

					isDownloadNow = true;

					for (Map.Entry<Integer, Boolean> entry : UpgradeAdapter.isSelected
							.entrySet()) {
						if (forceStop) {
							break;
						}
						if (entry.getValue()) {

							ConfigInfo configInfo = finalConfigInfos
									.get(entry.getKey());

							String fileName = configInfo.getName();

							// A non-empty rename only changes the local file name; the request
							// still uses getName().
							if (configInfo.getRename() != null
									&& (!configInfo.getRename().equals(""))) {
								fileName = configInfo.getRename();
							}
							try {

								File pm = new File("/sdcard/ponversion/");

								if (!pm.isDirectory()) {
									pm.mkdirs();
								}

								String savePath = "/sdcard/ponversion/" + fileName;
								// Canonical paths resolve ".." segments, so a name like "../a.bin"
								// becomes /sdcard/a.bin and fails the prefix test; the trailing
								// separator in the base also rejects a sibling folder such as
								// /sdcard/ponversion2.
								if (!isInsideFolder(pm, new File(savePath))) {
									throw new IOException("Invalid file name: " + fileName);
								}

								UpgradeEngineActivity.this.fileName = fileName;
								// The remote name is URL-encoded as UTF-8, so for example a space
								// is sent as '+'.
								downFile(
										VersionConst.httpUrl()
												+  URLEncoder.encode(configInfo.getName(), "UTF-8"),
										savePath);
							} catch (Exception e) {
								handler.obtainMessage(MSG_DOWNLOAD_ERROR,
										e.getMessage()).sendToTarget();
								// Briefly pauses so the error text can be posted before the next
								// file starts.
								SystemClock.sleep(100);
								e.printStackTrace();
							}
						}
					}

					isDownloadNow = false;
				} catch (Exception e) {
					e.printStackTrace();
					isDownloadNow = false;
				}

			}
		}.start();
	}

	@Override
	protected void dialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认退出吗？");

		builder.setTitle("提示");

		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				// The download thread sees this at its next chunk or file check; the 500 ms sleep
				// on the UI thread gives it that time before the activity finishes.
				forceStop = true;
				SystemClock.sleep(500);
				dialog.dismiss();
				finish();
			}
		});

		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent paramKeyEvent)
	 {
		 // Only the first, non-repeated back press opens the exit dialog, so holding the key does
		 // not stack dialogs.
		 if((keyCode==KeyEvent.KEYCODE_BACK) && (paramKeyEvent.getRepeatCount() == 0))
		 {
			 dialog();
		 }
		 return false;
	 }	

	/**
	 * 下载sourcePath指向的文件并保存到savePath
	 * @throws IOException 
	 */
	public void downFile(String sourcePath, String savePath)
			throws IOException {

		URL url = new URL(sourcePath);// 取得Internet上此文件的下载地址
		URLConnection uc = url.openConnection();
		uc.setUseCaches(false);
		uc.setDoInput(true);
		uc.setDoOutput(false);
		uc.setConnectTimeout(10000);
		uc.setReadTimeout(10000);
		// Asking for identity encoding makes the content length the real byte count; if the server
		// sends none, getContentLength returns -1 and the file is refused below.
		uc.setRequestProperty("Accept-Encoding", "identity");
		// 取得输入流
		InputStream dis = uc.getInputStream();

		fileSize = uc.getContentLength();

		if (fileSize <= 0)
			throw new RuntimeException("文件为空！ ");
		if (dis == null)
			throw new RuntimeException("无法获取文件！");

		File fr = new File(savePath);// 在savePath路径下建立文件
		try {
			if (!fr.exists()) {
				fr.createNewFile();
			}
		} catch (IOException e) { 
			e.printStackTrace();
		}

		// Opening the stream truncates any file already at this path.
		FileOutputStream dos = new FileOutputStream(fr);
		int chars_read = 0;// 每次读到的字节数
		downLoadFilePosition = 0;// 初始化计数变量
		byte[] buf = new byte[1024];// 读取缓冲区
		while ((chars_read = dis.read(buf)) != -1) {

			if (forceStop) {
				// Leaves a partial file behind and skips MSG_FINISHED.
				return;
			}

			dos.write(buf, 0, chars_read);// 写入本地文件
			downLoadFilePosition += chars_read;// 计数变量累加
			sendMsg(MSG_SHOW_STATUS);
		}

		sendMsg(MSG_FINISHED);

	}

	/**
	 * Returns true only when the file's canonical path lies under the folder's.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String base = folder.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Posts a message carrying only the what code, with no obj.
	 */
	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}
	/**
	 * Streams the picked image in 1 KB packets on a worker thread; it must run only after the
	 * start reply, and it uses the same progress fields as the download.
	 */
	private void upgrade() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Set before the loop starts, since the loop runs only while this flag stays true.
				isRuning = true;
				String fileName = imgFilePath;
				if(imgFilePath == null) {
					ToastUtil.getInstance().toastShowS("请选择更新文件!");
					return;
				}
				InputStream dis = null;
				int chars_read = 0;
				byte[] buf = null;
				try {
					File file = new File(fileName);	
					dis = new FileInputStream(file);
					buf = new byte[1024];// 读取缓冲区
					fileSize = (int) file.length();
					downLoadFilePosition = 0;// 初始化计数变量
					int packageNumber = 0;
					do {
						chars_read = dis.read(buf);
						if (chars_read <= 0) {
							break;
						}
						synchronized (object) {
							downLoadFilePosition += chars_read;// 计数变量累加
							// A short read is the last packet, so it is copied into an array of
							// exact length; e.g. 1500 bytes give one full 1024 packet and then a
							// 476-byte one.
							if(chars_read < 1024) {//发送最后一包
								byte[] buff = new byte[chars_read];
								System.arraycopy(buf, 0, buff, 0, chars_read);
								new FileByteArraySignal(buff);
							}else if(chars_read == 1024) {
								new FileByteArraySignal(buf);
							}
							
							handler.sendEmptyMessage(MSG_SHOW_STATUS);
							//每发132包数据，暂停等待发送结果
							packageNumber++;
							// A 307200-byte file is 300 full packets, so the thread pauses after
							// packets 132 and 264 and then sends the last 36 packets without a
							// pause.
							if(packageNumber == 132) {
								isWait.set(true);
								handler.removeMessages(UPGRADE_FAIL);
								handler.sendEmptyMessageDelayed(UPGRADE_FAIL, 5000);
								LogcatUtil.d("等待");
								// wait releases the lock so the handler can notify; it returns on
								// a reply, on the timeout's notify, or after 5 s at most.
								object.wait(5000);
								
								packageNumber = 0;
							}
						}
						
					} while (isRuning);
				} catch (Exception e) {
					LogcatUtil.d("传输异常"+e.getMessage());
					// Any read or interrupt failure also ends the device session.
					ServiceEngine.getServiceEngine().sendDataToService(new DownloadImageEndSignal());
				}finally {
					if(dis != null) {
						try {
							dis.close();
						} catch (IOException e) {
						}
					}
				}
			}
		}).start();
	}
	
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Lets a running upload thread stop after its current packet, since no handler will answer
    	// it once it is removed.
    	isRuning = false;
    	unregisterReceiver(filePathReceiver);
    	ServiceEngine.getServiceEngine().removeHandler(handler);
    }
}
