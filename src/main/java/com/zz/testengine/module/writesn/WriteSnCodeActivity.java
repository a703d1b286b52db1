/*
 * Manages a saved list of device IP addresses and opens the chosen one in a browser. onCreate
 * reads the address file, fills the dropdown and wires the buttons. Save and Remove change the
 * shared hashMap, then rewrite the whole file from it and rebuild the dropdown. The Set button
 * checks the host and posts message 1 to startHandler, which builds the URL and fires a view
 * intent. Quitting runs stopThread, whose worker thread messages finishHandler to call finish() on
 * the main thread.
 */
package com.zz.testengine.module.writesn;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dalrevex.sdk.util.ToastUtil;
import com.zz.testengine.BaseActivity;
import com.zz.testengine.R;
import com.zz.testengine.util.CommonUtil;
import com.dalrevex.sdk.util.FileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WriteSnCodeActivity extends BaseActivity{
	private AutoCompleteTextView etSnCodeUrl = null;
	private CheckBox chkWifi = null;
	public final String PREFIX = "http://";
	/**
	 * Used in split() as "\\|" because a bare "|" is a regex alternation and would split between
	 * every character.
	 */
	public final String SPLITCHAR = "|";
	public final String DEFAULTURL = "192.168.1.1";
	public final String DEFAULTSUBMASK = "255.255.255.0";
	 
	// 保存URL文件列表
	private List<String> urlList = new ArrayList<String>();
	private String TAG = "WriteSNCode";
	 
	// 暂存URL列表内容
	private Map<String, String> hashMap = new HashMap<String, String>();
	private ProgressBar progressBar = null;
	 
	private boolean is3GOpened = false;
	private boolean isWifi = false;
	@Override
	public void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.writesn_main);
 		etSnCodeUrl = (AutoCompleteTextView) findViewById(R.id.evSnCodeUrl);
		//确保最新的UrlList
		urlList = FileUtil.readFileByLines("/sdcard/zznew/config/writesncode/newUrlConfig.txt");
		// 获取主机列表（主机列表包含子网掩码部分）
		String[] tempUrliArr = urlList.toArray(new String[urlList.size()]);

		// 暂存ip变量
		String[] ipHostStringArr = new String[tempUrliArr.length];
		
		// 确保默认的URL先在这个位置
		if (hashMap.containsKey(DEFAULTURL) == false)
			hashMap.put(DEFAULTURL, DEFAULTURL);

		// 遍历保存历史URL列表，并在编辑框中显示
		int urlIndex = 0;
		for (int i = 0; i < tempUrliArr.length; i++) {
			// 获取主机列表
			ipHostStringArr[urlIndex] = tempUrliArr[i].split("\\" + SPLITCHAR)[0];
			// 去掉"http://"
			if (ipHostStringArr[urlIndex].startsWith(PREFIX))
				ipHostStringArr[urlIndex] = ipHostStringArr[urlIndex].replace(PREFIX, "");

			// 将URL保存在结构体中
			hashMap.put(ipHostStringArr[urlIndex], ipHostStringArr[urlIndex]);
			
			urlIndex++;
		}
		// With an empty file the dropdown still offers the default address; otherwise it lists
		// file hosts only, while hashMap also holds DEFAULTURL.
		if (ipHostStringArr.length == 0)
			ipHostStringArr = new String[] { DEFAULTURL };
		ArrayAdapter<String> urls = new ArrayAdapter<String>(
				WriteSnCodeActivity.this,
				android.R.layout.simple_dropdown_item_1line, ipHostStringArr);
		etSnCodeUrl.setAdapter(urls);
		etSnCodeUrl.setText(DEFAULTURL);
		etSnCodeUrl.setFocusable(true);
		etSnCodeUrl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				etSnCodeUrl.showDropDown();
			}
		});
		// Runs finish() on the thread that created it; stopThread's worker thread posts to it.
		finishHandler = new Handler() {
			public void handleMessage(Message msg) {
				
				finish();
			}
		};
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		
		
		startHandler=new Handler() {
			
			public void handleMessage(Message msg) {
				if(Thread.currentThread().isInterrupted())
				{
					
				}
				else
				{
					// Message -1 reports no network; message 1 comes from the Set button after its
					// IP check has passed.
					switch (msg.what) {
					case -1:
						ToastUtil.getInstance().toastShowL("请确认网络是否已经连接！");
						progressBar.setVisibility(View.INVISIBLE);
						break;
		 
					case 1:
						progressBar.setVisibility(View.INVISIBLE);
						String curUrlStringTmp = etSnCodeUrl.getText() != null
								&& !etSnCodeUrl.getText().toString().trim().equals("") ? etSnCodeUrl
								.getText().toString() : etSnCodeUrl.getHint()
								.toString();
						curUrlStringTmp = curUrlStringTmp.trim();
				 
						if (!(curUrlStringTmp).toLowerCase().contains(PREFIX))
							curUrlStringTmp = PREFIX + curUrlStringTmp;
						// Blocks the handler's thread for 200 ms before launching the intent.
						SystemClock.sleep(200);
						Uri uri = Uri.parse(curUrlStringTmp);  
						Intent it = new Intent(Intent.ACTION_VIEW, uri);  
						startActivity(it);     

						break;
					case 0:
						break;		
					}
					
				}
				
				super.handleMessage(msg);
			}	
		};
		
		if (hashMap.size() == 0)
		{
			etSnCodeUrl.setText(DEFAULTURL);
		}
	 
		((Button) findViewById(R.id.btnSave))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String curUrlStringTmp = null;
						// 获取Url和子网掩码
						curUrlStringTmp = etSnCodeUrl.getText() != null
								&& !etSnCodeUrl.getText().toString().trim()
										.equals("") ? etSnCodeUrl.getText()
								.toString()
								: etSnCodeUrl.getHint() != null
										&& !etSnCodeUrl.getHint().toString()
												.trim().equals("") ? etSnCodeUrl
										.getHint().toString() : null;
						if (curUrlStringTmp == null) {
							ToastUtil.getInstance().toastShowL("请输入ONU网址！");
							return;
						}
						// 检查curHostStringTmp是否为IP地址
						String checkHost = curUrlStringTmp.trim().replace("?",
								"/");
						checkHost = checkHost.replace("&", "/");
						checkHost = checkHost.replace("\\", "/");
						String tempFullUrl = curUrlStringTmp.trim();
						int index = checkHost.indexOf("/", 0);
						if (index > 0) {
							// 检查是否是IP地址
							checkHost = checkHost.substring(0, index);
						} else {
							checkHost = tempFullUrl;
						}
						if (CommonUtil.isIpAddress(checkHost) == false) {
							ToastUtil.getInstance().toastShowL("IP地址格式不对！");
							return;
						}

						/*
						 * 保存到文件获取最新状态的主机列表 同时保存指定的URL到列表中
						 */
						hashMap.put(curUrlStringTmp,
								curUrlStringTmp);
						StringBuffer buffer = new StringBuffer();
						// 简单的写文件即可
						String[] newTempUrliArr = new String[hashMap
								.size()];
						int tmpIndex = 0;
						// HashMap iteration order is unspecified, so the saved file and dropdown
						// order can differ from the order entries were added.
						for (String key : hashMap.keySet()) {
							newTempUrliArr[tmpIndex] = key;
							buffer.append(hashMap.get(key));
							buffer.append("\n");
							tmpIndex++;
						}

						// Rewrites the file with every entry, one per line, which onCreate parses
						// on the next start.
						FileUtil.writeFile(
								"/sdcard/zznew/config/writesncode/newUrlConfig.txt",
								buffer.toString());

						ArrayAdapter<String> urls = new ArrayAdapter<String>(
								WriteSnCodeActivity.this,
								android.R.layout.simple_dropdown_item_1line,
								newTempUrliArr);
						etSnCodeUrl.setAdapter(urls);
						ToastUtil.getInstance().toastShowL("保存成功！");
					}
				});
		((Button) findViewById(R.id.btnRemove))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 获取当前主机的值
						String curUrl = null;
						curUrl = etSnCodeUrl.getText() != null
								&& !etSnCodeUrl.getText().toString().trim()
										.equals("") ? etSnCodeUrl.getText()
								.toString()
								: etSnCodeUrl.getHint() != null
										&& !etSnCodeUrl.getHint().toString()
												.trim().equals("") ? etSnCodeUrl
										.getHint().toString() : null;
						if (curUrl == null) {
							ToastUtil.getInstance().toastShowL("请输入ONU网址！");
							return;
						}
						// Only an exact key match is removed; text that differs by spaces or the
						// "|" mask part leaves the map unchanged.
						hashMap.remove(curUrl);

						// 将URL保存在结构体中
						StringBuffer buffer = new StringBuffer();
						// 简单的写文件即可
						String[] newTempUrliArr = new String[hashMap
								.size()];
						int tmpIndex = 0;
						for (String key : hashMap.keySet()) {
							newTempUrliArr[tmpIndex] = key;
							buffer.append(hashMap.get(key));
							buffer.append("\n");
							tmpIndex++;
						}
						ArrayAdapter<String> urls = new ArrayAdapter<String>(
								WriteSnCodeActivity.this,
								android.R.layout.simple_dropdown_item_1line,
								newTempUrliArr);
						etSnCodeUrl.setAdapter(urls);
						// After removal the box shows the default address if nothing is left,
						// otherwise the host part of whichever entry the iterator yields first.
						if (hashMap.size() == 0)
						{
							etSnCodeUrl.setText(DEFAULTURL);
						}
						else
						{
							Iterator<Map.Entry<String, String>> hashMapLooper=hashMap.entrySet().iterator();
							String tmpStr=hashMapLooper.next().getValue();
							tmpStr=tmpStr.split("\\" + SPLITCHAR)[0];
							etSnCodeUrl.setText(tmpStr);
						}
						// The file is rewritten after the dropdown update, so the file and the
						// dropdown hold the same entries.
						FileUtil.writeFile(
								"/sdcard/zznew/config/writesncode/newUrlConfig.txt",
								buffer.toString());
						ToastUtil.getInstance().toastShowL("删除成功！");
					}
				});
		((Button) findViewById(R.id.btnSet))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Uses the same text-then-hint fallback and host check as Save, but stores
						// nothing.
						String curUrlStringTmp = etSnCodeUrl.getText() != null
								&& !etSnCodeUrl.getText().toString().trim().equals("") ? etSnCodeUrl
								.getText().toString() : etSnCodeUrl.getHint() != null
								&& !etSnCodeUrl.getHint().toString().trim().equals("") ? etSnCodeUrl
								.getHint().toString()
								: null;
						if (curUrlStringTmp == null)
						{
							ToastUtil.getInstance().toastShowL("请输入ONU网址！");
							return;
						}
						// 检查curHostStringTmp是否为IP地址
						String checkHost = curUrlStringTmp.trim().replace("?",
								"/");
						checkHost = checkHost.replace("&", "/");
						checkHost = checkHost.replace("\\", "/");
						String tempFullUrl = curUrlStringTmp.trim();
						int index = checkHost.indexOf("/", 0);
						if (index > 0) {
							// 检查是否是IP地址
							checkHost = checkHost.substring(0, index);
						} else {
							checkHost = tempFullUrl;
						}
						if (CommonUtil.isIpAddress(checkHost) == false) {
							Toast.makeText(WriteSnCodeActivity.this,
									"IP地址格式不对！", Toast.LENGTH_LONG).show();
							return;
						}
						
						// Hands off to startHandler case 1, which re-reads the box and opens the
						// URL.
						startHandler.obtainMessage(1).sendToTarget();
						return;

					}
				});
		((Button) findViewById(R.id.btnCancle))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						doQuit();
					}
				});
	}
 

	/**
	 * Returns true for a null view, null text or exactly "", but false for text made only of
	 * spaces.
	 */
	public static boolean isEmpty(EditText editText) {

		if (editText == null) {
			return true;
		}

		if ((editText.getText() == null)
				|| (editText.getText().toString().equals(""))) {
			return true;
		}

		return false;

	}
	/**
	 * Both handlers are created in onCreate, so stopThread and the Set button depend on onCreate
	 * having run.
	 */
	private Handler finishHandler;
	private Handler startHandler;
	private final String DEFAULT_PASSWORD = "PASSWORD_PLACEHOLDER";
	/*退出程序*/
	private void stopThread() {
		// 第一步：显示图形界面
		progressBar.setVisibility(View.VISIBLE);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		progressBar.layout(dm.widthPixels / 2 - 30, dm.heightPixels / 2 - 30,
				dm.widthPixels / 2 + 30, dm.heightPixels / 2 + 30);
		((Button) findViewById(R.id.btnCancle))
				.setClickable(false);
		// 第二步：开启线程
		new Thread(new Runnable() {
			// The worker thread only posts message 0; finish() itself runs in finishHandler.
			public void run() {
				// 通知主线程关闭窗口
				finishHandler.sendEmptyMessage(0);
				return;	
			}
		}).start();
		return;
	}
	 
	/**
	 * Asks for confirmation; only the positive button leads to stopThread, and the negative one
	 * just dismisses the dialog.
	 */
	protected void quitDialog() {
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setMessage("确认退出吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				stopThread();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
		
		
	}
	 
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Menu.FIRST is 1, so "退出" gets id 2 and "全部删除" gets id 3; onOptionsItemSelected switches
		// on these values.
		int base = Menu.FIRST;
		MenuItem item1 = menu.add(base, base + 1, base, "退出");
		item1.setIcon(android.R.drawable.ic_menu_delete);

		MenuItem item2 = menu.add(base, base + 2, base + 1, "全部删除");
		item2.setIcon(android.R.drawable.ic_menu_edit);

		return true;

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// 判断点击的哪个菜单项
		switch (item.getItemId()) {
		// Clears the map, the dropdown, the text, the hint and the file, so unlike Remove the
		// default address is not restored.
		case 3:
			{
				
				hashMap.clear();
				String[] ipHostStringArr = new String[0];
				ArrayAdapter<String> urls = new ArrayAdapter<String>(
						WriteSnCodeActivity.this,
						android.R.layout.simple_dropdown_item_1line,
						ipHostStringArr);
				etSnCodeUrl.setAdapter(urls);
				etSnCodeUrl.setHint("");
				etSnCodeUrl.setText("");
				FileUtil.writeFile("/sdcard/zznew/config/writesncode/newUrlConfig.txt", "");
				ToastUtil.getInstance().toastShowL("清楚删除成功！");
			
			}
			break;
		// Id 2 quits at once, with no confirmation dialog.
		case 2:
		{
			stopThread();
			break;
		}	
		
		}

		// Returns false for every item, including the two handled above.
		return false;
	}
	
	@Override
	protected void onDestroy() {
	
		super.onDestroy();
		
	}

}
