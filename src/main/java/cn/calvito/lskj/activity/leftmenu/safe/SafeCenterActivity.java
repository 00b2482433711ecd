/*
 * Keeps seven boolean preferences in step with their check boxes. Each box is loaded from its key,
 * tagged with that key, and given this activity as its listener, so one onCheckedChanged serves
 * every box by reading the key back from the tag. The record row only opens SafeRecordActivity.
 */
package cn.calvito.lskj.activity.leftmenu.safe;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.calvito.lskj.presenter.AppCompatActivityPresenter;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.ui.PreferenceHelper;

/**
 * 安全中心: the switches SecurityAlarm reads before it raises an alarm (the master switch, the
 * spoken alarm, one per sensor kind), and the way to the alarm records. Each box writes its
 * preference as soon as it changes.
 */
public class SafeCenterActivity extends AppCompatActivityPresenter<SafeCenterView> implements CompoundButton.OnCheckedChangeListener {

    @Override
    protected Class<SafeCenterView> getDelegateClass() {
        return SafeCenterView.class;
    }

    @Override
    protected void initView() {
        super.initView();
        delegate.setLayout(R.layout.activity_safe_center);
        delegate.setTitle(getString(R.string.safe_center_title));
        // Reads and writes go by these exact key strings, so a renamed key no longer finds what
        // was stored under the old one.
        bindSwitch(delegate.totalBox, "switch_total");
        bindSwitch(delegate.voiceBox, "security_voice");
        bindSwitch(delegate.doorBox, "switch_door");
        bindSwitch(delegate.infraredBox, "switch_infrared");
        bindSwitch(delegate.waterBox, "switch_water");
        bindSwitch(delegate.smokeBox, "switch_smoke");
        bindSwitch(delegate.gasBox, "switch_gas");
        delegate.recordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SafeCenterActivity.this, SafeRecordActivity.class));
            }
        });
    }

    private void bindSwitch(CheckBox box, String key) {
        // The box is checked before the listener is attached, so loading the saved state does not
        // write it straight back.
        box.setChecked(PreferenceHelper.getInstance().getBoolean(key));
        box.setTag(key);
        box.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The cast relies on bindSwitch having given every box that reaches here a String tag
        // holding its key.
        PreferenceHelper.getInstance().putValue((String) buttonView.getTag(), isChecked);
    }
}
