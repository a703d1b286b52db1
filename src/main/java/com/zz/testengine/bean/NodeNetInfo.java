/*
 * Groups device identity and a node session with a list of per-server entries. The session
 * constructor fills the identity fields and starts an empty list. Each NodeNetInfo.ServerInfo
 * entry can be built from a PushTsNodeDTO.ServerInfo.
 */
package com.zz.testengine.bean;

import com.dalrevex.sdk.Utils;
import com.zz.testengine.util.Util;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("serial")
public class NodeNetInfo {


    public String userId;
    public String os;
    public String mac;
    public String phoneInfo;

    public String nodeSession;
    public List<ServerInfo> serverInfo;


    /**
     * Leaves serverInfo null, so code that adds entries must assign the list first.
     */
    public NodeNetInfo() {

    }

    /**
     * userId is set to the literal "1111" rather than read from Utils, unlike mac, phoneInfo and
     * os.
     */
    public NodeNetInfo(String session) {
        this.mac = Util.getMac();
        this.phoneInfo = Utils.model;
        this.userId = "1111";
        this.os = Utils.os;
        this.nodeSession = session;
        serverInfo = new ArrayList<ServerInfo>();
    }


    @SuppressWarnings("serial")
    public static class ServerInfo {
        public String nodeIp;
        public int domainTime;
        public String nodeName;
        public int delay;
        public int connTime;
        public int firstTime;

        public ServerInfo() {

        }

        /**
         * Copies only name and IP from the pushed entry; domainTime, delay and connTime are fixed
         * at 10 and firstTime at 1.
         */
        public ServerInfo(PushTsNodeDTO.ServerInfo tempInfo) {
            this.nodeName = tempInfo.serverName;
            this.nodeIp = tempInfo.serverIp;
            this.domainTime = 10;
            this.delay = 10;
            this.connTime = 10;
            this.firstTime = 1;
        }
    }

}
