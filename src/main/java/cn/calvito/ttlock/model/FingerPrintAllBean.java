/*
 * Holds one page of fingerprint records: paging counters plus a list of Serializable entries. An
 * entry's display name comes from a name cached in local preferences under a key built from lock
 * id and fingerprint id. When that name is found, it is also written under a second key built from
 * lock id and fingerprint number. Otherwise the name falls back to the server nickname with its
 * "leshi_" text removed. User ids get the same stripping.
 */
package cn.calvito.ttlock.model;

import cn.calvito.le_android_sdk.command.LogUtil2;
import cn.calvito.ttlock.util.CacheKeys;

import com.calvito.lskj_base.ui.PreferenceHelper;

import java.io.Serializable;
import java.util.List;

public class FingerPrintAllBean {

    private int pageNo;
    private int pageSize;
    private int pages;
    private int total;
    /**
     * Entries of the current page; stays null until setList is called.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public int getPageNo() {
        return pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getPages() {
        return pages;
    }

    public int getTotal() {
        return total;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public static class ListBean implements Serializable {

        private String userId;
        private int lockId;
        private String fingerprintNumber;
        private int fingerprintId;
        private String nickName;
        private long startDate;
        private long endDate;
        private long createDate;

        public long getCreateDate() {
            return createDate;
        }

        public long getEndDate() {
            return endDate;
        }

        public int getFingerprintId() {
            return fingerprintId;
        }

        public String getFingerprintNumber() {
            return fingerprintNumber;
        }

        public int getLockId() {
            return lockId;
        }

        /**
         * A locally cached name wins over the server nickname, so a rename stored on the device
         * shows without a server round trip.
         */
        public String getNickName() {
            String key = CacheKeys.fingerprintKey(lockId, fingerprintId);
            LogUtil2.logError("Bean:"+key);
            String name;
            if (PreferenceHelper.getInstance().contains(key)) {
                name = PreferenceHelper.getInstance().getString(key);
                // Copies the found name to the number-based key on every read, so a later lookup
                // by lock and fingerprint number returns the same name.
                PreferenceHelper.getInstance().putValue(CacheKeys.fingerprintKey(lockId, fingerprintNumber), (Object) name);
            } else {
                // With no cached name, nickName must be non-null; for example "leshi_front"
                // becomes "front".
                name = nickName.replace("leshi_", "");
            }

            return name;
        }

        public long getStartDate() {
            return startDate;
        }

        public String getUserId() {
            // String.replace removes every "leshi_" occurrence, not only a leading one, and userId
            // must be non-null.
            return userId.replace("leshi_", "");
        }

        public void setCreateDate(long createDate) {
            this.createDate = createDate;
        }

        public void setEndDate(long endDate) {
            this.endDate = endDate;
        }

        public void setFingerprintId(int fingerprintId) {
            this.fingerprintId = fingerprintId;
        }

        public void setFingerprintNumber(String fingerprintNumber) {
            this.fingerprintNumber = fingerprintNumber;
        }

        public void setLockId(int lockId) {
            this.lockId = lockId;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public void setStartDate(long startDate) {
            this.startDate = startDate;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }


}
