/*
 * Adds no logic of its own: the constructor fixes the parent's target mode to Const.WAN_MODE and
 * passes false as its second argument, so start() and the complete and fail callbacks run entirely
 * in SwitchONUModeOperation.
 */
package com.dalrevex.sdk.operation;

import com.dalrevex.sdk.constant.Const;

/**
 * Puts the device in WAN mode (Const.WAN_MODE). start() asks for the current mode; any other
 * mode is switched through DoSwitchModeOperation, which leaves one routed DHCP WAN. complete()
 * follows when the device is in WAN mode, fail() when the mode cannot be read or the switch
 * fails. The steps are SwitchONUModeOperation's, without its PON type.
 */
public class SwitchWanModeOperation extends SwitchONUModeOperation {

    public SwitchWanModeOperation() {
        super(Const.WAN_MODE, false);
    }

    /**
     * Its callers name it by this name, and set it with the inherited setSwitchONUModeListener.
     */
    public interface SwitchWanModeListener extends SwitchONUModeListener {
    }
}
