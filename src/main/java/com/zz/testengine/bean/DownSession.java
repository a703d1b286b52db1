/*
 * Carries a download session id together with device identity; the session constructor copies that
 * identity from the Util and Utils statics.
 */
package com.zz.testengine.bean;

import com.dalrevex.sdk.Utils;
import com.zz.testengine.util.Util;

/**
 * 下载会话DTO
 */
public class DownSession {
    public String mac;
    public String os;
    public String phoneInfo;
    public String userId;
    public String downSession;

    /**
     * Leaves every field null.
     */
    public DownSession() {

    }

    /**
     * Values are read once here, so later changes to the Utils statics are not reflected in an
     * existing instance.
     */
    public DownSession(String downSession) {
        this.downSession = downSession;
        this.mac = Util.getMac();
        this.os = Utils.os;
        this.phoneInfo = Utils.model;
        this.userId = Utils.userId;
    }


}
