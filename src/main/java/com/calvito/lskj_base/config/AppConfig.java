/*
 * Holds one global, mutable flag, traditionalChinese, which starts false.
 */
package com.calvito.lskj_base.config;

public class AppConfig {
    public static boolean traditionalChinese = false;
}
