package com.zz.testengine.bean;

import com.dalrevex.sdk.Utils;

import java.util.List;

/**
 * Result of a download test, ready to push: device identity and downSession taken from Utils
 * statics, timing settings, and a list of per-run DownResult rate summaries.
 */
public class PushDownResult {
    public String os;
    public String mac;
    public String phoneInfo;
    public String userId;
    //下载总时长
    public int singleTime;
    //下载头n秒去除，默认5s
    public int ignoreTime;
    public String downSession;
    public int downType;
    public List<DownResult> downResults;

    /**
     * singleTime defaults to 1, ignoreTime to 5 and downType to 1; downResults stays null until
     * assigned. phoneInfo comes from Utils.phoneInfo, not Utils.model.
     */
    public PushDownResult() {
        this.os = Utils.os;
        this.mac = Utils.mac;
        this.phoneInfo = Utils.phoneInfo;
        this.userId = Utils.userId;
        this.singleTime = 1;
        this.ignoreTime = 5;
        this.downSession = Utils.downSession;
        this.downType = 1;
    }



    public static class DownResult {
        public int minRate;
        public int maxRate;
        public int avgDownRate;
        public int secNum;


        public DownResult() {

        }

        /**
         * Argument order is min, max, average, then secNum.
         */
        public DownResult(int minRate, int maxRate, int avgDownRate, int secNum) {
            this.minRate = minRate;
            this.maxRate = maxRate;
            this.avgDownRate = avgDownRate;
            this.secNum = secNum;
        }
    }

}
