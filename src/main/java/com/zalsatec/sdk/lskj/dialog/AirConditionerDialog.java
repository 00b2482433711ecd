/*
 * Builds an alert dialog for setting up an air conditioner scene: temperature, mode, fan speed,
 * vertical and horizontal swing, and a name. The constructor chooses a fresh AcState or copies the
 * stored one, and it settles the name and the two flags. show() loads that state into the seek bar
 * and radio buttons. After that, the seek bar listener and onCheckedChanged write the user's
 * choices back into the same state. The name field warns as the user types about rejected
 * characters and names already in stateMap. The save button trims, strips and shortens the name,
 * then hands the state, the name and a new-data flag to SaveCallback.
 */
package com.zalsatec.sdk.lskj.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalsatec.sdk.lskj.AppResources;
import com.zalsatec.sdk.lskj.bean.AcState;
import com.zalsatec.sdk.lskj.service.YkUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Edits a copy of one AcState stored under a name in stateMap and reports it through
 * SaveCallback. The map and its entry are never written here, so cancel leaves them as they were.
 */
public class AirConditionerDialog implements RadioGroup.OnCheckedChangeListener {

    /**
     * Name shown in the edit box; an empty constructor argument is replaced by a generated
     * default.
     */
    private String keyName;
    private Context context;
    private SaveCallback callback;

    /**
     * True only when a non-empty name was given but no AcState is stored under it, including when
     * the stored value has another type.
     */
    private boolean isNewKey;   //名称存在但数据为空
    private boolean isExisting; //名称存在且数据有效

    private LinkedHashMap<String, Object> stateMap = new LinkedHashMap<>();

    /**
     * Working copy that the controls edit; on save the callback receives this object itself.
     */
    private AcState state;

    public AirConditionerDialog(Context context, String keyName, LinkedHashMap<String, Object> stateMap, SaveCallback callback) {
        this.context = context;
        this.stateMap = stateMap;

        //判断key是否存在，如果存在且值合法就获取，否则新建
        Object o = stateMap.get(keyName);
        // A missing entry and a value of another type both start from a fresh AcState. Only a
        // stored AcState is copied field by field, so edits never reach the stored object.
        if (o == null) {
            state = new AcState();
        } else if (o instanceof AcState) {
            AcState stored = (AcState) o;
            state = new AcState(stored.getPower(), stored.getMode(), stored.getSpeed(), stored.getWindUp(), stored.getWindLeft(), stored.getTemp());
            isExisting = true;
        } else {
            state = new AcState();
        }

        // An empty name becomes the default text plus YkUtils.getTimeStamp(), and isNewKey stays
        // false on this path.
        if (keyName.length() == 0) { //仅对新建的时候设置默认名称
            this.keyName = context.getString(AppResources.StringResources.yk_hot_not_key) + YkUtils.getTimeStamp();
        } else {

            this.keyName = keyName;

            if (!isExisting) {// name存在，但数据为空
                isNewKey = true;
            }
        }
        this.callback = callback;
        // Power is forced to 1 on every state shown, including the copy of an existing one.
        state.setPower(1);
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(AppResources.StringResources.yk_set_hot_key);
        View view = LayoutInflater.from(context).inflate(AppResources.LayoutResources.yk_dialog_air_scene, null, false);

        final TextView tvTemp = view.findViewById(AppResources.IdResources.tv_ari_temp);
        // A temperature of 0 is taken as unset and replaced by 16, the value that progress 0 maps
        // to, so the label and the progress start from a usable value.
        if (state.getTemperature() == 0) {
            tvTemp.setText(context.getString(AppResources.StringResources.yk_wendu_a) + "16");
            state.setTemperature(16);
        } else {
            tvTemp.setText(context.getString(AppResources.StringResources.yk_wendu_a)+ state.getTemperature());
        }

        SeekBar contentView = view.findViewById(AppResources.IdResources.sb_temp);
        // Progress is the offset from 16: a stored 26 sets progress 10, and progress 9 reads back
        // as 25.
        contentView.setProgress(state.getTemperature() - 16);
        contentView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvTemp.setText(context.getString(AppResources.StringResources.yk_wendu_a)+ (16 + seekBar.getProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                tvTemp.setText(context.getString(AppResources.StringResources.yk_wendu_a)+ (16 + seekBar.getProgress()));
                state.setTemperature(16 + seekBar.getProgress());
            }
        });

        RadioButton mode_1 = view.findViewById(AppResources.IdResources.mode_1);
        RadioButton mode_2 = view.findViewById(AppResources.IdResources.mode_2);
        RadioButton mode_3 = view.findViewById(AppResources.IdResources.mode_3);
        RadioButton mode_4 = view.findViewById(AppResources.IdResources.mode_4);
        RadioButton speed_1 = view.findViewById(AppResources.IdResources.speed_1);
        RadioButton speed_2 = view.findViewById(AppResources.IdResources.speed_2);
        RadioButton speed_3 = view.findViewById(AppResources.IdResources.speed_3);
        RadioButton up_1 = view.findViewById(AppResources.IdResources.up_1);
        RadioButton up_2 = view.findViewById(AppResources.IdResources.up_2);
        RadioButton left_1 = view.findViewById(AppResources.IdResources.left_1);
        RadioButton left_2 = view.findViewById(AppResources.IdResources.left_2);

        // Mode values 0, 1, 3 and 4 map to the four mode buttons in order; any other value, such
        // as 2, leaves the mode group unchecked.
        switch (state.getMode()) {
            case 0:
                mode_1.setChecked(true);
                break;
            case 1:
                mode_2.setChecked(true);
                break;
            case 3:
                mode_3.setChecked(true);
                break;
            case 4:
                mode_4.setChecked(true);
                break;
        }
        // Speed 1 checks speed_3 and speed 2 checks speed_2. onCheckedChanged uses the same
        // crossed mapping, so a value survives a round trip unchanged.
        switch (state.getSpeed()) {
            case 0:
                speed_1.setChecked(true);
                break;
            case 1:
                speed_3.setChecked(true);
                break;
            case 2:
                speed_2.setChecked(true);
                break;
        }
        // For both swing pairs, value 1 checks the first button and 0 checks the second, and
        // onCheckedChanged mirrors this.
        switch (state.getUpState()) {
            case 0:
                up_2.setChecked(true);
                break;
            case 1:
                up_1.setChecked(true);
                break;
        }
        switch (state.getLeftState()) {
            case 0:
                left_2.setChecked(true);
                break;
            case 1:
                left_1.setChecked(true);
                break;
        }

        // The hint is shown from the start, before any typing.
        final EditText editText = view.findViewById(AppResources.IdResources.et_key_name);
        TextView tvShowError = view.findViewById(AppResources.IdResources.tv_show_error);
        tvShowError.setVisibility(View.VISIBLE);
        // 显示提示文本
        tvShowError.setText(AppResources.StringResources.yk_tip_only_hanzi_za_num);

        editText.setText(keyName);
        editText.setSelection(keyName.length());
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The live checks use the trimmed, punctuation-stripped text. Unlike save, they do
                // not cut it to 6 characters, so a longer name is compared at full length.
                String outText = YkUtils.stripPunctuation(editText.getText().toString().trim());
                // 检测是否中英文
                if (YkUtils.hasSpecialChars) {
                    tvShowError.setVisibility(View.VISIBLE);
                    tvShowError.setText(context.getString(AppResources.StringResources.yk_name_onle_hanzi_num_az)+"\n");
                } else {
                    // 显示提示文本
                    tvShowError.setText(AppResources.StringResources.yk_tip_only_hanzi_za_num);
                }

                // 检测keyName是否存在
                ArrayList<String> keys = new ArrayList<>(stateMap.keySet());
                // The keys include the name the dialog opened with, so leaving an existing name
                // unchanged shows the overwrite notice. That notice wins over the character
                // warning because it is set last.
                boolean isExits = false;
                for (String key : keys) {
                    if (outText.equals(key)) {
                        isExits = true;
                        break;
                    }
                }

                if (isExits) {
                    tvShowError.setVisibility(View.VISIBLE);
                    tvShowError.setText(AppResources.StringResources.yk_name_exist_rename_else_save_cover);
                } else {
                    if (!YkUtils.hasSpecialChars) {
                        // 显示提示文本
                        tvShowError.setText(AppResources.StringResources.yk_tip_only_hanzi_za_num);
                    }
                }
            }
        });

        ((RadioGroup) view.findViewById(AppResources.IdResources.rg_mode)).setOnCheckedChangeListener(this);
        ((RadioGroup) view.findViewById(AppResources.IdResources.rg_speed)).setOnCheckedChangeListener(this);
        ((RadioGroup) view.findViewById(AppResources.IdResources.rg_up)).setOnCheckedChangeListener(this);
        ((RadioGroup) view.findViewById(AppResources.IdResources.rg_left)).setOnCheckedChangeListener(this);

        // The four group listeners attached just above are set after the initial setChecked calls,
        // so restoring the saved values does not pass back through onCheckedChanged.
        builder.setView(view);
        builder.setNegativeButton(context.getString(AppResources.StringResources.yk_dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        // Save does not check for duplicate names; duplicates are only warned about in the
        // watcher.
        builder.setPositiveButton(context.getString(AppResources.StringResources.yk_dialog_save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String name = editText.getText().toString().trim();

                name = YkUtils.stripPunctuation(name);

                // name 位数限制 切断输出
                if (name.length() > 6) {
                    name = name.substring(0, 6);
                }

                // New data means either a name that had no AcState, or an existing entry saved
                // under a different name. Saving "Cool" as "Cool" gives false and saving it as
                // "Warm" gives true; a blank starting name with nothing stored gives false.
                boolean isNewData = isNewKey || (isExisting && !keyName.equals(name));

                callback.onSave(state, name, isNewData);

                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Receives the edited state, the final name and the new-data flag computed on save.
     */
    public interface SaveCallback {
        void onSave(AcState state, String name, boolean isNew);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkId) {
        // One handler serves all four groups. It reads the checked id from the group, and because
        // button ids differ across groups one chain resolves them all. A cleared group reports -1,
        // which matches nothing and leaves the state unchanged.
        int id = group.getCheckedRadioButtonId();

        if (id == AppResources.IdResources.mode_1) {
            state.setMode(0);
        } else if (id == AppResources.IdResources.mode_2) {
            state.setMode(1);
        } else if (id == AppResources.IdResources.mode_3) {
            state.setMode(3);
        } else if (id == AppResources.IdResources.mode_4) {
            state.setMode(4);

        } else if (id == AppResources.IdResources.speed_1) {
            state.setSpeed(0);
        } else if (id == AppResources.IdResources.speed_2) {
            state.setSpeed(2);
        } else if (id == AppResources.IdResources.speed_3) {
            state.setSpeed(1);

        } else if (id == AppResources.IdResources.left_1) {
            state.setLeftState(1);
        } else if (id == AppResources.IdResources.left_2) {
            state.setLeftState(0);
        } else if (id == AppResources.IdResources.up_1) {
            state.setUpState(1);
        } else if (id == AppResources.IdResources.up_2) {
            state.setUpState(0);
        }
    }
}
