/*
 * Builds a description field over equal-width OK and cancel buttons. Each button goes through
 * fire, which hands its listener the dialog set with setContainDialog and the matching
 * DialogInterface button constant. Because of this, the same listeners can also serve as ordinary
 * dialog button listeners.
 */
package com.zz.testengine.module.adsltest;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Dialog content asking for a description. Its buttons call the given listeners with the
 * containing dialog, so setContainDialog must be called before it is shown; the listeners
 * dismiss the dialog themselves.
 */
public class InputDialogView extends MoreInfoView {

	private final EditText etDescription;

	public InputDialogView(Context context, final DialogInterface.OnClickListener okListener,
			final DialogInterface.OnClickListener cancelListener) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);

		etDescription = new EditText(context);
		etDescription.setHint("描述");
		// Single line, so Enter does not add a newline to the description.
		etDescription.setSingleLine(true);
		addView(etDescription, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		Button ok = new Button(context);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fire(okListener, DialogInterface.BUTTON_POSITIVE);
			}
		});
		Button cancel = new Button(context);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fire(cancelListener, DialogInterface.BUTTON_NEGATIVE);
			}
		});
		// Zero width with weight 1 gives each button half the row.
		buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		addView(buttons, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	private void fire(DialogInterface.OnClickListener listener, int which) {
		// Without a listener or a containing dialog, the press falls back to onCancel(this), so
		// the button never does nothing.
		if (listener != null && getContainDialog() != null) {
			listener.onClick(getContainDialog(), which);
		} else {
			onCancel(this);
		}
	}

	/**
	 * The entered text, trimmed; "" when nothing was entered.
	 */
	public String getDescription() {
		// For example, "  port 3 " returns "port 3".
		return etDescription.getText().toString().trim();
	}
}
