package cn.calvito.ttlock.model;

import java.util.List;

/**
 * One page of a lock's eKeys as the lock cloud lists them.
 */
public class KeyAllBean {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private int keyId;
        private String username;
        /**
         * 110401 usable, 110402 waiting to be received, 110405 frozen, 110408 deleted, 110410
         * reset, 110411 being changed.
         */
        private String keyStatus;
        private long startDate;
        private long endDate;

        public int getKeyId() {
            return keyId;
        }

        public String getUsername() {
            return username;
        }

        public String getKeyStatus() {
            return keyStatus;
        }

        public long getStartDate() {
            return startDate;
        }

        public long getEndDate() {
            return endDate;
        }
    }
}
