/*
 * Binds five bus tags to methods of ONUTestFragment and ONUSettingFragment by calling BusUtils'
 * private getInstance and registerBus through reflection. init() is synchronized and guarded by
 * done, so concurrent or repeated calls register each tag only once. Any reflection failure is
 * rethrown as IllegalStateException.
 */
package com.zz.testengine.onu;

import com.blankj.utilcode.util.BusUtils;

import java.lang.reflect.Method;

/**
 * The @BusUtils.Bus methods of the ONU screens, registered as the bus build plugin would write them
 * into BusUtils.init(): registerBus(tag, className, funName, paramType, paramName, sticky,
 * threadMode, priority), with the annotation's defaults (not sticky, POSTING, 0). That method is
 * private, so it is called by reflection. BusUtils reads the list when a class first registers,
 * so init() runs before the fragments are made, and only once.
 */
final class OnuBusIndex {
    private static boolean done;

    private OnuBusIndex() {
    }

    static synchronized void init() {
        if (done) {
            return;
        }
        // done is set before the registration, so a call after a failure returns at once without
        // retrying.
        done = true;
        String test = ONUTestFragment.class.getName();
        String setting = ONUSettingFragment.class.getName();
        try {
            Method getInstance = BusUtils.class.getDeclaredMethod("getInstance");
            getInstance.setAccessible(true);
            Object bus = getInstance.invoke(null);
            // The parameter types must match registerBus exactly, in the same order as the eight
            // arguments of the invoke calls below, or getDeclaredMethod throws
            // NoSuchMethodException.
            Method registerBus = BusUtils.class.getDeclaredMethod("registerBus", String.class, String.class,
                    String.class, String.class, String.class, boolean.class, String.class, int.class);
            registerBus.setAccessible(true);
            // getOLTRes takes no parameter, so paramType and paramName are empty; the other four
            // methods take one String named data.
            registerBus.invoke(bus, "OLTResult", test, "getOLTRes", "", "", false, "POSTING", 0);
            registerBus.invoke(bus, "xpon", setting, "getXPonData", "java.lang.String", "data", false, "POSTING", 0);
            registerBus.invoke(bus, "PDFImageRes", setting, "getPDFImage", "java.lang.String", "data", false, "POSTING", 0);
            registerBus.invoke(bus, "ONUPDFRes", setting, "getPDFONU", "java.lang.String", "data", false, "POSTING", 0);
            registerBus.invoke(bus, "TestResult", setting, "getTestResult", "java.lang.String", "data", false, "POSTING", 0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
