/*
 * Fills the view, except a 7-pixel strip at the bottom, with light grey and then draws three
 * tone-bit charts over it. On the first draw only, it sizes the shared chart constants from the
 * view's width and height and creates the chart controllers, which must exist before drawChart
 * runs.
 */
package com.zz.testengine.module.adsltest;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public class TonesView extends View {

	public TonesView(Context context) {
		super(context);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		Rect r = new Rect();
		Paint zPt = new Paint();
		r.left =0;
		r.top = 0;
		r.right = TonesView.this.getWidth();
		r.bottom = TonesView.this.getHeight() - 7;
		zPt.setStyle(Paint.Style.FILL);
		zPt.setColor(Color.rgb(0xcc, 0xcc, 0xcc));
		canvas.drawRect(r, zPt);
		// For example, a height of 600 gives CHART_HEIGHT 260 and CHART_HEIGHT_2 160, and a width
		// of 800 gives XStep 4 and STEP_OF_X_COORD 5.
		if (AdslEnvironment.firstDrawGraphics){
			AdslEnvironment.firstDrawGraphics = false;
			ComcCharts.CHART_HEIGHT_2 = TonesView.this.getHeight()/3 - 40;
			ComcCharts.CHART_HEIGHT = TonesView.this.getHeight()/2 - 40;
			ChartConsts.XStep = TonesView.this.getWidth() / 200;
			ChartConsts.STEP_OF_X_COORD = TonesView.this.getWidth() / 160;
			ComcCharts.createAllChartControllers();
		}
		ComcCharts.chartToneBits0.drawChart(canvas);
		ComcCharts.chartToneBits1.drawChart(canvas);
		ComcCharts.chartToneBits2.drawChart(canvas);
	}
}
