/*
 * Builds a shell line with a leading comma for StartHighSpeedFTPTest; for example, stage 2 gives
 * ",cat /udisk/qh2.txt".
 */
package com.dalrevex.sdk.service.signal;

import com.dalrevex.sdk.service.signal.ext.StartHighSpeedFTPTest;

/**
 * Reads the answer of speed-test stage 1-4, which the HighSpeedTestSignal request of that stage
 * wrote to /udisk/qh<stage>.txt on the test board.
 */
public class CatQh extends StartHighSpeedFTPTest {
    public CatQh(int stage) {
        super(",cat /udisk/qh" + stage + ".txt");
    }
}
