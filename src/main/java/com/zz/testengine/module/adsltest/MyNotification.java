/*
 * Activity whose only work is showing the adsl_notification layout.
 */
package com.zz.testengine.module.adsltest;

import android.app.Activity;
import android.os.Bundle;

import com.zz.testengine.R;

public class MyNotification extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.adsl_notification);
	}
	
}
