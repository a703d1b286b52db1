/*
 * Contract for a service that can be started and stopped, each returning a boolean.
 */
package com.zz.testengine.child;

public interface ITestConnectService {
    public boolean start();

    public boolean stop();
}
