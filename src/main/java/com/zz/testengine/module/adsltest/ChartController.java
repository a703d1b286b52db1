/*
 * Keeps a fixed-width window of chart points and paints it onto a Canvas as a line or histogram,
 * with optional background, axes and tick labels. Each value passed to addValue is converted to
 * pixels at once by getSamplePt, so stored points are screen coordinates rather than values; once
 * the window is full, new values scroll in from the right. freeze switches drawing to a copy so
 * the picture holds still while sampling continues, and animate switches back. Tick positions are
 * cached by calcAxisCoords, which must be called again after any base, range or step change and
 * before drawChart.
 */
package com.zz.testengine.module.adsltest;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;

public class ChartController {
	private boolean mFreezed;
	protected ArrayList<Point> mSamples;
	protected ArrayList<Point> mSamples2;
	/**
	 * Refers to mSamples normally and to mSamples2 while frozen.
	 */
	protected ArrayList<Point> mSamples4Draw;
	protected int mXStep;
	protected int mChartSamples;
	/**
	 * Pixel origin of the plot: its left edge and its baseline y, with values drawn upward from
	 * the baseline.
	 */
	protected int mXCoordBase;
	protected int mYCoordBase;
	protected int mXSamples;
	/**
	 * mXSamples is the window capacity in points; mCMaxY is the plot height in pixels onto which
	 * mVMaxY is mapped.
	 */
	protected int mCMaxY;
	Rect mChartRect;
	protected double mVMaxY;
	protected double mVStepY;
	private double mVMaxX;
	private int mSampleSec;
	int mLineColor;
	int mYAxisColor;
	private boolean mDrawBk;
	private boolean mDrawXAxis;
	private boolean mDrawYAxis;
	private boolean mDrawXCoord;
	private boolean mDrawYCoord;
	private double mVStepX;
	private boolean DummySwitch;

	public AxisCoordProc mXAxisCoordProc = null;
	public AxisCoordProc mYAxisCoordProc = null;
	public PointYProc mPointYProc = null;

	private int mChartType = ChartConsts.TYPE_LINE;
	private int mPenSize = 2;

	private int mCntAxisX;
	private ArrayList<Integer> mAxisX = new ArrayList<Integer>();
	private int mCntAxisY;
	private ArrayList<Integer> mAxisY = new ArrayList<Integer>();

	/**
	 * The x range is not a parameter: setSampleSec derives mVMaxX and mVStepX starts at 1.
	 * mLineColor stays unset until SetLineColor is called.
	 */
	public ChartController(int xSamples, int xStep, double vMaxY, double vStepY, int cMaxY) {
		mXSamples = xSamples;
		mXStep = xStep;
		mVMaxY = vMaxY;
		mVStepY = vStepY;
		mCMaxY = cMaxY;
		mFreezed = false;
		mSamples = new ArrayList<Point>();
		mSamples2 = new ArrayList<Point>();
		mSamples4Draw = mSamples;
		mChartSamples = 0;
		mXCoordBase = 0;
		mYCoordBase = 0;
		mDrawBk = true;
		mDrawXAxis = true;
		mDrawYAxis = true;
		mDrawXCoord = true;
		mDrawYCoord = true;
		setSampleSec(ChartConsts.SampleSec);
        mVStepX = 1.0;
        mYAxisColor = Color.rgb(0, 0, 0);
        DummySwitch = true;
	}
	
	public void setDrawXCoord(boolean b) {
		mDrawXCoord = b;
	}
	
	public void setDrawYCoord(boolean b) {
		mDrawYCoord = b;
	}
	
	public void setDrawXAxis(boolean b) {
		mDrawXAxis = b;
	}
	
	public void SetDrawYAxis(boolean b) {
		mDrawYAxis = b;
	}
	
	public void setXYCoordBase(int x, int y) {
		mXCoordBase = x;
		mYCoordBase = y;
	}
	
	public void setXCoordBase(int x) {
		mXCoordBase = x;
	}
	
	public void setYCoordBase(int y) {
		mYCoordBase = y;
	}

	/**
	 * x is the next slot, capped at the last one: with step 2 and 5 samples held, px = 5*2+1 = 11.
	 * y scales value by mCMaxY/mVMaxY and clamps it to 0..mCMaxY; for example, 12 with height 100
	 * and max 24 gives 50 pixels above the baseline.
	 */
	protected Point getSamplePt(double value) {
		Point p = new Point();
		int px = Math.min(mXSamples - 1, mChartSamples);
		px = px * mXStep + 1;
		if(px < 0) {
			px = 0;
		}
		p.x = mXCoordBase + px;
		int py;
		if(mPointYProc == null) {
			py = (int)(value * mCMaxY / mVMaxY);
			if(py > mCMaxY) {
				py = mCMaxY;
			}
			if(py < 0) {
				py = 0;
			}
		}else {
			py = mPointYProc.getPointY(value);
		}
		p.y = mYCoordBase - py;
		return p;
	}

	/**
	 * Returns without recording anything when mVMaxY is zero, because the scale would be
	 * undefined.
	 */
	public void addValue(double value) {
		if(mVMaxY == 0) {
			return;
		}
		Point p = getSamplePt(value);
		if(mChartSamples < mXSamples) {
			mSamples.add(p);
			mChartSamples++;
		}else {
			// Only y values shift and the x slots stay fixed, so the curve scrolls left by one
			// point and the oldest value drops out.
			for(int i = 1; i < mSamples.size(); i++) {
				mSamples.get(i - 1).y = mSamples.get(i).y;
			}
			int lastIndex = mSamples.size() - 1;
			mSamples.get(lastIndex).y = p.y;
		}
	}

	/**
	 * Copies each Point so that later addValue changes to mSamples do not show while frozen; a
	 * second freeze does nothing and keeps the first snapshot.
	 */
	public void freeze() {
		if(mFreezed) {
			return;
		}
		mFreezed = true;
		mSamples2.clear();
		for(Point pt : mSamples) {
			mSamples2.add(new Point(pt));
		}
		mSamples4Draw = mSamples2;
	}

	public void animate() {
		if(!mFreezed) {
			return;
		}
		mFreezed = false;
		mSamples4Draw = mSamples;
	}

	public void drawChart(Canvas canvas) {
		int BEYOND_X = 3;
		int BEYOND_Y = 3;
		// The frame is mXStep*mXSamples plus 3 pixels wide and mCMaxY plus 3 tall. For example,
		// base (30, 200), step 2, 160 samples and height 100 give x 30..353 and y 97..200.
		int endX = mXCoordBase + mXStep * mXSamples + BEYOND_X;
		int bottomY = mYCoordBase;
		int topY = bottomY - mCMaxY - BEYOND_Y;
		Rect r = new Rect();
		r.left = mXCoordBase;
		r.right = endX;
		r.top = topY;
		r.bottom = mYCoordBase;
		Paint p = new Paint();
		if(mDrawBk) {
			p.setStyle(Paint.Style.FILL);
			p.setColor(Color.rgb(255, 255, 255));
			canvas.drawRect(r, p);
		}

		p.setColor(Color.rgb(0, 0, 0));
		if(mDrawXAxis) {
			canvas.drawLine(mXCoordBase, bottomY, endX, bottomY, p);
		}
		if(mDrawYAxis) {
			canvas.drawLine(mXCoordBase, bottomY, mXCoordBase, topY - 1, p);
		}
		// Each x tick is a 2-pixel mark under the axis, with its label centred in a 44-by-11 box
		// just below. Without mXAxisCoordProc, the label is the tick's step multiple as an
		// integer.
		if(mDrawXCoord && mCntAxisX > 0 && mAxisX.size() > 0) {
			r.top = mYCoordBase + 2;
			r.bottom = r.top + 11;
			p.setColor(Color.rgb(0, 0, 0));
			for(int i = 0; i < mCntAxisX; i++) {
				double vCoord = mVStepX * (i + 1);
				int xPos = mAxisX.get(i);
				canvas.drawLine(xPos, mYCoordBase, xPos, mYCoordBase + 2, p);
				String label;
				if(mXAxisCoordProc != null) {
					label = mXAxisCoordProc.getAxisCoord("", vCoord);
				}else {
					label = MessageFormat.format("{0,number,integer}", (int)vCoord);
				}
				final int boxW = 22;
				r.left = xPos - boxW;
				r.right = xPos + boxW;
				Rect shape = new Rect();
				p.getTextBounds(label, 0, label.length(), shape);
				canvas.drawText(label, r.left + (r.width() - shape.width()) / 2,
						r.bottom - (r.height() - shape.height()) / 2, p);
			}
		}
		if(DummySwitch && mDrawYCoord && mCntAxisY > 0) {
			doDrawYCoord(canvas);
		}

		p.setStrokeWidth(mPenSize);
		p.setColor(mLineColor);
		switch(mChartType) {
		case ChartConsts.TYPE_HISTOGRAM:
			// Bars run from one pixel above the baseline up to each point. Points at the baseline,
			// meaning values of 0 or less, are skipped.
			for(int i = 0; i < Math.min(mChartSamples, mSamples4Draw.size()); i++) {
				Point pt = mSamples4Draw.get(i);
				if(pt.y < mYCoordBase) {
					canvas.drawLine(pt.x, mYCoordBase - 1, pt.x, pt.y, p);
				}
			}
			break;
		case ChartConsts.TYPE_LINE:
			try {
				Path path = new Path();
				int i = 0;
				// The path starts with moveTo at the first point and joins the rest in order; an
				// empty list gives an empty path.
				for(Point pt : mSamples4Draw) {
					if(i == 0) {
						path.moveTo(pt.x, pt.y);
					}else {
						path.lineTo(pt.x, pt.y);
					}
					i++;
				}
				p.setStyle(Paint.Style.STROKE);
				canvas.drawPath(path, p);
			}catch(Exception ex) {
				ex.printStackTrace();
			}
			break;
		}
	}

	public void setChartType(int chartType) {
		mChartType = chartType;
	}

	public void SetLineColor(int lineColor) {
		mLineColor = lineColor;
	}

	/**
	 * The tick count is floor((max + 0.45*step)/step), so a last tick up to 0.45 of a step past
	 * the max is kept. For example, y max 24 with step 5 gives floor(5.25) = 5 ticks at values
	 * 5..25. The default x range of 8 with step 1 and 160 samples at 2 pixels puts a tick every 40
	 * pixels. A zero step or max gives no ticks.
	 */
	public void calcAxisCoords() {
		mAxisX.clear();
		mAxisY.clear();
		if((mVStepX == 0) || (mVMaxX == 0)) {
			mCntAxisX = 0;
		}else {
			mCntAxisX = (int)Math.floor((mVMaxX + 0.45 * mVStepX) / mVStepX);
			if(mCntAxisX > 0) {
				for(int i = 0; i < mCntAxisX; i++) {
					mAxisX.add(mXCoordBase + (int)(mVStepX * (i + 1) * mXSamples * mXStep / mVMaxX));
				}
			}
		}
		if((mVStepY == 0) || (mVMaxY == 0)) {
			mCntAxisY = 0;
		}else {
			mCntAxisY = (int)Math.floor((mVMaxY + 0.45 * mVStepY) / mVStepY);
			if(mCntAxisY > 0) {
				for(int i = 0; i < mCntAxisY; i++) {
					mAxisY.add(mYCoordBase - (int)(mVStepY * (i + 1) * mCMaxY / mVMaxY));
				}
			}
		}
	}

	public void setDrawBk(boolean b) {
		mDrawBk = b;
	}

	/**
	 * Leaves only the series: the background, axes and tick labels are all turned off.
	 */
	public void setDrawChartOnly() {
		mDrawXAxis = false;
		mDrawYAxis = false;
		mDrawXCoord = false;
		mDrawYCoord = false;
		mDrawBk = false;
	}

	public void setYCoordRelated(double vMaxY, double vStepY) {
		mVMaxY = vMaxY;
		mVStepY = vStepY;
	}

	public void setXCoordRelated(double vMaxX, double vStepX) {
		mVMaxX = vMaxX;
		mVStepX = vStepX;
	}

	/**
	 * Draws the line colour marker followed by a caption.
	 * @param textSize caption text size
	 * @param rect area whose left edge and vertical middle place the marker
	 * @param text caption
	 */
	public void drawChartIdent(Canvas canvas, int textSize, Rect rect, String text) {
		final int LINE_IDENT_WIDTH = 16;
		final int LINE_IDENT_HEIGHT = 3;
		final int SPLITTER = 4;
		Paint p = new Paint();
		Rect r = new Rect();
		r.left = rect.left;
		r.right = rect.left + LINE_IDENT_WIDTH;
		// The 3-pixel marker ends at the vertical middle of rect. The caption starts 20 pixels
		// right of rect.left, with its baseline 4 pixels below the marker's top.
		r.top = (rect.bottom + rect.top) / 2 - LINE_IDENT_HEIGHT;
		r.bottom = r.top + LINE_IDENT_HEIGHT;
		p.setColor(mLineColor);
		p.setStyle(Paint.Style.FILL);
		canvas.drawRect(r, p);
		p.setTextSize(textSize);
		p.setStyle(Paint.Style.STROKE);
		p.setColor(Color.rgb(0, 0, 0));
		r.left += LINE_IDENT_WIDTH + SPLITTER;
		canvas.drawText(text, r.left, r.top + 4, p);
	}

	/**
	 * Also empties the frozen copy, so a frozen chart draws nothing until animate switches back to
	 * the live list.
	 */
	public void clearSamples() {
		mChartSamples = 0;
		mSamples.clear();
		mSamples2.clear();
	}

	public void setPenSize(int size) {
		mPenSize = size;
	}

	public void setYAxisColor(int clr) {
		mYAxisColor = clr;
	}

	public ArrayList<Point> getSampleData() {
		return mSamples;
	}
	
	public int getSampleCount() {
		return mChartSamples;
	}
	
	/**
	 * The count is capped at mXSamples, but every given point is appended after those already
	 * held.
	 */
	public void putDatas(int chartSamples, ArrayList<Point> sampleDatas) {
		mChartSamples = chartSamples >= mXSamples ? mXSamples : chartSamples;
		mSamples.addAll(sampleDatas);
	}

	/**
	 * Each y tick is a 4-pixel mark left of the axis. Its label is right-aligned 5 pixels left of
	 * the axis and centred in a 15-pixel band around the tick, with label colour taken from
	 * mYAxisColor.
	 */
	protected void doDrawYCoord(Canvas canvas) {
		int X_COORD_WIDTH = 4;
		final int SPLITTER = 5;
		Rect r = new Rect();
		if(mAxisY.size() > 0) {
			r.left = 1;
			r.right = mXCoordBase - SPLITTER;
			Paint p = new Paint();
			p.setColor(Color.rgb(0, 0, 0));
			p.setStrokeWidth(0);
			for(int i = 0; i < mCntAxisY; i++) {
				double vCoord = mVStepY * (i + 1);
				int yPos = mAxisY.get(i);
				canvas.drawLine(mXCoordBase, yPos, mXCoordBase - X_COORD_WIDTH, yPos, p);
				String label;
				if(mYAxisCoordProc != null) {
					label = mYAxisCoordProc.getAxisCoord("", vCoord);
				}else {
					label = MessageFormat.format("{0,number,integer}", (int)vCoord);
				}
				r.top = yPos - 6;
				r.bottom = yPos + 9;
				p.setColor(mYAxisColor);
				Rect tb = new Rect();
				p.getTextBounds(label, 0, label.length(), tb);
				canvas.drawText(label, r.right - tb.width(),
						r.bottom - (r.height() - tb.height()) / 2, p);
			}
		}
	}

	public void setPointYProc(PointYProc p) {
		mPointYProc = p;
	}

	public void setSampleSec(int sec) {
		mSampleSec = sec;
		// Integer arithmetic drops the fraction before storing the double: 3 seconds gives 485/60
		// = 8. Call calcAxisCoords afterwards to refresh the x ticks.
		mVMaxX = (mSampleSec * ChartConsts.MAX_SAMPLES_PER_CHART + 5) / 60;
	}
	
	/**
	 * Writes the count, then an x and a y int for every point in the live mSamples list, even
	 * while frozen.
	 */
	public void writeToStream(OutputStream out) throws IOException {
		DataOutputStream dataOut = new DataOutputStream(out);
		dataOut.writeInt(mChartSamples);
		ArrayList<Point> pts = getSampleData();
		for(Point pt : pts) {
			dataOut.writeInt(pt.x);
			dataOut.writeInt(pt.y);
		}
	}
	
	/**
	 * Reads the count, caps it at mXSamples, then reads that many x,y pairs; any further stored
	 * pairs stay unread in the stream. Points are taken as stored pixels, so they only line up if
	 * this chart's geometry matches the one that wrote them.
	 */
	public void loadFromStream(InputStream in) throws IOException {
		clearSamples();
		DataInputStream dataIn = new DataInputStream(in);
		int sampleCount = dataIn.readInt();
		mChartSamples = sampleCount >= mXSamples ? mXSamples : sampleCount;
		for(int i = 0; i < mChartSamples; i++) {
			Point pt = new Point();
			pt.x = dataIn.readInt();
			pt.y = dataIn.readInt();
			mSamples.add(pt);
		}
	}
}
