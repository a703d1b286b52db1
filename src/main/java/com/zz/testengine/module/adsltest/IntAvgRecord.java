/*
 * Fills the AvgRecord hooks for Integer samples. It keeps an exact running mean beside the rounded
 * avg and writes min, max and avg as three ints.
 */
package com.zz.testengine.module.adsltest;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Comparator;

/**
 * 整型数据的平均、最大、最小记录. The integer counterpart of FloatAvgRecord, for line speeds.
 */
public class IntAvgRecord extends AvgRecord<Integer>
{
	/**
	 * The running mean is kept unrounded here; avg holds it rounded.
	 */
	private double exactAvg = 0;

	public IntAvgRecord()
	{
		super(new Comparator<Integer>()
		{
			@Override
			public int compare(Integer object1, Integer object2)
			{
				// A null on either side compares as equal.
				if (object1 == null || object2 == null)
					return 0;
				return object1.compareTo(object2);
			}
		});
	}

	@Override
	protected void calcAvg(Integer value)
	{
		// Folds value into the mean of sampleCount earlier samples: a mean of 10 over 2 samples
		// plus the value 13 gives 33 / 3 = 11.
		exactAvg = (exactAvg * sampleCount + value) / (sampleCount + 1);
		// Rounds half up, so 10.5 becomes 11. Keeping exactAvg separately stops rounding error
		// from building up over many samples.
		avg = (int) Math.round(exactAvg);
	}

	@Override
	protected void initNumbers()
	{
		// Same seeds as FloatAvgRecord: the first sample replaces both ends.
		min = Integer.MAX_VALUE;
		max = Integer.MIN_VALUE;
		avg = 0;
	}

	public void writeToStream(DataOutputStream out) throws IOException
	{
		// 12 bytes: min, max, avg; loadFromStream reads them in the same order.
		out.writeInt(min.intValue());
		out.writeInt(max.intValue());
		out.writeInt(avg.intValue());
	}

	public void loadFromStream(DataInputStream in) throws IOException
	{
		min = in.readInt();
		max = in.readInt();
		avg = in.readInt();
		// Only the rounded mean was stored, so later samples continue from that value.
		exactAvg = avg;
	}
}
