package cn.calvito.le_android_sdk.NET;

/**
 * Another name of UserApi, used by some callers.
 */
public class HttpApi extends UserApi {
}
