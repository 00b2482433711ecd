/*
 * Shows a non-cancelable dialog after a failed removal with two choices: btn_yes only dismisses
 * it, while btn_exit dismisses it and finishes the host activity.
 */
package cn.calvito.lskj.activity.device_control.dialog;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.huayilighting.smart.R;

public class DeleteErrorDialog extends DeviceDialog implements
		View.OnClickListener {
	private Activity activity;

	public DeleteErrorDialog(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	private void bindButtons(View v) {
		v.findViewById(R.id.btn_yes).setOnClickListener(this);
		v.findViewById(R.id.btn_exit).setOnClickListener(this);
	}

	@Override
	public void show() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		View contentView = LayoutInflater.from(this.context).inflate(
				R.layout.dialog_deveice_delete_error, null);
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
		case R.id.btn_yes:
			dismiss();
			return;
		// btn_exit has no statements and no return, so control leaves the switch and reaches the
		// dismiss and finish below; every other case returns before that.
		case R.id.btn_exit:
		}
		dismiss();
		this.activity.finish();
	}
}
