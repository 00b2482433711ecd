/*
 * Plain mutable entry holding a String key and an arbitrary Object value.
 */
package com.calvito.lskj_base.event;

public class KeyValueEntry {
    public String key;
    public Object value;

    public KeyValueEntry() {
    }

    public KeyValueEntry(String key, Object value) {
        this.key = key;
        this.value = value;
    }
}
