/*
 * Shows the status of a high-speed test that is waiting to start, with a button to stop it.
 * Creating it registers it in HighSpeedConst so that showWaitingStatus can reach it. Both status
 * updates and the stop request go through HighSpeedConst.showHandler, which must be set before the
 * button is tapped.
 */
package com.zz.testengine.module.highspeedtest.o;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zz.testengine.R;

public class HighSpeedWaitStartView extends LinearLayout {

    private Context context;


    public HighSpeedWaitStartView(Context context) {
        super(context);
        this.context  = context;
        HighSpeedConst.waitStartView = this;
        LayoutInflater.from(context)
                .inflate(R.layout.highspeed_start_wait_status,this);
        Button btnStopHighspeed = (Button) findViewById(R.id.btnStopHighspeed);
        btnStopHighspeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HighSpeedConst.showHandler.obtainMessage(HighSpeedConst.USER_STOP).sendToTarget();
            }
        });
    }

    public void showStatus(final String status){
        if(HighSpeedConst.showHandler!=null){
            // Posting moves the label update onto the handler's thread, so callers on any thread
            // can report status; with no handler set, the update is dropped.
            HighSpeedConst.showHandler.post(new Runnable() {
                @Override
                public void run() {
                    final TextView statusLable = (TextView) findViewById(R.id.statusLabel);
                    statusLable.setText(status);
                }
            });
        }

    }


}
