/*
 * Forwards a line of device text to DoSwitchModeOperation.parseLine and returns its RetObject as
 * is, so both entry points parse identically.
 */
package com.dalrevex.sdk.util;

import com.dalrevex.sdk.operation.DoSwitchModeOperation;
import com.dalrevex.sdk.pojo.socket.RetObject;

public class SocketUtil {

    public static RetObject parseLine(String data) {
        return DoSwitchModeOperation.parseLine(data);
    }
}
