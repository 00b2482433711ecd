/*
 * Returns the response body as text. If reading fails, it prints the stack trace and returns null
 * instead of throwing.
 */
package cn.calvito.lskj.utils.api;

import java.io.IOException;

import okhttp3.Response;

public class StringParser implements ResponseParser<String> {

    public String parseString(Response response) {
        String str = null;
        try {
            str = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return str;
    }

    @Override
    public String parse(Response response) {
        return parseString(response);
    }
}
