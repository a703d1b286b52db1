/*
 * Implemented by callers of operations; ScanWifiOperation and SwitchONUModeOperation rely on end()
 * to learn that their work is over.
 */
package com.dalrevex.sdk.operation;

/**
 * Plain result callback of an operation: onResult for each piece of output (text, or null when
 * there is nothing to show), end once the operation has finished.
 */
public interface OnResultListener {
    void onResult(Object o);

    void end();
}
