package com.zalsatec.sdk.lskj.bean_dao;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvirio.sdk.model.RemoteControl;
import com.google.gson.Gson;
import com.zalsatec.sdk.lskj.database.DaoSessionManager;
import com.zalsatec.sdk.lskj.gen.DaoSession;

/**
 * A stored remote: its name, the blaster it is sent through (MAC), the code set (rid, details in
 * RemoteDetailsEntry), the device type (tid, or YkUtils.lastIndex for a learned remote), the
 * learned keys (studyKey, JSON name → code) and the last air-conditioner state (airState, JSON).
 * toString gives the name as a JSON string, so a list of entries prints as a JSON array of names
 * (the rename checks read loadAll().toString() that way).
 */
public class MyRemoteControlEntry implements Parcelable {

    private Long id;
    public String name;
    public String mac;
    public String rid;
    private Integer type;
    private String studyKey;
    private String airState;

    /** The parsed code set, kept while the entry lives (YkUtils.getRemoteControl). */
    private transient RemoteControl remoteControl;
    private transient DaoSession daoSession;
    private transient RemoteDetailsEntry remoteDetailsEntry;
    private transient String remoteDetailsEntry__resolvedKey;

    public MyRemoteControlEntry() {
    }

    public MyRemoteControlEntry(Long id, String name, String mac, String rid, Integer type, String studyKey, String airState) {
        this.id = id;
        this.name = name;
        this.mac = mac;
        this.rid = rid;
        this.type = type;
        this.studyKey = studyKey;
        this.airState = airState;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getStudyKey() {
        return studyKey;
    }

    public void setStudyKey(String studyKey) {
        this.studyKey = studyKey;
    }

    public String getAirState() {
        return airState;
    }

    public void setAirState(String airState) {
        this.airState = airState;
    }

    public RemoteControl getRemoteControl() {
        return remoteControl;
    }

    public void setRemoteControl(RemoteControl remoteControl) {
        this.remoteControl = remoteControl;
    }

    /** Called by the DAO when the entry is read or written. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    /** The stored details of this entry's rid (to-one), loaded once per rid; null when none. */
    public RemoteDetailsEntry getRemoteDetailsEntry() {
        String key = this.rid;
        if (remoteDetailsEntry__resolvedKey == null || !remoteDetailsEntry__resolvedKey.equals(key)) {
            DaoSession session = daoSession != null ? daoSession : DaoSessionManager.getInstance(null).getDaoSession();
            RemoteDetailsEntry details = key == null ? null : session.getRemoteDetailsEntryDao().load(key);
            synchronized (this) {
                remoteDetailsEntry = details;
                remoteDetailsEntry__resolvedKey = key;
            }
        }
        return remoteDetailsEntry;
    }

    @Override
    public String toString() {
        return new Gson().toJson(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(name);
        dest.writeString(mac);
        dest.writeString(rid);
        dest.writeValue(type);
        dest.writeString(studyKey);
        dest.writeString(airState);
    }

    public static final Creator<MyRemoteControlEntry> CREATOR = new Creator<MyRemoteControlEntry>() {
        @Override
        public MyRemoteControlEntry createFromParcel(Parcel source) {
            ClassLoader cl = MyRemoteControlEntry.class.getClassLoader();
            return new MyRemoteControlEntry((Long) source.readValue(cl), source.readString(), source.readString(),
                    source.readString(), (Integer) source.readValue(cl), source.readString(), source.readString());
        }

        @Override
        public MyRemoteControlEntry[] newArray(int size) {
            return new MyRemoteControlEntry[size];
        }
    };
}
