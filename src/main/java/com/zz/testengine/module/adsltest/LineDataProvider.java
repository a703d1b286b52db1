/*
 * Start/stop control for a line data source with one attached LineDataListener.
 */
package com.zz.testengine.module.adsltest;

public abstract interface LineDataProvider
{
	void start();
	void stop();
	LineDataListener getListener();
	void setListener(LineDataListener listener);
}
