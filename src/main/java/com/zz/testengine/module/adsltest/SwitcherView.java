/*
 * Tab host with four tabs, each loading its own activity by intent: live data, curves, sub-channel
 * chart and summary. A tab change listener moves the highlight between the custom TabTitleView
 * indicators and asks the chosen screen to refresh, either through pLineListener.touchLineData or
 * by invalidating the matching chart view.
 */
package com.zz.testengine.module.adsltest;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.TabHost;

import com.zz.testengine.R;

public class SwitcherView extends TabHost {

	private TabTitleView v1;
	private TabTitleView v2;
	private TabTitleView v3;
	private TabTitleView v4;
	private TabTitleView activeTitleView;

	/**
	 * Suppresses the warning for the deprecated activity-based TabHost API that initTabs uses.
	 */
	@SuppressWarnings("deprecation")
	public SwitcherView(Context context) {

		super(context);

		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.adsl_switcher, this);

		initTabs(context);
	}

	private void initTabs(Context context) {

		// Intent-based tab content needs setup with an activity manager before any addTab call.
		setup(AdslEnvironment.activityGroup);

		Intent rtDateIntent = new Intent().setClass(context, RtDataView.class);
		v1 = new TabTitleView(context, "实时数据");
		v2 = new TabTitleView(context, "曲线");
		v3 = new TabTitleView(context, "子信道图");
		v4 = new TabTitleView(context, "统计数据");

		TabSpec t1 = newTabSpec("rtdate").setIndicator(v1).setContent(rtDateIntent);
		addTab(t1);

		Intent curvesIntent = new Intent().setClass(context, CurveView.class);
		TabSpec t2 = newTabSpec("curves").setIndicator(v2).setContent(curvesIntent);
		addTab(t2);

		Intent bitChartIntent = new Intent().setClass(context, BitChartView.class);
		TabSpec t3 = newTabSpec("bitChart").setIndicator(v3).setContent(bitChartIntent);
		addTab(t3);
		
		Intent summaryIntent = new Intent().setClass(context, SummaryView.class);
		TabSpec t4 = newTabSpec("summary").setIndicator(v4).setContent(summaryIntent);
		addTab(t4);

		// The tab ids compared here must match those given to newTabSpec; an unknown id leaves the
		// previous title view active and refocuses it.
		OnTabChangeListener tabChangeListener = new OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {

				if (activeTitleView != null)
					activeTitleView.setFocused(false);

				if ("rtdate".equals(tabId)) {

					activeTitleView = v1;
					AdslEnvironment.pLineListener.touchLineData();
				}

				if ("curves".equals(tabId)) {

					AdslEnvironment.curveShowView.invalidate();
					activeTitleView = v2;
				}

				if ("bitChart".equals(tabId)) {

					AdslEnvironment.bitsShowView.invalidate();
					activeTitleView = v3;
				}
				
				if ("summary".equals(tabId)) {
					
					AdslEnvironment.pLineListener.touchLineData();
					activeTitleView = v4;
				}

				if (activeTitleView != null)
					activeTitleView.setFocused(true);
			}
		};
		setOnTabChangedListener(tabChangeListener);
		// The listener may not fire for a tab that is already current, so v1 is focused directly.
		setCurrentTab(0);
		activeTitleView = v1;
		activeTitleView.setFocused(true);
	}
}
