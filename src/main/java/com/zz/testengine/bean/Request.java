/*
 * Request body carrying device identity, each field copied from Utils statics at construction.
 */
package com.zz.testengine.bean;

import com.dalrevex.sdk.Utils;

public class Request {
    public String userId;
    public String mac;
    public String os;
    public String phoneInfo;

    public Request() {
        this.os = Utils.os;
        this.phoneInfo = Utils.model;
        this.userId = Utils.userId;
        this.mac = Utils.mac;
    }
}
