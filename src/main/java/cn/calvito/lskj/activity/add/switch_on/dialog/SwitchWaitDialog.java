/*
 * Shows a waiting dialog that cannot be cancelled. It is built fresh from its layout on each show
 * call and stored in the inherited dialog field.
 */
package cn.calvito.lskj.activity.add.switch_on.dialog;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import cn.calvito.lskj.activity.add.dialog.BaseDialog;

import com.huayilighting.smart.R;

public class SwitchWaitDialog extends BaseDialog
{

    public SwitchWaitDialog(Activity context)
    {
        super(context);
    }

    @Override
    public void show()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_switch_waitting, null);
        builder.setView(rootView);
        dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

}
