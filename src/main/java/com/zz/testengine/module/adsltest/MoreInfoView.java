/*
 * LinearLayout base for an info panel that may sit inside a dialog; dataChanged does nothing here,
 * and onCancel closes the stored dialog when one was set.
 */
package com.zz.testengine.module.adsltest;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MoreInfoView extends LinearLayout {
	
	protected void displayValue(int textViewId, double value) {
		
		TextView tvIcon = (TextView)this.findViewById(textViewId);
		// Shows the raw double text, with no rounding.
		tvIcon.setText(value+"");
    }
	
	public MoreInfoView(Context context) {

		super(context);
	}
	
	private Dialog containDialog = null;
	
	public void dataChanged(LineData data) {}
	
	public Dialog getContainDialog() {
		
		return containDialog;
	}

	public void setContainDialog(Dialog containDialog) {
		
		this.containDialog = containDialog;
	}
	
	public void onCancel(View view) {

		if (containDialog != null)
			containDialog.dismiss();
	}
}
