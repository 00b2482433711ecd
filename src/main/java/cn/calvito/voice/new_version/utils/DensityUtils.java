package cn.calvito.voice.new_version.utils;

/**
 * com.calvito.lskj_base.ui.DensityUtils under the name the float ball code imports.
 */
public class DensityUtils extends com.calvito.lskj_base.ui.DensityUtils {
}
