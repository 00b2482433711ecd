package cn.calvito.ttlock.activity.add;

import android.os.Bundle;

import cn.calvito.ttlock.activity.BaseActivity;

import com.huayilighting.smart.R;

/**
 * How to bring a lock into setting mode so that it can be added.
 */
public class AddHelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tt_activity_add_help);
        setActionBarTitle(getString(R.string.tt_add_help_title));
    }
}
