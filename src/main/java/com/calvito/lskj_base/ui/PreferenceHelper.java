/*
 * Wraps a private SharedPreferences file named "get_share" with typed getters and setters.
 * setContext must store a context before getInstance, because the constructor opens the file from
 * that static context. Reads dispatch on a type-name string, and writes dispatch on the value's
 * runtime class and commit synchronously.
 */
package com.calvito.lskj_base.ui;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 描述：key默认值的存取
 */

public class PreferenceHelper {
    /**存储器工具类**/
    private static SharedPreferences preferences;
    private static PreferenceHelper instance;
    private static Context appContext;

    private PreferenceHelper() {
        preferences = appContext.getSharedPreferences("get_share", Context.MODE_PRIVATE);
    }

    public static PreferenceHelper getInstance() {
        return instance == null ? new PreferenceHelper() : instance;
    }

    /**
     * 设置全局的上下文
     * @param context 应用上下文
     */
    public static void setContext(Context context) {
        appContext = context;
    }

    /**
     * 根据key值获取某个存储的值
     * @param key 键
     * @param type 值的类型
     * @param <T> 值
     * @return
     */
    public <T> T getValue(String key, String type) {
        // type must be "Boolean", "String", "Integer", "Float" or "Long"; any other gives null.
        // Missing keys give false, "unKown" or 0.
        if (type.equals("Boolean")) {
            return (T) Boolean.valueOf(preferences.getBoolean(key, false));
        } else if (type.equals("String")) {
            return (T) preferences.getString(key, "unKown");
        } else if (type.equals("Integer")) {
            return (T) Integer.valueOf(preferences.getInt(key, 0));
        } else if (type.equals("Float")) {
            return (T) Float.valueOf(preferences.getFloat(key, 0));
        } else if (type.equals("Long")) {
            return (T) Long.valueOf(preferences.getLong(key, 0));
        }
        return null;
    }
    public String getString(String key){
       return getValue(key, "String");
    }
    /**
     * put 任意数据类型
     * @param key
     * @param value
     * @param <T>
     */
    public <T> void putValue(String key, T value) {

        // Values of any other class, and null, match no branch and are not stored.
        if (value instanceof Boolean) {
            Boolean cacheValue = (Boolean) value;
            preferences.edit().putBoolean(key, cacheValue).commit();
        } else if (value instanceof String) {
            preferences.edit().putString(key, (String)value).commit();
        } else if (value instanceof Integer) {
            preferences.edit().putInt(key, (Integer) value).commit();
        } else if (value instanceof Float) {
            preferences.edit().putFloat(key, (Float)value).commit();
        } else if (value instanceof Long) {
            preferences.edit().putLong(key, (Long)value).commit();
        }

    }
    public boolean getBoolean(String key){
      // Unboxes the result; the "Boolean" path never returns null, so a missing key reads as
      // false.
      return   getValue(key,"Boolean");
    };
    public int getInt(String key){
        // A missing key reads as 0.
        return getValue(key,"Integer");
    };

    public Long getLong(String key){
        // Returns a boxed Long; a missing key gives 0L.
        return getValue(key,"Long");
    };


    public boolean contains(String key){
        return preferences.contains(key);
    }
    public void remove2(String key){
      preferences.edit().remove(key).commit();
    }
}
