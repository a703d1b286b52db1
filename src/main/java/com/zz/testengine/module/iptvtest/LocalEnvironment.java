package com.zz.testengine.module.iptvtest;

/**
 * 用来存储一些参数的公共类
 */
public class LocalEnvironment {
	
	/**
	 * 网络配置的界面类
	 */
	static public MoreInfoView moreInfoView;
}
