/*
 * Y axis and point mapping for a chart whose scale bends at a middle value: values up to mVMidY
 * fill the lowest mCMidY pixels, and values above it are stretched over the rest up to mCMaxY.
 * Tick labels are drawn only over the upper part.
 */
package com.zz.testengine.module.adsltest;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import java.text.MessageFormat;

public class MaxDownChart extends ChartController {

	private double mVMidY;
	private double mVStepY2;
	private double mCMidY;

	public MaxDownChart(int xCoord, int yCoord, double vMidY, double vMaxY, double xStep, double vStepY, int midCoordY, int xSamples) {

		super(xCoord, yCoord, vMaxY, xStep, xSamples);
		mVMidY = vMidY;
		mVStepY2 = vStepY;
		mCMidY = midCoordY;
	}

	@Override
	protected void doDrawYCoord(Canvas canvas) {

		Rect r = new Rect();
		r.left = 1;
		r.right = mXCoordBase - 5;

		Paint paint = new Paint();
		paint.setColor(Color.rgb(0, 0, 0));

		// Example: mid 2048, max 8192 and step 2048 give count1 3 and labels 4M, 6M and 8M; a
		// range smaller than one step gives 0, so no ticks are drawn.
		int count1 = (int) ((mVMaxY - mVMidY + 1) / mVStepY2);
		double step1 = ((mCMaxY - mCMidY + 1.0) / (double) count1);

		for (int i = 1; i < count1 + 1; i++) {

			double vStartY1 = mVMidY;
			double vStep1 = mVStepY2;
			int y1 = (int) (mYCoordBase - mCMidY - (double) i * step1);
			canvas.drawLine(mXCoordBase, y1, mXCoordBase - 4, y1, paint);
			String lbl = MessageFormat.format("{0, number, integer}M", (int) ((vStartY1 + vStep1 * i) / (double) 1024));
			r.top = (int) (y1 - 6);
			r.bottom = (int) (y1 + 9);
			paint.setColor(mYAxisColor);
			Rect bounds = new Rect();
			paint.getTextBounds(lbl, 0, lbl.length(), bounds);
			canvas.drawText(lbl, r.right - bounds.width(), r.bottom - (r.bottom - r.top - bounds.bottom + bounds.top) / 2, paint);
		}

	}

	@Override
	protected Point getSamplePt(double v) {

		int xCoord = Math.min(mXSamples-1, mChartSamples) * mXStep + 1;
		if (xCoord < 0)
			xCoord = 0;

		int yCoord;

		// Example with mid 2048, mCMidY 50, max 8192 and mCMaxY 200: v 1024 maps to 25 pixels and
		// v 5120 to 125 pixels above the base.
		if (v <= mVMidY) {

			yCoord = (int) (v * mCMidY / mVMidY);
			if (yCoord < 0)
				yCoord = 0;

		} else {

			yCoord = (int) ((v - mVMidY) * ((double) mCMaxY - mCMidY) / (mVMaxY - mVMidY) + mCMidY);
			yCoord = Math.min(mCMaxY, yCoord);
		}

		Point pt = new Point();
		pt.x = mXCoordBase + xCoord;
		pt.y = mYCoordBase - yCoord;

		return pt;
	}
}
