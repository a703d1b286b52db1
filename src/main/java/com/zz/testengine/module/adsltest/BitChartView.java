/*
 * Shows the bits chart layout and overlays a TonesView filling the parent, publishing that view
 * through AdslEnvironment.bitsShowView.
 */
package com.zz.testengine.module.adsltest;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.zz.testengine.R;

public class BitChartView extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adsl_bits_chart);
		
		TonesView bitsShowView = new TonesView(this);
		// Overwritten on each onCreate, so the shared reference always points at the newest
		// instance.
		AdslEnvironment.bitsShowView = bitsShowView;
		ViewGroup.LayoutParams vp = 
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 
						ViewGroup.LayoutParams.FILL_PARENT);
		addContentView(AdslEnvironment.bitsShowView, vp);
	}
}
