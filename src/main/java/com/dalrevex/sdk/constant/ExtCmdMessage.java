package com.dalrevex.sdk.constant;

/**
 * Codes skip 6, so from EXT_TEST_ON_HSPEED on, getValue() is ordinal()+2; always send getValue().
 */
public enum ExtCmdMessage {
	EXT_TEST_BOARD_CMD(1), //下发主线程测试命令
	EXT_TEST_BOARD_STOP(2), //结束命令
	EXT_TEST_SCAN(3), //扫描电话线路
	EXT_TEST_ON_DSL(4),//打开adsl
	EXT_TEST_OFF_DSL(5),//关闭adsl
	EXT_TEST_ON_HSPEED(7),//打开高速
	EXT_TEST_OFF_HSPEED(8),//关闭高速
    EXT_TEST_ON_REDLIGHTSOURCE(9),//打开红光光源
	EXT_TEST_OFF_REDLIGHTSOURCE(10),//关闭红光光源
	EXT_TEST_MODULATION_REDLIGHTSOURCE(11),//调制红光光源
    EXT_TEST_GET_OPTICALPOWER(12),//获取光功率
	EXT_TEST_SWITCH_WAVELENGTH(13),//切换波长
	EXT_TEST_ADJUST_OPTICALPOWER(14),//校准

	/**
	 * Upper bound marker, not a command.
	 */
	MSG_MAX	(100);
	
private int value;
	
	ExtCmdMessage(int val) {
		value = val;
	}
	
	public int getValue()
	{
		return value;
	}
}
