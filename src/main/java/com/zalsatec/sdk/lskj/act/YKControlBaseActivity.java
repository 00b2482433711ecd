/*
 * Base screen for remote-control pages built on one MyRemoteControlEntry. A subclass must set
 * remoteEntry, and may set defaultName, before super.onCreate; a null entry finishes the screen.
 * The subclass must also have its layout with tv_name and setting in place by then. The title
 * shows the entry's name. A long press opens RenameDialog, which saves the new name through
 * DaoSessionManager and starts YKService once the save returns a positive id.
 */
package com.zalsatec.sdk.lskj.act;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalsatec.sdk.lskj.R;
import com.zalsatec.sdk.lskj.bean_dao.MyRemoteControlEntry;
import com.zalsatec.sdk.lskj.database.DaoSessionManager;
import com.zalsatec.sdk.lskj.dialog.RenameDialog;
import com.zalsatec.sdk.lskj.service.YKService;

/**
 * 遥控控制界面的基类
 */
public class YKControlBaseActivity extends YKBaseActivity{
	protected static final String TAG = YKControlBaseActivity.class.getSimpleName();


	private TextView titleView;

	protected String title;

	/**
	 * When non-empty at initViews, the rename dialog opens at once, prefilled with this name.
	 */
	protected String defaultName;

	protected MyRemoteControlEntry remoteEntry;



	/**
	 * Opens with request code 10001, passing the entry and the change flag; the setting button
	 * that calls it is hidden in initViews.
	 */
	private void openDeviceList(boolean b) {
		Intent intent = new Intent(this, YKDeviceListActivity.class);

		intent.putExtra("currentMac", remoteEntry.getMac());
		intent.putExtra("change", b);
		intent.putExtra("MyRemoteControlEntry", remoteEntry);
		startActivityForResult(intent, 10001);

	}

	/**
	 * Returns true when the activity has been finished, telling onCreate to skip view setup.
	 */
	private boolean loadEntry() {
		if (remoteEntry == null) {
			finish();
			return true;
		}
		title = remoteEntry.getName();

		return false;
	}
	
	private void initViews() {
		titleView = (TextView) findViewById(R.id.tv_name);
		titleView.setText(title);
		titleView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				showRenameDialog(title);
				return true;
			}
		});

		findViewById(R.id.setting).setVisibility(View.GONE);
		findViewById(R.id.setting).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openDeviceList(true);

			}
		});

		if (defaultName != null && defaultName.length() > 0) {
			showRenameDialog(defaultName);
		}
	}
	
	/**
	 * Not cancelable, so only the exit button closes it, and that also finishes the activity.
	 */
	protected void showNotExistDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.yk_dialog_tip));
		builder.setCancelable(false);
		builder.setMessage(getString(R.string.yk_little_apple_not_exist));
		builder.setNegativeButton(getString(R.string.yk_dialog_exit),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						YKControlBaseActivity.this.finish();
					}
				});
		builder.show();
	}
	
	protected void showRenameDialog(String defaultName) {
		    new RenameDialog(YKControlBaseActivity.this, null, defaultName,
	                new RenameDialog.RenameCallback() {

	                    @Override
	                    public void onRename(String newName, boolean cansel) {
	                        titleView.setText(newName);
	                        remoteEntry.setName(newName);
	                    	// insertOrReplace returns the row id, so a positive value means the
	                    	// renamed entry was stored.
	                    	long rs = DaoSessionManager.getInstance(YKControlBaseActivity.this.getBaseContext
		                    		()).getDaoSession().getMyRemoteControlEntryDao().insertOrReplace(remoteEntry);

		                    // 保存成功后重启服务
		                	if(rs>0){
		                        startService(new Intent(YKControlBaseActivity.this
		                                .getBaseContext(), YKService.class));
		                	}
	                    }
	                }).show();
	    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (loadEntry())
			return;
		initViews();
	}
	
	
	
}
