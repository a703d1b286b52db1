/*
 * Binds three native methods from the iptvtest library, which loads once when the class
 * initializes; getRealTestResult just returns what the native getTestResult gives.
 */
package com.zz.testengine.module.iptvtest;

import com.dalrevex.sdk.pojo.iptv.JniNetModuleStruct;

public class IptvTestJni extends JniNetModuleStruct {

    static {
        System.loadLibrary("iptvtest");
    }

    public native JniNetModuleStruct getTestResult();

    public native void startTest();

    public native void stopTest();

    public JniNetModuleStruct getRealTestResult(){
        return getTestResult();
    }
}
