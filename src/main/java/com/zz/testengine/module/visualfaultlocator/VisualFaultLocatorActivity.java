/*
 * Switches a red light source on, off or into modulation by sending EXT commands over a socket
 * held by Environment. onCreate wires the three buttons and opens the socket on a worker thread.
 * Each click sends one command on its own worker thread, and pressing back closes the socket
 * before finishing. Results return to the main thread through the Handler: what 1 carries the
 * reply in obj, and what 2 marks a failed request.
 */
package com.zz.testengine.module.visualfaultlocator;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.dalrevex.sdk.constant.ExtCmdMessage;
import com.zz.testengine.BaseActivity;
import com.zz.testengine.Environment;
import com.zz.testengine.R;

public class VisualFaultLocatorActivity extends BaseActivity implements View.OnClickListener {

	private Button mCWButton, m2HzButton, mCloseButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.visual_fault_locator_main);
		mCWButton = (Button) findViewById(R.id.btnVisaulFaultLocatorCW);
		m2HzButton = (Button) findViewById(R.id.btnVisaulFaultLocator2Hz);
		mCloseButton = (Button) findViewById(R.id.btnVisaulFaultLocatorClose);
		mCWButton.setOnClickListener(this);
		m2HzButton.setOnClickListener(this);
		mCloseButton.setOnClickListener(this);
		doInitPort();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the options menu stays empty.
		return true;
	}

	@Override
	public void onBackPressed() {
		// Replaces the default back handling: the socket is closed on a worker thread, and only
		// after that is the activity finished.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Environment.closeSocket();
				doFinish();
			}
		}).start();
	}

	private void doFinish() {
		finish();
	}

	private void doInitPort() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs off the main thread so opening the socket never stalls onCreate.
				Environment.initSocket();
			}
		}).start();
	}

	// sends the EXT command and passes the device's answer to the handler
	private void sendCmd(final ExtCmdMessage cmd) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// The request blocks this worker thread. The reply becomes msg.obj of a what-1
					// message, which sendToTarget queues to the handler's thread.
					handler.obtainMessage(1, Environment.request("EXT:" + cmd.getValue())).sendToTarget();
				} catch (Exception e) {
					// Any exception from the request is reported as what 2 with no obj.
					handler.obtainMessage(2).sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 1:
					@SuppressWarnings("unused")
					Object tip = msg.obj;
					break;
				case 2:

					break;

				}
			}
			super.handleMessage(msg);
		}

	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		// Each button maps to exactly one command; any other view id is ignored.
		switch (v.getId()) {
		case R.id.btnVisaulFaultLocatorCW:
			turnOnVisualFailtLocator();
			break;
		case R.id.btnVisaulFaultLocator2Hz:
			modulationVisualFailtLocator();
			break;
		case R.id.btnVisaulFaultLocatorClose:
			turnOffVisualFailtLocator();
			break;
		}
	}

	public void turnOnVisualFailtLocator() {
		sendCmd(ExtCmdMessage.EXT_TEST_ON_REDLIGHTSOURCE);
	}

	public void turnOffVisualFailtLocator() {
		sendCmd(ExtCmdMessage.EXT_TEST_OFF_REDLIGHTSOURCE);
	}

	public void modulationVisualFailtLocator() {
		sendCmd(ExtCmdMessage.EXT_TEST_MODULATION_REDLIGHTSOURCE);
	}
}
