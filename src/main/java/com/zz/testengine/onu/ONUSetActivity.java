package com.zz.testengine.onu;

/**
 * The ONU test tab's settings button opens this screen. It is the SN/LOID authentication screen
 * that OnuTestActivity's same button opens (ONUSettingActivity), under the name the tab uses.
 */
public class ONUSetActivity extends ONUSettingActivity {
}
