/*
 * Shows one checkbox for the area icon setting. It starts from the stored "are_setting_icon" flag
 * and writes the new value back to PreferenceHelper on every change, so the choice persists across
 * visits.
 */
package cn.calvito.lskj.activity.detils.area;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.calvito.lskj.activity.base.BaseAppCompatActivity;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.ui.PreferenceHelper;

public class AreaSettingActivity extends BaseAppCompatActivity {

    private CheckBox cbAreaIcon;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_area_setting;
    }

    @Override
    protected void initContent() {
        initToolbar(getString(R.string.area_setting));

        cbAreaIcon = (CheckBox) contentView.findViewById(R.id.cb_area_icon_switch);

        cbAreaIcon.setChecked(PreferenceHelper.getInstance().getBoolean("are_setting_icon"));
        cbAreaIcon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved right away on each toggle; there is no separate save step.
                PreferenceHelper.getInstance().putValue("are_setting_icon",isChecked);
            }
        });
    }
}
