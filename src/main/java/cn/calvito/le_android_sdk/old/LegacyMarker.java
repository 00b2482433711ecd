/*
 * An empty class with no fields or methods of its own.
 */
package cn.calvito.le_android_sdk.old;

public class LegacyMarker {
}
