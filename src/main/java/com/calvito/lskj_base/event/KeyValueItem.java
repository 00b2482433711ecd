/*
 * Plain mutable item pairing a String key with an Object value, fields public.
 */
package com.calvito.lskj_base.event;

public class KeyValueItem {
    public String key;
    public Object value;

    public KeyValueItem() {
    }

    public KeyValueItem(String key, Object value) {
        this.key = key;
        this.value = value;
    }
}
