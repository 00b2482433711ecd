/*
 * Turns an OkHttp response into a typed value, usually by consuming its body.
 */
package cn.calvito.lskj.utils.api;

import okhttp3.Response;

public interface ResponseParser<T> {


    T parse(Response response);
}
