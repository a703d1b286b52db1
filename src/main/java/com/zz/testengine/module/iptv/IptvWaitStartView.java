/*
 * Waiting-dialog content that registers itself in IptvConst, sends USER_STOP through the shared
 * handler when its stop button is pressed, and shows status text sent from any thread.
 */
package com.zz.testengine.module.iptv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zz.testengine.R;

public class IptvWaitStartView extends LinearLayout {
	
	private Context context;
	
	public IptvWaitStartView(Context context) {
		super(context);
		this.context = context;
		IptvConst.waitStartView = this;
		LayoutInflater.from(context).inflate(R.layout.highspeed_start_wait_status, this);
		Button btnStopHighspeed = (Button) findViewById(R.id.btnStopHighspeed);
		btnStopHighspeed.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				IptvConst.showHandler.obtainMessage(IptvConst.USER_STOP).sendToTarget();
			}
		});
	}
	
	public void showStatus(final String status){
        if(IptvConst.showHandler!=null){
        	// Posting moves the TextView update onto the handler's thread, so worker threads such
        	// as the countdown can call this; with no handler set, the status is dropped.
        	IptvConst.showHandler.post(new Runnable() {
                @Override
                public void run() {
                    TextView labelTv = (TextView) findViewById(R.id.statusLabel);
                    labelTv.setText(status);
                }
            });
        }
    }

}
