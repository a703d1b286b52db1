/*
 * Integer grades for line quality, from 4 (best) down to 0 (worst), with -1 when the quality is
 * not known.
 */
package com.zz.testengine.module.adsltest;

/**
 * 线路质量等级
 * 
 * 
 */
public class DSLConsts
{

	public final static int	LINE_QUALITY_GREAT	= 4;	// 优
	public final static int	LINE_QUALITY_GOOD	= 3;	// 良
	public final static int	LINE_QUALITY_OK		= 2;	// 中
	public final static int	LINE_QUALITY_NORMAL	= 1;	// 差
	public final static int	LINE_QUALITY_BAD	= 0;	// 劣
	public final static int	LINE_QUALITY_UNKNOWN = -1;	// 未知
	
}
