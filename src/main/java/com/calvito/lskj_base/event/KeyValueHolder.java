/*
 * Plain mutable holder: a String key plus any Object value, both public.
 */
package com.calvito.lskj_base.event;

public class KeyValueHolder {
    public String key;
    public Object value;

    public KeyValueHolder() {
    }

    public KeyValueHolder(String key, Object value) {
        this.key = key;
        this.value = value;
    }
}
