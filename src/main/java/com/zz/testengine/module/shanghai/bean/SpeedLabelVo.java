package com.zz.testengine.module.shanghai.bean;

/**
 * A label of the speed dashboard. The screen only keeps a list of them, so it has no fields yet.
 */
public class SpeedLabelVo {
}
