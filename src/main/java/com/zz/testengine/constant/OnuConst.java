/*
 * String values for ONU WAN settings, grouped as service type, route mode and IP mode. Each value
 * is spelled exactly like its field name, including case, as with Route, PPPoE and TR069_INTERNET.
 */
package com.zz.testengine.constant;

public class OnuConst {
    public class SERVICE_TYPE {
        public static final String INTERNET = "INTERNET";
        public static final String TR069 = "TR069";
        public static final String OTHER = "OTHER";
        public final static String TR069_INTERNET = "TR069_INTERNET";
    }

    public class ROUTE_MODE {
        public final static String Route = "Route";
        public final static String Bridge = "Bridge";
    }

    public class IP_MODE {
        public final static String DHCP = "DHCP";
        public final static String Static = "Static";
        public final static String PPPoE = "PPPoE";
    }
}
