/*
 * Shows a number pad dialog whose eleven buttons each send a stored KeyCode through a
 * DeviceController. show2 inflates the pad and routes every button to onClick. onClick maps the
 * button id to a key in codes and sends that code's source value, or shows a toast when nothing
 * usable is found. The dialog stays open between presses, and only cancel closes it.
 */
package com.zalsatec.sdk.lskj.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.zalsatec.sdk.lskj.AppResources;
import com.calvirio.sdk.model.KeyCode;
import com.calvirio.sdk.utils.Utility;
import com.calvirio.sdk.wifi.DeviceController;

import java.util.HashMap;

/**
 * Description:数字面板dialog
 */

public class NumPadDialog implements View.OnClickListener {

    private Context context;
    private DeviceController controller = null;
    /**
     * Keys read are "channel_selection" and the digits "0" to "9"; a key with no entry yields null
     * in onClick.
     */
    private HashMap<String, KeyCode> codes;

    public NumPadDialog(Context context, HashMap<String, KeyCode> codes, DeviceController controller) {
        this.context = context;
        this.controller = controller;
        this.codes = codes;

    }

    /**
     * No title is set, so the inflated pad is the whole content.
     */
    public void show2() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(AppResources.LayoutResources.yk_num_pad, null, false);

        view.findViewById(AppResources.IdResources.btn_channels).setOnClickListener(this);

        view.findViewById(AppResources.IdResources.btn_num_0).setOnClickListener(this);
        view.findViewById(AppResources.IdResources.btn_num_1).setOnClickListener(this);
        view.findViewById(AppResources.IdResources.btn_num_2).setOnClickListener(this);
        view.findViewById(AppResources.IdResources.btn_num_3).setOnClickListener(this);
        view.findViewById(AppResources.IdResources.btn_num_4).setOnClickListener(this);
        view.findViewById(AppResources.IdResources.btn_num_5).setOnClickListener(this);
        view.findViewById(AppResources.IdResources.btn_num_6).setOnClickListener(this);
        view.findViewById(AppResources.IdResources.btn_num_7).setOnClickListener(this);
        view.findViewById(AppResources.IdResources.btn_num_8).setOnClickListener(this);
        view.findViewById(AppResources.IdResources.btn_num_9).setOnClickListener(this);

        builder.setView(view);
        builder.setNegativeButton(context.getString(AppResources.StringResources.yk_dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onClick(View v) {
        // Starts as null, so a click from a view not listed below falls through to the empty check
        // unchanged.
        KeyCode keyCode = null;
        if (v.getId() == AppResources.IdResources.btn_channels) {
            keyCode = codes.get("channel_selection");
        } else if (v.getId() == AppResources.IdResources.btn_num_0) {
            keyCode = codes.get("0");
        } else if (v.getId() == AppResources.IdResources.btn_num_1) {
            keyCode = codes.get("1");
        } else if (v.getId() == AppResources.IdResources.btn_num_2) {
            keyCode = codes.get("2");
        } else if (v.getId() == AppResources.IdResources.btn_num_3) {
            keyCode = codes.get("3");
        } else if (v.getId() == AppResources.IdResources.btn_num_4) {
            keyCode = codes.get("4");
        } else if (v.getId() == AppResources.IdResources.btn_num_5) {
            keyCode = codes.get("5");
        } else if (v.getId() == AppResources.IdResources.btn_num_6) {
            keyCode = codes.get("6");
        } else if (v.getId() == AppResources.IdResources.btn_num_7) {
            keyCode = codes.get("7");
        } else if (v.getId() == AppResources.IdResources.btn_num_8) {
            keyCode = codes.get("8");
        } else if (v.getId() == AppResources.IdResources.btn_num_9) {
            keyCode = codes.get("9");
        }
        // Utility.isEmpty decides between sending and the toast. When a code is present,
        // getSrcCode() is passed as is to sendCMD.
        if (!Utility.isEmpty(keyCode)) {
            controller.sendCMD(keyCode.getSrcCode());
        } else {
            Toast.makeText(context, context.getString(AppResources.StringResources.yk_not_exist_value), Toast.LENGTH_SHORT).show();
        }
    }
}
