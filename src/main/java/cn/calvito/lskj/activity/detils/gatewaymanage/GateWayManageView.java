/*
 * Owns the gateway screen's pull-to-refresh layout, its list and the rename dialog; the dialog's
 * OK button validates the typed name and forwards it to the registered RenameListener, which
 * GateWayManageActivity supplies.
 */
package cn.calvito.lskj.activity.detils.gatewaymanage;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.calvito.lskj.activity.base.BaseDetailView;
import cn.calvito.lskj.utils.DeviceUtils;
import cn.calvito.lskj.utils.DialogUtils;

import com.huayilighting.smart.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

public class GateWayManageView extends BaseDetailView {

    /**
     * Set by the activity in initData; while it is null, a valid name still closes the dialog but
     * goes nowhere.
     */
    private RenameListener renameListener;
    public ListView gatewayListView;
    /**
     * The same EditText the OK handler reads, exposed so the activity can prefill the current
     * title.
     */
    public EditText renameEdit;
    public Dialog renameDialog;
    public PtrClassicFrameLayout refreshLayout;

    public interface RenameListener {
        void onRenamed(String title);
    }

    public void setRenameListener(RenameListener renameListener) {
        this.renameListener = renameListener;
    }

    @Override
    protected void initViews(View rootView) {
        refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.ptrllout_gatewayInfo);
        gatewayListView = (ListView) rootView.findViewById(R.id.gateway_manage_lv);
        renameDialog = DialogUtils.createEditNameDialog(context, context.getString(R.string.dialog_re_name_title), context.getString(R.string.dialog_re_name_hint));
        renameDialog.findViewById(R.id.dialog_edit_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText editText = (EditText) renameDialog.findViewById(R.id.dialog_edit_name_edit);
                // The name is trimmed first, so a name of only spaces counts as empty.
                String name = editText.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    editText.setError(context.getString(R.string.hint_name_can_not_empty));
                } else if (name.getBytes().length > 15) {
                    editText.setError(context.getString(R.string.hint_less_word));
                } else {
                    boolean safeName = DeviceUtils.isSafeName(name);
                    if (!safeName) {
                        editText.setError(context.getResources().getString(R.string.rename_illegality_txt));
                    } else {
                        if (renameListener != null) {
                            renameListener.onRenamed(name);
                        }
                        // Clearing after notifying leaves the field empty for next time; the
                        // activity prefills it again before showing the dialog.
                        editText.setText("");
                        renameDialog.dismiss();
                    }
                }
            }
        });
        renameDialog.findViewById(R.id.dialog_edit_btn_canlce).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; the typed text stays in the field.
                renameDialog.dismiss();
            }
        });
        renameEdit = (EditText) renameDialog.findViewById(R.id.dialog_edit_name_edit);
    }
}
