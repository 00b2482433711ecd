/*
 * Shows a non-cancelable dialog whose edit field is prefilled with the given name, and hands the
 * trimmed text to RenameCallback when OK is pressed. Cancel only dismisses, without calling back.
 * Each call to show builds a new dialog and stores it in dialog, which isShowing reads.
 */
package com.calvito.lskj_base.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calvito.lskj_base.R;

/**
 * 重命名对话框
 * 
 */
public class RenameDialog {
	private Context context;
	private String initialName;
	private RenameCallback callback;
	/**
	 * Package-visible, and null until show first runs, so isShowing returns false until then.
	 */
	AlertDialog dialog;
	
	public interface RenameCallback {
		public void onRenamed(String newName);
	}

	public RenameDialog(Context context, String name, RenameCallback callback) {
		super();
		this.context = null;
		this.initialName = name;
		this.context = context;
		this.callback = callback;
	}
	
	public boolean isShowing() {
		return (dialog != null ? dialog.isShowing() : false);
	}

	public void show() {
		dialog = new AlertDialog.Builder(context).create();
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.base_dialog_rename, null, false );
		TextView tipTextView = (TextView) view.findViewById(R.id.tv_show_tip);
		final EditText editText = (EditText) view.findViewById(R.id.et_name);
		final TextView errorHintTextView = (TextView) view.findViewById(R.id.tv_error_tip);
		
		if (initialName != null) {
			editText.setText(initialName);
			// Places the cursor after the prefilled name so typing continues at the end.
			editText.setSelection(initialName.length());
		}
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				String text = editText.getText().toString().trim();
			}
		});
		view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String input = editText.getText().toString().trim();
				// The trimmed text is passed on even when it is empty or unchanged, so the
				// callback must handle those cases.
				callback.onRenamed(input);
				dialog.dismiss();
			}
		});
		dialog.setView(view);
		// The back key and taps outside cannot close it, so only the two buttons end the dialog.
		dialog.setCancelable(false);
		dialog.show();
	}
}
