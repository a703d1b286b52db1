/*
 * Status panel inflated from adsl_status that publishes itself as AdslEnvironment.statusView. Its
 * history button sends a message with arg1 1002 to mainThreadHandler, and showStatus posts label
 * text through the same handler. The hide, show and isCanShowHistory methods use the button's
 * visibility as the flag for whether history is offered.
 */
package com.zz.testengine.module.adsltest;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zz.testengine.R;

public class StatusView extends LinearLayout {
	
	private Context context;
	
	public StatusView(Context context) {
		
		super(context);
		this.context = context;
		AdslEnvironment.statusView = this;

		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.adsl_status, this);
		
		Button btn = (Button) this.findViewById(R.id.btnHis1);
		btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Message msg = new Message();
				msg.arg1 = 1002; //显示历史记录
				AdslEnvironment.mainThreadHandler.sendMessage(msg);
			}
		});
	}
	
	public void showStatus(final String status) {
		
		// With no handler, the status text is dropped silently.
		if (AdslEnvironment.mainThreadHandler != null) {

			AdslEnvironment.mainThreadHandler.post(new Runnable() {

				@Override
				public void run() {

					TextView tv = (TextView) StatusView.this.findViewById(R.id.statusLabel);
					tv.setText(status);
				}
			});
		}
	}
	
	public void hideHisButton() {
		
		Button btn = (Button) this.findViewById(R.id.btnHis1);
		// INVISIBLE keeps the button's space in the layout, and isCanShowHistory then reports
		// false.
		btn.setVisibility(View.INVISIBLE);
	}

	public void showHisButton() {
		
		Button btn = (Button) this.findViewById(R.id.btnHis1);
		btn.setVisibility(View.VISIBLE);
	}
	
	public boolean isCanShowHistory() {
		
		Button btn = (Button) this.findViewById(R.id.btnHis1);
		return (btn.getVisibility() == View.VISIBLE);
	}
	
}
