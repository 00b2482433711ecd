/*
 * Binds the edit-area screen's views and builds its two confirmation dialogs, one for updating and
 * one for deleting the area. The name field shows its clear icon only while it has text, and marks
 * names over 18 bytes. Each dialog's OK button calls the DialogCallback given to setListener and
 * then dismisses; cancel only dismisses. The owning screen must call setListener before OK has any
 * effect.
 */
package cn.calvito.lskj.activity.detils.area;

import android.app.Dialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.calvito.lskj.activity.base.BaseDetailView;
import cn.calvito.lskj.utils.DialogUtils;

import com.huayilighting.smart.R;

public class AreaEditHolder extends BaseDetailView {
    public Dialog updateDialog;
    public Dialog deleteDialog;
    public ListView kindList;
    public ListView detailList;
    public TextView allSelectText;
    public EditText nameEdit;
    public ListView areaList;
    public ImageView deleteImage;
    public Button confirmButton;

    /**
     * Receives OK taps from both dialogs; it is null until setListener is called.
     */
    private DialogCallback listener;

    @Override
    protected void initView(View rootView) {
        kindList = (ListView) rootView.findViewById(R.id.lv_select_devices_kind);
        detailList = (ListView) rootView.findViewById(R.id.lv_select_devices_detail);
        allSelectText = (TextView) rootView.findViewById(R.id.all_select_txt);
        nameEdit = (EditText) rootView.findViewById(R.id.activity_area_detils_name_edit);
        areaList = (ListView) rootView.findViewById(R.id.area_edit_lv);
        deleteImage = (ImageView) rootView.findViewById(R.id.area_edit_delete_img);
        confirmButton = (Button) rootView.findViewById(R.id.area_edit_btn);
        //清除焦点,不让其自动获取焦点
        nameEdit.clearFocus();
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //是否显示删除按钮
                if (s.length() == 0)
                    deleteImage.setVisibility(View.GONE);
                else
                    deleteImage.setVisibility(View.VISIBLE);
                // Counts bytes of the default charset on the untrimmed text; six UTF-8 Chinese
                // characters (18 bytes) pass and seven fail. Unlike the add screen, no safe-name
                // check runs here; AreaEditActivity checks it on save.
                if (s.toString().getBytes().length > 18)
                    nameEdit.setError(context.getString(R.string.area_add_name_error));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //删除按钮
        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                nameEdit.setText("");
            }
        });
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.RIGHT;
        params.setMargins(0, 0, 32, 0);

        //更新确认提示 dialog
        updateDialog = DialogUtils.createTwoButtonDialog(context, context.getString(R.string.area_edit_update), context.getString(R.string.dialog_edit_update_content), context.getString(R.string.dialog_canlce_txt), context.getString(R.string.dialog_ok));
        updateDialog.findViewById(R.id.dialog_two_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, OK neither calls back nor closes the dialog; only cancel
                // closes it.
                if (listener != null) {
                    listener.onUpdateConfirm();
                    updateDialog.dismiss();
                }
            }
        });
        updateDialog.findViewById(R.id.dialog_two_btn_canlce).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDialog.dismiss();
            }
        });

        //删除
        deleteDialog = DialogUtils.createTwoButtonDialog(context, context.getString(R.string.area_edit_delete), context.getString(R.string.area_edit_delete_area), context.getString(R.string.dialog_canlce_txt), context.getString(R.string.dialog_ok));
        deleteDialog.findViewById(R.id.dialog_two_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as the update dialog: without a listener, OK does nothing.
                if (listener != null) {
                    listener.onDeleteConfirm();
                    deleteDialog.dismiss();
                }
            }
        });
        deleteDialog.findViewById(R.id.dialog_two_btn_canlce).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
    }

    public void setListener(DialogCallback listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the screen that owns this holder. Each method runs when the matching dialog's
     * OK is tapped, before that dialog is dismissed.
     */
    public interface DialogCallback {
        void onUpdateConfirm();

        void onDeleteConfirm();
    }
}
