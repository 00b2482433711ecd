package com.calvirio.sdk.api;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONException;

/**
 * JSON of the IR cloud's beans: the text stored for a remote is read back into the same class.
 */
public class JsonParser {

    private final Gson gson = new Gson();

    public String toJson(Object o) throws JSONException {
        try {
            return gson.toJson(o);
        } catch (RuntimeException e) {
            throw new JSONException(e.toString());
        }
    }

    /**
     * The object of class c that json describes; null when json does not parse.
     */
    public Object parseObjecta(String json, Class<?> c) {
        try {
            return gson.fromJson(json, c);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
