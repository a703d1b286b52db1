/*
 * Dialog content that lists the ten address and protocol fields of a native result and can
 * serialize them. showValue writes the fields to TextViews and remembers the struct, and
 * toSaveString later joins the same fields with "|" in the same order. The hosting dialog is
 * registered through setContainDialog so that onCancel can close it.
 */
package com.zz.testengine.module.iptvtest;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrevex.sdk.pojo.iptv.JniNetModuleStruct;
import com.zz.testengine.R;

public class MoreInfoView extends LinearLayout {
	
	private Context context;
	
	private JniNetModuleStruct jniNetModuleStruct;
	
	private Dialog containDialog = null;
	
	/**
	 * Nine separators match the ten-field layout that toSaveString produces, so a line saved
	 * before showValue has the same column count.
	 */
	public final static String DEFAULT_LINE = " | | | | | | | | | ";
	
	public MoreInfoView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.iptv_moreinfo, this);
	}
	
	/**
	 * resid must name a view inside iptv_moreinfo; otherwise findViewById returns null and setText
	 * throws.
	 */
	private void displayValue(int resid, String value) {
		TextView tv = (TextView) findViewById(resid);
		tv.setText(value);
	}
	
	public void showValue(JniNetModuleStruct jniNetModuleStruct) {
		this.jniNetModuleStruct = jniNetModuleStruct;
		displayValue(R.id.sourceMac, jniNetModuleStruct.sourceMac);
		displayValue(R.id.descMac, jniNetModuleStruct.destMac);
		displayValue(R.id.sourceIP, jniNetModuleStruct.sourceIP);
		displayValue(R.id.descIP, jniNetModuleStruct.destIP);
		displayValue(R.id.sourcePort, jniNetModuleStruct.sourcePort);
		displayValue(R.id.destPort, jniNetModuleStruct.destPort);
		displayValue(R.id.iptos, jniNetModuleStruct.IPTos);
		displayValue(R.id.ipttl, jniNetModuleStruct.IPTTl);
		displayValue(R.id.rtp_pt, jniNetModuleStruct.rtp_pt);
		displayValue(R.id.packetFormat, jniNetModuleStruct.packetFormat);
	}
	
	
	public Dialog getContainDialog() {
		return containDialog;
	}

	public void setContainDialog(Dialog containDialog) {
		this.containDialog = containDialog;
	}

	public void onCancel(View view){
		// Does nothing when no dialog was registered.
		if ( containDialog != null ) {
			containDialog.dismiss();
		}
	}
	
	public String toSaveString(){
		StringBuffer sb = new StringBuffer();
		// StringBuffer appends a null field as the text "null", so the line still has ten columns.
		if(jniNetModuleStruct != null){
			sb.append(jniNetModuleStruct.sourceMac).append("|")
			.append(jniNetModuleStruct.destMac).append("|")
			.append(jniNetModuleStruct.sourceIP).append("|")
			.append(jniNetModuleStruct.destIP).append("|")
			.append(jniNetModuleStruct.sourcePort).append("|")
			.append(jniNetModuleStruct.destPort).append("|")
			.append(jniNetModuleStruct.IPTos).append("|")
			.append(jniNetModuleStruct.IPTTl).append("|")
			.append(jniNetModuleStruct.rtp_pt).append("|")
			.append(jniNetModuleStruct.packetFormat);
		} else {
			sb.append(DEFAULT_LINE);
		}
		return sb.toString();
	}

}
