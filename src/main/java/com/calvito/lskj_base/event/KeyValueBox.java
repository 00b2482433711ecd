/*
 * Plain mutable holder pairing a String key with any Object value.
 */
package com.calvito.lskj_base.event;

public class KeyValueBox {
    public String key;
    public Object value;

    public KeyValueBox() {
    }

    public KeyValueBox(String key, Object value) {
        this.key = key;
        this.value = value;
    }
}
