/*
 * Holds the member-list reply as a success flag plus one ResultBean per user, through getters
 * only.
 */
package com.quanofen.domain;

import java.util.List;

/**
 * Reply of iote.app.gateway.sharing.query: the users of a gateway.
 */
public class ResponseMember {
    private boolean success;
    /**
     * Null when unfilled; read it only after isSuccess returns true.
     */
    private List<ResultBean> result;

    public boolean isSuccess() {
        return success;
    }

    public List<ResultBean> getResult() {
        return result;
    }

    public static class ResultBean {
        private String uid;
        private String username;
        /** 1 = admin. */
        private int rightType;

        public String getUid() { return uid; }
        public String getUsername() { return username; }
        public int getRightType() { return rightType; }
    }
}
