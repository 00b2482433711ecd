/*
 * Shows the remote-control entries stored in the local database, sorted by id, and for each one
 * the linked device's alias and online status, found by the entry's mac in DeviceManager's device
 * map. A tap opens the remote if that device is known. A long press enters edit mode, where taps
 * toggle a selection kept in checkedKeys by entry id and the edit bar can select all, rename one
 * entry or delete the chosen ones. Each onResume registers this activity as a device listener and
 * reloads the entries. Device callbacks redraw rows only while resumed. While edit mode is on,
 * finish only leaves edit mode.
 */
package com.zalsatec.sdk.lskj.act;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.calvirio.sdk.utils.Utility;
import com.zalsatec.sdk.lskj.YKResources;
import com.zalsatec.sdk.lskj.bean_dao.MyRemoteControlEntry;
import com.zalsatec.sdk.lskj.callback.BooleanCallback;
import com.zalsatec.sdk.lskj.callback.DeviceListListener;
import com.zalsatec.sdk.lskj.database.DaoSessionManager;
import com.zalsatec.sdk.lskj.dialog.RenameDialog;
import com.zalsatec.sdk.lskj.gen.MyRemoteControlEntryDao;
import com.zalsatec.sdk.lskj.service.DeviceManager;
import com.zalsatec.sdk.lskj.service.InitTask;
import com.zalsatec.sdk.lskj.service.PopupHelper;
import com.zalsatec.sdk.lskj.service.YKService;
import com.zalsatec.sdk.lskj.service.YkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YKInfoListActivity extends YKBaseActivity implements View.OnClickListener, DeviceListListener {

	private String tag = YKInfoListActivity.class.getSimpleName();
	private ArrayList<MyRemoteControlEntry> entries = new ArrayList<>();

	private EntryAdapter adapter;

	private ListView listView;
	private ImageView settingButton;

	private View tipView;

	private boolean editMode;
	/**
	 * Selection state keyed by the entry's id as a string; a tap stores false rather than removing
	 * the key, and a missing key counts as unchecked.
	 */
	private Map<String, Boolean> checkedKeys = new HashMap<>();

	private LinearLayout editLayout;
	private TextView selectButton;
	private TextView renameButton;
	private TextView deleteButton;

	/**
	 * Only the select button and exitEditMode change this flag, so single taps can leave it out of
	 * step with the actual selection.
	 */
	private boolean allSelected;
	/**
	 * True from onResume until onStop; gates redraws triggered by device list callbacks.
	 */
	private boolean resumed;
	/**
	 * Looks views up by id, so it must run after setContentView; onCreate calls it once.
	 */
	private void initViews() {
		tipView = this.findViewById(YKResources.IdResources.tip);
		listView = (ListView) this.findViewById(YKResources.IdResources.lv_device);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (editMode) {
					// Selection is keyed by the entry's row id, not position.
					if (checkedKeys.get(adapter.getEntry(position).getId().toString()) != null && checkedKeys.get(adapter.getEntry(position).getId().toString())) {
						checkedKeys.put(adapter.getEntry(position).getId().toString(), false);
					} else {
						checkedKeys.put(adapter.getEntry(position).getId().toString(), true);
					}
					adapter.notifyDataSetChanged();
				} else {
					// Outside edit mode the entry's mac picks the device; an unknown device shows
					// a toast instead of opening the remote.
					GizWifiDevice device = DeviceManager.getInstance(getBaseContext()).deviceMap.get(adapter.getEntry(position).getMac());
					if (device == null) {
						showToast(getString(YKResources.StringResources.yk_user_not_exist_apple));
					} else {
						openRemote(device, entries.get(position));
					}
				}
			}
		});
		adapter = new EntryAdapter();
		listView.setAdapter(adapter);
		settingButton = (ImageView) this.findViewById(YKResources.IdResources.setting);
		settingButton.setOnClickListener(this);
		settingButton.setImageResource(YKResources.DrawableResources.yk_add);
		
		TextView tv = (TextView)findViewById(YKResources.IdResources.tv_name);
		tv.setText(getString(YKResources.StringResources.yk_return));
		
		// Clearing editMode first makes the overridden finish close the activity instead of only
		// leaving edit mode.
		findViewById(YKResources.IdResources.tv_name).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editMode = false;
				YKInfoListActivity.this.finish();
			}
		});


		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

				// The long press only switches edit mode on; it does not select the pressed entry
				// in this handler.
				if (!editMode) {
					enterEditMode();
				}
				return false;
			}
		});

		editLayout = (LinearLayout) findViewById(YKResources.IdResources.ll_edit);
		selectButton = (TextView) findViewById(YKResources.IdResources.btn_select);
		renameButton = (TextView) findViewById(YKResources.IdResources.btn_rename);
		deleteButton = (TextView) findViewById(YKResources.IdResources.btn_delete);

		selectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Select all marks every loaded entry id true; deselect all empties the map rather
				// than storing false values.
				if (allSelected) {
					allSelected = false;
					checkedKeys.clear();
					selectButton.setText(YKResources.StringResources.yk_all_select);
				} else {
					allSelected = true;
					for (MyRemoteControlEntry entry : entries) {
						checkedKeys.put(entry.getId().toString(), true);
					}
					selectButton.setText(YKResources.StringResources.yk_all_not_select);
				}
				adapter.notifyDataSetChanged();
			}
		});
		renameButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only keys whose value is true count; keys a tap set to false stay in the map but
				// are skipped here.
				List<String> selectedKeys = new ArrayList<>();
				for (String key : new ArrayList<>(checkedKeys.keySet())) {
					if (checkedKeys.get(key)) {
						selectedKeys.add(key);
					}
				}
				if (selectedKeys.size() == 0) {
					showToast(getString(YKResources.StringResources.yk_unselect_info_to_rename));
				} else if (selectedKeys.size() > 1) {
					showToast(getString(YKResources.StringResources.yk_only_can_select_one) + selectedKeys.size() + getString(YKResources.StringResources.yk_num_info));
				} else {
					// Map the chosen row id back to a list position.
					int position = 0;
					for (int i = 0; i < entries.size(); i++) {
						String name = adapter.getEntry(i).getId().toString();
						if (selectedKeys.get(0).equals(name)) {
							position = i;
							break;
						}
					}
					showRenameDialog(position);
				}
			}
		});
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<String> names = new ArrayList<>();
				for (String key : new ArrayList<>(checkedKeys.keySet())) {
					if (checkedKeys.get(key)) {
						names.add(key);
					}
				}
				// No true keys gives a toast; otherwise the selected id strings go to the
				// confirmation dialog.
				if (names.size() == 0) {
					showToast(getString(YKResources.StringResources.yk_unselect_info_to_delete));
				} else {
					showDeleteDialog(names);
				}
			}
		});

		findViewById(YKResources.IdResources.tv_device_manage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(YKInfoListActivity.this, YKDeviceListManageActivity.class));
			}
		});
	}

	/**
	 * Replaces the shared entries list with every row the DAO loads, sorts it, refreshes the
	 * adapter and starts YKService. sendMessage(1) before and sendMessage(0) after bracket the
	 * load, matching how onCreate brackets InitTask.
	 */
	private void loadEntries(int delay) {
		progressDialog.sendMessage(1);
		// SystemClock.sleep blocks the calling thread for delay milliseconds; every call here
		// passes 0.
		SystemClock.sleep(delay);
		List<MyRemoteControlEntry> entries = DaoSessionManager.getInstance(this.getBaseContext()).getDaoSession().getMyRemoteControlEntryDao().loadAll();
		// Empty table: the list is cleared and the refresh, through the adapter's override, hides
		// the list and shows the tip view.
		if (entries == null || entries.size() == 0) {
			progressDialog.sendMessage(0);
			this.entries.clear();
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adapter.notifyDataSetChanged();
					startService(new Intent(getBaseContext(), YKService.class));
				}
			});
		} else {
			// This branch notifies the adapter directly on the calling thread; the callers here
			// are lifecycle methods and dialog callbacks.
			this.entries.clear();
			this.entries.addAll(entries);
			
			try {
				// Null entries first, the rest ordered by id
				Collections.sort(this.entries, new Comparator<MyRemoteControlEntry>() {
					@Override
					public int compare(MyRemoteControlEntry lhs,MyRemoteControlEntry rhs) {
						if (lhs == null && rhs == null) {
							return 0;
						} else if (lhs == null) {
							return -1;
						} else if (rhs == null) {
							return 1;
						}
						// Ids 7 and 3 give 4, so 3 sorts before 7; the long difference is cast to
						// int.
						return (int) (lhs.getId() - rhs.getId());
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
			adapter.notifyDataSetChanged();
			progressDialog.sendMessage(0);
			startService(new Intent(getBaseContext(), YKService.class));
		}
	}

	/**
	 * Showing the edit bar and redrawing makes every row's checkbox visible, since getView reads
	 * editMode.
	 */
	private void enterEditMode() {
		editLayout.setVisibility(View.VISIBLE);
		editMode = true;
		adapter.notifyDataSetChanged();
	}

	/**
	 * Resets selection, the all-selected flag and the select button label, so the next edit
	 * session starts empty.
	 */
	private void exitEditMode() {
		editLayout.setVisibility(View.GONE);
		editMode = false;
		adapter.notifyDataSetChanged();
		checkedKeys.clear();
		allSelected = false;
		selectButton.setText(YKResources.StringResources.yk_all_select);
	}

	/**
	 * Opens RenameDialog with the entry's current name. On confirm the in-memory entry gets the
	 * new name and insertOrReplace stores it under the same id before the reload. Either outcome
	 * reloads and clears the selection, but edit mode stays on.
	 */
	private void showRenameDialog(final int position) {
		String name = adapter.getEntry(position).getName();
		new RenameDialog(this, null, name, new RenameDialog.RenameCallback() {
			@Override
			public void onRename(String name, boolean canceled) {
				if (canceled) {
					loadEntries(0);
				} else {
					adapter.getEntry(position).setName(name);
					DaoSessionManager.getInstance(getBaseContext()).getDaoSession().getMyRemoteControlEntryDao().insertOrReplace(adapter.getEntry(position));
					loadEntries(0);
				}
				checkedKeys.clear();
			}
		}).show();
	}
	
	/**
	 * Asks for a device alias and does nothing when device is null. The text watcher only shows a
	 * warning when the trimmed text equals an alias in DeviceManager's device list; saving is
	 * still allowed. Cancel writes oldAlias back as the "alias" custom info.
	 */
	public void showAliasDialog(final String oldAlias,final GizWifiDevice device) {
		if(device != null){
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(getString(YKResources.StringResources.yk_dialog_tip));
			dialog.setCancelable(false);
			LayoutInflater inflater = LayoutInflater.from(this);
			View view = inflater.inflate(YKResources.LayoutResources.yk_dialog_study_rename, null, false);
			final EditText editText = (EditText) view.findViewById(YKResources.IdResources.et_key_name);
			final TextView errorText = (TextView) view.findViewById(YKResources.IdResources.tv_show_error);
			TextView tipText = (TextView) view.findViewById(YKResources.IdResources.tv_show_tip);
			tipText.setVisibility(View.VISIBLE);
			tipText.setText(YKResources.StringResources.yk_connect_ok_set_name);
			if (oldAlias != null) {
				editText.setText(oldAlias);
				editText.setSelection(oldAlias.length());
			}
			editText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					// Trimming means "  kitchen " is checked as "kitchen".
					String name = editText.getText().toString().trim();
					boolean isExist = false;
					for (GizWifiDevice device : DeviceManager.getInstance(getBaseContext()).getDeviceList()) {
						if (name.equals(device.getAlias())) {
							isExist = true;
							break;
						}
					}
					if (isExist) {
						errorText.setVisibility(View.VISIBLE);
						errorText.setText(getString(YKResources.StringResources.yk_name_exist_rename_other));
					} else {
						errorText.setVisibility(View.GONE);
					}
				}
			});
			dialog.setView(view);
			dialog.setNegativeButton(getString(YKResources.StringResources.yk_dialog_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					device.setCustomInfo("alias", oldAlias);
					dialog.dismiss();
				}
			});
			dialog.setPositiveButton(getString(YKResources.StringResources.yk_dialog_save), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String name = editText.getText().toString().trim();
					// A blank or all-space entry saves the default device name string instead.
					if (name.length() == 0) {
						name = getString(YKResources.StringResources.yk_little_apple);
					}
					device.setCustomInfo("alias", name);
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	/**
	 * Rows read device status from DeviceManager when drawn, so a redraw is enough; the entry list
	 * is not reloaded here.
	 */
	@Override
	public void onDeviceListChanged(List<GizWifiDevice> deviceList) {
		if(resumed){
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Only the setting button uses this listener; it opens the popup menu anchored to that button.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == YKResources.IdResources.setting) {
			PopupHelper.showMenu(settingButton, this);
		}
	}

	/**
	 * Reads the outer entries list, checkedKeys and editMode directly, so any change to them needs
	 * a notifyDataSetChanged to show.
	 */
	private class EntryAdapter extends BaseAdapter {

		public MyRemoteControlEntry getEntry(int position) {
			return entries.get(position);
		}
		@Override
		public int getCount() {
			return entries == null ? 0 : entries.size();
		}
		@Override
		public Object getItem(int position) {
			return getEntry(position);
		}
		@Override
		public long getItemId(int position) {
			// Item ids are positions, so the id passed to the list's click listeners is not the
			// entry's database id.
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(YKResources.LayoutResources.yk_info_item, parent, false);
				holder = new ViewHolder();
				holder.nameView = (TextView) convertView.findViewById(YKResources.IdResources.tv_yk_name);
				holder.macView = (TextView) convertView.findViewById(YKResources.IdResources.tv_mac_name);
				holder.iconView = (ImageView) convertView.findViewById(YKResources.IdResources.img_type);
				holder.checkBox = (CheckBox) convertView.findViewById(YKResources.IdResources.cb_select);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Set on every bind because recycled row views keep the visibility of their previous
			// use.
			if (editMode) {
				holder.checkBox.setVisibility(View.VISIBLE);
			} else {
				holder.checkBox.setVisibility(View.GONE);
			}
			String name = entries.get(position).getName();
			holder.nameView.setText(name);
			// An entry absent from the map counts as unchecked.
			if (checkedKeys.get(entries.get(position).getId().toString()) != null && checkedKeys.get(entries.get(position).getId().toString())) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}

			// The second text line lists the default device label, then the device alias and
			// online or offline status, or a not-found message when the mac is unknown.
			GizWifiDevice device = DeviceManager.getInstance(getBaseContext()).deviceMap.get(adapter.getEntry(position).getMac());

			if (device != null) {
				String statusString=DeviceManager.getInstance(getBaseContext()).isOnline(device.getNetStatus())?getString(YKResources.StringResources.yk_online):getString(YKResources.StringResources.yk_offline);
				holder.macView.setText(getString(YKResources.StringResources.yk_little_apple) +"\n" + device.getAlias() +"\n" +statusString);
			} else {
				holder.macView.setText(getString(YKResources.StringResources.yk_little_apple) +"\n" + getString(YKResources.StringResources.yk_not_exist));
			}
			// A null type or one equal to YkUtils.lastIndex gets the study icon; other types take
			// the icon for their remote control's tId, and no icon is set when getRemoteControl
			// returns null.
			if (entries.get(position).getType() == null || YkUtils.lastIndex == entries.get(position).getType()) {
				holder.iconView.setImageResource(YKResources.DrawableResources.yk_study);
			} else {
				if (YkUtils.getRemoteControl(entries.get(position)) != null) {
					holder.iconView.setImageResource(YkUtils.getDeviceType(YkUtils.getRemoteControl(entries.get(position)).gettId()));
				}
			}
			return convertView;
		}
		/**
		 * Every refresh also swaps the list and the tip view, so an empty list shows the tip.
		 */
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			if (getCount() == 0) {
				listView.setVisibility(View.GONE);
				tipView.setVisibility(View.VISIBLE);
			} else {
				tipView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}

		}
		private class ViewHolder {
			TextView nameView = null;
			TextView macView = null;
			ImageView iconView = null;
			CheckBox checkBox = null;
		}
	}

	/**
	 * In edit mode the first finish only leaves edit mode and keeps the activity open; the next
	 * one unregisters the device listener and closes.
	 */
	@Override
	public void finish() {
		if (editMode) {
			exitEditMode();
		} else {
			DeviceManager.getInstance(this.getBaseContext()).removeListener(this);
			super.finish();
		}
	}

	/**
	 * names holds entry ids as strings. One id gets a fixed message; more show the count, such as
	 * 3. Confirming deletes every row matching each id and reloads. The dismiss listener leaves
	 * edit mode after either button.
	 */
	public void showDeleteDialog(final List<String> names) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getString(YKResources.StringResources.yk_dialog_tip));
		dialog.setCancelable(false);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(YKResources.LayoutResources.yk_dialog_sure_delete, null, false);
		TextView tipText = (TextView) view.findViewById(YKResources.IdResources.tv_show_tip);
		if (names.size() == 1) {
			tipText.setText(YKResources.StringResources.yk_sure_delete_this_info);
		} else {
			tipText.setText(getString(YKResources.StringResources.yk_sure_delete_these) + names.size() + getString(YKResources.StringResources.yk_num_info_ques));
		}
		dialog.setView(view);
		dialog.setNegativeButton(getString(YKResources.StringResources.yk_dialog_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.setPositiveButton(YKResources.StringResources.yk_delete, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				for (String name : names) {
					// Deletion goes by the selected row ids.
					List<MyRemoteControlEntry> localEntries = DaoSessionManager.getInstance(null).getDaoSession().getMyRemoteControlEntryDao().queryBuilder().where(MyRemoteControlEntryDao.Properties.id.eq(Long.valueOf(name))).list();
					for (MyRemoteControlEntry entry : localEntries) {
						DaoSessionManager.getInstance(null).getDaoSession().getMyRemoteControlEntryDao().delete(entry);
					}
				}
				loadEntries(0);
				dialog.dismiss();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				exitEditMode();
			}
		});
		dialog.show();
	}

	/**
	 * Request 10001 with a "mac" extra opens the alias dialog for that device with the default
	 * name, then binds the device if it is not bound yet.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 10001:
				if(data!=null) {
					String mac = data.getStringExtra("mac");
					if(mac!=null) {
						showAliasDialog(getString(YKResources.StringResources.yk_little_apple), DeviceManager.getInstance(getBaseContext()).deviceMap.get(mac));
						GizWifiDevice device = DeviceManager.getInstance((Context) null).deviceMap.get(mac);
						if(!Utility.isEmpty(device)){
							if(!device.isBind()){
								DeviceManager.getInstance(getBaseContext()).bindDevice(device);
							}
						}
					}
				}
				break;

		}
	}

	/**
	 * Layout and device types are set up before initViews and the first row draw. If InitTask has
	 * not run, a progress message shows until it reports back; on success discovery starts 500 ms
	 * later with this activity passed in.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(YKResources.LayoutResources.yk_act_info_list);
		YkUtils.initDeviceTypes();
		if(!InitTask.initialized){
			progressDialog.setMessage("Waiting...");
			progressDialog.sendMessage(1);
			new InitTask(getBaseContext(), new BooleanCallback() {
				@Override
				public void onResult(boolean result) {
					progressDialog.sendMessage(0);
					if(result){
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								DeviceManager.getInstance(getBaseContext()).startDiscovery(YKInfoListActivity.this);
							};
						},500);
					}
				}

			});
		}
		initViews();
	}

	/**
	 * Registering and reloading on every resume makes changes from other screens, such as the
	 * device manager, appear on return.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		ActivityCollector.getInstance().onListResumed();
		DeviceManager.getInstance(getBaseContext()).addListener(this);
		loadEntries(0);
	}
	
	/**
	 * The device listener stays registered; clearing resumed only stops the redraws it triggers.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		resumed = false;
	}

	@Override
	protected void onDestroy() {
		// Unregisters here as well, for when the activity is destroyed without its finish being
		// called.
		DeviceManager.getInstance(getBaseContext()).removeListener(this);
		super.onDestroy();
	}

}
