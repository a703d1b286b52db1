/*
 * Consumes line samples and turns them into shared display state. Each sample is copied into one
 * long-lived LineData snapshot under that object's lock, and FEC and CRC increments are derived
 * against the previous sample. From the second counted sample on, a 0 to 4 quality rating is
 * computed; averages are then fed and a view refresh is posted to
 * AdslEnvironment.mainThreadHandler. When no chart thread exists, onLineData starts one that
 * pushes snapshot and tone values into the ComcCharts series every 3000 ms while
 * AdslEnvironment.EqTesting is true.
 */
package com.zz.testengine.module.adsltest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LineDataReciever implements LineDataListener
{

	/**
	 * Incoming samples are copied into this one object; its monitor guards the copy, and the views
	 * receive this same object.
	 */
	private LineData lineData = new LineData();//使用快照
	private LineAvgData avgData = new LineAvgData();
	private HashMap<Integer, Integer> toneData = new HashMap<Integer, Integer>();

	private int mFECDiff = 0;
	private int mCRCDiff = 0;
	private int m_CRCDiff_1 = 0;
	private int m_FECDiff_1 = 0;
	/**
	 * -1 means no sample has been seen yet; the first sample only records its counter and reports
	 * an increment of 0.
	 */
	private int mLastFEC = -1, mLastCRC = -1;

	private QualityListener qualityListener = null;

	@Override
	public void onLineData(LineData data)
	{
		synchronized (lineData)
		{
			data.AssignTo(this.lineData);
		}

		// Shift the current increments into the previous slots before recomputing, so
		// getLineQuality sees two consecutive increments.
		m_CRCDiff_1 = mCRCDiff;
		m_FECDiff_1 = mFECDiff;

		if (mLastFEC == -1)
		{
			mFECDiff = 0;
			mLastFEC = lineData.getFEC();
		} else if (lineData.getFEC() == mLastFEC) mFECDiff = 0;
		else {
			// For example, FEC going from 100 to 112 gives 12 and stores 112; a counter that drops
			// from 112 to 5 gives -107.
			mFECDiff = lineData.getFEC() - mLastFEC;
			mLastFEC = lineData.getFEC();
		}

		if (mLastCRC == -1)
		{
			mCRCDiff = 0;
			mLastCRC = lineData.getCRC();
		} else if (lineData.getCRC() == mLastCRC) mCRCDiff = 0;
		else {
			mCRCDiff = lineData.getCRC() - mLastCRC;
			mLastCRC = lineData.getCRC();
		}

		AdslEnvironment.sampleCount++; // 数量累计

		// The first counted sample keeps the lineQuality copied from data; after that, the rating
		// is computed, stored in the snapshot and passed to the quality listener.
		if (AdslEnvironment.sampleCount > 1)
		{
			int lq = getLineQuality();
			lineData.setLineQuality(lq); // 计算

			if (null != qualityListener) qualityListener.onQualityChanged(lq);

		}

		// 各项平均值累计
		avgData.getLocalAttn().checkValue(lineData.getLocalAttn());
		avgData.getRemoteAttn().checkValue(lineData.getRemoteAttn());
		avgData.getLocalMarg().checkValue(lineData.getLocalMarg());
		avgData.getRemoteMarg().checkValue(lineData.getRemoteMarg());
		avgData.getLocalPwr().checkValue(lineData.getLocalPwr());
		avgData.getRemotePwr().checkValue(lineData.getRemotePwr());
		avgData.getUpSpeed().checkValue(lineData.getUpSpeed());
		avgData.getDownSpeed().checkValue(lineData.getDownSpeed());
		avgData.getMaxUpSpeed().checkValue(lineData.getMaxUpSpeed());
		avgData.getMaxDownSpeed().checkValue(lineData.getMaxDownSpeed());
		// Unlike the measurements above, these totals are overwritten on each sample with the
		// count plus its _U counterpart; FEC 40 and FEC_U 3 give 43.
		avgData.setFEC(lineData.getFEC() + lineData.getFEC_U());
		avgData.setCRC(lineData.getCRC() + lineData.getCRC_U());
		avgData.setHEC(lineData.getHEC() + lineData.getHEC_U());

		// 刷新UI
		AdslEnvironment.mainThreadHandler.post(new Runnable() {
			@Override
			public void run()
			{
				if (null != AdslEnvironment.rtDataView)
					AdslEnvironment.rtDataView.dataChanged(lineData);
				if (null != AdslEnvironment.summaryView)
					AdslEnvironment.summaryView.dataChanged(avgData);
			}
		});

		// chartThreadProc resets this field to null on exit, so a later sample starts a fresh
		// thread.
		if (chartThread == null)
		{
			chartThread = new Thread(new Runnable() {
				@Override
				public void run()
				{
					chartThreadProc();
				}
			});
			chartThread.start();
		}

	}

	/**
	 * Charts one point immediately, then one every 3000 ms, checking every 100 ms; the loop ends
	 * once AdslEnvironment.EqTesting is false. An interrupt is only printed, and the loop carries
	 * on.
	 */
	protected void chartThreadProc()
	{
		long start = System.currentTimeMillis();
		addChartValues();
		chartThreadRunning = true;

		while (chartThreadRunning)
		{
			if(!AdslEnvironment.EqTesting) break;
			try
			{
				if (System.currentTimeMillis() - start >= 3000)
				{
					addChartValues();
					start = System.currentTimeMillis();
				}
				Thread.sleep(100);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		chartThreadRunning = false;
		chartThread = null;
	}

	private Thread chartThread = null;
	private boolean chartThreadRunning = false;

	private void addChartValues()
	{
		while (AdslEnvironment.saving)
		{
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		try
		{
			ComcCharts.chartDSLAttn.addValue(lineData.getLocalAttn());
			ComcCharts.chartDSLSnr.addValue(lineData.getLocalMarg());
			ComcCharts.chartDSLRmtAttn.addValue(lineData.getRemoteAttn());
			ComcCharts.chartDSLRmtSnr.addValue(lineData.getRemoteMarg());
			ComcCharts.chartDSLUpSpeed.addValue(lineData.getUpSpeed());
			ComcCharts.chartDSLDownSpeed.addValue(lineData.getDownSpeed());
			ComcCharts.chartDSLMaxUpSpeed.addValue(lineData.getMaxUpSpeed());
			ComcCharts.chartDSLMaxDownSpeed.addValue(lineData.getMaxDownSpeed());

			// Tone keys 0 to 511 are split over three charts: 0–199, 200–399 and 400–511. Any
			// exception while filling, such as a key absent from the map, is discarded by the
			// catch below, so the invalidate post still runs.
			if (toneData.size() > 0)
			{
				// 清空原来的数据
				ComcCharts.chartToneBits0.clearSamples();
				ComcCharts.chartToneBits1.clearSamples();
				ComcCharts.chartToneBits2.clearSamples();
				// 填充新的数据
				for (int i = 0; i < 200; i++)
						ComcCharts.chartToneBits0.addValue(toneData.get(i).intValue());
				for (int i = 200; i < 400; i++)
						ComcCharts.chartToneBits1.addValue(toneData.get(i).intValue());
				for (int i = 400; i < 512; i++)
						ComcCharts.chartToneBits2.addValue(toneData.get(i).intValue());
			}

		} catch (Exception e) {
		}
		// 刷新UI
		AdslEnvironment.mainThreadHandler.post(new Runnable() {
			@Override
			public void run()
			{
				if (null != AdslEnvironment.curveShowView)
					AdslEnvironment.curveShowView.invalidate();
				if (null != AdslEnvironment.bitsShowView)
					AdslEnvironment.bitsShowView.invalidate();
			}
		});
	}

	/**
	 * Returns 0 when both the previous and the current FEC+CRC increments exceed 10, e.g. 6+5 =
	 * 11, then 8+4 = 12. Otherwise the local plus remote margin picks a band: below 18 gives 0,
	 * below 30 gives 1, below 42 gives 2, below 55 gives 3, and anything else gives 4. Margins of
	 * 12.5 and 20 sum to 32.5 and give 2.
	 */
	private int getLineQuality()
	{
		int diff_last = m_FECDiff_1 + m_CRCDiff_1;
		int diff_now = mFECDiff + mCRCDiff;
		if (diff_last > 10 && diff_now > 10) return 0;// 连续两次误码增量过多，连接很差
		double marg = lineData.getLocalMarg() + lineData.getRemoteMarg();

		if (marg < 18) return 0;
		if (marg < 30) return 1;
		if (marg < 42) return 2;
		if (marg < 55) return 3;

		return 4;
	}

	public LineData getLineData()
	{
		return lineData;
	}

	public void setLineData(LineData lineData)
	{
		this.lineData = lineData;
	}

	public LineAvgData getAvgData()
	{
		return avgData;
	}

	public void setAvgData(LineAvgData avgData)
	{
		this.avgData = avgData;
	}

	public void setQualityListener(QualityListener qualityListener)
	{
		this.qualityListener = qualityListener;
	}

	@Override
	public void onToneData(HashMap<Integer, Integer> map)
	{
		// Replaces the whole contents under the map's lock. An empty argument leaves toneData
		// empty, which makes addChartValues skip the tone charts.
		synchronized (toneData)
		{
			toneData.clear();
			for (Iterator iter = map.entrySet().iterator(); iter.hasNext();)
			{
				Map.Entry entry = (Map.Entry) iter.next();
				Integer key = (Integer) entry.getKey();
				Integer value = (Integer) entry.getValue();
				toneData.put(key, value);
			}
		}
	}

	@Override
	public void touchLineData()
	{
		AdslEnvironment.mainThreadHandler.post(new Runnable() {
			@Override
			public void run()// 刷新UI
			{
				if (null != AdslEnvironment.rtDataView)
					AdslEnvironment.rtDataView.dataChanged(lineData);

				if (null != AdslEnvironment.moreInfoView)
					AdslEnvironment.moreInfoView.dataChanged(lineData);

				// The stored rating is re-sent only while AdslEnvironment.EqTesting is false.
				if (!AdslEnvironment.EqTesting)
					if (null != qualityListener) qualityListener.onQualityChanged(lineData.getLineQuality());

				if (null != AdslEnvironment.summaryView)
					AdslEnvironment.summaryView.dataChanged(avgData);

				if(null!=AdslEnvironment.curveShowView)
					AdslEnvironment.curveShowView.invalidate();

			}
		});
	}

	@Override
	public void touchToneData()
	{
		AdslEnvironment.mainThreadHandler.post(new Runnable() {
			@Override
			public void run()// 刷新UI
			{
				if (null != AdslEnvironment.bitsShowView)
					AdslEnvironment.bitsShowView.invalidate();
			}
		});
	}

	@Override
	public HashMap<Integer, Integer> getToneData() {
		return toneData;
	}

	@Override
	public void touchDatas() {
		touchLineData();
		touchToneData();
	}
}
