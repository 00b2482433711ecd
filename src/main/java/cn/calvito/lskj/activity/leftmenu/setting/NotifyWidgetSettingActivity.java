/*
 * Lets the user give each of six widget-notification buttons, per connected gateway, a target
 * picked from DeviceSelectDialog and a title. Each assignment is stored as a NotifyWidgetItemBean
 * row keyed by gateway id and button index 0 to 5. initContent binds the six rows of views, paints
 * saved rows through refreshAllButtons and prepares one shared edit dialog. A row click calls
 * setupEditDialog with its index, which preloads the saved row and rewires the dialog's buttons;
 * OK replaces the row and reset deletes it. A persisted checkbox turns the widget notification on
 * or off, and while it is on, every save or reset pushes it again.
 */
package cn.calvito.lskj.activity.leftmenu.setting;

import android.app.Dialog;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.calvito.le_android_sdk.common.SdkApplication;
import com.calvito.lskj_base.ui.DeviceNameUtils;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.activity.base.BaseAppCompatActivity;
import cn.calvito.lskj.activity.leftmenu.help.HelpActivity;
import cn.calvito.lskj.base.NotifyWidgetItemBean;
import cn.calvito.lskj.gen.NotifyWidgetItemBeanDao;
import cn.calvito.lskj.utils.ButtonStateCache;
import cn.calvito.lskj.utils.DeviceUtils;
import cn.calvito.lskj.utils.DeviceUtils2;
import cn.calvito.lskj.utils.DialogUtils;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.dialog.DeviceSelectDialog;
import com.calvito.lskj_base.listener.ResultCallback;
import com.calvito.lskj_base.ui.PreferenceHelper;
import com.calvito.lskj_base.ui.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class NotifyWidgetSettingActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private TextView currentGatewayText;
    /**
     * Title labels of the six buttons, in textViewIds order, so list index equals stored button
     * id; they are both display and click targets.
     */
    private List<TextView> buttonTexts;
    /**
     * Labels showing each button's target name, indexed the same way as buttonTexts.
     */
    private List<TextView> targetTexts;
    private int[] layoutButtonIds;
    private int[] textViewIds;
    private TextView targetText;
    private EditText titleEdit;
    /**
     * Fetched once at construction; refreshAllButtons and deleteButtonItems fetch it again from
     * the session before querying.
     */
    private NotifyWidgetItemBeanDao dao = MyApplication.getInstance2().getDaoSession().getNotifyWidgetItemBeanDao();
    /**
     * Draft row for the button being edited; each setupEditDialog call creates a new one, and it
     * is set to null after a save.
     */
    private NotifyWidgetItemBean currentItem;
    private Dialog editDialog;
    private Button resetButton;
    private Button okButton;
    private CheckBox stateCheckBox;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_notifywidget_setting;
    }

    @Override
    protected void initContent() {
        initToolbar(getString(R.string.app_notify_widget));
        buttonTexts = new ArrayList<>();
        targetTexts = new ArrayList<>();
        stateCheckBox = (CheckBox) findViewById(R.id.cb_notify_widget_state);
        // The three id arrays are parallel: position i in each belongs to button i, which is why
        // list positions double as the stored button ids.
        layoutButtonIds = new int[]{R.id.llayout_notify_button_1, R.id.llayout_notify_button_2, R.id.llayout_notify_button_3,
                R.id.llayout_notify_button_4, R.id.llayout_notify_button_5, R.id.llayout_notify_button_6};
        int[] targetTextIds = {R.id.tv_notify_button_1, R.id.tv_notify_button_2, R.id.tv_notify_button_3, R.id.tv_notify_button_4,
                R.id.tv_notify_button_5, R.id.tv_notify_button_6};
        textViewIds = new int[]{R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4,
                R.id.tv_5, R.id.tv_6};
        for (int targetTextId : targetTextIds) {
            TextView textView = (TextView) findViewById(targetTextId);
            targetTexts.add(textView);
        }
        for (int textViewId : textViewIds) {
            TextView textView = (TextView) findViewById(textViewId);
            buttonTexts.add(textView);
        }
        for (int layoutButtonId : layoutButtonIds) {
            findViewById(layoutButtonId).setOnClickListener(this);
        }
        for (TextView textView : buttonTexts) {
            textView.setOnClickListener(this);
        }

        currentGatewayText = (TextView) findViewById(R.id.tv_current_gateway);
        // refreshAllButtons queries by the current gateway's id, so it only runs when a gateway is
        // connected; otherwise the rows are left as inflated.
        if (SdkApplication.getInstance().currentGateway != null) {
            currentGatewayText.setText(SdkApplication.getInstance().currentGateway.getTitle());
            refreshAllButtons();
        } else {
            currentGatewayText.setText(R.string.dialog_hint_no_connect);
        }
        findViewById(R.id.btn_notify_refresh).setOnClickListener(this);
        //新建一个dailog
        editDialog = DialogUtils.createNotifyDialog(this);
        targetText = (TextView) editDialog.findViewById(R.id.tv_select_notify_target);
        titleEdit = (EditText) editDialog.findViewById(R.id.et_notify_button_title);
        resetButton = (Button) editDialog.findViewById(R.id.dialog_edit_btn_reset);
        okButton = (Button) editDialog.findViewById(R.id.dialog_edit_btn_ok);

        // The saved state is restored before the listener is attached, so opening the screen
        // neither pushes nor cancels the notification.
        stateCheckBox.setChecked(PreferenceHelper.getInstance().getBoolean("notify_widget_state"));
        stateCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceHelper.getInstance().putValue("notify_widget_state", isChecked);
                if (isChecked) {
                    ButtonStateCache.pushWidgetNotification();
                } else {
                    ButtonStateCache.cancelWidgetNotification();
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Refresh reads the gateway again, picking up one that connected after the screen opened,
        // and repaints every row for it.
        if (v.getId() == R.id.btn_notify_refresh) {
            if (SdkApplication.getInstance().currentGateway != null) {
                currentGatewayText.setText(SdkApplication.getInstance().currentGateway.getTitle());
                refreshAllButtons();
            } else {
                currentGatewayText.setText(R.string.dialog_hint_no_connect);
            }
            return;
        }
        // A row layout and its title label both open the dialog for the same index; the gateway
        // check guards setupEditDialog and the dialog's buttons, which all query by the gateway
        // id.
        for (int i = 0; i < layoutButtonIds.length; i++) {
            if (layoutButtonIds[i] == v.getId()) {
                if (SdkApplication.getInstance().currentGateway != null) {
                    setupEditDialog(i);
                    editDialog.show();
                } else {
                    ToastUtils.showToast(R.string.dialog_hint_no_connect);
                }
                break;
            }
        }
        for (int i = 0; i < textViewIds.length; i++) {
            if (textViewIds[i] == v.getId()) {
                if (SdkApplication.getInstance().currentGateway != null) {
                    setupEditDialog(i);
                    editDialog.show();
                } else {
                    ToastUtils.showToast(R.string.dialog_hint_no_connect);
                }
                break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_safe_center, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Opens HelpActivity with a help page whose language parameter is the device country
            // code, passed as the URL extra; the item still falls through to super.
            case R.id.menu_safe_help:
                String url = "http://app.smartlight.example/native/app/help/NotifyWidget.php?language="
                        + DeviceUtils.getCountryCode();
                Intent intent = new Intent(this, HelpActivity.class);
                intent.putExtra("URL", url);
                startActivity(intent);
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupEditDialog(final int id) {
        if (editDialog == null) {
            editDialog = DialogUtils.createNotifyDialog(this);
        }
        // The fresh draft carries only the button index until a saved row or a newly picked target
        // fills in sn, type and target title; the title is read from the edit box when OK is
        // pressed.
        currentItem = new NotifyWidgetItemBean();
        currentItem.setButtonId(id);

        List<NotifyWidgetItemBean> items = dao.queryBuilder()
                .where(NotifyWidgetItemBeanDao.Properties.gatewayId.eq(SdkApplication.getInstance().currentGateway.getId()))
                .where(NotifyWidgetItemBeanDao.Properties.buttonId.eq(id)).list();
        // Only the first matching row is used; saving through OK deletes all rows for the button
        // first, so it leaves a single row.
        if (items.size() > 0) {
            String title = items.get(0).getTitle();
            if (title != null) {
                titleEdit.setText(title);
                titleEdit.setSelection(title.length());
            }
            // Example: a saved row with type "FF" and sn "03" gives code "0203", which
            // DeviceUtils2 turns into a display name, falling back to the literal passed as the
            // third argument.
            String linkStr = buildTargetCode(items.get(0));
            currentItem.setSn(items.get(0).getSn());
            currentItem.setType(items.get(0).getType());
            currentItem.setTargetTitle(items.get(0).getTargetTitle());
            targetText.setText(DeviceUtils2.getLinkTargetName(getApplicationContext(), linkStr, "未设置"));
        } else {
            // The dialog is shared, so without a saved row both fields are reset rather than
            // keeping the previous button's values.
            titleEdit.setText("");
            targetText.setText(R.string.not_set_txt);
        }
        // Listeners are assigned again on every call so they capture this call's id and act on the
        // button just opened.
        targetText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new DeviceSelectDialog(NotifyWidgetSettingActivity.this, new ResultCallback() {
                    @Override
                    public void onResult(String control, String targetTitle) {
                        String curName = DeviceNameUtils.stripLeadingDigit(targetTitle);
                        targetText.setText(curName);
                        // The control string holds a kind in its first two characters and a serial
                        // in the next two. "0107" becomes type "0" with sn "07". Any other prefix,
                        // such as "0203", becomes type "FF" with sn "03".
                        currentItem.setSn(control.substring(2, 4));
                        currentItem.setTargetTitle(curName);
                        if (control.substring(0, 2).equals("01")) {
                            currentItem.setType("0");
                        } else {
                            currentItem.setType("FF");
                        }
                        // Picking a target also replaces the title with the target's name, which
                        // the user can still edit before pressing OK.
                        titleEdit.setText(curName);
                        titleEdit.setSelection(curName.length());
                    }
                }).show();
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reset removes the stored row and repaints all six buttons from the database. It
                // re-pushes the notification when enabled so it reflects the change.
                deleteButtonItems(id);
                refreshAllButtons();
                if (stateCheckBox.isChecked()) {
                    ButtonStateCache.pushWidgetNotification();
                }
                editDialog.dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String title = titleEdit.getText().toString().trim();
                // sn is set only after a saved row was loaded or a target was picked, so a target
                // is required before the title is checked.
                if (currentItem.getSn() == null) {
                    ToastUtils.showToast(getString(R.string.app_notify_select_target));
                } else if (title.equals("")) {
                    ToastUtils.showToast(R.string.hint_input_name);
                } else {
                    // The edited button's labels are updated directly rather than through
                    // refreshAllButtons, and the old row is deleted before saving so each gateway
                    // and button pair keeps one row.
                    currentItem.setGatewayId(SdkApplication.getInstance().currentGateway.getId());
                    currentItem.setAction(0);
                    buttonTexts.get(id).setText(title);
                    buttonTexts.get(id).setBackgroundResource(R.drawable.shape_control_color_blue);
                    targetTexts.get(id).setText(currentItem.getTargetTitle());
                    currentItem.setTitle(title);
                    deleteButtonItems(id);
                    dao.save(currentItem);
                    currentItem = null;
                    editDialog.dismiss();
                    if (stateCheckBox.isChecked()) {
                        ButtonStateCache.pushWidgetNotification();
                    }
                }
            }

        });
    }

    /**
     * getButtonId() indexes the view lists directly, so stored ids must stay within 0 to 5.
     */
    private void refreshButton(NotifyWidgetItemBean button) {
        buttonTexts.get(button.getButtonId()).setText(button.getTitle());
        buttonTexts.get(button.getButtonId()).setBackgroundResource(R.drawable.shape_control_color_blue);
        String linkStr = buildTargetCode(button);
        targetTexts.get(button.getButtonId()).setText(
                DeviceUtils2.getLinkTargetName(getApplicationContext(), linkStr, "未设置"));
    }

    // Target code: "02" for type "FF", otherwise "01", followed by the serial number
    @NonNull
    private String buildTargetCode(NotifyWidgetItemBean currentItem) {
        String typeStr;
        // The row's type must be set; rows written through the picker hold "0" or "FF", and a
        // loaded row's type is copied into the draft.
        if (currentItem.getType().equals("FF")) {
            typeStr = "02";
        } else {
            typeStr = "01";
        }
        return typeStr + currentItem.getSn();
    }

    private void deleteButtonItems(int buttonId) {
        // This and the query need a connected gateway, which the click handler checked before
        // opening the dialog.
        dao = MyApplication.getInstance2().getDaoSession().getNotifyWidgetItemBeanDao();
        List<NotifyWidgetItemBean> items = dao.queryBuilder()
                .where(NotifyWidgetItemBeanDao.Properties.gatewayId.eq(SdkApplication.getInstance().currentGateway.getId()))
                .where(NotifyWidgetItemBeanDao.Properties.buttonId.eq(buttonId)).list();
        // Every matching row is deleted, so duplicates for the same gateway and button are cleared
        // as well.
        for (NotifyWidgetItemBean button : items) {
            dao.delete(button);
        }
    }

    private void refreshAllButtons() {
        dao = MyApplication.getInstance2().getDaoSession().getNotifyWidgetItemBeanDao();
        List<NotifyWidgetItemBean> items = dao.queryBuilder()
                .where(NotifyWidgetItemBeanDao.Properties.gatewayId.eq(SdkApplication.getInstance().currentGateway.getId()))
                .list();
        // All six buttons are first reset to the unset label on grey, so a button whose row was
        // deleted stops showing its old title. Saved rows then repaint their buttons blue.
        for (TextView textView : buttonTexts) {
            textView.setText(R.string.not_set_txt);
            textView.setBackgroundResource(R.drawable.shape_control_color_grey);
        }
        for (TextView textView : targetTexts) {
            textView.setText(R.string.not_set_txt);
        }
        if (items.size() > 0) {
            for (NotifyWidgetItemBean button : items) {
                refreshButton(button);
            }
        }
    }
}
