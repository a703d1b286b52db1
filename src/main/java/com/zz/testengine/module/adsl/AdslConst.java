/*
 * Holds process-wide static state for the ADSL screens: message codes for showHandler, the shared
 * telnet test, a waiting view, and a status helper that does nothing while no view is set.
 */
package com.zz.testengine.module.adsl;

import android.os.Handler;

public class AdslConst {

    public static boolean isAdslConnect = false;
    public static WaitStartView waitStartView;
    public static final int ADSL_INIT_SUCCESS = 201;
    public static final int ADSL_INIT_FAIL = 202;
    public static final int USER_STOP = 500;
    public static CmdTelnetEqTest cmdTelnetEqTest;
    public static Handler showHandler;
    public static void showWaitingStatus(String msg) {
        if(waitStartView!=null)
            waitStartView.showStatus(msg);
    }
}
