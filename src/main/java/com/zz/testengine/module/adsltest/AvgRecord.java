/*
 * Tracks the minimum, maximum and running average of a numeric series. Subclasses supply starting
 * values in initNumbers, which the constructor calls once, and the averaging rule in calcAvg.
 */
package com.zz.testengine.module.adsltest;

import java.util.Comparator;

public abstract class AvgRecord<O extends Number> {
	protected O min;
	protected O max;
	protected O avg;
	protected int sampleCount;
	private Comparator<O> comparator;
	
	public AvgRecord(Comparator<O> comparator) {
		this.comparator = comparator; 
		sampleCount = 0;
		initNumbers();
	}
	
	protected abstract void initNumbers();
	
	public O getMin() {
		return min;
	}
	
	public void setMin(O value) {
		min = value;
	}
	
	public O getMax() {
		return max;
	}
	
	public void setMax(O value) {
		max = value;
	}
	
	public O getAvg() {
		return avg;
	}
	
	public void setAvg(O value) {
		avg = value;
	}
	
	/**
	 * min and max must be non-null after initNumbers because they are compared directly. calcAvg
	 * runs before sampleCount is incremented, so it sees the count without the new value.
	 */
	public void checkValue(O value) {
		if(comparator.compare(value, min) < 0) {
			min = value;
		}
		if(comparator.compare(value, max) > 0) {
			max = value;
		}
		calcAvg(value);
		sampleCount++;
	}
	
	protected abstract void calcAvg(O value);
}
