/*
 * Holds a process-wide forceStop flag, volatile so that any thread reading it sees the latest
 * write.
 */
package com.zz.testengine.module.onutest.lantest;

public class LanTestEnv {
	
	public static volatile boolean forceStop = false;// 是否强制停止执行
}
