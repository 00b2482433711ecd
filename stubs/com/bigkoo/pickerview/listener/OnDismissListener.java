// Stand-in for the Android-PickerView library, which is not served on Maven Central: called when
// a picker closes.
package com.bigkoo.pickerview.listener;

public interface OnDismissListener {
    void onDismiss(Object o);
}
