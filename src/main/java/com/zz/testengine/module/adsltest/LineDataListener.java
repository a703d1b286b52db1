/*
 * Contract for a consumer of line samples and tone maps that exposes the latest snapshot, averages
 * and tones, and re-publishes them.
 */
package com.zz.testengine.module.adsltest;

import java.util.HashMap;

public abstract interface LineDataListener
{
	void onLineData(LineData data);
	LineData getLineData();
	LineAvgData getAvgData();
	void setQualityListener(QualityListener qualityListener);
	void onToneData(HashMap<Integer,Integer> map);
	void touchDatas();
	void touchLineData();
	void touchToneData();
	HashMap<Integer, Integer> getToneData();
}
