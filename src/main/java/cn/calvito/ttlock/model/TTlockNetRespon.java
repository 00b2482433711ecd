package cn.calvito.ttlock.model;

/**
 * The lock cloud's plain reply: errcode 0 is success, otherwise description says what failed.
 */
public class TTlockNetRespon {
    private int errcode;
    private String description;

    public int getErrcode() {
        return errcode;
    }

    public String getDescription() {
        return description;
    }
}
