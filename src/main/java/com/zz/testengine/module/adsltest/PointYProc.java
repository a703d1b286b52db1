/*
 * Maps a data value to a vertical pixel position.
 */
package com.zz.testengine.module.adsltest;

public interface PointYProc {
	
	public int getPointY(double value);
	
}
