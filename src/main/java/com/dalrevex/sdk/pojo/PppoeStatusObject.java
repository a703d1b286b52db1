/*
 * Plain holder for one PPPoE dial result; WanInfoFragmentOperation checks success first and uses
 * errorCode only when success is false and errorCode is not empty.
 */
package com.dalrevex.sdk.pojo;

/**
 * PPPoE dial outcome: success, or the device's error code ("691" = wrong account or password).
 */
public class PppoeStatusObject {
    private boolean success;
    private String errorCode;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
