/*
 * Holds the gateway-list reply as a success flag plus one ResultBean per gateway. It offers only
 * getters, with no setters or constructors.
 */
package com.quanofen.domain;

import java.util.List;

/**
 * Reply of iote.app.gateway.list: the account's gateways.
 */
public class ResponseGatewayList {
    private boolean success;
    /**
     * Stays null when nothing fills it, so check success and null before iterating.
     */
    private List<ResultBean> result;

    public boolean isSuccess() {
        return success;
    }

    public List<ResultBean> getResult() {
        return result;
    }

    public static class ResultBean {
        private String id;
        private String version;
        private String name;
        /** 1 = admin. */
        private int rightType;
        private String ip;
        private boolean isOnline;
        /** The gateway's own AES key, 16 characters. */
        private String localKey;

        public String getId() { return id; }
        public String getVersion() { return version; }
        public String getName() { return name; }
        public int getRightType() { return rightType; }
        public String getIp() { return ip; }
        /**
         * The getter for isOnline is named getIsOnline.
         */
        public boolean getIsOnline() { return isOnline; }
        public String getLocalKey() { return localKey; }
    }
}
