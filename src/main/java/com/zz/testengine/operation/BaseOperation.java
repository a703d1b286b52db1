package com.zz.testengine.operation;

/**
 * Operations release their ServiceEngine registrations or state in close().
 */
public interface BaseOperation {
    void close();
}
