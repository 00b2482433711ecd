/*
 * Builds the user profile screen: initViews looks up the row layouts and value text views, then
 * creates the name, sex, address and photo dialogs and wires their buttons. Input is checked
 * locally and passed to one UserProfileListener, which decides what to persist. refreshUserInfo
 * copies the UserInfo singleton back into the text views. The birthday picker is built anew on
 * every showBirthdayDialog call. setListener must run before the dialogs are used, because with a
 * null listener the OK buttons simply dismiss, without checking or reporting anything.
 */
package cn.calvito.lskj.activity.leftmenu.user;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.calvito.lskj.activity.base.BaseDetailView;
import cn.calvito.lskj.base.UserInfo;
import cn.calvito.lskj.utils.DeviceUtils;
import cn.calvito.lskj.utils.DialogUtils;

import com.huayilighting.smart.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Relies on BaseDetailView calling initViews with the inflated root view and supplying the context
 * used for dialogs and strings.
 */
public class UserProfileActivity extends BaseDetailView {

    /**************UI**********************/
    public LinearLayout iconLayout,nikeNameLayout,sexLayout,birthdayLayout,phoneLayout,countryLayout;
    public CircleImageView iconImg;
    public TextView nikeNameTxt,sexTxt,birthdayTxt,phoneTxt,countryTxt;

    /***************变量*******************/
    public Dialog sexDialog,nameDialog;
    /**
     * Replaced each time showBirthdayDialog runs, so it only refers to the most recent picker.
     */
    public DatePickerDialog birthdayDialog;
    /**
     * Reuses the edit-name dialog layout, so its field and buttons share the name dialog's view
     * ids.
     */
    public Dialog addressDialog;
    public Dialog photoDialog;
    /**
     * Single receiver for every edit; while null, the dialogs dismiss without validating or
     * reporting.
     */
    public UserProfileListener listener;

    @Override
    protected void initViews(View findViewById) {

        iconLayout = (LinearLayout) findViewById.findViewById(R.id.user_icon_llayout);
        nikeNameLayout = (LinearLayout) findViewById.findViewById(R.id.user_nike_name_llayout);
        sexLayout = (LinearLayout) findViewById.findViewById(R.id.user_sex_llayout);
        birthdayLayout = (LinearLayout) findViewById.findViewById(R.id.user_brithday_llayout);
        phoneLayout = (LinearLayout) findViewById.findViewById(R.id.user_phone_llayout);
        countryLayout = (LinearLayout) findViewById.findViewById(R.id.user_country_llayout);


        iconImg = (CircleImageView) findViewById.findViewById(R.id.user_icon_img);
        nikeNameTxt = (TextView) findViewById.findViewById(R.id.user_nike_name_txt);
        sexTxt = (TextView) findViewById.findViewById(R.id.user_sex_txt);
        birthdayTxt = (TextView) findViewById.findViewById(R.id.user_brithday_txt);
        phoneTxt = (TextView) findViewById.findViewById(R.id.user_phone_txt);
        countryTxt= (TextView) findViewById.findViewById(R.id.user_country_txt);


        //name
        nameDialog = DialogUtils.createEditNameDialog(context,"title","hint");
        // Declared final so the watcher and OK handler below can capture it.
        final EditText nameEdit = (EditText) nameDialog.findViewById(R.id.dialog_edit_name_edit);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clears any error left by a failed OK press as soon as the user types again.
                nameEdit.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        nameDialog.findViewById(R.id.dialog_edit_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null){
                    String name = nameEdit.getText().toString();
                    if (name.length() == 0){
                        nameEdit.setError(context.getString(R.string.hint_name_can_not_empty));
                        nameEdit.requestFocus();
                        // Returning before dismiss keeps the dialog open so the user can correct
                        // the name.
                        return;
                    }
                    // The limit counts bytes in the platform default charset (UTF-8 on Android),
                    // not characters: 20 ASCII letters pass, but 7 Chinese characters are 21 bytes
                    // and are rejected.
                    if (name.getBytes().length > 20){
                        nameEdit.setError(context.getString(R.string.user_input_name_too_long));
                        nameEdit.requestFocus();
                        return;
                    }
                    if (!DeviceUtils.isSafeName(name)){
                        nameEdit.setError(context.getString(R.string.hint_rename_error));
                        nameEdit.requestFocus();
                        return;
                    }
                    // Reached only when the name is non-empty, at most 20 bytes and accepted by
                    // isSafeName; the dialog is dismissed right after.
                    listener.onNameChanged(name);
                }

                nameDialog.dismiss();
            }
        });
        nameDialog.findViewById(R.id.dialog_edit_btn_canlce).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameDialog.dismiss();
            }
        });

        sexDialog = DialogUtils.createSexSelectDialog(context);
        sexDialog.findViewById(R.id.dialog_sex_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    // Any state other than the male button being checked reports "1", and these
                    // codes match the mapping in refreshUserInfo.
                    boolean maleChecked = ((RadioButton) sexDialog.findViewById(R.id.dialog_sex_rad_0_btn)).isChecked();
                    if (maleChecked){
                        listener.onSexChanged("0");
                    }else {
                        listener.onSexChanged("1");
                    }
                }
                sexDialog.dismiss();
            }
        });

        // Unlike the name dialog, there is no empty check and no watcher to clear errors, so an
        // error stays visible until the next OK press.
        addressDialog = DialogUtils.createEditNameDialog(context,context.getString(R.string.dialog_edit_address),context.getString(R.string.dialog_edit_address_content));
        addressDialog.findViewById(R.id.dialog_edit_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    EditText aedit = (EditText) addressDialog.findViewById(R.id.dialog_edit_name_edit);
                    String k = aedit.getText().toString();
                    // 60 bytes allows, for example, 20 three-byte UTF-8 characters exactly; a 21st
                    // is rejected and the dialog stays open.
                    if (k.getBytes().length > 60){
                        aedit.setError(context.getString(R.string.hint_less_20_word));
                        return;
                    }
                    if (!DeviceUtils.isSafeName(k)) {
                        aedit.setError(context.getString(R.string.hint_rename_error));
                        return;
                    }
                    listener.onAddressChanged(k);
                }
                addressDialog.dismiss();
            }
        });
        addressDialog.findViewById(R.id.dialog_edit_btn_canlce).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addressDialog.dismiss();
            }
        });

        // Both choices dismiss the dialog whether or not a listener is set; the actual capture or
        // picking is left to the listener.
        photoDialog = DialogUtils.createSelectPhotoDialog(context);
        photoDialog.findViewById(R.id.dialog_select_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onCameraSelected();
                }
                photoDialog.dismiss();
            }
        });
        photoDialog.findViewById(R.id.dialog_select_photos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onPhotosSelected();
                }
                photoDialog.dismiss();
            }
        });
    }

    public void setListener(UserProfileListener listener){
        this.listener = listener;
    }

    /**
     * Has no effect before initViews has created nameDialog.
     */
    public void updateNameDialog(String title,String hint){
        if (nameDialog != null){
            ((TextView) nameDialog.findViewById(R.id.dialog_edit_title_txt)).setText(title);
            ((TextView) nameDialog.findViewById(R.id.dialog_edit_name_edit)).setHint(hint);
        }
    }

    /**
     * Builds today's date as a 1-based "year-month-day" string and reuses the string parser. For
     * example, Time.month 0 with monthDay 5 becomes "year-1-5", and showBirthdayDialog subtracts
     * the 1 again.
     */
    public void showBirthdayDialogToday(){
        Time ti = new Time();
        ti.setToNow();
        // Time.month is 0-based; showBirthdayDialog expects a 1-based month
        String day = ti.year +"-"+(ti.month+1)+"-"+ti.monthDay;
        showBirthdayDialog(day);
    }

    /**
     * Expects "year-month-day" with a 1-based month. Any input that does not split into exactly
     * three parts is silently ignored. A part that is not numeric makes Integer.valueOf throw
     * NumberFormatException.
     */
    public void showBirthdayDialog(String ageDefalut){
        String[] agList = ageDefalut.split("-");
        if (agList.length != 3){
            return;
        }
        int year = Integer.valueOf(agList[0]);
        int month = Integer.valueOf(agList[1]);
        int day = Integer.valueOf(agList[2]);
        // The picker is seeded with month-1 because DatePickerDialog uses 0-based months.
        birthdayDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                if (listener != null){
                    // The month arrives from the picker 0-based and is passed on unchanged, so the
                    // listener gets 0 to 11, unlike the 1-based string this method accepts.
                    listener.onBirthdaySet(year,month,dayOfMonth);
                }
            }
        }, year, month-1, day);
        // Runs on every dismissal, whether a date was set or the picker was cancelled, so the
        // listener can tell when the picker closes.
        birthdayDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null){
                    listener.onBirthdayDialogDismissed();
                }
            }
        });
        birthdayDialog.show();
    }

    /**
     * Needs initViews to have run first, since the text views are null until then.
     */
    public void refreshUserInfo(){
        UserInfo userInfo = UserInfo.getInstance();
        nikeNameTxt.setText(userInfo.getName());
        phoneTxt.setText(userInfo.getLoginame());
        countryTxt.setText(userInfo.getAddess());
        birthdayTxt.setText(userInfo.getAge());
        String sex = userInfo.getSex();
        // A null sex leaves the earlier text in place; "1" shows female, "0" shows male, and any
        // other code shows the unknown string.
        if (sex != null){
            if (sex.equals("1")){
                sexTxt.setText(context.getString(R.string.user_female));
            }else if (sex.equals("0")){
                sexTxt.setText(context.getString(R.string.user_male));
            }else {
                sexTxt.setText(context.getString(R.string.user_unknown_female));
            }
        }
    }

    /**
     * Implemented by the screen's owner; each method receives input that has already passed the
     * checks in the dialog handlers above.
     */
    public interface UserProfileListener{
        void onNameChanged(String name);
        void onSexChanged(String sex);
        void onBirthdaySet(int year,int month,int day);
        void onBirthdayDialogDismissed();
        void onAddressChanged(String address);
        void onCameraSelected();
        void onPhotosSelected();
    }
}
