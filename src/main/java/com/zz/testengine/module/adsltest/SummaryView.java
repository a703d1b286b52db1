/*
 * Activity showing the minimum, maximum and average of each line metric from a LineAvgData. On
 * creation it publishes itself as AdslEnvironment.summaryView. dataChanged copies every statistic
 * into its text views, formatting attenuation, margin and power with one decimal and speeds as
 * whole numbers.
 */
package com.zz.testengine.module.adsltest;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.zz.testengine.R;

import java.text.DecimalFormat;

public class SummaryView extends Activity {
	
	/**
	 * Shared one-decimal pattern used by the double overload of displayValue.
	 */
	private DecimalFormat df = new DecimalFormat("0.0");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.adsl_summary);
		
		AdslEnvironment.summaryView = this;
	}
	
	private TextView findTv(int id) {
		
		TextView tv = (TextView) this.findViewById(id);
		return tv;
	}
	
	/**
	 * Goes through df, so the value is rounded to one decimal place.
	 */
	protected void displayValue(int textViewId, double value) {

		findTv(textViewId).setText(df.format(value));
	}
	
	/**
	 * Integer values are printed in full, with no grouping separators.
	 */
	protected void displayValue(int textViewId, int value) {

		findTv(textViewId).setText(value+"");
	}
	
	/**
	 * Fills every summary field from one LineAvgData: each metric is read through getMin, getMax
	 * and getAvg and converted to a primitive, which picks the displayValue overload. Returning
	 * early leaves the fields showing whatever they showed before.
	 */
	public void dataChanged(LineAvgData lineAvgData) {
		
		// no samples collected yet
		if(lineAvgData.getLocalAttn().getMin().doubleValue()>100000.0) return;
		
		//Attn
		displayValue(R.id.localAttnMin, lineAvgData.getLocalAttn().getMin().doubleValue());
		// Attenuation, margin and power use doubleValue, so they go through the one-decimal
		// overload, e.g. 23.46 shows as 23.5.
		displayValue(R.id.localAttnMax, lineAvgData.getLocalAttn().getMax().doubleValue());
		// The average is formatted the same way as the bounds, so all three columns share one
		// decimal.
		displayValue(R.id.localAttnAvg, lineAvgData.getLocalAttn().getAvg().doubleValue());
		//RemoteAttn
		displayValue(R.id.remoteAttnMin, lineAvgData.getRemoteAttn().getMin().doubleValue());
		displayValue(R.id.remoteAttnMax, lineAvgData.getRemoteAttn().getMax().doubleValue());
		displayValue(R.id.remoteAttnAvg, lineAvgData.getRemoteAttn().getAvg().doubleValue());
		
		//LocalMarg
		displayValue(R.id.localSnrMin, lineAvgData.getLocalMarg().getMin().doubleValue());
		displayValue(R.id.localSnrMax, lineAvgData.getLocalMarg().getMax().doubleValue());
		displayValue(R.id.localSnrAvg, lineAvgData.getLocalMarg().getAvg().doubleValue());
		//RemoteMarg
		displayValue(R.id.remoteSnrMin, lineAvgData.getRemoteMarg().getMin().doubleValue());
		displayValue(R.id.remoteSnrMax, lineAvgData.getRemoteMarg().getMax().doubleValue());
		displayValue(R.id.remoteSnrAvg, lineAvgData.getRemoteMarg().getAvg().doubleValue());
		
		//LocalPwr
		displayValue(R.id.localPwrMin, lineAvgData.getLocalPwr().getMin().doubleValue());
		displayValue(R.id.localPwrMax, lineAvgData.getLocalPwr().getMax().doubleValue());
		displayValue(R.id.localPwrAvg, lineAvgData.getLocalPwr().getAvg().doubleValue());
		//RemotePwr
		displayValue(R.id.remotePwrMin, lineAvgData.getRemotePwr().getMin().doubleValue());
		displayValue(R.id.remotePwrMax, lineAvgData.getRemotePwr().getMax().doubleValue());
		displayValue(R.id.remotePwrAvg, lineAvgData.getRemotePwr().getAvg().doubleValue());
		
		//upSpeed
		displayValue(R.id.upSpeedMin, lineAvgData.getUpSpeed().getMin().intValue());
		// Speeds use intValue, so they reach the int overload and show without a decimal part.
		displayValue(R.id.upSpeedMax, lineAvgData.getUpSpeed().getMax().intValue());
		displayValue(R.id.upSpeedAvg, lineAvgData.getUpSpeed().getAvg().intValue());
		//downSpeed
		displayValue(R.id.downSpeedMin, lineAvgData.getDownSpeed().getMin().intValue());
		displayValue(R.id.downSpeedMax, lineAvgData.getDownSpeed().getMax().intValue());
		displayValue(R.id.downSpeedAvg, lineAvgData.getDownSpeed().getAvg().intValue());
		
		//upMaxSpeed
		displayValue(R.id.maxUpSpeedMin, lineAvgData.getMaxUpSpeed().getMin().intValue());
		displayValue(R.id.maxUpSpeedMax, lineAvgData.getMaxUpSpeed().getMax().intValue());
		displayValue(R.id.maxUpSpeedAvg, lineAvgData.getMaxUpSpeed().getAvg().intValue());
		//downMaxSpeed
		displayValue(R.id.maxDownSpeedMin, lineAvgData.getMaxDownSpeed().getMin().intValue());
		displayValue(R.id.maxDownSpeedMax, lineAvgData.getMaxDownSpeed().getMax().intValue());
		displayValue(R.id.maxDownSpeedAvg, lineAvgData.getMaxDownSpeed().getAvg().intValue());
		
		//CRC
		displayValue(R.id.crcSum, lineAvgData.getCRC());
	}
	
}
