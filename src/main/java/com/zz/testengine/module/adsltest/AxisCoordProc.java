/*
 * Turns an axis tick value into its label text; ChartController always passes an empty type.
 */
package com.zz.testengine.module.adsltest;

public interface AxisCoordProc {
	String getAxisCoord(String coordType, double value);
}
