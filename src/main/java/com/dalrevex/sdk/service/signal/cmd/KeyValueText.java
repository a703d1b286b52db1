/*
 * Its two package-private helpers serve the setter signals: build turns a whole WanConfigInfo into
 * key-value text, and append adds one pair. Keys come in a fixed order, and every pair starts with
 * a comma, so the result can follow "CMD:<code>" directly.
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.pojo.onutest.WanConfigInfo;

/**
 * The ",KEY:value…" parts of the setter signals. Null values are left out.
 */
class KeyValueText {

    // A WAN entry, with the same keys that DoSwitchModeOperation.parseToWanConfigInfo reads back.
    static String build(WanConfigInfo info) {
        StringBuilder builder = new StringBuilder();
        append(builder, "WANNAME", info.getWanIfName());
        append(builder, "ROUTEMODE", info.getRouteModel());
        append(builder, "IPMODE", info.getIpMode());
        append(builder, "ROUTESERVICETYPE", info.getServiceType());
        // The booleans always produce a pair, "1" or "0", so ENABLENAT and ENABLEVLAN are never
        // dropped the way null strings are.
        append(builder, "ENABLENAT", info.isNat() ? "1" : "0");
        append(builder, "ENABLEVLAN", info.isVlanEnable() ? "1" : "0");
        append(builder, "VLANID", info.getVlanId());
        append(builder, "8021P", info.getVlan8021p());
        append(builder, "IPVER", info.getIpver());
        append(builder, "IPADDRESS", info.getIpaddress());
        append(builder, "MASK", info.getMask());
        append(builder, "NETGATE", info.getGate());
        append(builder, "DNS", info.getDns());
        append(builder, "BACKDNS", info.getBackDns());
        append(builder, "USERNAME", info.getUserName());
        append(builder, "PASSWORD", info.getPassword());
        append(builder, "SERVERNAME", info.getServerName());
        // LAN1..LAN4 are the bits 1, 2, 4, 8
        int portmap = (info.isBindPort1() ? 1 : 0) + (info.isBindPort2() ? 2 : 0)
                + (info.isBindPort3() ? 4 : 0) + (info.isBindPort4() ? 8 : 0);
        // PORTMAP is always sent, as "0" when no port is bound; for example, binding ports 1 and 3
        // gives 1 + 4 = 5.
        append(builder, "PORTMAP", String.valueOf(portmap));
        return builder.toString();
    }

    static void append(StringBuilder builder, String key, String value) {
        // An empty string is not null, so it still yields ",KEY:" with nothing after the colon.
        if (value != null) {
            builder.append(",").append(key).append(":").append(value);
        }
    }
}
