/*
 * Test data provider that fakes line readings. The constructor fills fixed LineData values and 256
 * tone entries, registers the listener, and starts a background thread. On each pass the thread
 * updates the status text and sometimes randomizes the values. It then sends the same staticData
 * and toneData objects to onData. stop clears the running flag, so the loop ends after its current
 * pass.
 */
package com.zz.testengine.module.adsltest;

import java.util.HashMap;
import java.util.Random;

/**
 * 假行数据<br>
 * 用于测试<br>
 * 
 * 
 */
public class FakeLineData extends BaseLineDataProvider implements Runnable
{
	private LineData					staticData	= new LineData();
	private HashMap<Integer, Integer>	toneData	= new HashMap<Integer, Integer>();
	private boolean						threadRunning	= false;
	private Random ran = new Random();

	public FakeLineData(LineDataListener listener)
	{
		staticData.setLocalAttn(19.0);
		staticData.setRemoteAttn(10.0);
		staticData.setLocalMarg(29.7);
		staticData.setRemoteMarg(21.0);
		staticData.setLocalPwr(19.3);
		staticData.setRemotePwr(12.1);
		staticData.setUpSpeed(512);
		staticData.setDownSpeed(4096);
		staticData.setMaxUpSpeed(1028);
		staticData.setMaxDownSpeed(10464);
		staticData.setFEC(0);
		staticData.setCRC(0);
		staticData.setStandard("G.DMT");
		for (int i = 0; i < 256; i++)
		{
			if(i < 64) {
				// nextInt(5) + 9 gives tones 9 to 13 for the first 64 entries; entries 64 to 255
				// stay at 9.
				int tone = ran.nextInt(5) + 9;
				toneData.put(i, tone);
			} else {
				toneData.put(i, 9);
			}
		}
		setListener(listener);
		// The thread starts from inside the constructor, so data starts arriving right away.
		start();
	}

	@Override
	public void run()
	{
		threadRunning = true;
		while (threadRunning)
		{
			AdslEnvironment.showMainStatus("执行测试...");
			try
			{
				Thread.sleep(300);
			} catch (InterruptedException e)
			{}
			try
			{
				// New values appear on about one pass in four.
				if (ran.nextDouble() > 0.75)
				{
					randomData();
				}
				AdslEnvironment.showMainStatus("成功获得数据");
				onData(staticData, toneData);
				// Together with the 300 ms sleep above, each pass takes about 1.3 seconds.
				Thread.sleep(1000);
			} catch (Throwable e)
			{
				e.printStackTrace();
			}
		}
		threadRunning = false;
	}

	/**
	 * 停止线程
	 */
	@Override
	public void stop()
	{
		this.threadRunning = false;
	}

	/**
	 * 从现有数据随机一些
	 */
	private void randomData()
	{
		// Each value is scaled by a factor in [0.65, 1.05); for example, 19.0 becomes a value from
		// 12.35 up to just under 19.95.
		staticData.setLocalAttn(19.0 * (ran.nextDouble() * 0.4 + 0.65));
		staticData.setRemoteAttn(10.0 * (ran.nextDouble() * 0.4 + 0.65));
		staticData.setLocalMarg(29.7 * (ran.nextDouble() * 0.4 + 0.65));
		staticData.setRemoteMarg(21.0 * (ran.nextDouble() * 0.4 + 0.65));
		staticData.setLocalPwr(19.3 * (ran.nextDouble() * 0.4 + 0.65));
		staticData.setRemotePwr(12.1 * (ran.nextDouble() * 0.4 + 0.65));
		synchronized (toneData)
		{
			for (int i = 0; i < 64; i++)
			{
				toneData.remove(Integer.valueOf(0));
			}
			// Keys 0 to 63 get fresh values from 9 to 13, while keys 64 to 255 are left as they
			// are.
			for (int i = 0; i < 64; i++)
			{
				int tone = ran.nextInt(5) + 9;
				toneData.put(i, tone);
			}
		}
	}

	@Override
	public void start()
	{
		// Besides starting the thread, this tells the main activity to begin showing data.
		new Thread(this).start();
		AdslEnvironment.mainActivity.startShow();
	}

}
