/*
 * Plain greenDAO entity. KeyDao fills it from a cursor row, either through the full constructor or
 * through the setters, and reads it back through the getters when it binds insert and update
 * statements. TTLockApi.initLock reads most of the fields to register a newly added lock, and
 * resetKeyboardPwd sends pwdInfo together with timestamp. Object fields become nullable columns.
 * Every primitive field goes into a NOT NULL column, so an unset number is saved as 0 rather than
 * left empty.
 */
package cn.calvito.ttlock.model;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * One eKey of this phone's user, stored in ttlock.db (KeyDao) under the lock cloud's access token
 * and the lock's Bluetooth address. An admin key also holds what the lock handed out when it was
 * added (adminPs, unlockKey, aesKeystr, passcode data); every key holds what unlocking needs.
 */
@Entity
public class Key {
    /**
     * Null until the row is inserted. KeyDao.updateKeyAfterInsert then copies SQLite's row id
     * here, and KeyDao.hasKey treats a null id as a key that was never saved.
     */
    @Id(autoincrement = true)
    private Long id;
    /**
     * TTLockApi.initLock sends this token, not the one kept in PrefUtils. A key therefore has to
     * carry a token before it is registered.
     */
    private String accessToken;
    private String lockVersion;
    private String lockName;
    private String lockAlias;
    private String lockMac;
    /**
     * lockId and keyId are 0 until they are set from the cloud; the reply to initLock carries the
     * new values.
     */
    private int lockId;
    private int keyId;
    /**
     * Stored as 1 or 0 in the ADMIN column, and read back as true for any nonzero value.
     */
    private boolean admin;
    private String adminPs;
    private String unlockKey;
    private String adminKeyboardPwd;
    private String deletePwd;
    /**
     * pwdInfo and timestamp go out as a pair: both initLock and resetKeyboardPwd send them
     * together.
     */
    private String pwdInfo;
    private long timestamp;
    private String aesKeystr;
    /**
     * Kept in step with the value TTLockApi.resetLockKey sends after the eKeys sent so far are
     * invalidated.
     */
    private int lockFlagPos;
    private int battery;
    /**
     * startDate and endDate use the cloud's convention: both 0 mean a permanent key, as for
     * TTLockApi.changeKeyPeriod and sendKey.
     */
    private long startDate;
    private long endDate;
    private int specialValue;
    private long timezoneRawOffset;
    private String modelNumber;
    private String hardwareRevision;
    private String firmwareRevision;

    /**
     * The arguments follow the ordinal order of KeyDao.Properties, from 0 for id to 24 for
     * firmwareRevision. KeyDao.readEntity passes cursor columns to this constructor by position,
     * so a new field needs a matching column at the same index, or values land in the wrong
     * fields.
     */
    public Key(Long id, String accessToken, String lockVersion, String lockName, String lockAlias, String lockMac, int lockId, int keyId, boolean admin, String adminPs, String unlockKey, String adminKeyboardPwd, String deletePwd, String pwdInfo, long timestamp, String aesKeystr, int lockFlagPos, int battery, long startDate, long endDate, int specialValue, long timezoneRawOffset, String modelNumber, String hardwareRevision, String firmwareRevision) {
        this.id = id;
        this.accessToken = accessToken;
        this.lockVersion = lockVersion;
        this.lockName = lockName;
        this.lockAlias = lockAlias;
        this.lockMac = lockMac;
        this.lockId = lockId;
        this.keyId = keyId;
        this.admin = admin;
        this.adminPs = adminPs;
        this.unlockKey = unlockKey;
        this.adminKeyboardPwd = adminKeyboardPwd;
        this.deletePwd = deletePwd;
        this.pwdInfo = pwdInfo;
        this.timestamp = timestamp;
        this.aesKeystr = aesKeystr;
        this.lockFlagPos = lockFlagPos;
        this.battery = battery;
        this.startDate = startDate;
        this.endDate = endDate;
        this.specialValue = specialValue;
        this.timezoneRawOffset = timezoneRawOffset;
        this.modelNumber = modelNumber;
        this.hardwareRevision = hardwareRevision;
        this.firmwareRevision = firmwareRevision;
    }

    /**
     * Used by code that builds a key field by field before saving it. Every object field starts
     * null and every number starts at 0, which is also what a primitive column stores when it is
     * left unset.
     */
    public Key() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAccessToken() {
        return this.accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getLockVersion() {
        return this.lockVersion;
    }

    public void setLockVersion(String lockVersion) {
        this.lockVersion = lockVersion;
    }

    public String getLockName() {
        return this.lockName;
    }

    public void setLockName(String lockName) {
        this.lockName = lockName;
    }

    public String getLockAlias() {
        return this.lockAlias;
    }

    public void setLockAlias(String lockAlias) {
        this.lockAlias = lockAlias;
    }

    public String getLockMac() {
        return this.lockMac;
    }

    public void setLockMac(String lockMac) {
        this.lockMac = lockMac;
    }

    public int getLockId() {
        return this.lockId;
    }

    public void setLockId(int lockId) {
        this.lockId = lockId;
    }

    public int getKeyId() {
        return this.keyId;
    }

    public void setKeyId(int keyId) {
        this.keyId = keyId;
    }

    public boolean isAdmin() {
        return this.admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public String getAdminPs() {
        return this.adminPs;
    }

    public void setAdminPs(String adminPs) {
        this.adminPs = adminPs;
    }

    public String getUnlockKey() {
        return this.unlockKey;
    }

    public void setUnlockKey(String unlockKey) {
        this.unlockKey = unlockKey;
    }

    public String getAdminKeyboardPwd() {
        return this.adminKeyboardPwd;
    }

    public void setAdminKeyboardPwd(String adminKeyboardPwd) {
        this.adminKeyboardPwd = adminKeyboardPwd;
    }

    public String getDeletePwd() {
        return this.deletePwd;
    }

    public void setDeletePwd(String deletePwd) {
        this.deletePwd = deletePwd;
    }

    public String getPwdInfo() {
        return this.pwdInfo;
    }

    public void setPwdInfo(String pwdInfo) {
        this.pwdInfo = pwdInfo;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getAesKeystr() {
        return this.aesKeystr;
    }

    public void setAesKeystr(String aesKeystr) {
        this.aesKeystr = aesKeystr;
    }

    public int getLockFlagPos() {
        return this.lockFlagPos;
    }

    public void setLockFlagPos(int lockFlagPos) {
        this.lockFlagPos = lockFlagPos;
    }

    public int getBattery() {
        return this.battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public long getStartDate() {
        return this.startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return this.endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public int getSpecialValue() {
        return this.specialValue;
    }

    public void setSpecialValue(int specialValue) {
        this.specialValue = specialValue;
    }

    public long getTimezoneRawOffset() {
        return this.timezoneRawOffset;
    }

    public void setTimezoneRawOffset(long timezoneRawOffset) {
        this.timezoneRawOffset = timezoneRawOffset;
    }

    public String getModelNumber() {
        return this.modelNumber;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public String getHardwareRevision() {
        return this.hardwareRevision;
    }

    public void setHardwareRevision(String hardwareRevision) {
        this.hardwareRevision = hardwareRevision;
    }

    public String getFirmwareRevision() {
        return this.firmwareRevision;
    }

    public void setFirmwareRevision(String firmwareRevision) {
        this.firmwareRevision = firmwareRevision;
    }
}
