/*
 * Passes ",rm -f /udisk/qh<stage>.txt" to StartHighSpeedFTPTest; the -f keeps rm quiet when the
 * file does not exist.
 */
package com.dalrevex.sdk.service.signal;

import com.dalrevex.sdk.service.signal.ext.StartHighSpeedFTPTest;

/**
 * Removes the answer file of speed-test stage 1-4 (see CatQh) before that stage's request is
 * sent, so an old answer is never read.
 */
public class DeleteFileSignal extends StartHighSpeedFTPTest {
    public DeleteFileSignal(int stage) {
        super(",rm -f /udisk/qh" + stage + ".txt");
    }
}
