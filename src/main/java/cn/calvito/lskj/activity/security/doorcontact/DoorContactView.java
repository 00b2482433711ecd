/*
 * Holds the widgets of a door contact detail screen as fields, which bindViews fills from the
 * inflated layout so that other code can read and update the name, battery, brightness, link slots
 * and state. The name field is the only one given behaviour here. As the user types, a clear icon
 * appears or hides, and the text is checked for length and allowed characters, with any error
 * shown on the field itself.
 */
package cn.calvito.lskj.activity.security.doorcontact;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.calvito.lskj.activity.base.BaseDetailView;
import cn.calvito.lskj.utils.DeviceUtils;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.view.BatteryView;

/**
 * Public fields are read and written from outside this class. deleteImage is private because only
 * the clear-text listener set up in bindViews uses it.
 */
public class DoorContactView extends BaseDetailView {
    public EditText nameEdit;
    public BatteryView batteryView;
    public TextView batteryText;
    public LinearLayout brightLayout;
    private ImageView deleteImage;
    public SeekBar brightSeekBar;
    public TextView linkTitleText;
    public RadioGroup brightRadioGroup;
    public RadioButton allDayRadio;
    public RadioButton midNightRadio;
    public LinearLayout linkOpenLayout;
    public LinearLayout linkCloseLayout;
    public LinearLayout linkButtonLayout;
    public TextView aTxt;
    public TextView bTxt;
    public TextView cTxt;
    public TextView linkATxt;
    public TextView linkBTxt;
    public TextView linkCTxt;
    public ImageView delAImage;
    public ImageView delBImage;
    public ImageView delCImage;
    public TextView linkADescText;
    public TextView linkBDescText;
    public TextView linkCDescText;
    public CheckBox linkOpenCheckBox;
    public CheckBox statusACheckBox;
    public CheckBox statusBCheckBox;
    public CheckBox statusCCheckBox;
    public Button okButton;
    public ImageView stateImage;
    public TextView stateText;

    /**
     * Looks up every widget by id from the given root, then attaches the name listeners, so
     * nameEdit and deleteImage must be bound before the listeners are wired. If the layout lacks
     * one of these ids, that field is left null.
     */
    @Override
    protected void bindViews(View view) {
        nameEdit = view.findViewById(R.id.activity_door_contact_name_edit);
        deleteImage = view.findViewById(R.id.door_contact_edit_delete_img);
        batteryView = view.findViewById(R.id.bv_door_contact);
        batteryText = view.findViewById(R.id.tv_door_battery);
        brightLayout = view.findViewById(R.id.llayout_bright);
        stateImage = view.findViewById(R.id.iv_door_contact_state);
        stateText = view.findViewById(R.id.tv_door_contact_state);
        brightSeekBar = view.findViewById(R.id.activity_door_contact_bright_sb);
        linkTitleText = view.findViewById(R.id.tv_a_link_title);
        brightRadioGroup = view.findViewById(R.id.rg_bright_level);
        allDayRadio = view.findViewById(R.id.rb_all_day);
        midNightRadio = view.findViewById(R.id.rb_mid_night);
        linkOpenLayout = view.findViewById(R.id.llayout_link_open);
        linkCloseLayout = view.findViewById(R.id.llayout_link_cloes);
        linkButtonLayout = view.findViewById(R.id.llayout_link_button);
        linkATxt = view.findViewById(R.id.activity_door_contact_a_link_txt);
        linkBTxt = view.findViewById(R.id.activity_door_contact_b_link_txt);
        linkCTxt = view.findViewById(R.id.activity_door_contact_c_link_txt);
        delAImage = view.findViewById(R.id.iv_door_contact_del_a);
        delBImage = view.findViewById(R.id.iv_door_contact_del_b);
        delCImage = view.findViewById(R.id.iv_door_contact_del_c);
        aTxt = view.findViewById(R.id.activity_door_a_txt);
        bTxt = view.findViewById(R.id.activity_door_b_txt);
        cTxt = view.findViewById(R.id.activity_door_c_txt);
        linkADescText = view.findViewById(R.id.tv_link_a_desc);
        linkBDescText = view.findViewById(R.id.tv_link_b_desc);
        linkCDescText = view.findViewById(R.id.tv_link_c_desc);
        linkOpenCheckBox = view.findViewById(R.id.cb_is_open_link);
        statusACheckBox = view.findViewById(R.id.cb_infrared_status_a);
        statusBCheckBox = view.findViewById(R.id.cb_infrared_status_b);
        statusCCheckBox = view.findViewById(R.id.cb_infrared_status_c);
        okButton = view.findViewById(R.id.activity_door_contact_ok_btn);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit. A non-empty name shows the clear icon, and then the two
                // checks run independently, so when both fail the second setError replaces the
                // first message.
                if (s.length() > 0) {
                    deleteImage.setVisibility(View.VISIBLE);
                    // Length is counted in bytes of the platform default charset, UTF-8 on
                    // Android, not in characters. Five CJK characters take 15 bytes and pass, a
                    // sixth makes 18 and is flagged, and 15 ASCII letters still pass.
                    if (s.toString().getBytes().length > 15) {
                        nameEdit.requestFocus();
                        nameEdit.setError(context.getString(R.string.hint_door_name_error));
                    }
                    if (!DeviceUtils.isSafeName(s.toString())) {
                        nameEdit.requestFocus();
                        nameEdit.setError(context.getString(R.string.hint_rename_error));
                    }
                } else {
                    // An empty field hides the clear icon and raises no error.
                    deleteImage.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires onTextChanged with an empty sequence, which hides this
                // icon again.
                nameEdit.setText("");
            }
        });
    }
}
