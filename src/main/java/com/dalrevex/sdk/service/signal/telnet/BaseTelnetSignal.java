/*
 * Base of every Telnet line: subclasses supply getSignal from TelnetSignalReadMsg, and all share a
 * delay value, 0 unless set.
 */
package com.dalrevex.sdk.service.signal.telnet;

import com.dalrevex.sdk.service.serviceread.TelnetSignalReadMsg;

/**
 * One shell line for the test board; TelnetClient adds the line end.
 */
public abstract class BaseTelnetSignal implements TelnetSignalReadMsg {
    private long timeDelay;

    public long getTimeDelay() {
        return timeDelay;
    }

    /**
     * Returns this for chaining, e.g. new RebootSignal().setTimeDelay(500), though typed as
     * BaseTelnetSignal.
     */
    public BaseTelnetSignal setTimeDelay(int timeDelay) {
        this.timeDelay = timeDelay;
        return this;
    }
}
