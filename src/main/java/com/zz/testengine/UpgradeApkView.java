/*
 * Builds a progress panel from the upgradeprogressdialog layout, with a status text and a progress
 * bar. showStatus posts each update through the handler given to setHandler, so it can be called
 * from a download thread. Before setHandler is called, updates are silently dropped.
 */
package com.zz.testengine;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class UpgradeApkView extends LinearLayout {

	private Handler showHandler;

	public UpgradeApkView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.upgradeprogressdialog,
				this);
	}
	
	public void setHandler(Handler showHandler) {
		this.showHandler = showHandler;
	}
	
	/**
	 * 更新数据setText()progressBar.setProgress()
	 * @param info
	 * @param progress
	 */
	public void showStatus(final String info , final int progress) {
		if (showHandler != null) {
			showHandler.post(new Runnable() {
				@Override
				public void run() {
					((TextView) (UpgradeApkView.this
							.findViewById(R.id.tvProgress))).setText(info);
					((ProgressBar) (UpgradeApkView.this
							.findViewById(R.id.downapk_pb)))
							.setProgress(progress);
				}
			});
		}
	}
}
