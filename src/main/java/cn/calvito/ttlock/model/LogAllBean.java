package cn.calvito.ttlock.model;

import java.util.List;

/**
 * One page of a lock's records as the lock cloud lists them.
 */
public class LogAllBean {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        /**
         * The account that opened by app; empty for passcode, card and fingerprint records.
         */
        private String username;
        /**
         * The passcode, card number or fingerprint number of the record.
         */
        private String keyboardPwd;
        /**
         * 1 app, 4 passcode, 7 IC card, 8 fingerprint and so on: one more than the log_type index.
         */
        private int recordType;
        private long lockDate;

        public String getUsername() {
            return username;
        }

        public String getKeyboardPwd() {
            return keyboardPwd;
        }

        public int getRecordType() {
            return recordType;
        }

        public long getLockDate() {
            return lockDate;
        }
    }
}
