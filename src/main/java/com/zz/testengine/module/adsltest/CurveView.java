/*
 * Activity that inflates the adsl_curves layout, then lays a full-window CurveDrawing over it and
 * publishes that view as AdslEnvironment.curveShowView so other code can reach it.
 */
package com.zz.testengine.module.adsltest;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.zz.testengine.R;

/**
 * 曲线显示
 * 
 * 
 */
public class CurveView extends Activity
{
	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adsl_curves);
		AdslEnvironment.curveShowView = new CurveDrawing(this);
		// -1 for both dimensions makes the drawing fill its parent.
		addContentView(AdslEnvironment.curveShowView, new ViewGroup.LayoutParams(-1, -1));
	}
}
