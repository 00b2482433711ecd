/*
 * Holds one page of passcodes parsed from the lock cloud's list reply, with one ListBean per
 * passcode giving its id, text, type and validity window. Getters read every field. Setters on the
 * passcode, type and both dates let a caller change an entry in place, while keyboardPwdId has no
 * setter.
 */
package cn.calvito.ttlock.model;

import java.util.List;

/**
 * One page of a lock's keyboard passcodes as the lock cloud lists them.
 */
public class PwdAllBean {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private int keyboardPwdId;
        private String keyboardPwd;
        /**
         * 1 once, 2 permanent, 3 period, 4 delete, 5 and up the weekly loops.
         */
        private int keyboardPwdType;
        /**
         * Start and end of validity, in the epoch milliseconds that DateFormatter turns into
         * local-time text.
         */
        private long startDate;
        private long endDate;

        public int getKeyboardPwdId() {
            return keyboardPwdId;
        }

        public String getKeyboardPwd() {
            return keyboardPwd;
        }

        public void setKeyboardPwd(String keyboardPwd) {
            this.keyboardPwd = keyboardPwd;
        }

        public int getKeyboardPwdType() {
            return keyboardPwdType;
        }

        public void setKeyboardPwdType(int keyboardPwdType) {
            this.keyboardPwdType = keyboardPwdType;
        }

        public long getStartDate() {
            return startDate;
        }

        public void setStartDate(long startDate) {
            this.startDate = startDate;
        }

        public long getEndDate() {
            return endDate;
        }

        public void setEndDate(long endDate) {
            this.endDate = endDate;
        }
    }
}
