package com.quanofen.service.bean;

/**
 * Result of the Iote login.
 */
public class UserBean {
    private String token;
    private String uid;

    public String getToken() { return token; }
    public String getUid() { return uid; }
}
