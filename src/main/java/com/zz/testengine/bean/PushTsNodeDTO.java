/*
 * Response shape for a node push: status plus a Node with client IP, node session and a list of
 * ServerInfo entries.
 */
package com.zz.testengine.bean;

import java.util.List;

public class PushTsNodeDTO {
    public String status;
    public Node data;

    public class Node {
        public String clientIp;
        public String nodeSession;
        public List<ServerInfo> serverInfos;

    }

    /**
     * Declared in the outer class, not inside Node; NodeNetInfo.ServerInfo copies its name and IP.
     */
    public class ServerInfo {
        public String serverIp;
        public String serverName;
        public String serverUrl;

    }

}
