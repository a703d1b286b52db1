/*
 * Response shape: a status string and a Session carrying the downSession id.
 */
package com.zz.testengine.bean;

public class PushServerQualityDTO {
    public String status;
    public Session data;


    public class Session {
        public String downSession;

    }


}
