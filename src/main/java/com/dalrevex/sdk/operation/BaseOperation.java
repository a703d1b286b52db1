package com.dalrevex.sdk.operation;

/**
 * Operations release their ServiceEngine registrations or state in close().
 */
public class BaseOperation {
    public void close() {
    }

    // overridden by operations that report through an OnResultListener
    public void setOnResultListener(OnResultListener onResultListener) {
    }
}
