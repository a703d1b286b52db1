/*
 * Callback for a new line quality level, passed as an int.
 */
package com.zz.testengine.module.adsltest;

public interface QualityListener {
	
	public void onQualityChanged(final int quality);
}
