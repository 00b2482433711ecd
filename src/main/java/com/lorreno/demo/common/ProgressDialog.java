/*
 * A vertical, centred spinner above white text, built in code and started hidden.
 */
package com.lorreno.demo.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Loading indicator laid over the play window: a spinner and a line of text, hidden until started.
 */
public class ProgressDialog extends LinearLayout {
    private TextView textView;

    /**
     * The AttributeSet constructor lets the view be declared in a layout; its children are still
     * added here in code.
     */
    public ProgressDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        addView(new ProgressBar(context));
        textView = new TextView(context);
        textView.setTextColor(0xFFFFFFFF);
        addView(textView);
        setVisibility(GONE);
    }

    /**
     * Replaces the previous text each time it is shown.
     */
    public void setStart(String text) {
        textView.setText(text);
        setVisibility(VISIBLE);
    }

    /**
     * Only hides the view; the text stays until the next setStart.
     */
    public void stopLoading() {
        setVisibility(GONE);
    }
}
