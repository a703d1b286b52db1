/*
 * Response shape for a normal speed test: a status string and a SpeedResult whose fields are all
 * strings.
 */
package com.zz.testengine.bean;

public class NormalSpeedResultDTO {
    public String status;
    public SpeedResult data;



    /**
     * SpeedResult is a non-static inner class, so building one outside this class needs an
     * enclosing NormalSpeedResultDTO instance.
     */
    public class SpeedResult {
        public String bdAccount;
        public String bdCodeRange;
        public String dbCode;
        public String ip;
        public String maxRate;
        public String minRate;
        public String avgDownRate;
        public String reachState;



    }
}
