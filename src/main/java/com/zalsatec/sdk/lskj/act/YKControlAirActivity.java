/*
 * Drives a remote-control screen for an air conditioner. It loads a stored remote entry and its
 * command table, connects a DeviceController to the Wi-Fi device named in the intent, and turns
 * each button tap into the next key code from an AirEvent; that code is sent through the
 * controller and shown in the views. A grid of extra keys is backed by keyMap, whose values are
 * either saved AcState presets or learned raw code strings, and every change to it goes through
 * saveKeyMap, which writes the map as JSON into the entry's study key and refreshes the grid
 * adapter. The AirControl singleton keeps the bound entry, controller and AirEvent, and pushes
 * status changes back through a listener that onCreate registers and finish clears. Learning runs
 * as startLearn, then a waiting dialog, then didReceiveData, which stores the code and opens the
 * rename dialog.
 */
package com.zalsatec.sdk.lskj.act;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calvirio.sdk.model.Air;
import com.calvirio.sdk.model.AirConCatogery;
import com.calvirio.sdk.model.AirEvent;
import com.calvirio.sdk.model.AirStatus;
import com.calvirio.sdk.model.AirV1Command;
import com.calvirio.sdk.model.AirV3Command;
import com.calvirio.sdk.model.DeviceDataStatus;
import com.calvirio.sdk.model.KeyCode;
import com.calvirio.sdk.model.RemoteControl;
import com.calvirio.sdk.utils.Utility;
import com.calvirio.sdk.wifi.DeviceController;
import com.calvirio.sdk.wifi.listener.IDeviceControllerListener;
import com.calvirio.sdk.wifi.listener.LearnCodeListener;
import com.zalsatec.sdk.lskj.AppResources;
import com.zalsatec.sdk.lskj.adapter.ModeListAdapter;
import com.zalsatec.sdk.lskj.bean.AcState;
import com.zalsatec.sdk.lskj.bean_dao.MyRemoteControlEntry;
import com.zalsatec.sdk.lskj.callback.StatusCallback;
import com.zalsatec.sdk.lskj.control.AirControl;
import com.zalsatec.sdk.lskj.database.DaoSessionManager;
import com.zalsatec.sdk.lskj.dialog.AirConditionerDialog;
import com.zalsatec.sdk.lskj.dialog.MapRenameDialog;
import com.zalsatec.sdk.lskj.dialog.RenameDialog;
import com.zalsatec.sdk.lskj.service.DeviceManager;
import com.zalsatec.sdk.lskj.service.YKService;
import com.zalsatec.sdk.lskj.service.YkUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Passes itself to DeviceController as the listener for send and learn results, and to initLearn
 * as the learn listener.
 */
public class YKControlAirActivity extends YKBaseActivity implements IDeviceControllerListener, LearnCodeListener {

	protected static final String TAG = YKControlAirActivity.class
			.getSimpleName();
	/**模式的文字*/
	private String[] modeNames = new String[5];
	/**风量的icon*/
	private int[] speedIcons ={AppResources.DrawableResources.yk_air_speed3, AppResources.DrawableResources.yk_air_speed1,
			AppResources.DrawableResources.yk_air_speed2, AppResources.DrawableResources.yk_air_speed3_d};
	/**风量的图片*/
	private int[] speedIconsDim ={AppResources.DrawableResources.yk_air_speed3_d, AppResources.DrawableResources.yk_air_speed1_d,
			AppResources.DrawableResources.yk_air_speed2_d, AppResources.DrawableResources.yk_air_speed3_d};
	/**模式的icon*/
	private int[] modeIcons ={AppResources.DrawableResources.yk_air_ice, AppResources.DrawableResources.yk_air_hot,
			AppResources.DrawableResources.yk_air_wind, AppResources.DrawableResources.yk_air_chushi,
			AppResources.DrawableResources.yk_air_wind};

	/**原始码*/
	private HashMap<String, KeyCode> keyCodes = new HashMap<String, KeyCode>();
	/**
	 * Stays null when DeviceManager has no device for the intent's key at load; the offline dialog
	 * shown then offers only an exit button.
	 */
	private DeviceController deviceController = null;//用于执行空调操作
	/**
	 * 空调版本号<br/>
	 * 3.支持风量、上下风向、左右风向<br/>
	 */
	private int version = 3;
	/**空调类*/
	private AirEvent airEvent = null;
	/**设备名称*/
	private String deviceTitle = "";
	/**空调额外按键*/
	private LinkedHashMap<String, Object> keyMap = new LinkedHashMap<String, Object>();
	/**新增时传入的名称*/
	private String addKey;

	/**
	 * Row loaded by the id from the intent. It is bound into AirControl, and saveKeyMap reloads it
	 * by id before each write.
	 */
	private MyRemoteControlEntry remoteEntry;

	private TextView nameView;
	private TextView titleView;
	/**
	 * These status images show speed and wind state; refreshViews gives them the opposite dim or
	 * active choice from the matching buttons.
	 */
	private ImageView speedImage;
	private ImageView verticalImage;
	private ImageView horizontalImage;
	private TextView tempView;
	private TextView powerOffView;
	private TextView speedView;
	private TextView verticalView;
	private TextView horizontalView;
	private TextView modeView;
	private GridView keyGrid;
	private ModeListAdapter keyAdapter;
	/**
	 * Holds the last key dialog so the delete icon's listener can dismiss it; each showKeyDialog
	 * call overwrites it.
	 */
	private AlertDialog alertDialog = null;
	/**
	 * Set by the learning dialog's cancel button so that a later learning failure does not show
	 * the failure toast; cleared when that failure arrives.
	 */
	private boolean learnCancelled = false;

	/**
	 * Waiting dialog shown while learning. It is nulled when closed by cancel, success or failure,
	 * which is why the success and failure paths check it before dismissing.
	 */
	private AlertDialog studyDialog;
	/**
	 * Grid position that started learning; didReceiveData compares it with the last slot to decide
	 * between adding a new key and overwriting an existing one.
	 */
	private int learnIndex;
	private boolean learned;

	/**
	 * Returns null when the command map is empty, so every later use of airEvent must expect null.
	 * Version 3 gets the V3 command class, and any other version gets the V1 class.
	 */
	private AirEvent createAirEvent(HashMap<String, KeyCode> commandValue) {
		return Utility.isEmpty(commandValue) ? null : version == 3 ? new AirV3Command(commandValue) : 
			new AirV1Command(commandValue);
	}

	/**
	 * The add slot uses the same dialog without rename or delete and with an empty key, so both of
	 * its choices add a new entry instead of replacing one.
	 */
	private void showStudyChoice(final int index) {
		showKeyDialog(index, false);
	}

	private void showKeyDialog(final int index, final boolean isCustom) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getString(AppResources.StringResources.yk_dialog_tip));
		View view = LayoutInflater.from(this).inflate(AppResources.LayoutResources.yk_dialog_study_or_setting, null, false);
		TextView tip = (TextView) view.findViewById(AppResources.IdResources.tv_show_tip);
		ImageView img_delete = (ImageView) view.findViewById(AppResources.IdResources.img_delete);

		if (isCustom) {
			tip.setText(AppResources.StringResources.yk_air_set_mode_tip_1);
		} else {
			tip.setText(AppResources.StringResources.yk_air_set_mode_tip_2);
		}

		dialog.setView(view);
		dialog.setPositiveButton(AppResources.StringResources.yk_air_by_self, new DialogInterface.OnClickListener(){

			public void onClick(DialogInterface dialog, int which) {
				// For a custom key the dialog gets the current name, and a save with isCover
				// replaces that entry in place through saveKey. For the add slot the old key is
				// always empty, so saveKey only puts the name.
				final String key = keyAdapter.getModeName(index);
				AirConditionerDialog d = new AirConditionerDialog(YKControlAirActivity.this, isCustom ? key : "", keyMap,
						new AirConditionerDialog.SaveCallback(){

					public void onSave(AcState state, String name, boolean isCover) {
						saveKey(state, name, isCover ? key : "");
					}

				});
				d.show();
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(AppResources.StringResources.yk_air_by_study, new DialogInterface.OnClickListener(){

			public void onClick(DialogInterface dialog, int i) {
				// Stored before learning starts because the result arrives later in
				// didReceiveData, which reads learnIndex to decide where the code goes.
				learnIndex = index;
				deviceController.startLearn();
				showLearningDialog();
				dialog.dismiss();
			}
		});
		if (isCustom) {
			dialog.setNeutralButton(AppResources.StringResources.yk_rename, new DialogInterface.OnClickListener(){

				public void onClick(DialogInterface dialog, int which) {
					final String key = keyAdapter.getModeName(index);
					new MapRenameDialog(YKControlAirActivity.this, remoteEntry.getName(), key, keyMap, 
							new MapRenameDialog.MapRenameCallback(){

						public void onRename(Object value, String newName, boolean isCover) {
							// Keeping the same name writes the value in place. A new name goes
							// through saveKey's rebuild, so the entry keeps its grid position
							// under the new name.
							if (key.equals(newName)) {
								saveKey(value, newName, "");
							} else {
								saveKey(value, newName, key);
							}
						}

					}).show();
					dialog.dismiss();
				}
			});
			img_delete.setVisibility(View.VISIBLE);
			img_delete.setOnClickListener(new View.OnClickListener(){

				public void onClick(View view) {
					// Removes the entry by the name shown at that position, persists the map, then
					// dismisses the enclosing key dialog through the field assigned below.
					keyMap.remove(keyAdapter.getModeName(index));
					saveKeyMap();
					alertDialog.dismiss();
					alertDialog = null;
				}
			});
		}
		alertDialog = dialog.create();
		// The condition reduces to alertDialog != null, so the dialog is shown whenever create()
		// returned one.
		if ((alertDialog == null || !alertDialog.isShowing()) && alertDialog != null) {
			alertDialog.show();
		}
	}

	/**
	 * setCompoundDrawables draws nothing useful without bounds; using the minimum size draws the
	 * icon at its intrinsic size.
	 */
	private void setTopDrawable(TextView view, int iconId){
		Drawable drawable = getResources().getDrawable(iconId);
		drawable.setBounds(0, 0,
				drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		view.setCompoundDrawables(null, drawable, null, null);
	}

	/**更新界面状态*/
	private void updateStatus(AirStatus status){
		// Skips an empty status, so views keep their last state when the listener or a send yields
		// none.
		if(Utility.isEmpty(status)){
			return;
		}

		refreshViews(status);
	}
	
	/**
	 * With an old key, the map is rebuilt in order: the old entry's slot takes newKey and value,
	 * and any other entry already named newKey is dropped. Example: keys A, B, C with B renamed to
	 * C give A, then C holding the new value. Without an old key, put appends the name, or
	 * replaces the value in place if the name exists, because LinkedHashMap keeps the first
	 * insertion order.
	 */
	private void saveKey(Object value, String newKey, String oldKey) {
		if (oldKey != null && oldKey.length() > 0) {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			ArrayList<String> keys = new ArrayList<String>(keyMap.keySet());
			for (String k : keys) {
				if (oldKey.equals(k)) {
					map.put(newKey, value);
				} else if (!newKey.equals(k)) {
					map.put(k, keyMap.get(k));
				}
			}
			keyMap.clear();
			keyMap.putAll(map);
		} else {
			keyMap.put(newKey, value);
		}
		saveKeyMap();
	}
	
	/**
	 * Used both for a freshly added remote, prefilled with the add name, and for a title tap. The
	 * name is written to the entry row, and a positive row id from insertOrReplace starts
	 * YKService.
	 */
	private void showRenameTitleDialog(final String title) {
		new RenameDialog(this, null, title, 
				new RenameDialog.RenameCallback(){

			public void onRename(String newTitle, boolean isCover) {
				titleView.setText(newTitle);
				remoteEntry.setName(newTitle);
				long result = DaoSessionManager.getInstance(getBaseContext()).getDaoSession()
						.getMyRemoteControlEntryDao().insertOrReplace(remoteEntry);
				if(result > 0){
					startService(new Intent(getBaseContext(), YKService.class));
				}
			}
		}).show();
	}
	
	/**
	 * Request code 10001 is matched in onActivityResult, which rebinds to the MAC returned by the
	 * list. The settings view that calls this is hidden in initViews.
	 */
	private void openDeviceList(boolean needExit) {
	    	Intent intent = new Intent(this, YKDeviceListActivity.class);
	    	intent.putExtra("currentMac", remoteEntry.getMac());
	    	intent.putExtra("change", needExit);
	    	intent.putExtra("MyRemoteControlEntry", remoteEntry);
	    	startActivityForResult(intent, 10001);
	    }
	    
	/**
	 * Returns true when the entry row cannot be loaded. The activity is then finishing, and
	 * onCreate must skip initViews, which depends on the fields set here.
	 */
	private boolean loadIntentData(){
		boolean exit = false;
		Intent intent = getIntent();
		addKey = intent.getStringExtra("add");
		long id = intent.getLongExtra("MyRemoteControlEntry", -1);
		DaoSessionManager ins = DaoSessionManager.getInstance(getBaseContext());
		// A missing extra gives id -1; any id with no row takes the exit path below.
		remoteEntry = ins.getDaoSession().getMyRemoteControlEntryDao().load(id);
		if(remoteEntry == null){
			showToast(getString(AppResources.StringResources.yk_try_again));
			finish(); 
			exit = true;
		}else {
			deviceTitle = remoteEntry.getName();
			// Version and command table keep their defaults of 3 and an empty map when the entry
			// yields no remote control; createAirEvent then returns null.
			RemoteControl control = YkUtils.getRemoteControl(remoteEntry);
			if(!Utility.isEmpty(control)){
				version = control.getVersion();
				keyCodes = control.getRcCommand();
			}
			String gizWifiDevice = intent.getStringExtra("GizWifiDevice");
			GizWifiDevice device = DeviceManager.getInstance(getBaseContext()).deviceMap.get(gizWifiDevice);
			if(device == null){
				showOfflineDialog();
			}else {
				deviceController = new DeviceController(getBaseContext(), device, this);
				deviceController.initLearn(this);
			}
			// AirControl is rebound only when it holds no entry or another row.
			if (AirControl.getInstance().remoteEntry == null || 
					!AirControl.getInstance().remoteEntry.getId().equals(remoteEntry.getId())) {
				AirControl.getInstance().bind(remoteEntry, deviceController);
			}
			// Reusing the singleton's AirEvent keeps its current status across screens; a new one
			// is built from this entry's codes only when none exists.
			if (AirControl.getInstance().airEvent == null) {
				airEvent = createAirEvent(keyCodes);
			} else {
				airEvent = AirControl.getInstance().airEvent;
			}
			Air air = new Air(getBaseContext(), control);
			// The saved state is JSON in the entry. With none, the status starts with temperature
			// value 8 and both wind settings at 0. Speed and wind are restored only for version 3,
			// matching what toStatusBean writes.
			AcState acState = new Gson().fromJson(remoteEntry.getAirState(), AcState.class);
			if (acState != null) {
				air.setAirSwitch(acState.getPower());
				air.setTemp(acState.getTemp());
				air.setCurrMode(acState.getMode());
				if (version == 3) {
					air.setWindl(acState.getWindLeft());
					air.setWindu(acState.getWindUp());
					air.setSpeed(acState.getSpeed());
				}
			} else {
				air.setTemp(8);
				air.setWindl(0);
				air.setWindu(0);
			}
			if (airEvent != null) {
				airEvent.setCurrStatus(air);
			}
			// Study keys are a JSON object mapping names to strings. Each value that parses to an
			// AcState becomes a preset; a null result or a parse exception keeps the raw string as
			// a learned code. Insertion order is kept, so the grid order survives reloads.
			String studyKey = remoteEntry.getStudyKey();
			if (studyKey != null && studyKey.length() > 0) {
				Type type = new TypeToken<LinkedHashMap<String, String>>(){}.getType();
				LinkedHashMap<String, String> _map = new Gson().fromJson(studyKey, type);
				ArrayList<String> keys = new ArrayList<String>(_map.keySet());
				for (String key : keys) {
					String v = _map.get(key);
					try {
						AcState acState1 = new Gson().fromJson(v, AcState.class);
						if (acState1 == null) {
							keyMap.put(key, v);
						} else {
							keyMap.put(key, acState1);
						}
					} catch (Exception e) {
						e.printStackTrace();
						keyMap.put(key, v);
					}
				}
			}
			// Created before the add branch because saveKeyMap refreshes keyAdapter.
			keyAdapter = new ModeListAdapter(getBaseContext());
			if (addKey != null && addKey.length() > 0) {
				// A new remote replaces any loaded keys with the default mode set and persists it
				// at once.
				keyMap = YkUtils.buildAirModes();
				saveKeyMap();
			}
		}
		return exit;
	}
	
	private void initViews(){
		nameView = (TextView)findViewById(AppResources.IdResources.tv_name);
		titleView = (TextView)findViewById(AppResources.IdResources.tv_title);
		speedImage = (ImageView)findViewById(AppResources.IdResources.img_speed);
		verticalImage = (ImageView)findViewById(AppResources.IdResources.img_vertical);
		horizontalImage = (ImageView)findViewById(AppResources.IdResources.img_horizontal);
		tempView = (TextView)findViewById(AppResources.IdResources.tv_temp);
		powerOffView = (TextView)findViewById(AppResources.IdResources.oc);
		speedView = (TextView)findViewById(AppResources.IdResources.btn_tv_speed);
		verticalView = (TextView)findViewById(AppResources.IdResources.btn_tv_vertical);
		horizontalView = (TextView)findViewById(AppResources.IdResources.btn_tv_horizontal);
		modeView = (TextView)findViewById(AppResources.IdResources.btn_tv_mode);

		// Shows the restored status before listeners attach; skipped when there is no AirEvent.
		if (airEvent != null) {
			refreshViews(airEvent.getCurrStatus());
		}
		
		// Versions other than 3 have no speed or wind commands, so these buttons are disabled and
		// drawn with dimmed icons and a fixed text colour.
		if(version != 3){
			findViewById(AppResources.IdResources.btn_speed).setEnabled(false);
			findViewById(AppResources.IdResources.btn_horizontal).setEnabled(false);
			findViewById(AppResources.IdResources.btn_vertical).setEnabled(false);

			speedView.setTextColor(0xff666667);
			verticalView.setTextColor(0xff666667);
			horizontalView.setTextColor(0xff666667);
			setTopDrawable(speedView, AppResources.DrawableResources.yk_air_speed1_d);
			setTopDrawable(verticalView, AppResources.DrawableResources.yk_air_ud_d);
			setTopDrawable(horizontalView, AppResources.DrawableResources.yk_air_lr_d);
		}

		nameView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(AppResources.IdResources.setting).setVisibility(View.GONE);
		findViewById(AppResources.IdResources.setting).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openDeviceList(true);
			}
		});

		if (addKey != null && addKey.length() > 0) {
			showRenameTitleDialog(addKey);
		}

		titleView.setText(deviceTitle);
		titleView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showRenameTitleDialog(deviceTitle);
			}
		});
		keyGrid = (GridView)findViewById(AppResources.IdResources.gv_study);
		
		keyGrid.setAdapter(keyAdapter);
		keyAdapter.setModes(keyMap);
		keyAdapter.notifyDataSetChanged();
		
		keyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			/**
			 * 为GridView子View添加点击事件:
			 * 最后一个:学习按钮 弹出学习窗口
			 * 其他：发送自定义指令
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// checkDeviceReady returns true when the device is missing or offline, so true
				// abandons the tap.
				if(checkDeviceReady()){
					return;
				}
				
				// The adapter's last position is the add slot, so a short tap there starts adding
				// a key.
				if(position == keyAdapter.getCount() - 1){
					showStudyChoice(position);
				} else {
					// A preset is replayed by writing its fields into a new Air status, with
					// temperature shifted down by 17 (a stored 26 becomes 9), then asking the
					// AirEvent for the next Temp code from that status. A learned code is sent as
					// its raw string.
					Object statusBean = keyMap.get(keyAdapter.getModeName(position));
					if (statusBean instanceof AcState) {
						Air air = new Air(null, YkUtils.getRemoteControl(remoteEntry));
						AcState acState  = (AcState)statusBean;
						// Power is set to 0 when the remote control's name contains a fixed
						// substring and to 1 otherwise; onClick's automatic power-on uses the same
						// test.
						if (YkUtils.getRemoteControl(remoteEntry) != null && YkUtils.getRemoteControl(remoteEntry).getName().contains("科龙")) {
							air.setAirSwitch(0);
						} else {
							air.setAirSwitch(1);
						}
						air.setTemp(acState.getTemp() - 17);
						air.setCurrMode(acState.getMode());
						if (version == 3) {
							air.setWindl(acState.getWindLeft());
							air.setWindu(acState.getWindUp());
							air.setSpeed(acState.getSpeed());
						}
						airEvent.setCurrStatus(air);
						KeyCode keyCode = airEvent.getNextValueByCatogery(AirConCatogery.Temp);
						if(!Utility.isEmpty(keyCode)){
							deviceController.sendCMD(keyCode.getSrcCode());
							updateStatus(airEvent.getCurrStatus());
						}
					} else if(statusBean != null){
						deviceController.sendCMD(statusBean.toString());
					}
				}
			}
		});
		keyGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A long press on the add slot returns false and does nothing. Other keys open the
				// dialog with rename, delete and overwrite.
				if(position == keyAdapter.getCount() - 1){
					return false;
				}
				showKeyDialog(position, true);
				return true;
			}
		});
	}

	/**
	 * Power index 0 shows the closed text instead of a temperature. The mode index selects from
	 * five names and icons, and the speed index from four icons. For each wind direction, index 1
	 * lights the button icon but dims the status image, and any other index does the reverse.
	 * Speed and wind views are touched only for version 3.
	 */
	private void refreshViews(AirStatus status) {
		if(status.getPower().getIndex() == 0){
			tempView.setText(AppResources.StringResources.yk_air_close);
			powerOffView.setVisibility(View.GONE);
		}else {
			tempView.setText(status.getTemp().getName());
			powerOffView.setVisibility(View.VISIBLE);
		}

		modeView.setText(modeNames[status.getMode().getIndex()]);
		setTopDrawable(modeView, modeIcons[status.getMode().getIndex()]);
		if(version == 3){
			setTopDrawable(speedView, speedIcons[status.getSpeed().getIndex()]);
			setTopDrawable(verticalView, status.getWindUp().getIndex() == 1 ? 
					AppResources.DrawableResources.yk_air_ud_a : AppResources.DrawableResources.yk_air_ud_d);
			setTopDrawable(horizontalView, status.getWindLeft().getIndex() == 1 ? 
					AppResources.DrawableResources.yk_air_lr_a : AppResources.DrawableResources.yk_air_lr_d);

			speedImage.setImageResource(speedIconsDim[status.getSpeed().getIndex()]);
			verticalImage.setImageResource(status.getWindUp().getIndex() == 1 ? 
					AppResources.DrawableResources.yk_air_ud_d : AppResources.DrawableResources.yk_air_ud_a);
			horizontalImage.setImageResource(status.getWindLeft().getIndex() == 1 ? 
					AppResources.DrawableResources.yk_air_lr_d : AppResources.DrawableResources.yk_air_lr_a);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.LayoutResources.yk_act_air);
		// Mode names are filled before loadIntentData and initViews because refreshViews indexes
		// into them.
		modeNames[0] = getString(AppResources.StringResources.yk_air_default_cool);
		modeNames[1] = getString(AppResources.StringResources.yk_air_default_hot);
		modeNames[2] = getString(AppResources.StringResources.yk_air_default_auto);
		modeNames[3] = getString(AppResources.StringResources.yk_air_default_chushi);
		modeNames[4] = getString(AppResources.StringResources.yk_air_default_tongfeng);
		if(loadIntentData()){
			return;
		}
		initViews();
		
		// Registered after initViews so status pushes find the views. The callback posts to the UI
		// thread, so view work happens there whatever thread calls it.
		AirControl.getInstance().setListener(new StatusCallback() {

			@Override
			public void onStatusChanged(final Object o) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateStatus((AirStatus) o);
					}
				});
			}
		});
	}
	//鉴别指定点击事件
	public void onClick(View view) {
		// Without an AirEvent there is no command table to step through, so the tap only shows a
		// toast.
		if(Utility.isEmpty(airEvent)){
			showToast("airEvent is null");
			return;
		}
		
		if(checkDeviceReady()){
			return;
		}

		// When the unit is off and a button other than power is tapped, a Power code is sent
		// first, so the command that follows goes out after a power-on. Remotes whose name
		// contains the fixed substring skip this step. The 50 ms sleep spaces the two sends and
		// blocks the UI thread meanwhile.
		if ((YkUtils.getRemoteControl(remoteEntry) == null || 
				!YkUtils.getRemoteControl(remoteEntry).getName().contains("科龙")) && 
				airEvent.isOff()
				&& view.getId() != AppResources.IdResources.power) {
			KeyCode keyCodePower = airEvent.getNextValueByCatogery(AirConCatogery.Power);
			if(!Utility.isEmpty(keyCodePower)){
				deviceController.sendCMD(keyCodePower.getSrcCode());
				updateStatus(airEvent.getCurrStatus());
				SystemClock.sleep(50);
			}
		}

		// Each button asks the AirEvent for the next value in one category, and temperature down
		// asks for the previous one. The temperature keys do nothing in modes without a
		// temperature.
		KeyCode keyCode = null;
		if(view.getId() == AppResources.IdResources.power){
			keyCode = airEvent.getNextValueByCatogery(AirConCatogery.Power);
		}
		else if(view.getId() == AppResources.IdResources.btn_mode ){
			keyCode = airEvent.getNextValueByCatogery(AirConCatogery.Mode);
		}
		else if(view.getId() == AppResources.IdResources.btn_speed ){
			keyCode = airEvent.getNextValueByCatogery(AirConCatogery.Speed);
		}
		else if(view.getId() == AppResources.IdResources.btn_vertical ){
			keyCode = airEvent.getNextValueByCatogery(AirConCatogery.WindUp);
		}
		else if(view.getId() == AppResources.IdResources.btn_horizontal ){
			keyCode = airEvent.getNextValueByCatogery(AirConCatogery.WindLeft);
		}
		else if(view.getId() == AppResources.IdResources.btn_temp_add ){
			if(airEvent.modeHasTemp()) keyCode = airEvent.getNextValueByCatogery(AirConCatogery.Temp);
		}
		else if(view.getId() == AppResources.IdResources.btn_temp_reduce ){
			if(airEvent.modeHasTemp()) keyCode = airEvent.getForwardValueByCatogery(AirConCatogery.Temp);
		}

		//发送命令
		if(!Utility.isEmpty(keyCode)){
			deviceController.sendCMD(keyCode.getSrcCode());
			updateStatus(airEvent.getCurrStatus());
			AirControl.getInstance().saveState(toStatusBean(airEvent.getCurrStatus()));
		}
	}

	/**
	 * Stores the index of each status field. Speed and wind are left unset for versions other than
	 * 3.
	 */
	private AcState toStatusBean(AirStatus status) {
		AcState state = new AcState();
		state.setPower(status.getPower().getIndex());
		state.setTemp(status.getTemp().getIndex());
		state.setMode(status.getMode().getIndex());
		if (version == 3) {
			state.setSpeed(status.getSpeed().getIndex());
			state.setWindUp(status.getWindUp().getIndex());
			state.setWindLeft(status.getWindLeft().getIndex());
		}
		return state;
	}

	/**
	 * Presets are written as JSON strings and learned codes in their string form, so
	 * loadIntentData can tell them apart on reload. The row is reloaded by id and only its study
	 * key is set before insertOrReplace; a positive result starts YKService. The method ends by
	 * refreshing the grid, which is why keyAdapter must exist first.
	 */
	private void saveKeyMap() {
		Map<String, String> _kMap = new LinkedHashMap<String, String>();
		ArrayList<String> _keys = new ArrayList<String>(keyMap.keySet());
		for (String key : _keys) {
			Object statusBean = keyMap.get(key);
			if (statusBean instanceof AcState) {
				_kMap.put(key, new Gson().toJson(keyMap.get(key)));
			} else {
				_kMap.put(key, statusBean.toString());
			}
		}
		DaoSessionManager ins = DaoSessionManager.getInstance(null);
		MyRemoteControlEntry remoteEntry1 = ins.getDaoSession().getMyRemoteControlEntryDao()
				.load(remoteEntry.getId());
		String _strMode = new Gson().toJson(_kMap);
		remoteEntry1.setStudyKey(_strMode);
		long result = ins.getDaoSession().getMyRemoteControlEntryDao().insertOrReplace(remoteEntry1);
		if (result > 0) {
			startService(new Intent(getBaseContext(), YKService.class));
		}

		keyAdapter.setModes(keyMap);
		keyAdapter.notifyDataSetChanged();
	}

	/**
	 * Opened right after a successful learn, with the code already stored under modeName. Back
	 * cannot dismiss the dialog, and both buttons persist the map.
	 */
	private void showRenameKeyDialog(final String modeName) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(AppResources.StringResources.yk_dialog_tip));
		builder.setCancelable(false);
		View diaView = LayoutInflater.from(this).inflate(AppResources.LayoutResources.yk_dialog_study_rename, null,
				false);
		final EditText keyName = (EditText) diaView
				.findViewById(AppResources.IdResources.et_key_name);
		final TextView showErrorTv = (TextView) diaView
				.findViewById(AppResources.IdResources.tv_show_error);
		TextView showTipTv = (TextView) diaView
				.findViewById(AppResources.IdResources.tv_show_tip);
		showTipTv.setVisibility(View.VISIBLE);
		showTipTv.setText(AppResources.StringResources.yk_study_ok_please_rename);
		if (modeName != null) {
			keyName.setText(modeName);
			keyName.setSelection(modeName.length());
		}

		keyName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// The name is trimmed and stripped of punctuation in the same way as on save, and
				// the special-characters flag is read from YkUtils right after the strip call. A
				// clash with another key shows the overwrite warning, which replaces the
				// special-characters message because it is set second.
				String name = keyName.getText().toString().trim();
				name = YkUtils.stripPunctuation(name);
				boolean hasSame = false;
				ArrayList<String> keys = new ArrayList<String>(keyMap.keySet());
				for (String key : keys) {
					if (name.equals(key)) {
						hasSame = true;
						break;
					}
				}
				if (YkUtils.hasSpecialChars) {
					showErrorTv.setVisibility(View.VISIBLE);
					showErrorTv.setText(AppResources.StringResources.yk_name_onle_hanzi_num_az);
				} else {
					showErrorTv.setVisibility(View.GONE);
				}

				if (hasSame && !name.equals(modeName)) {
					showErrorTv
							.setVisibility(View.VISIBLE);
					showErrorTv.setText(AppResources.StringResources.yk_name_exist_rename_else_save_cover);
				} else if (!YkUtils.hasSpecialChars) {
					showErrorTv.setVisibility(View.GONE);
				}

			}
		});

		builder.setView(diaView);
		builder.setNegativeButton(getString(AppResources.StringResources.yk_dialog_cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel keeps the learned code under its provisional name and persists
						// it.
						dialog.dismiss();
						saveKeyMap();
					}
				});
		builder.setPositiveButton(getString(AppResources.StringResources.yk_dialog_save),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						String newName = keyName.getText().toString().trim();
						newName = YkUtils.stripPunctuation(newName);

						// An unchanged name is only persisted. Otherwise the map is rebuilt in
						// order, with modeName's slot renamed and any other entry already named
						// newName dropped, so a clash is overwritten despite the warning. Example:
						// keys P4 and X with P4 renamed to X leave a single X holding the learned
						// code.
						if (newName.equals(modeName)) {
							dialog.dismiss();
							keyAdapter.setModes(keyMap);
							keyAdapter.notifyDataSetChanged();
							saveKeyMap();
						} else {
							Object oCode = keyMap.get(modeName);
							Map<String, Object> map = new LinkedHashMap<String, Object>();
							ArrayList<String> keys = new ArrayList<String>(keyMap.keySet());
							for (String k : keys) {
								Object code = keyMap.get(k);
								if (k.equals(modeName)) {
									map.put(newName, oCode);
								} else if (!k.equals(newName)) {
									map.put(k, code);
								}
							}
							keyMap.clear();
							keyMap.putAll(map);
							keyAdapter.setModes(keyMap);
							keyAdapter.notifyDataSetChanged();
							saveKeyMap();
							dialog.dismiss();
						}

					}
				});
		builder.show();
	}

	/**
	 * 点击后检查Wifi设备在线状态
	 */
	private boolean checkDeviceReady(){
		// Returns true when the tap must be abandoned. If the controller holds a device, it is
		// replaced by the SDK list entry with the same MAC so its net status is current; no match
		// or an offline status abandons the tap. A second check then asks DeviceManager whether
		// the status counts as online.
		if(deviceController.getDevice() != null){
			GizWifiDevice device = null;
			if(GizWifiSDK.sharedInstance().getDeviceList() != null && GizWifiSDK.sharedInstance().getDeviceList().size() > 0){
				for(int i = 0; i < GizWifiSDK.sharedInstance().getDeviceList().size(); i++){
					if(deviceController.getDevice().getMacAddress().equals(GizWifiSDK.sharedInstance().getDeviceList().get(i).getMacAddress())){
						device = GizWifiSDK.sharedInstance().getDeviceList().get(i);
						deviceController.setDevice(device);
						break;
					}
				}
			}
			if(device == null){
				showToast(getString(AppResources.StringResources.yk_little_apple_not_exist));
				return true;
			}
			switch (device.getNetStatus()) {
			case GizDeviceOffline:
				showToast(device.getAlias() + getString(AppResources.StringResources.yk_little_apple_offline_check_power));
				return true;
			}
		}

		GizWifiDevice device = deviceController.getDevice();
		if (device == null) {
			showToast(getString(AppResources.StringResources.yk_little_apple_not_exist));
			return true;
		} else if (!DeviceManager.getInstance(getBaseContext()).isOnline(device.getNetStatus())) {
			showToast(device.getAlias() + getString(AppResources.StringResources.yk_little_apple_offline_check_power));
			return true;
		}
		
		return false;
	}

	/**
	 * Used when the intent's device or a newly picked device is not in DeviceManager; the only
	 * button closes the screen.
	 */
	private void showOfflineDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(AppResources.StringResources.yk_dialog_tip));
		builder.setCancelable(false);
		builder.setMessage(getString(AppResources.StringResources.yk_little_apple_offline_check_power));
		builder.setNegativeButton(AppResources.StringResources.yk_dialog_exit, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		builder.show();
	}

	/**
	 * 显示正在学习的窗口
	 */
	private void showLearningDialog() {
		studyDialog = new AlertDialog.Builder(this).create();
		studyDialog.setCancelable(false);
		studyDialog.setTitle(getString(AppResources.StringResources.yk_dialog_tip));

		View view = LayoutInflater.from(this).inflate(
				AppResources.LayoutResources.yk_dialog_study_ing, null, false);
		view.findViewById(AppResources.IdResources.cancel).setVisibility(View.VISIBLE);
		view.findViewById(AppResources.IdResources.cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Stop is sent only when a controller exists; learnCancelled keeps a later
						// learning failure from showing its toast.
						if (deviceController != null) {
							deviceController.learnStop();
							learnCancelled = true;
						}

						studyDialog.dismiss();
						studyDialog = null;

					}
				});
		studyDialog.setView(view);
		if (!studyDialog.isShowing()) {
			studyDialog.show();
		}
	}


	@Override
	public void finish() {
		super.finish();
		AirControl.getInstance().setListener(null);
	}

	@Override
	public void didSetCustomInfo(GizWifiErrorCode errorCode, GizWifiDevice device) {
		if (GizWifiErrorCode.GIZ_SDK_SUCCESS == errorCode) {

		}
	}

	@Override
	public void didGetHardwareInfo(GizWifiErrorCode errorCode, GizWifiDevice device,
			ConcurrentHashMap<String, String> hardwareInfo) {
		if (GizWifiErrorCode.GIZ_SDK_SUCCESS == errorCode) {
		}
	}

	@Override
	public void didReceiveData(DeviceDataStatus status, String data) {
		// Learning success closes the waiting dialog and stores the code. Learning failure stops
		// learning, closes the dialog and shows a toast unless the user cancelled. Send success
		// and all other statuses do nothing.
		switch (status) {
		// 发送成功
		case DATA_SEND_OK:
			if (data != null && data.startsWith("YK")) {

			}
			break;
		// 学习成功
		case DATA_LEARNING_SUCCESS:
			learned = true;
			if (studyDialog != null && studyDialog.isShowing()) {
				studyDialog.dismiss();
				studyDialog = null;
			}
			// The new key name is the study-key text followed by the first number, starting at
			// getCount(), that no key uses yet, and the rename dialog finds the entry just put.
			if (learnIndex == keyAdapter.getCount() - 1) {
				String prefix = getString(AppResources.StringResources.yk_study_key);
				// Example: with 4 grid items and prefix + 4 already taken, n stops at 5 and the
				// new key is prefix + 5.
				int n = keyAdapter.getCount();
				while (keyMap.containsKey(prefix + n)) {
					n++;
				}
				String newKey = prefix + n;
				keyMap.put(newKey, data);
				showRenameKeyDialog(newKey);
			} else {
				// Learning from an existing key's dialog overwrites that key's value with the raw
				// code, replacing any preset it held.
				String mode = keyAdapter.getModeName(learnIndex);
				keyMap.put(mode, data);
				showRenameKeyDialog(mode);
			}
			break;

		// 学习失败
		case DATA_LEARNING_FAILED:
			// Clearing learnCancelled here means the flag hides only one failure.
			deviceController.learnStop();
			if (studyDialog != null && studyDialog.isShowing()) {
				studyDialog.dismiss();
				studyDialog = null;
			}
			if (learnCancelled) {
				learnCancelled = false;
			} else {
				Toast.makeText(getApplicationContext(), AppResources.StringResources.yk_sutdy_failed, Toast.LENGTH_SHORT)
					.show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void didUpdateNetStatus(GizWifiDevice device, GizWifiDeviceNetStatus netStatus) {
		// Net status changes have no effect here; the online check runs on each tap in
		// checkDeviceReady.
		switch (device.getNetStatus()) {
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles only results from openDeviceList. The entry's mac is changed on the object, and
		// this method does not write it to the database.
		if (requestCode == 10001 && data != null) {
			String mac = data.getStringExtra("mac");
			remoteEntry.mac = mac;
			GizWifiDevice bindedDevice = DeviceManager.getInstance(getBaseContext()).deviceMap.get(mac);
			if (bindedDevice == null) {
				showOfflineDialog();
			} else {
				// Device changed, rebind.
				deviceController = new DeviceController(getApplicationContext(), bindedDevice,
						this);
				// Bound without the id check used in loadIntentData, since the entry is the same
				// but the controller is new.
				AirControl.getInstance().bind(remoteEntry, deviceController);
			}
		}
	}

}
