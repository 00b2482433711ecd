/*
 * Base for pages: the constructor stores the activity, builds contentView through createView2,
 * then calls onViewCreated.
 */
package com.lorreno.demo.page;

import android.app.Activity;
import android.view.View;

public abstract class BasePage {
    public Activity activity;
    public View contentView;

    public BasePage(Activity activity){
        this.activity = activity;
        contentView = createView2();
        onViewCreated();
    }

    public abstract View createView2();

    public void onViewCreated(){}
}
