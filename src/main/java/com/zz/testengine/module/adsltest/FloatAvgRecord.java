/*
 * Min, max and running average record for Double samples. It supplies AvgRecord with a comparator,
 * the averaging step and the starting values. It writes and reads the three numbers as 24 bytes.
 */
package com.zz.testengine.module.adsltest;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Comparator;

/**
 * 浮点型数据的平均、最大、最小记录<br>
 *
 * 
 */
public class FloatAvgRecord extends AvgRecord<Double>
{

	public FloatAvgRecord()
	{
		super(new Comparator<Double>()
		{
			@Override
			public int compare(Double object1, Double object2)
			{
				// A null on either side counts as equal, so it never replaces min or max.
				if (object1 == null || object2 == null)
					return 0;
				return object1.compareTo(object2);
			}
		});
	}

	@Override
	protected void calcAvg(Double value)
	{
		// With avg 2.0 and sampleCount 3, a value of 6.0 gives (2.0 * 3 + 6.0) / 4 = 3.0.
		avg = ((double) avg * sampleCount + value) / (sampleCount + 1);
	}

	@Override
	protected void initNumbers()
	{
		// Starting at the largest double lets the first sample always become the minimum.
		min = Double.MAX_VALUE;
		// 最大值从最小的负数开始，以便负值也能被记录
		max = -Double.MAX_VALUE;
		avg = (double) 0;
	}

	public void writeToStream(DataOutputStream out) throws IOException
	{
		// The order is min, max, avg, and loadFromStream reads them back in that same order.
		out.writeDouble(min.doubleValue());
		out.writeDouble(max.doubleValue());
		out.writeDouble(avg.doubleValue());
	}

	public void loadFromStream(DataInputStream in) throws IOException
	{
		min = in.readDouble();
		max = in.readDouble();
		avg = in.readDouble();
	}

}
