/*
 * Holds the outcome of one reply: a success flag that reads false until set, and a message that is
 * null until set.
 */
package com.dalrevex.sdk.pojo.socket;

/**
 * The outcome of one device reply: success, or failure with the device's MESSAGE.
 */
public class RetObject {
    private boolean success;
    /**
     * This is only filled on failure replies that carry a message; otherwise it stays null.
     */
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
