/*
 * Sizing constants for the ADSL charts: channel paging limits, histogram thresholds and heights,
 * chart type codes, and sampling and pixel-spacing defaults.
 */
package com.zz.testengine.module.adsltest;

public class ChartConsts {
	
	public static final int CHANNELS_PER_PAGE = 200;
	public static final int MAX_CHANNELS = 512;
	public static final int HISTO_VALUE_1 = 5;
	public static final int HISTO_VALUE_2 = 9;
	public static final int HISTO_VALUE_3 = 13;
	public static final int HISTO_VALUE_4 = 17;
	public static final int SHORT_HISTO_HEIGHT = 16;
	public static final int SHORT_HISTO_HEIGHT_1 = 6;
	public static final int SHORT_HISTO_HEIGHT_2 = 11;
	public static final int SHORT_HISTO_CLIP = 20;
	public static final int TYPE_HISTOGRAM = 1;
	public static final int TYPE_LINE = 2;
	public static final int SampleSec = 3;//默认往图上画点的间隔秒
	/**
	 * ChartController.setSampleSec multiplies the interval by this count to get the x span: with 3
	 * seconds, (3*160+5)/60 gives 8 by integer division.
	 */
	public static final int MAX_SAMPLES_PER_CHART = 160; //图形显示的最大点数
	/**
	 * These two are not final, so any code can change the defaults at run time.
	 */
	public static int XStep = 2;//默认一个点占的像素
	public static int STEP_OF_X_COORD = 3;//默认绘制刻度时跳过的坐标点步长
	
	public ChartConsts() {
	}
}
