/*
 * Holds one page of IC card records: paging counters plus a list of Serializable entries. A card's
 * display name is first looked up in local preferences under a key built from lock id and card id.
 * A found name is also stored under a key built from lock id and card number. Otherwise the server
 * nickname is used with "leshi_" removed. User ids are stripped the same way.
 */
package cn.calvito.ttlock.model;

import cn.calvito.ttlock.util.CacheKeys;

import com.calvito.lskj_base.ui.PreferenceHelper;

import java.io.Serializable;
import java.util.List;

public class IcCardAllBean {

    private int pageNo;
    private int pageSize;
    private int pages;
    private int total;
    /**
     * Entries of the current page; null until setList assigns it.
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
        private int cardId;
        private String cardNumber;
        private String nickName;
        private long startDate;
        private long endDate;
        private long createDate;

        public int getCardId() {
            return cardId;
        }

        public String getCardNumber() {
            return cardNumber;
        }

        public long getCreateDate() {
            return createDate;
        }

        public long getEndDate() {
            return endDate;
        }

        public int getLockId() {
            return lockId;
        }

        /**
         * Prefers a name cached on the device over the nickname sent with the record.
         */
        public String getNickName() {
            String name ;
            String key = CacheKeys.icCardKey(lockId, cardId);
            if (PreferenceHelper.getInstance().contains(key)) {
                name = PreferenceHelper.getInstance().getString(key);
                // Repeats the write on each call, so the card-number key always mirrors the
                // id-based cached name.
                PreferenceHelper.getInstance().putValue(CacheKeys.icCardKey(lockId, cardNumber), (Object) name);
            } else {
                // Requires a non-null nickName here; "leshi_gate" would display as "gate".
                name = nickName.replace("leshi_", "");
            }
            return name;
        }

        public long getStartDate() {
            return startDate;
        }

        public String getUserId() {
            // Every "leshi_" occurrence is removed, and a null userId is not handled.
            return userId.replace("leshi_", "");
        }

        public void setCardId(int cardId) {
            this.cardId = cardId;
        }

        public void setCardNumber(String cardNumber) {
            this.cardNumber = cardNumber;
        }

        public void setCreateDate(long createDate) {
            this.createDate = createDate;
        }

        public void setEndDate(long endDate) {
            this.endDate = endDate;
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
