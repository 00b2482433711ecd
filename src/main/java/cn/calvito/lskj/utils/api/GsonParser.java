/*
 * Deserializes the whole response body into one instance of the class given at construction,
 * creating a new Gson for each call.
 */
package cn.calvito.lskj.utils.api;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;

import java.io.IOException;

import okhttp3.Response;

public class GsonParser<T> implements ResponseParser<T> {
    private Class<T> type = null;

    public GsonParser(Class<T> type) {
        // Rejecting a null class here means parse never hands a null target type to Gson.
        if (type == null) {
            throw new IllegalArgumentException("Class can't be null");
        }
        this.type = type;
    }

    @Override
    public T parse(Response response) {
        T entity = null;
        Gson gson = new Gson();
        try {
            // This consumes the body. A read error and malformed JSON both propagate as
            // exceptions.
            entity = gson.fromJson(response.body().string(), type);
        } catch (IOException e) {
            throw new JsonIOException(e);
        }

        return entity;
    }
}
