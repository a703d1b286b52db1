/*
 * Holds one LineDataListener and forwards line readings and per-tone values to it. Every
 * forwarding method does nothing while no listener is set, so data emitted before registration is
 * lost.
 */
package com.zz.testengine.module.adsltest;

import java.util.HashMap;

public abstract class BaseLineDataProvider implements LineDataProvider {
	private LineDataListener listener;
	
	public LineDataListener getListener() {
		return listener;
	}
	
	public void setListener(LineDataListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Delivers line data first and tone data second, to the same listener.
	 */
	protected void onData(LineData lineData, HashMap<Integer, Integer> tones) {
		if(listener != null) {
			listener.onLineData(lineData);
			listener.onToneData(tones);
		}
	}
	
	public void onLineData(LineData lineData) {
		if(listener != null) {
			listener.onLineData(lineData);
		}
	}
	
	public void onToneData(HashMap<Integer, Integer> tones) {
		if(listener != null) {
			listener.onToneData(tones);
		}
	}
	
}
