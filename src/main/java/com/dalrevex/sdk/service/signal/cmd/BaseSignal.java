/*
 * Subclasses override getSignal to return "CMD:<code>" plus their parameters, and they inherit the
 * delay field.
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.service.serviceread.ISignal;

/**
 * A socket command. On its own it is the heartbeat probe "CMD:0", which the device answers
 * with "CMD:0,INFO:0".
 */
public class BaseSignal implements ISignal {
    /**
     * How long the queued sender waits after this command's reply before it lets the next
     * command through.
     */
    private long timeDelay;

    @Override
    public String getSignal() {
        return "CMD:0";
    }

    public long getTimeDelay() {
        return timeDelay;
    }

    /**
     * Returns this so the delay can be chained onto construction, as in new
     * GetPingSignal().setTimeDelay(500); the int widens into the long field.
     */
    public BaseSignal setTimeDelay(int timeDelay) {
        this.timeDelay = timeDelay;
        return this;
    }
}
