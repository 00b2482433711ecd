/*
 * Builds Android dialogs with the BaseCustomDialog style: each one inflates a layout, sets it as
 * content, then sizes its window in dp through DensityUtils. The loading dialog reuses the generic
 * builder and then fills in its hint text.
 */
package com.calvito.lskj_base.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.calvito.lskj_base.R;

public class DialogFactory {
    public static Dialog createCurtainTypeDialog(Context context) {
        View view = View.inflate(context, R.layout.base_dialog_select_curtain_type, null);
        Dialog customDialog = new Dialog(context, R.style.BaseCustomDialog);
        customDialog.setContentView(view);
        // Width is fixed at 320dp while height follows the content; the changed params only take
        // effect once written back with setAttributes.
        WindowManager.LayoutParams params = customDialog.getWindow().getAttributes();
        params.width = DensityUtils.dpToPx(context, 320);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        customDialog.getWindow().setAttributes(params);
        customDialog.getWindow().setGravity(Gravity.CENTER);
        return customDialog;
    }

    public static Dialog createCustomDialog(Context context, int rootView, int wDp, int hDp) {
        View view = View.inflate(context, rootView, null);
        Dialog customDialog = new Dialog(context, R.style.BaseCustomDialog);
        customDialog.setContentView(view);
        // Both sides are fixed in dp and no gravity is set here, so callers that want the dialog
        // centred set gravity themselves, as the loading dialog does.
        WindowManager.LayoutParams params = customDialog.getWindow().getAttributes();
        params.width = DensityUtils.dpToPx(context, wDp);
        params.height = DensityUtils.dpToPx(context, hDp);
        customDialog.getWindow().setAttributes(params);
        return customDialog;
    }

    public static Dialog createLoadingDialog(Context context, String text) {
        Dialog loadingDialog = createCustomDialog(context, R.layout.base_dialog_loading, 220, 80);
        loadingDialog.getWindow().setGravity(Gravity.CENTER);
        // The lookup works because setContentView has already run; the layout must contain this id
        // or setText fails on null.
        TextView textView = loadingDialog.findViewById(R.id.dialog_loading_hint_txt);
        textView.setText(text);
        return loadingDialog;
    }
}
