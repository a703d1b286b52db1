/*
 * The three tables share one row layout, row i for class code i. Every getter passes its code
 * through index() and then clones that row: getODNLoss(3) returns {15, 30}, and getTxPower(9)
 * falls to row 2, returning {1.5, 5}.
 */
package com.zz.testengine.util;

/**
 * Pass ranges of a GPON link by ODN class (the PON ID's class code: 0 Class A, 1 Class B,
 * 2 Class B+, 3 Class C, 4 Class C+), after ITU-T G.984.2. Unknown codes use Class B+.
 * Each method returns a new {lower, upper} array.
 */
public class RangeUtil {

    /** ODN loss in dB. */
    private static final int[][] ODN_LOSS = {{5, 20}, {10, 25}, {13, 28}, {15, 30}, {17, 32}};
    /** OLT mean launch power in dBm. */
    private static final float[][] OLT_TX = {{0f, 4f}, {5f, 9f}, {1.5f, 5f}, {3f, 7f}, {3f, 7f}};
    /** ONU mean launch power in dBm. */
    private static final float[][] ONU_TX = {{-3f, 2f}, {-2f, 3f}, {0.5f, 5f}, {2f, 7f}, {0.5f, 5f}};

    private static int index(int classicType) {
        // Negative codes and codes of 5 or more both take row 2.
        return classicType >= 0 && classicType < ODN_LOSS.length ? classicType : 2;
    }

    public static int[] getODNLoss(int classicType) {
        return ODN_LOSS[index(classicType)].clone();
    }

    public static float[] getTxPower(int classicType) {
        return OLT_TX[index(classicType)].clone();
    }

    public static float[] getOnuTxPower(int classicType) {
        return ONU_TX[index(classicType)].clone();
    }
}
