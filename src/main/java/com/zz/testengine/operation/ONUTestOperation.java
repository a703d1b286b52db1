/*
 * Keeps one shared instance, created on the first getInstance call, holding a running flag that
 * startTest sets and close clears.
 */
package com.zz.testengine.operation;

import com.dalrevex.sdk.operation.BaseOperation;

public class ONUTestOperation extends BaseOperation{
    private static ONUTestOperation operation;
    private boolean isRun = false;
    private ONUTestOperation()
    {

    }

    public static ONUTestOperation getInstance()
    {
        if(operation == null)
        {
            operation = new ONUTestOperation();
        }
        return operation;
    }


    public void startTest()
    {
        isRun = true;
    }


    @Override
    public void close() {
        isRun = false;
    }
}
