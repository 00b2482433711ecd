package com.zalsatec.sdk.lskj.service;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zalsatec.sdk.lskj.AppResources;
import com.zalsatec.sdk.lskj.act.YKDeviceListActivity;

/**
 * The "+" menu of the remote list. "Add blaster" picks a blaster on the network and hands its MAC
 * back as result 10001 (the list then names and binds it); "add remote" starts the add flow
 * (blaster, type, brand, match).
 */
public class PopupHelper {

    public static void showMenu(View anchor, final Activity activity) {
        View view = LayoutInflater.from(activity).inflate(AppResources.LayoutResources.yk_pop_add_bg, null, false);
        final PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setOutsideTouchable(true);
        view.findViewById(AppResources.IdResources.pop_add_wifi_device).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                Intent intent = new Intent(activity, YKDeviceListActivity.class);
                intent.putExtra("change", true);
                activity.startActivityForResult(intent, 10001);
            }
        });
        view.findViewById(AppResources.IdResources.pop_add_yk_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                activity.startActivity(new Intent(activity, YKDeviceListActivity.class));
            }
        });
        popup.showAsDropDown(anchor);
    }
}
