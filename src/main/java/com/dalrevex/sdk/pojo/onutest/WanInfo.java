/*
 * Holds the list of WAN connection statuses, one ConnectWanInfo per connection.
 */
package com.dalrevex.sdk.pojo.onutest;

import java.util.List;

/**
 * The list of WAN connections and their status.
 */
public class WanInfo {
    private List<ConnectWanInfo> connectWanInfos;

    public List<ConnectWanInfo> getConnectWanInfos() {
        return connectWanInfos;
    }

    /**
     * The field keeps the reference it is given, so later changes to that list show through the
     * getter; it is null until set.
     */
    public void setConnectWanInfos(List<ConnectWanInfo> connectWanInfos) {
        this.connectWanInfos = connectWanInfos;
    }
}
