/*
 * Flag and result shared across threads; volatile makes each write visible to readers.
 */
package com.zz.testengine.module.adsltest;

public class MutexObject {
	
	public volatile boolean isFinish = false;
	public volatile String resultString = null;
}
