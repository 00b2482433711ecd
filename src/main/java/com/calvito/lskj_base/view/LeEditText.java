package com.calvito.lskj_base.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * 描述：输入框
 */
public class LeEditText extends AppCompatEditText {

    public LeEditText(Context context) {
        super(context);
    }

    public LeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called after code filled the text (e.g. from a scanned code): the cursor goes after the
     * text, so typing continues at its end.
     */
    public void onTextSet() {
        setSelection(getText().length());
    }
}
