/*
 * Builds and holds, as shared static fields, the chart controllers for a DSL test screen: an
 * SNR/attenuation group, a line-speed group and three tone-bit charts. createAllChartControllers
 * must run before any field is used or cleared, since every field starts null; it sizes,
 * positions, colours and labels each chart. Charts in one group get the same base point, so later
 * charts in a group are drawn over the first one's area. clearAllChartDatas empties every chart's
 * samples between runs, while GetBandwidth and CRCPointYProc are helpers for scaling values.
 */
package com.zz.testengine.module.adsltest;

import android.graphics.Color;

import java.text.MessageFormat;

public class ComcCharts {
	public static ChartController chartDSLSnr;
	public static ChartController chartDSLAttn;
	public static ChartController chartDSLRmtSnr;
	public static ChartController chartDSLRmtAttn;
	
	public static ChartController chartDSLUpSpeed;
	public static ChartController chartDSLDownSpeed;
	public static ChartController chartDSLMaxUpSpeed;
	public static MaxDownChart chartDSLMaxDownSpeed;
	
	public static ChartController chartToneBits0;
	public static ChartController chartToneBits1;
	public static ChartController chartToneBits2;
	
	private static final int CHART1_LEFT_X = 30;
	/**
	 * Public and mutable, but only read while createAllChartControllers runs; the int is passed by
	 * value, so changing it afterwards does not alter charts already built.
	 */
	public static int CHART_HEIGHT = 270;
	public static int CHART_HEIGHT_2 = 173;
	private final static int CHART_HEIGHT_SHORT = 122;
	/**
	 * Y-axis label for the SNR/attenuation charts: the value is cut to an int before formatting,
	 * so 12.7 prints as "12".
	 */
	private static AxisCoordProc SnrAttnDispProc = new AxisCoordProc() {
        public String getAxisCoord(String orgTxt, double val){
        	return MessageFormat.format("{0,number,integer}", (int)val);
        }
	};

	/**
	 * Maps a value to one of five fixed point heights: 0 or less gives 0, up to 3 gives 5, up to 6
	 * gives 9, under 10 gives 13, and 10 or more gives 17; for example 7 falls through to 13.
	 */
	public static PointYProc CRCPointYProc = new PointYProc() {		
		public int getPointY(double val) {
			if (val > 0) {
				if(val >= 10) return 17;
				if(val > 6) return 13;
				if(val > 3) return 9;
				return 5;
			}
			else return 0;
		}
	};

	/**
	 * Rounds a rate up to the next of 32, 64, 128, 256 or 512, with strict comparisons so 64
	 * itself yields 128; for example 100 gives 128 and anything up to 32 gives 32.
	 */
	public static int GetBandwidth(double rate) {
		if(rate > 32) {
			if (rate > 512) {
				// Above 512 the result is a multiple of 1024 taken from floor((rate + 511) /
				// 1024): 600 gives 1024, 1500 gives 1024 and 1537 gives 2048.
				return 1024 * (int)Math.floor((rate + 511) / 1024);
			}
			if(rate < 64) return 64;
			if(rate < 128) return 128;
			if(rate < 256) return 256;
			return 512;
		}
		return 32;
	}
	
	public static void createAllChartControllers() {
		// DispMaxSn and DSteps are reassigned with tone-chart values further down, so the tone
		// section relies on running after the DSL groups.
		int StartYPos = 10, DispMaxSn = 63, DSteps = 10;
		
		// Base Y of the first group: 10 + 270 + 1 = 281.
		StartYPos += CHART_HEIGHT + 1;
		
		// SNR chart: 160 samples, Y range 0–63 in steps of 10; it is the only chart in this group
		// that calls calcAxisCoords.
		chartDSLSnr = new ChartController(160,
				ChartConsts.STEP_OF_X_COORD, DispMaxSn, DSteps, CHART_HEIGHT);
		chartDSLSnr.setXYCoordBase(CHART1_LEFT_X, StartYPos);
		chartDSLSnr.setChartType(2);
		chartDSLSnr.SetLineColor(Color.rgb(0, 0, CHART_HEIGHT));
		chartDSLSnr.mYAxisCoordProc = SnrAttnDispProc;
		chartDSLSnr.calcAxisCoords();
		
		// The attenuation chart and both remote charts reuse the SNR chart's size, scale and base
		// point and differ only in colour, so they line up with its axes.
		chartDSLAttn = new ChartController(160,
				ChartConsts.STEP_OF_X_COORD, DispMaxSn, DSteps, CHART_HEIGHT);
		chartDSLAttn.setXYCoordBase(CHART1_LEFT_X, StartYPos);
		chartDSLAttn.setChartType(2);
		chartDSLAttn.SetLineColor(Color.rgb(255, 0, 0));
		chartDSLAttn.mYAxisCoordProc = SnrAttnDispProc;
		chartDSLAttn.setDrawChartOnly();

		chartDSLRmtSnr = new ChartController(160,
				ChartConsts.STEP_OF_X_COORD, DispMaxSn, DSteps, CHART_HEIGHT);
		chartDSLRmtSnr.setXYCoordBase(CHART1_LEFT_X, StartYPos);
		chartDSLRmtSnr.setChartType(2);
		chartDSLRmtSnr.SetLineColor(Color.rgb(0, 255, 0));
		chartDSLRmtSnr.mYAxisCoordProc = SnrAttnDispProc;
		chartDSLRmtSnr.setDrawChartOnly();

		chartDSLRmtAttn = new ChartController(160,
				ChartConsts.STEP_OF_X_COORD, DispMaxSn, DSteps, CHART_HEIGHT);
		chartDSLRmtAttn.setXYCoordBase(CHART1_LEFT_X, StartYPos);
		chartDSLRmtAttn.setChartType(2);
		chartDSLRmtAttn.SetLineColor(Color.rgb(136, 34, 60));
		chartDSLRmtAttn.mYAxisCoordProc = SnrAttnDispProc;
		chartDSLRmtAttn.setDrawChartOnly();

		// Speed group base: 281 + 270 + 30 = 581.
		StartYPos += CHART_HEIGHT + 30;

		int dLabels = 16;

		int MaxDownSpeed = 4096;
		// Y range 0–4100 with a step of 4096 / 16 = 256.
		chartDSLUpSpeed = new ChartController(160,
				ChartConsts.STEP_OF_X_COORD, 4100, MaxDownSpeed / dLabels,
				CHART_HEIGHT_SHORT);
		chartDSLUpSpeed.setXYCoordBase(CHART1_LEFT_X, StartYPos);
		chartDSLUpSpeed.setChartType(2);
		chartDSLUpSpeed.SetLineColor(Color.rgb(0, 250, 0));
		// Only whole multiples of 1024 get a label, as megabits: 2048 shows "2M", while 256 or
		// 1280 show an empty string.
		chartDSLUpSpeed.mYAxisCoordProc = new AxisCoordProc() {
	        public String getAxisCoord(String orgTxt, double val){
	    		int ival = (int)val;
	    		if (ival%1024 == 0) {
	    			return MessageFormat.format("{0,number,integer}M", (int)(ival/1024));
	    		}
	    		else {
	    			return "";
	    		}
	        }
		};
		chartDSLUpSpeed.calcAxisCoords();
		chartDSLUpSpeed.setDrawChartOnly();
		chartDSLUpSpeed.setDrawXCoord(true);
		chartDSLUpSpeed.setDrawYCoord(true);

		// The down-speed chart overlays the up-speed chart with the same scale and base, but sets
		// no label proc of its own.
		chartDSLDownSpeed = new ChartController(160,
				ChartConsts.STEP_OF_X_COORD, 4100, MaxDownSpeed / dLabels,
				CHART_HEIGHT_SHORT);
		chartDSLDownSpeed.setXYCoordBase(CHART1_LEFT_X, StartYPos);
		chartDSLDownSpeed.setChartType(2);
		chartDSLDownSpeed.SetLineColor(Color.rgb(0, 0, 200));
		chartDSLDownSpeed.setDrawChartOnly();

		// Both max-speed charts take 25000 as their top value; the other numbers and both heights
		// go straight to MaxDownChart, which decides how they scale.
		MaxDownSpeed = 25000;
		chartDSLMaxUpSpeed = new MaxDownChart(160,
				ChartConsts.STEP_OF_X_COORD, 4096,
				MaxDownSpeed, 256, 4096, CHART_HEIGHT_SHORT, CHART_HEIGHT);
		chartDSLMaxUpSpeed.setXYCoordBase(CHART1_LEFT_X, StartYPos);
		chartDSLMaxUpSpeed.setChartType(2);
		chartDSLMaxUpSpeed.SetLineColor(Color.rgb(200, 0, 128));

		chartDSLMaxDownSpeed = new MaxDownChart(160,
				ChartConsts.STEP_OF_X_COORD, 4096,
				MaxDownSpeed, 256, 4096, CHART_HEIGHT_SHORT, CHART_HEIGHT);
		chartDSLMaxDownSpeed.setXYCoordBase(CHART1_LEFT_X, StartYPos);
		chartDSLMaxDownSpeed.setChartType(2);
		chartDSLMaxDownSpeed.SetLineColor(Color.rgb(128, 0, 0));
		// Of the two max charts, only this one turns on its own Y axis, drawn in red, with
		// coordinates.
		chartDSLMaxDownSpeed.setYAxisColor(Color.rgb(255, 0, 0));
		chartDSLMaxDownSpeed.setDrawChartOnly();
		chartDSLMaxDownSpeed.SetDrawYAxis(true);
		chartDSLMaxDownSpeed.setDrawYCoord(true);
		chartDSLMaxDownSpeed.calcAxisCoords();

		// Each tone chart holds 200 tones, with a Y range of 0–16 in steps of 16 / 4 = 4.
		int DSLToneCount = 200, DSLToneXStep = ChartConsts.XStep;
		DSteps = 4;
		DispMaxSn = 16;
		
		// The tone layout starts again near the top at 173 + 10 = 183 and then moves down by 197
		// for each chart (380, then 577), apart from the DSL groups' positions.
		StartYPos = CHART_HEIGHT_2 + 10;

		chartToneBits0 = new ChartController(DSLToneCount,
				DSLToneXStep, DispMaxSn, DispMaxSn / DSteps, CHART_HEIGHT_2);
		chartToneBits0.setXYCoordBase(CHART1_LEFT_X, StartYPos);
		chartToneBits0.setChartType(1);
		chartToneBits0.SetLineColor(Color.rgb(0, 0, CHART_HEIGHT_2));
		chartToneBits0.mYAxisCoordProc = new AxisCoordProc() {
	        public String getAxisCoord(String orgTxt, double val){
	        	return MessageFormat.format("{0,number,integer}", (int)val);
	        }
		};
		chartToneBits0.setXCoordRelated(DSLToneCount, DispMaxSn);
		chartToneBits0.mXAxisCoordProc = new AxisCoordProc() {
	        public String getAxisCoord(String orgTxt, double val){
	        	return MessageFormat.format("{0,number,integer}", (int)val);
	        }
		};
		chartToneBits0.calcAxisCoords();
		chartToneBits0.setPenSize(1);

		StartYPos += CHART_HEIGHT_2 + 24;

		chartToneBits1 = new ChartController(DSLToneCount,
				DSLToneXStep, DispMaxSn, DispMaxSn / DSteps, CHART_HEIGHT_2);
		chartToneBits1.setXYCoordBase(CHART1_LEFT_X, StartYPos);
		chartToneBits1.setChartType(1);
		chartToneBits1.SetLineColor(Color.rgb(0, 0, CHART_HEIGHT_2));
		chartToneBits1.mYAxisCoordProc = new AxisCoordProc() {
	        public String getAxisCoord(String orgTxt, double val){
	        	return MessageFormat.format("{0,number,integer}", (int)val);
	        }
		};
		chartToneBits1.setXCoordRelated(DSLToneCount, DispMaxSn);
		chartToneBits1.mXAxisCoordProc = new AxisCoordProc() {
	        public String getAxisCoord(String orgTxt, double val){
	        	// X labels are shifted by 200, so this chart reads as tones 200–399; x 0 shows
	        	// "200".
	        	return MessageFormat.format("{0,number,integer}", ((int)val) + DSLToneCount);
	        }
		};
		chartToneBits1.calcAxisCoords();
		chartToneBits1.setPenSize(1);

		StartYPos += CHART_HEIGHT_2 + 24;

		chartToneBits2 = new ChartController(DSLToneCount,
				DSLToneXStep, DispMaxSn, DispMaxSn / DSteps, CHART_HEIGHT_2);
		chartToneBits2.setXYCoordBase(CHART1_LEFT_X, StartYPos);
		chartToneBits2.setChartType(1);
		chartToneBits2.SetLineColor(Color.rgb(0, 0, CHART_HEIGHT_2));
		chartToneBits2.mYAxisCoordProc = new AxisCoordProc() {
	        public String getAxisCoord(String orgTxt, double val){
	        	return MessageFormat.format("{0,number,integer}", (int)val);
	        }
		};
		chartToneBits2.setXCoordRelated(DSLToneCount, DispMaxSn);
		chartToneBits2.mXAxisCoordProc = new AxisCoordProc() {
	        public String getAxisCoord(String orgTxt, double val){
	        	// X labels are shifted by 400, and labels past 512 are left empty: x 100 shows
	        	// "500", x 150 gives 550 and shows nothing.
	        	int ival = ((int)val) + (DSLToneCount * 2);
	        	if(ival <= 512) return MessageFormat.format("{0,number,integer}", ival);
	        	else return "";
	        }
		};
		chartToneBits2.calcAxisCoords();
		chartToneBits2.setPenSize(1);
	}

	/**
	 * Needs createAllChartControllers first, since every field is null until then; only
	 * clearSamples is called, so no chart is set up again.
	 */
	public static void clearAllChartDatas() {
		chartDSLSnr.clearSamples();
		chartDSLAttn.clearSamples();

		chartDSLRmtSnr.clearSamples();
		chartDSLRmtAttn.clearSamples();
		
		chartDSLUpSpeed.clearSamples();
		chartDSLDownSpeed.clearSamples();
				
		chartDSLMaxUpSpeed.clearSamples();
		chartDSLMaxDownSpeed.clearSamples();

		chartToneBits0.clearSamples();
		chartToneBits1.clearSamples();
		chartToneBits2.clearSamples();		
	}
}
