/*
 * Holds shared message codes and static references that let the wait-status view and a handler
 * reach each other.
 */
package com.zz.testengine.module.highspeedtest.o;

import android.os.Handler;

public class HighSpeedConst {
    public static final int HIGH_INIT_SUCCESS = 201;
    public static final int HIGH_INIT_FAIL = 202;

    public static final int USER_STOP = 500;


    public static Handler showHandler;
    public static HighSpeedWaitStartView waitStartView;


    public static int WAIT_SECONDS = 20;

    /**
     * Does nothing until a view has registered itself.
     */
    public static void  showWaitingStatus(String status){
        if(HighSpeedConst.waitStartView!=null){
            HighSpeedConst.waitStartView.showStatus( status);
        }
    }
}
