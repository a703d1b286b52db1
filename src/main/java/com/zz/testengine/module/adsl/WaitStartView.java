/*
 * Inflates a status panel, registers itself as AdslConst.waitStartView, sends message 500 to
 * AdslConst.showHandler when its stop button is pressed, and updates its status label through that
 * same handler.
 */
package com.zz.testengine.module.adsl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zz.testengine.R;

public class WaitStartView extends LinearLayout{
	
	private Context context;
	
	public WaitStartView(Context context){
		super(context);
		this.context = context;
		AdslConst.waitStartView = this;
		
		LayoutInflater.from(context).inflate(R.layout.adsl_start_wait_status, this);
		final Button stopAdslButton = (Button)this.findViewById(R.id.btnStopAdsl);
		stopAdslButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				//拨号停止
				AdslConst.showHandler.obtainMessage(500).sendToTarget();
			}
		});
	}
	
	public void showStatus(final String status){
		// If no handler exists, the text is silently dropped. The label is set inside the posted
		// Runnable, so the update runs on the handler's thread rather than the caller's.
		if(AdslConst.showHandler != null){
			AdslConst.showHandler.post(new Runnable(){
				public void run(){
					TextView lbShow = (TextView)WaitStartView.this.findViewById(R.id.statusLabel);
					lbShow.setText(status);
				}
			});
		}
	}
}
