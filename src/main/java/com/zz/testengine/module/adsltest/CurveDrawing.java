/*
 * Custom view that paints the ADSL curve screen. It fills a grey background, and on the first draw
 * it sizes the charts from the view's dimensions and creates the chart controllers. It then draws
 * the four noise margin and attenuation curves with a legend row, followed by the four rate curves
 * with a second legend row.
 */
package com.zz.testengine.module.adsltest;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * 曲线显示
 * 
 * 
 */
public class CurveDrawing extends View
{

	/**
	 * Pixel width of each legend slot; the labels in a row start at x = 50, 180, 310 and 440.
	 */
	public final int	DEFAULT_VALUE	= 130;

	public CurveDrawing(Context context)
	{
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		Rect rect = new Rect();
		Paint paint = new Paint();

		rect.left = 0;
		rect.top = 0;
		rect.right = getWidth();
		// The grey background stops 7 pixels above the bottom edge of the view.
		rect.bottom = getHeight() - 7;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.rgb(0xcc, 0xcc, 0xcc));
		canvas.drawRect(rect, paint);

		// Getting the sizes needs the view's laid-out width and height, so this runs once, before
		// any chart is drawn. For a 800x600 view: CHART_HEIGHT_2 = 160, CHART_HEIGHT = 260, XStep
		// = 4, STEP_OF_X_COORD = 5.
		if (AdslEnvironment.firstDrawGraphics)
		{
			AdslEnvironment.firstDrawGraphics = false;
			ComcCharts.CHART_HEIGHT_2 = getHeight() / 3 - 40;
			ComcCharts.CHART_HEIGHT = getHeight() / 2 - 40;
			ChartConsts.XStep = getWidth() / 200;
			ChartConsts.STEP_OF_X_COORD = getWidth() / 160;
			ComcCharts.createAllChartControllers();
		}

		// Charts are painted in this order, so a later curve is drawn over an earlier one where
		// they overlap.
		ComcCharts.chartDSLSnr.drawChart(canvas);
		ComcCharts.chartDSLAttn.drawChart(canvas);
		ComcCharts.chartDSLRmtSnr.drawChart(canvas);
		ComcCharts.chartDSLRmtAttn.drawChart(canvas);

		// First legend row, 13 pixels tall at y 12 to 25; each label moves one slot to the right.
		rect.left = 50;
		rect.right = rect.left + DEFAULT_VALUE;
		rect.top = 12;
		rect.bottom = rect.top + 13;
		ComcCharts.chartDSLSnr.drawChartIdent(canvas, 12, rect, "下行噪声容限");
		rect.offset(DEFAULT_VALUE, 0);
		ComcCharts.chartDSLRmtSnr.drawChartIdent(canvas, 12, rect, "上行噪声容限");
		rect.offset(DEFAULT_VALUE, 0);
		ComcCharts.chartDSLAttn.drawChartIdent(canvas, 12, rect, "下行衰减");
		rect.offset(DEFAULT_VALUE, 0);
		ComcCharts.chartDSLRmtAttn.drawChartIdent(canvas, 12, rect, "上行衰减");

		ComcCharts.chartDSLMaxUpSpeed.drawChart(canvas);
		ComcCharts.chartDSLUpSpeed.drawChart(canvas);
		ComcCharts.chartDSLDownSpeed.drawChart(canvas);
		ComcCharts.chartDSLMaxDownSpeed.drawChart(canvas);

		rect.left = 50;
		rect.right = rect.left + DEFAULT_VALUE;
		// Second legend row sits 45 pixels below the chart height, under the upper chart area.
		rect.top = ComcCharts.CHART_HEIGHT + 45;
		rect.bottom = rect.top + 13;
		ComcCharts.chartDSLMaxUpSpeed.drawChartIdent(canvas, 12, rect, "最大上行速率");
		rect.offset(DEFAULT_VALUE, 0);
		ComcCharts.chartDSLMaxDownSpeed.drawChartIdent(canvas, 12, rect, "最大下行速率");
		rect.offset(DEFAULT_VALUE, 0);
		ComcCharts.chartDSLUpSpeed.drawChartIdent(canvas, 12, rect, "上行速率");
		rect.offset(DEFAULT_VALUE, 0);
		ComcCharts.chartDSLDownSpeed.drawChartIdent(canvas, 12, rect, "下行速率");

	}
}
