/*
 * Queries the LAN interface configuration through the ServiceEngine and shows the service's text
 * replies. onCreate registers mhandler and wires the start and quit buttons. Start clears the
 * output and sends the query, and the handler appends each reply as it arrives, stripping the
 * command prefix from streamed lines. The handler is removed again in onDestroy.
 */
package com.zz.testengine.module.highspeedtest.o;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.PPPoeConfigReply;
import com.dalrevex.sdk.service.signal.ext.StartHighSpeedFTPTest;
import com.zz.testengine.BaseActivity;
import com.zz.testengine.R;
import com.dalrevex.sdk.constant.CmdMessage;

/**
 * LAN网络配置
 * 
 */
public class HighSpeedIfconfigTestActivity extends BaseActivity {


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.test_engine, menu);
		return true;
	}

		private final int ERROR_MESSAGE = -1;

		private final int FORCESTOP_MESSAGE = 0;

		private final int NORMAL_MESSAGE = 1;


		private EditText etData = null;

		private Handler mhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					// Config replies are appended as they are, and the switch below still runs on
					// the message's what code.
					if(msg.obj instanceof PPPoeConfigReply){
						PPPoeConfigReply reply = (PPPoeConfigReply) msg.obj;
						etData.append(reply.data);
					}
					switch (msg.what) {
					case FORCESTOP_MESSAGE:
						break;
					case NORMAL_MESSAGE:
						etData.append(msg.obj.toString() + "\n");
						break;
					case ERROR_MESSAGE:
					etData.append(msg.obj.toString() + "\n");
					break;
					case 10000:
					    // Replaces the whole output rather than appending.
					    etData.setText(msg.obj.toString() + "\n");
					    break;
					case 10001:
					    // Removes the command prefix and the END marker from streamed lines, so
					    // CMD:<code>,inet ... END becomes inet .... It then moves the cursor to
					    // the end so the newest text stays visible.
					    etData.append(msg.obj.toString().replace(IGNORE,"").replace("END","") + "\n");
					    etData.setSelection(etData.getText().length());
					    break;
				}
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Built from the ifconfig command code; this is the prefix removed from streamed lines in case
	 * 10001.
	 */
	private final String IGNORE = "CMD:" + CmdMessage.MSG_IFCONFIG_GET.getValue()+",";
	private volatile boolean findEnd = false;

		@SuppressLint("HandlerLeak")
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		setContentView(R.layout.lantest_ifconfigtest);
		ServiceEngine.getServiceEngine().addHandler(mhandler);

		etData = (EditText) findViewById(R.id.etData);
            android.widget.Button startbtn = (android.widget.Button) findViewById(R.id.start);
		startbtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
                etData.setText("");
				startCommandThread();
			}
		});

            android.widget.Button quitbtn = (android.widget.Button) findViewById(R.id.quit);
		quitbtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doQuit();
			}
		});


	}


    @Override
    public void onBackPressed(){
        finish();
        finish();
    }


	@Override
	protected void doQuit() {
	finish();
        }

		/**
		 * Sends the ifconfig query command to the service.
		 */
		private void startCommandThread() {
			// Reset before each query is sent.
			findEnd = false;
	ServiceEngine.getServiceEngine().sendDataToService(StartHighSpeedFTPTest.startHighSpeedIfconfig());
        }


		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Unregisters so that replies stop reaching this screen after it is destroyed.
			ServiceEngine.getServiceEngine().removeHandler(mhandler);
}
		}
