/*
 * Compound row pairing a checkbox, labelled with a step number, with a content line. The checkbox
 * shows a stored checked state that taps cannot change, and the content text turns the primary
 * colour when checked and grey when not. The number, state and text come from the StepView XML
 * attributes or from setCheck.
 */
package com.lorreno.demo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huayilighting.smart.R;

public class StepView extends LinearLayout {

    private TextView contentText;
    private CheckBox stepCheckBox;

    private View rootView;

    /**
     * Stores the checked state; the click listener and setCheck keep the checkbox matched to this
     * field.
     */
    private boolean checked=false;

    /**
     * A view created in code reads no attributes. Its number and text stay empty, and the content
     * colour stays the layout default until setCheck runs.
     */
    public StepView(Context context) {
        super(context);
        initViews();
    }

    public StepView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public StepView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(attrs);
    }

    private void initViews() {
        rootView = View.inflate(getContext(), R.layout.layout_item_step, this);
        stepCheckBox = (CheckBox) rootView.findViewById(R.id.cb_step_item);
        contentText = (TextView) rootView.findViewById(R.id.tv_step_content);
        // The user cannot toggle the box; it always reflects the stored state
        stepCheckBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap has already toggled the box by the time this runs, so this undoes it.
                stepCheckBox.setChecked(checked);
            }
        });
    }

    private void applyAttributes(AttributeSet attrs) {
        // Inflation must happen first, because every attribute below is written into the inflated
        // child views.
        initViews();
        //1.获取到自定义属性集
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.StepView);
        //2.逐一获取并设置到对应控件上
        stepCheckBox.setText(typedArray.getString(R.styleable.StepView_stepNum));
        checked = typedArray.getBoolean(R.styleable.StepView_stepCheck, false);
        stepCheckBox.setChecked(checked);
        contentText.setText(typedArray.getString(R.styleable.StepView_stepContent));
        if (checked){
            contentText.setTextColor(getResources().getColor(R.color.colorPrimary));
        }else {
            contentText.setTextColor(getResources().getColor(R.color.txt_grey));
        }
        //3.回收typeArray
        typedArray.recycle();
    }

    public void setCheck(boolean check){
        // The field is updated as well as the box, so later taps revert to this new state instead
        // of the old one.
        checked=check;
        stepCheckBox.setChecked(check);
        if (check){
            contentText.setTextColor(getResources().getColor(R.color.colorPrimary));
        }else {
            contentText.setTextColor(getResources().getColor(R.color.txt_grey));
        }
    }
}
