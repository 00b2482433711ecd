package cn.calvito.lskj.base;

/**
 * A cloud reply read by ErrorUtils.toError: ok, or the message and code of the error found in it.
 */
public class Error {
    private boolean ok;
    private String msg;
    private String errorCode;

    public boolean isOk() {
        return ok;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
