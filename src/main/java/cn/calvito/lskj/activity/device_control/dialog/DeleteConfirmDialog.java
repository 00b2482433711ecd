/*
 * Asks the user to confirm removing one device, known here only by its serial number, in a dialog
 * that back presses and outside taps cannot cancel. OK sends an enable command through the shared
 * LanCommander, then dismisses the dialog and finishes the host activity; Cancel only dismisses
 * it.
 */
package cn.calvito.lskj.activity.device_control.dialog;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import cn.calvito.le_android_sdk.LAN.LanCommander;
import cn.calvito.le_android_sdk.entity.DeviceInfo;

import com.huayilighting.smart.R;

public class DeleteConfirmDialog extends DeviceDialog implements
		View.OnClickListener {
	private Activity activity;
	private String deviceSn;

	public DeleteConfirmDialog(Activity activity, String deviceSn) {
		super(activity);
		this.activity = activity;
		this.deviceSn = deviceSn;

	}

	private void bindButtons(View v) {
		v.findViewById(R.id.btn_cancel).setOnClickListener(this);
		v.findViewById(R.id.btn_ok).setOnClickListener(this);
	}

	@Override
	public void show() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		View contentView = LayoutInflater.from(this.context).inflate(
				R.layout.dialog_deveice_delete, null);
		builder.setView(contentView);
		bindButtons(contentView);
		this.dialog = builder.create();
		this.dialog.setCancelable(false);
		this.dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			return;
		case R.id.btn_cancel: {
			dismiss();
			return;
		}
		case R.id.btn_ok: {
			// The command carries a fresh DeviceInfo with just the stored serial and the type
			// "FF"; no other device field is set here.
			DeviceInfo deviceInfo = new DeviceInfo();
			deviceInfo.setSn(this.deviceSn);
			deviceInfo.setType("FF");
			LanCommander.getInstance().sendEnable(deviceInfo);
			dismiss();
			// The host activity closes only after the command has been handed to LanCommander, so
			// the user leaves the screen of the removed device.
			this.activity.finish();
			return;
		}
		}

	}
}
