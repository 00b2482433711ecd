/*
 * Shows a grid of learned remote keys followed by one trailing add tile. The grid is backed by an
 * insertion-ordered name-to-code map, which is stored as JSON in a remote-control database entry.
 * Tapping a key sends its code through a DeviceController. Tapping the add tile, or choosing study
 * from a key's long-press menu, puts the controller into learning mode; for the add tile the
 * device is subscribed first if needed. A learned code arrives in didReceiveData, is stored under
 * a key name, and is then offered for renaming. Every adapter refresh after the first writes the
 * map to the database, and finish writes it again if anything was learned.
 */
package com.zalsatec.sdk.lskj.act;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.calvito.le_android_sdk.command.LogUtil2;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiDeviceListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calvito.lskj_base.yk.scene.SceneManager;
import com.calvirio.sdk.model.DeviceDataStatus;
import com.calvirio.sdk.wifi.DeviceController;
import com.calvirio.sdk.wifi.listener.IDeviceControllerListener;
import com.calvirio.sdk.wifi.listener.LearnCodeListener;
import com.zalsatec.sdk.lskj.AppResources;
import com.zalsatec.sdk.lskj.bean_dao.MyRemoteControlEntry;
import com.zalsatec.sdk.lskj.callback.DeviceChangeListener;
import com.zalsatec.sdk.lskj.database.DaoSessionManager;
import com.zalsatec.sdk.lskj.service.DeviceManager;
import com.zalsatec.sdk.lskj.service.YKService;
import com.zalsatec.sdk.lskj.service.YkUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class YKControlStudyActivity extends YKControlBaseActivity implements IDeviceControllerListener, LearnCodeListener, DeviceChangeListener {
	protected static final String TAG2 = YKControlStudyActivity.class.getSimpleName();
	private StudyAdapter adapter;
	private AlertDialog dialog;
	/**
	 * Grid position of the tile being learned; didReceiveData compares it with the add tile's
	 * position to choose between creating a new key and overwriting an existing one.
	 */
	private int pendingIndex = -1;// code存储的位置
	/**
	 * Starts from the "study" intent extra, which also allows creating a new entry in loadEntry;
	 * set true after each successful learn so finish saves.
	 */
	private boolean studyChanged = false;
	/**
	 * Read and reset in the DATA_LEARNING_FAILED branch so a failure that follows the user's own
	 * cancel shows no toast.
	 */
	private boolean learnCancelled = false;// 用户主动点击取消学习
	/**
	 * Key name to learned code; iteration order is the tile order in the grid.
	 */
	private LinkedHashMap<String, String> studyMap = new LinkedHashMap<String, String>();
	private GridView gridView;
	private DeviceController controller = null;
	/**
	 * Lets the adapter skip saving on its very first refresh, the one made in initViews, when
	 * nothing has changed yet.
	 */
	private boolean firstNotify = true;
	private GizWifiDevice device;
	/**
	 * Set on the device only while waiting for a subscription; finish marks it released and drops
	 * it.
	 */
	private SubscribeListener listener = new SubscribeListener();

	/**
	 * Resolves the device by the MAC in the intent and the entry by its id, which is -1 when the
	 * extra is absent. When no entry exists, one is created and inserted only if the study flag is
	 * set; otherwise the screen closes. An existing entry's JSON is parsed into studyMap. An empty
	 * or null result leaves the adapter keys empty, so the grid starts with only the add tile.
	 */
	private void loadEntry() {
		Intent intent = getIntent();
		/** 选择设备跳转 */
		String mac = intent.getStringExtra("GizWifiDevice");
		device = DeviceManager.getInstance(getBaseContext()).deviceMap.get(mac);
		defaultName = getIntent().getStringExtra("add");
		studyChanged = intent.getBooleanExtra("study", false);
		/** 遥控器界面跳转 */
		long entryId = intent.getLongExtra("MyRemoteControlEntry", -1L);
		remoteEntry = DaoSessionManager.getInstance(getBaseContext()).getDaoSession().getMyRemoteControlEntryDao().load(entryId);
		adapter = new StudyAdapter();
		if (device == null) {
			showNotExistDialog();
		} else {
			controller = new DeviceController(getBaseContext(), device, this);
			controller.initLearn(this);// 初始化学习功能
			if (remoteEntry == null) {
				if (studyChanged && device != null) {// 判断学习状态
					remoteEntry = new MyRemoteControlEntry();
					remoteEntry.setName(defaultName);
					remoteEntry.setType(YkUtils.lastIndex);
					remoteEntry.mac = device.getMacAddress();
					DaoSessionManager.getInstance(getBaseContext()).getDaoSession().getMyRemoteControlEntryDao().insertOrReplace(remoteEntry);
				} else {
					showToast(getString(AppResources.StringResources.yk_try_again));
					finish();
				}
			} else {
				// TypeToken keeps the generic LinkedHashMap type, so Gson keeps the stored key
				// order.
				Type type = new TypeToken<LinkedHashMap<String, String>>() {
				}.getType();
				studyMap = new Gson().fromJson(remoteEntry.getStudyKey(), type);
				if (studyMap == null) {
					studyMap = new LinkedHashMap<String, String>();
				} else {
					List<String> keys = new ArrayList<String>(studyMap.keySet());
					adapter.setKeys(keys);
				}
			}
		}
	}

	private void initViews() {
		gridView = (GridView) findViewById(AppResources.IdResources.gv_study);
		// This first notifyDataSetChanged appends the add tile and, because of firstNotify, does
		// not save.
		gridView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// 点击执行添加，键码发码
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The device object is replaced by the matching entry in the SDK's current list,
				// found by MAC, so later status checks and subscription use the newest instance.
				GizWifiDevice curdevice = null;

				if (GizWifiSDK.sharedInstance().getDeviceList() != null && GizWifiSDK.sharedInstance().getDeviceList().size() > 0) {
					for (int i = 0; i < GizWifiSDK.sharedInstance().getDeviceList().size(); i++) {
						if (device.getMacAddress().equals(GizWifiSDK.sharedInstance().getDeviceList().get(i).getMacAddress())) {
							curdevice = GizWifiSDK.sharedInstance().getDeviceList().get(i);
							device = curdevice;
							break;
						}
					}
				}
				if (curdevice != null) {
					switch (device.getNetStatus()) {
					case GizDeviceOffline:
						showToast(device.getAlias() + getString(AppResources.StringResources.yk_little_apple_offline_check_power));
						return;
					default:
						break;
					}
				}

				if (curdevice == null) {
					showToast(getString(AppResources.StringResources.yk_little_apple_not_exist));
				} else if (!DeviceManager.getInstance(YKControlStudyActivity.this.getBaseContext()).isOnline(device.getNetStatus())) {
					showToast(device.getAlias() + getString(AppResources.StringResources.yk_little_apple_offline_check_power));
				} else if (position == adapter.getCount() - 1) {// 点击了添加
					pendingIndex = position;
					// Learning is started before the subscription check; on a successful
					// subscribe, SubscribeListener builds a fresh controller and starts learning
					// again.
					controller.startLearn();
					LogUtil2.logError("add " + GizWifiSDK.sharedInstance().getDeviceList().get(0).getNetStatus().toString());
					LogUtil2.logError("add " + GizWifiSDK.sharedInstance().getDeviceList().get(0).isSubscribed());
					// An unsubscribed device waits behind the progress dialog; the learning dialog
					// is shown from didSetSubscribe instead of here.
					if (!device.isSubscribed()) {
						progressDialog.setMessage("Waiting...");
						progressDialog.sendMessage(1);
						device.setListener(listener);
						device.setSubscribe(true);
					} else {
						showLearningDialog();
					}
				} else {
					// A key with no stored code, or an empty one, sends nothing.
					String name = adapter.getKeyName(position);
					String value = studyMap.get(name);
					if (!TextUtils.isEmpty(value))
						controller.sendCMD(value);
				}
			}
		});
		// 长按
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// Returning false leaves the long press on the add tile unconsumed.
				if (position == adapter.getCount() - 1) {// 排除添加图标
					return false;
				} else {
					showItemMenu(position);
					return true;
				}
			}
		});
	}

	/** 长按显示选项 */
	private void showItemMenu(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(AppResources.StringResources.yk_dialog_tip));
		builder.setMessage(AppResources.StringResources.yk_action_select);
		builder.setNegativeButton(getString(AppResources.StringResources.yk_delete), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Removing the key and refreshing also saves the map, because this is not the
				// adapter's first refresh.
				String key = adapter.getKeyName(position);
				studyMap.remove(key);
				adapter.setKeys(studyMap);
				adapter.notifyDataSetChanged();
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(AppResources.StringResources.yk_study, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Relearning an existing key skips the online check made for taps; the result
				// overwrites this key's code in didReceiveData.
				pendingIndex = position;
				controller.startLearn();
				showLearningDialog();
				dialog.dismiss();
			}
		});
		builder.setNeutralButton(getString(AppResources.StringResources.yk_rename), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				showRenameDialog(adapter.getKeyName(position), position);
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/** 重命名 */
	private void showRenameDialog(String oldName, int pos) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(AppResources.StringResources.yk_dialog_tip));
		builder.setCancelable(false);
		View v = LayoutInflater.from(this).inflate(AppResources.LayoutResources.yk_dialog_study_rename, null, false);
		final EditText keyEdit = (EditText) v.findViewById(AppResources.IdResources.et_key_name);
		final TextView errorView = ((TextView) v.findViewById(AppResources.IdResources.tv_show_error));
		final TextView tipView = ((TextView) v.findViewById(AppResources.IdResources.tv_show_tip));
		tipView.setVisibility(View.VISIBLE);
		tipView.setText(AppResources.StringResources.yk_study_ok_please_rename);
		if (oldName != null) {
			keyEdit.setText(oldName);
			keyEdit.setSelection(oldName.length());
		}

		keyEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
		
			@Override
			public void afterTextChanged(Editable s) {

				// hasSpecialChars is read right after stripPunctuation, so it reflects this call's
				// input.
				String name = YkUtils.stripPunctuation(keyEdit.getText().toString().trim());
				boolean isExist = false;
				List<String> keyList = new ArrayList<String>(studyMap.keySet());
				for (String tuple1 : keyList) {
					if (name.equals(tuple1)) {
						isExist = true;
						break;
					}
				}

				if(YkUtils.hasSpecialChars) {
					errorView.setVisibility(View.VISIBLE);
					errorView.setText(getString(AppResources.StringResources.yk_name_onle_hanzi_num_az) + "\n");
				} else {
					errorView.setVisibility(View.GONE);
				}
				
				// A name that is already used elsewhere replaces the special-character message;
				// matching the dialog's own old name is not an error.
				if (isExist && !name.equals(oldName)) {
					errorView.setVisibility(View.VISIBLE);
					errorView.setText(AppResources.StringResources.yk_name_exist_rename_else_save_cover);
				} else if(!YkUtils.hasSpecialChars) {
					errorView.setVisibility(View.GONE);
				}
			}
		});
		builder.setView(v);
		builder.setNegativeButton(getString(AppResources.StringResources.yk_dialog_cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The learned code stays in studyMap under its current name; this refresh saves
				// it.
				adapter.setKeys(studyMap);
				adapter.notifyDataSetChanged();
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(getString(AppResources.StringResources.yk_dialog_save), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String name = keyEdit.getText().toString().trim();
				name=YkUtils.stripPunctuation(name);
				// Names are cut to six characters after trimming and stripping, so an input of
				// "LivingRoom1" is saved as "Living".
				if(name.length() > 6) {
					name = name.substring(0, 6);
				}
				// Comparison happens after truncation, so an input that shortens to the old name
				// only refreshes and saves.
				if (name.equals(oldName)) {
					dialog.dismiss();
					adapter.setKeys(studyMap);
					adapter.notifyDataSetChanged();
					return;
				}
				/** 重命名 */
				SceneManager.getInstance().renameKey(remoteEntry.getName(), oldName, name);
				String code = studyMap.get(oldName);
				// The map is rebuilt so the renamed key keeps its old position, and any other key
				// already named the new name is dropped. For example, renaming A to C in {A:1,
				// B:2, C:3} gives {C:1, B:2}.
				Map<String, String> temp = new LinkedHashMap<String, String>();
				List<String> keys = new ArrayList<String>(studyMap.keySet());
				for (String k : keys) {
					String v = studyMap.get(k);
					if (k.equals(oldName)) {
						temp.put(name, code);
					} else if (!k.equals(name)) {
						temp.put(k, v);
					}
				}
				studyMap.clear();
				studyMap.putAll(temp);
				adapter.setKeys(studyMap);
				adapter.notifyDataSetChanged();
				dialog.dismiss();
			}
		});
		builder.show();
	}

	@Override
	public void didGetHardwareInfo(GizWifiErrorCode result, GizWifiDevice arg1, ConcurrentHashMap<String, String> respArr) {
		if (GizWifiErrorCode.GIZ_SDK_SUCCESS == result) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Content view and adapter must exist before initViews, which binds the grid to the
		// adapter created in loadEntry.
		setContentView(AppResources.LayoutResources.yk_act_study);
		loadEntry();
		initViews();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 10001 rebinds the entry and the controller to the device with the returned MAC;
		// the entry itself is persisted on the next save.
		if (requestCode == 10001 && data != null) {
			String mac = data.getStringExtra("mac");
			remoteEntry.mac = mac;
			GizWifiDevice d = DeviceManager.getInstance(getBaseContext()).deviceMap.get(mac);
			if (d == null) {
				showNotExistDialog();
			} else {
				device = d;
				controller = new DeviceController(getApplicationContext(), d, this);
				controller.initLearn(this);// 初始化学习功能
			}
		}
	}

	private void showLearningDialog() {
		// A new dialog is built on each call and kept in the field, so success, failure and cancel
		// can dismiss it.
		dialog = new AlertDialog.Builder(this).create();
		dialog.setCancelable(false);
		dialog.setTitle(getString(AppResources.StringResources.yk_dialog_tip));
		View v = LayoutInflater.from(this).inflate(AppResources.LayoutResources.yk_dialog_study_ing, null, false);
		v.findViewById(AppResources.IdResources.cancel).setVisibility(View.VISIBLE);
		v.findViewById(AppResources.IdResources.cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 执行停止学习
				if (controller != null) {
					// After a user stop, learnCancelled suppresses the failure toast in
					// didReceiveData.
					controller.learnStop();
					learnCancelled = true;
				}
				dialog.dismiss();
				dialog = null;
			}
		});
		dialog.setView(v);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	@Override
	public void didReceiveData(DeviceDataStatus status, String code) {
		switch (status) {
		case DATA_LEARNING_SUCCESS:
			studyChanged = true;
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			// pendingIndex equal to the last position means the add tile was tapped. The default
			// name uses the count including that tile: with keys [A, B, add] the count is 3, so
			// the new key gets the suffix 3, raised further while that name is already taken.
			if (pendingIndex == adapter.getCount() - 1) {// 添加按钮
				String prefix = getString(AppResources.StringResources.yk_study_key);
				int n = adapter.getCount();
				while (studyMap.containsKey(prefix + n)) {
					n++;
				}
				String newKey = prefix + n;
				studyMap.put(newKey, code);
				showRenameDialog(newKey, pendingIndex);
			} else {
				// Relearning keeps the key name and replaces only its code.
				String key = adapter.getKeyName(pendingIndex);
				studyMap.put(key, code);
				showRenameDialog(key, pendingIndex);
			}
			break;
		case DATA_LEARNING_FAILED:
			// The failure path also stops learning and closes the dialog, so the controller and
			// the UI leave learning mode together.
			controller.learnStop();
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			if (learnCancelled) {// 主动取消学习
				learnCancelled = false;
			} else {
				Toast.makeText(getApplicationContext(), getString(AppResources.StringResources.yk_sutdy_failed), Toast.LENGTH_SHORT).show();
			}
			break;
		case DATA_SEND_OK:
			if (code != null && code.startsWith("YK")) {
			}
			break;
		default:
			break;
		}
	};

	private class StudyAdapter extends BaseAdapter {
		/**
		 * Key names for the grid, followed by one add label that notifyDataSetChanged appends.
		 * setKeys must be called before every later refresh, or the label is appended a second
		 * time.
		 */
		List<String> keys = new ArrayList<String>();

		public String getKeyName(int position) {
			return keys.get(position);
		}

		public void setKeys(List<String> keys) {
			// Keeps the caller's list itself; the add label is later appended to it.
			this.keys = keys;
		}

		public void setKeys(Map<String, String> studyMap) {
			if (studyMap != null)
				this.keys = new ArrayList<String>(studyMap.keySet());
		}

		@Override
		public int getCount() {
			return keys.size();
		}

		@Override
		public Object getItem(int position) {
			return getKeyName(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder temp;
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(AppResources.LayoutResources.yk_add_study_item, parent, false);
				temp = new ViewHolder();
				temp.name = ((TextView) convertView.findViewById(AppResources.IdResources.tv_yk_name));
				temp.icon = ((ImageView) convertView.findViewById(AppResources.IdResources.img_type));
				convertView.setTag(temp);
			} else {
				temp = (ViewHolder) convertView.getTag();
			}

			temp.name.setText(keys.get(position));
			return convertView;
		}

		// 方便每次学习都自动保存
		@Override
		public void notifyDataSetChanged() {
			if (firstNotify) {
				firstNotify = false;
			} else {
				saveStudyData();
			}
			keys.add(getString(AppResources.StringResources.yk_add));
			super.notifyDataSetChanged();
		};

		private class ViewHolder {
			ImageView icon = null;
			TextView name = null;
		}
	}

	/**
	 * Writes studyMap as JSON into the entry. When insertOrReplace returns a positive row id,
	 * YKService is started.
	 */
	private void saveStudyData() {
		if (remoteEntry != null) {
			Gson gson = new Gson();
			remoteEntry.setStudyKey(gson.toJson(studyMap));
			long flag = DaoSessionManager.getInstance(getBaseContext()).getDaoSession().getMyRemoteControlEntryDao().insertOrReplace(remoteEntry);
			if (flag > 0) {
				startService(new Intent(getBaseContext(), YKService.class));
			}
		}
	}

	@Override
	public void onDeviceUpdated(GizWifiDevice device) {
		if (this.device != null && this.device.getMacAddress().equals(device.getMacAddress()))
			this.device = device;
	}

	class SubscribeListener extends GizWifiDeviceListener {
		/**
		 * Set by finish so a subscription result that arrives after the screen closes is ignored.
		 */
		public boolean released = false;

		@Override
		public void didSetSubscribe(GizWifiErrorCode result, GizWifiDevice device, boolean isSubscribed) {
			LogUtil2.logError("study - didSetSubscribe " + result + " = " + device.getMacAddress() + " =  " + isSubscribed);
			if (released) {
				return;
			}
			switch (result) {
			case GIZ_SDK_SUCCESS:
				// A fresh controller is bound to the subscribed device object, and learning
				// restarts on it before the learning dialog opens.
				controller = new DeviceController(getApplication().getBaseContext(), device, YKControlStudyActivity.this);
				controller.initLearn(YKControlStudyActivity.this);
				progressDialog.sendMessage(0);
				YKControlStudyActivity.this.device = device;
				controller.startLearn();
				showLearningDialog();
				break;
			default:
				// Any subscription error closes the screen.
				progressDialog.sendMessage(0);
				finish();
				break;
			}
		};
	}

	@Override
	public void didSetCustomInfo(GizWifiErrorCode result, GizWifiDevice device) {
		if (GizWifiErrorCode.GIZ_SDK_SUCCESS == result) {
		}
	};

	@Override
	public void didUpdateNetStatus(GizWifiDevice device, GizWifiDeviceNetStatus netStatus) {
		switch (device.getNetStatus()) {
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Device updates are received only between onResume and onStop.
		DeviceManager.getInstance(getBaseContext()).addListener(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		DeviceManager.getInstance(getBaseContext()).removeListener(this);
	}

	@Override
	public void finish() {
		super.finish();
		// Clearing the listener makes this block run once even when finish is called twice, as
		// onBackPressed can do. The device's listener is detached so late callbacks stop.
		if (listener != null) {
			listener.released = true;
			if (device != null) {
				device.setListener(null);
			}
			listener = null;
		}
		if (studyChanged) {
			saveStudyData();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
