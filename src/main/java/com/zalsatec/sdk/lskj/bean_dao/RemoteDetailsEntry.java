package com.zalsatec.sdk.lskj.bean_dao;

/**
 * The code set of one remote (RemoteControl as JSON), cached by rid.
 */
public class RemoteDetailsEntry {

    private String rid;
    private String json;

    public RemoteDetailsEntry() {
    }

    public RemoteDetailsEntry(String rid, String json) {
        this.rid = rid;
        this.json = json;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
