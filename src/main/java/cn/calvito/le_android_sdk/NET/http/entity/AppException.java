package cn.calvito.le_android_sdk.NET.http.entity;

/**
 * A failed request: the kind of failure and its message. An HTTP status other than 200 or 302
 * counts as SERVER.
 */
public class AppException extends Exception {
    private static final long serialVersionUID = 1L;

    public enum ErrorType {
        MANUAL, TIMEOUT, SERVER, HTTPS, JSON, CANCEL
    }

    public ErrorType type;
    public int statusCode;

    public AppException(ErrorType type, String message) {
        super(message);
        this.type = type;
    }

    public AppException(int statusCode, String message) {
        super(message);
        this.type = ErrorType.SERVER;
        this.statusCode = statusCode;
    }
}
