/*
 * Shows a two-item list titled with the device name, using the context and dialog fields inherited
 * from BaseDialog. The first item opens a rename prompt that checks the entry before storing it on
 * the device and sending it through LanCommander. The other item calls LanCommander.sendEnable for
 * the device.
 */
package cn.calvito.lskj.activity.add.switch_on.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import cn.calvito.le_android_sdk.LAN.LanCommander;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.lskj.activity.add.dialog.BaseDialog;
import cn.calvito.lskj.utils.DeviceUtils;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.dialog.RenameDialog;
import com.calvito.lskj_base.ui.ToastUtils;

/**
 * Actions on one no-power switch of the list: rename it or delete it from the gateway. The list
 * refreshes when the gateway answers (codes 9/889).
 */
public class SwitchLongPressDialog extends BaseDialog {
    private final DeviceInfo device;

    public SwitchLongPressDialog(Activity context, DeviceInfo device) {
        super(context);
        this.device = device;
    }

    @Override
    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(device.getName());
        builder.setItems(new String[]{context.getString(R.string.rename_txt),
                context.getString(R.string.delete_txt)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // which is the tapped position in the items array: 0 is rename, any other value is
                // the delete entry.
                if (which == 0) {
                    rename();
                } else {
                    LanCommander.getInstance().sendEnable(device);
                }
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Same rules as the editors' name field: empty becomes "?", at most 16 bytes, safe characters.
     */
    private void rename() {
        new RenameDialog(context, device.getName(), new RenameDialog.RenameCallback() {
            @Override
            public void onRenamed(String newName) {
                // An empty or null entry is not refused but replaced by "?", which then skips the
                // length and character checks.
                if (TextUtils.isEmpty(newName)) {
                    newName = "?";
                } else if (newName.getBytes().length > 16) {
                    ToastUtils.show(R.string.hint_name_more_than_5);
                    return;
                } else if (!DeviceUtils.isSafeName(newName)) {
                    ToastUtils.show(R.string.hint_rename_error);
                    return;
                }
                // A refused name returns above and leaves the device unchanged; only an accepted
                // one is stored and then sent.
                device.setName(newName);
                LanCommander.getInstance().sendSetName(device);
            }
        }).show();
    }
}
