/*
 * Plain holder of two ints, set and read through its accessors; a new label has speed 0 and angle
 * 0 until they are set.
 */
package com.zz.testengine.module.gzzhuangwei.vo;

/**
 * One label of the speed dial: the speed it marks and the dial angle it sits at.
 */
public class SpeedLabelVo {
    private int speed;
    private int angle;

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }
}
