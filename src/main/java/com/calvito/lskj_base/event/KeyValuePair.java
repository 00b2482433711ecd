/*
 * Plain mutable pair: a public String key and a public Object value.
 */
package com.calvito.lskj_base.event;

public class KeyValuePair {
    public String key;
    public Object value;

    public KeyValuePair() {
    }

    public KeyValuePair(String key, Object value) {
        this.key = key;
        this.value = value;
    }
}
