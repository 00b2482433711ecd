package com.calvito.lskj_base.ui;

/**
 * Another name of ToastUtils, used by some callers.
 */
public class ToastHelper extends ToastUtils {
}
