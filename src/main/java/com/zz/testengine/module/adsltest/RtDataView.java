/*
 * Activity showing live line figures. On creation it publishes itself as
 * AdslEnvironment.rtDataView and, if pLineListener exists, registers as its quality listener.
 * dataChanged then writes one LineData snapshot into the text views, and onQualityChanged redraws
 * a five-step quality bar through mainThreadHandler.
 */
package com.zz.testengine.module.adsltest;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.zz.testengine.R;

import java.text.DecimalFormat;

public class RtDataView extends Activity implements QualityListener {

	private final String TAG = "COMCADSL";

	/**
	 * The three arrays are indexed by quality level 0 to 4 and must keep the same order and
	 * length, since onQualityChanged walks indexes 0 to 4.
	 */
	private static final int qViewIds[] = { R.id.qualityBad, R.id.qualityNormal, R.id.qualityOk, R.id.qualityGood, R.id.qualityGreat };
	private static final int qTextIds[] = { R.id.qualityBadTxt, R.id.qualityNormalTxt, R.id.qualityOkTxt, R.id.qualityGoodTxt, R.id.qualityGreatTxt };
	private static final String qTexts[] = { "差 ", "一般", "良好", "好", "很好" };
	private static final int bkLight = Color.rgb(0, 255, 0);
	private static final int bkDark = Color.rgb(204, 204, 204);

	/**
	 * Starts at -2, which is outside every level and also not -1, so the first quality report
	 * always redraws.
	 */
	private int mQuality = -2;
	private DecimalFormat df = new DecimalFormat("0.0");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.adsl_rt_data);

		AdslEnvironment.rtDataView = this;
		if (AdslEnvironment.pLineListener != null)
			AdslEnvironment.pLineListener.setQualityListener(this);
	}

	private TextView findTv(int id) {

		TextView tv = (TextView) this.findViewById(id);
		return tv;
	}

	/**
	 * One decimal place, e.g. 12.34 shows as 12.3.
	 */
	protected void displayValue(int textViewId, double value) {

		findTv(textViewId).setText(df.format(value));
	}

	protected void displayValue(int textViewId, int value) {

		findTv(textViewId).setText(value + "");
	}

	public void dataChanged(LineData lineData) {

		displayValue(R.id.localAttn, lineData.getLocalAttn());
		displayValue(R.id.remoteAttn, lineData.getRemoteAttn());
		displayValue(R.id.localSnr, lineData.getLocalMarg());
		displayValue(R.id.remoteSnr, lineData.getRemoteMarg());
		displayValue(R.id.localPwr, lineData.getLocalPwr());
		displayValue(R.id.remotePwr, lineData.getRemotePwr());

		displayValue(R.id.downCRC, lineData.getDownSFErr());
		displayValue(R.id.upCRC, lineData.getUpSFErr());
		// The FEC fields show the mean of the corrected and uncorrected counts.
		displayValue(R.id.upFEC, (lineData.getUPRSCorr() + lineData.getUPRSUnCorr()) / 2);
		displayValue(R.id.downFEC, (lineData.getDOWNRSCorr() + lineData.getDOWNRSUnCorr()) / 2);

		displayValue(R.id.downHEC, lineData.getDownHEC());
		displayValue(R.id.upHEC, lineData.getUpHEC());
		displayValue(R.id.downOCD, lineData.getDownOCD());
		displayValue(R.id.upOCD, lineData.getUpOCD());
		displayValue(R.id.downLCD, lineData.getDownLCD());
		displayValue(R.id.upLCD, lineData.getUpLCD());
		displayValue(R.id.downES, lineData.getDownEs());
		displayValue(R.id.upES, lineData.getUpEs());
		displayValue(R.id.downSES, lineData.getDownSES());
		displayValue(R.id.upSES, lineData.getUpSES());
		displayValue(R.id.downBitErrors, lineData.getDownBitErrors());
		displayValue(R.id.upBitErrors, lineData.getUpBitErrors());

		displayValue(R.id.upSpeed, lineData.getUpSpeed());
		displayValue(R.id.downSpeed, lineData.getDownSpeed());
		displayValue(R.id.maxUpSpeed, lineData.getMaxUpSpeed());
		displayValue(R.id.maxDownSpeed, lineData.getMaxDownSpeed());
		// Percentage of current over maximum speed, e.g. 2048 of 4096 gives 50; a zero maximum
		// shows 0 instead of dividing.
		displayValue(R.id.upRate, lineData.getMaxUpSpeed() != 0 ? (lineData.getUpSpeed() * 100 / lineData.getMaxUpSpeed()) : 0);
		displayValue(R.id.downRate, lineData.getMaxDownSpeed() != 0 ? (lineData.getDownSpeed() * 100 / lineData.getMaxDownSpeed()) : 0);

		findTv(R.id.standard).setText(lineData.getStandard());
		// stFAST gets one label, and every other speed type gets the other.
		if (lineData.getSpType() == LineData.SpeedType.stFAST)
			findTv(R.id.tvFast).setText("快速");
		else
			findTv(R.id.tvFast).setText("交织");
	}

	@Override
	public void onQualityChanged(final int quality) {

		// Redraws only on a new level, except that while EqTesting is false every report redraws.
		if (quality != mQuality || (AdslEnvironment.EqTesting == false)) {

			mQuality = quality;

			// The view work is posted rather than run here, so it executes on the handler's
			// thread.
			AdslEnvironment.mainThreadHandler.post(new Runnable() {

				@Override
				public void run() {

					ViewAnimator qualityContainer = (ViewAnimator) findViewById(R.id.qualityContainer);

					// -1 switches the animator to child 0; any other value shows the bar in child
					// 1.
					if (quality == -1) {

						qualityContainer.setDisplayedChild(0);

					} else {

						qualityContainer.setDisplayedChild(1);

						for (int i = 0; i <= 4; i++) {

							int qViewId = qViewIds[i];
							int qTextId = qTextIds[i];

							TextView qTextTv = (TextView) findViewById(qTextId);
							TextView qViewTv = (TextView) findViewById(qViewId);

							qTextTv.setText("");
							// Example: quality 2 lights bars 0 to 2 green, greys bars 3 and 4, and
							// writes text only under bar 2; a value above 4 lights all bars with
							// no text.
							if (quality >= i) {

								qViewTv.setBackgroundColor(bkLight);
								if (quality == i)
									qTextTv.setText(qTexts[i]);

							} else
								qViewTv.setBackgroundColor(bkDark);
						}
					}
				}
			});
		}
	}
}
