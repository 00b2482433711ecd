package com.calvito.lskj_base.ui;

/**
 * Another name of StatusBarUtils, used by some callers.
 */
public class StatusBarUtil extends StatusBarUtils {
}
