package com.dalrevex.sdk;

/**
 * State of the connected ONU shared by the screens.
 */
public class OnuEverionment {
    /**
     * PON type of the device: 1 GPON, 2 EPON (Const.PONTYPE_*); -1 until the device has reported
     * it, which keeps the ONU status and setting screens closed.
     */
    public static int ponType = -1;
}
