/*
 * Serializable response shape with code, msg and status strings plus a nested DownAddress.
 * DownAddress holds the download address, the session id, a collect type, timing values and
 * thredNum.
 */
package com.zz.testengine.bean;

import java.io.Serializable;

@SuppressWarnings("serial")
public class GetDownIndexParam implements Serializable {

    public String code;
    public String msg;

    public String status;


    public DownAddress data;

    public static class DownAddress implements Serializable {

        public int collectType;
        public String downAddress;
        public String downSession;
        public int downTime;
        public int ignoreTime;
        public int singleTime;
        public int thredNum;
    }


}
