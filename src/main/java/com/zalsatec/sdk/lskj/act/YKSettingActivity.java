/*
 * Settings screen that keeps the MAC passed in by its caller; goDeviceListView reopens the device
 * list with that MAC and change set to true, then closes this screen.
 */
package com.zalsatec.sdk.lskj.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalsatec.sdk.lskj.AppResources;

/**
 * 设置页面  跳转到设备列表，未实现别的功能
 */
public class YKSettingActivity extends Activity {
	private String logTag = "--------------";
	private String currentMac = "";

	/**
	 * 点击后跳转到设备列表界面，这里的change参数设为true
	 */
	public void goDeviceListView(View view){
		Intent intent = new Intent(this, YKDeviceListActivity.class);
		intent.putExtra("currentMac", currentMac);
		intent.putExtra("change", true);
		startActivity(intent);
		finish();
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutResources.yk_act_setting);
        // getStringExtra returns null when the extra is absent, which replaces the empty default.
        currentMac = getIntent().getStringExtra("currentMac");
    }
}
