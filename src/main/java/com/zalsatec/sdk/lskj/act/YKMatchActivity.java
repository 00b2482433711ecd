/*
 * Lets the user step through infrared remote codes matched for a chosen brand and device type.
 * Each candidate's power-style code is fired through a Wi-Fi device so the user can see which one
 * works. The confirmed remote is then saved to the local database and a matching control screen is
 * opened. onCreate resolves the device from the intent and starts MatchThread(3) to fetch
 * candidates, and onClick moves currentIndex and posts message 2, which sends the code. Confirming
 * either reuses cached details or starts MatchThread(4) to download them, and both paths end in
 * handler message 4.
 */
package com.zalsatec.sdk.lskj.act;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.calvito.le_android_sdk.command.LogUtil2;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.google.gson.Gson;
import com.calvito.lskj_base.ui.ToastUtils;
import com.calvirio.sdk.api.JsonParser;
import com.calvirio.sdk.ir.YKanHttpListener;
import com.calvirio.sdk.ir.YkanIRInterfaceImpl;
import com.calvirio.sdk.model.BaseResult;
import com.calvirio.sdk.model.MatchRemoteControl;
import com.calvirio.sdk.model.MatchRemoteControlResult;
import com.calvirio.sdk.model.RemoteControl;
import com.calvirio.sdk.model.YKError;
import com.calvirio.sdk.utils.ProgressDialogUtils;
import com.calvirio.sdk.utils.Utility;
import com.calvirio.sdk.wifi.DeviceController;
import com.calvirio.sdk.wifi.listener.IDeviceControllerListener;
import com.zalsatec.sdk.lskj.AppResources;
import com.zalsatec.sdk.lskj.bean_dao.MyRemoteControlEntry;
import com.zalsatec.sdk.lskj.bean_dao.RemoteDetailsEntry;
import com.zalsatec.sdk.lskj.database.DaoSessionManager;
import com.zalsatec.sdk.lskj.service.YKService;
import com.zalsatec.sdk.lskj.service.YkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;

/**
 * 界面显示对应设备的匹配结果，点击最终完成按钮，把数据保存到本地数据库
 */

public class YKMatchActivity extends Activity implements View.OnClickListener,
		IDeviceControllerListener {
	private String logTag = "--------------";
	// tv_num,tv_type_name
	private TextView countText;
	private TextView typeNameText;
	private ProgressDialogUtils progressDialog;
	private YkanIRInterfaceImpl irInterface;

	// 当前选择的匹配项 ，初始为-1
	private MatchRemoteControl selectedControl = null;
	/**
	 * -1 means no candidate is selected; otherwise it is an index into matchResults, wrapped by
	 * the prev/next buttons in onClick and reset by handler message 3.
	 */
	private int currentIndex = -1;
	private RemoteControl remoteControl = null;
	private MyRemoteControlEntry currentEntry = null;
	/**
	 * Starts empty so the prev button's isEmpty check holds before any data arrives; it is
	 * replaced wholesale by the list returned in MatchThread(3).
	 */
	private List<MatchRemoteControl> matchResults = new ArrayList<MatchRemoteControl>();

	private String typeName;
	private String mac = "";
	private int brand;
	private int deviceType;
	private GizWifiDevice device;
	/**
	 * Built in loadDevice with this activity as listener; handler message 2 sends IR codes through
	 * it.
	 */
	private DeviceController deviceController = null;

	/**
	 * Created in a field initializer, so it runs on the main thread and applies the work posted
	 * from the background threads: 2 sends the current candidate's code, 3 resets the counter
	 * after candidates arrive, and 4 opens the control page.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				selectedControl = matchResults.get(currentIndex);
				// The first key present wins, in the order on, power, vol+, ch+; a candidate with
				// both power and vol+ sends power's source code.
				String value = "";
				// 电视为on，机顶盒，AV功放，DVD为power
				// 空调为vol+和ch+
				if (selectedControl.getRcCommand().get("on") != null) {
					value = selectedControl.getRcCommand()
							.get("on").getSrcCode();
				} else if (selectedControl.getRcCommand().get("power") != null) {
					value = selectedControl.getRcCommand()
							.get("power").getSrcCode();
				} else if (selectedControl.getRcCommand().get("vol+") != null) {
					value = selectedControl.getRcCommand()
							.get("vol+").getSrcCode();
				} else if (selectedControl.getRcCommand().get("ch+") != null) {
					value = selectedControl.getRcCommand()
							.get("ch+").getSrcCode();
				} else {
					Toast.makeText(getBaseContext(), "value == null",
							Toast.LENGTH_LONG).show();
					// No usable key was found, so nothing is sent.
					break;
				}
				// 单对单 发广播
				deviceController.sendCMD(value);
				break;
			case 3:
				// Shows 0/N, where N is the number of candidates, and sets the index to -1 so the
				// first next press selects index 0.
				countText.setText("0/" + matchResults.size());
				currentIndex = -1;
				break;
			case 4:
				// 删除栈内界面，打开对应的设备控制页面
				ActivityCollector.getInstance().finishAll();
				Intent serviceIntent = new Intent(getBaseContext(),
						YKService.class);
				startService(serviceIntent);
				int type;
				JsonParser jsonParser = new JsonParser();
				Intent intent = new Intent();
				// msg.obj holds the remote's server name or the generated entry name, depending on
				// which confirm path sent it.
				intent.putExtra("add", msg.obj.toString());
				// Type 7 opens the air-conditioner screen, types 1, 2, 3, 5 and 10 share the TV
				// screen, and any other type goes to the generic Wi-Fi device screen.
				if ((type = remoteControl.gettId()) == 7) { // 空调
					String str = getString(AppResources.StringResources.yk_air);
					intent.putExtra("name", str);
					startAirControl(intent, jsonParser);
				} else if (type == 1
						|| type == 2
						|| type == 10
						|| type == 5
						|| type == 3) {
					String str = getString(AppResources.StringResources.yk_tv);
					intent.putExtra("name", str);
					startTvControl(intent, jsonParser);
				} else {
					String str = getString(AppResources.StringResources.yk_other);
					intent.putExtra("name", str);
					startWifiDeviceControl(intent, jsonParser);
				}
				finish();
				break;
			}
		}
	};

	/**
	 * Joins localized tip strings chosen by deviceType from the intent: types 1 and 7 use fixed
	 * texts, and other types insert deviceName twice into the generic tip; every branch ends with
	 * the finish hint.
	 */
	private String buildTipText(String deviceName){
		String msgContent = "";
		if(deviceType == 1){
			msgContent = getString(AppResources.StringResources.yk_match_tv_tip1);
			msgContent += getString(AppResources.StringResources.yk_mathc_all_finish);
		}else if(deviceType == 7){
			msgContent = getString(AppResources.StringResources.yk_match_air_tip1);
			msgContent +=getString(AppResources.StringResources.yk_match_air_tip2);
			msgContent += getString(AppResources.StringResources.yk_mathc_all_finish);
		}else{
			msgContent = getString(AppResources.StringResources.yk_match_other_tip1);
			msgContent += deviceName + "\n";
			msgContent += getString(AppResources.StringResources.yk_match_other_tip2);
			msgContent += deviceName;
			msgContent += getString(AppResources.StringResources.yk_match_other_tip3)+ "\n";
			msgContent += getString(AppResources.StringResources.yk_mathc_all_finish);
		}
		return msgContent;
	}
	
	/**
	 * Must run after loadDevice, because the tip text uses the typeName read there; the tv_name
	 * view acts as a back button.
	 */
	private void initViews() {
		progressDialog = new ProgressDialogUtils(YKMatchActivity.this);
		countText = (TextView) findViewById(AppResources.IdResources.tv_num);
		typeNameText = (TextView) findViewById(AppResources.IdResources.tv_type_name);
		TextView tipText = (TextView) findViewById(AppResources.IdResources.tv_type);
		tipText.setText(buildTipText(typeName));
		findViewById(AppResources.IdResources.setting).setVisibility(View.GONE);
		findViewById(AppResources.IdResources.tv_name).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	
	/**
	 * 设置Intent  跳转到YKWifiDeviceControlActivity
	 */
	private void startWifiDeviceControl(Intent intent, JsonParser jsonParser) {
		intent.setClass(this, YKWifiDeviceControlActivity.class);
		intent.putExtra("GizWifiDevice", device);
		// If serializing the command map throws, the rcCommand extra is left out and the screen
		// still starts.
		try {
			intent.putExtra("rcCommand",
					jsonParser.toJson(remoteControl.getRcCommand()));
		} catch (JSONException e) {
		}
		startActivity(intent);
	}

	/**
	 * 
	 * 获取红外遥控详情出错，弹出对话框显示错误内容、错误码和设备编号
	 */
	private void showErrorDialog(YKError ye) {
		// The dialog is not cancelable, so its button is the only exit, and that button closes
		// every collected activity and then this one.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		// 对话框标题
		dialog.setTitle(getString(AppResources.StringResources.yk_dialog_tip));
		// 对话框消息
		dialog.setMessage(ye.getError() + "\n错误码："
				+ ye.getCode() + "\n设备编号："
				+ mac
				+ "\n" + "--------------------------\n" + "将以上信息截屏保留，联系客服协助。");

		// 设置按钮
		dialog.setPositiveButton("知道了",
				new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						dialogInterface.dismiss();
						// 关闭栈内所有界面
						ActivityCollector.getInstance().finishAll();
						YKMatchActivity.this.finish();
					}
				});
		// 显示对话框
		dialog.setCancelable(false);
		dialog.show();
	}

	private void startAirControl(Intent intent, JsonParser jsonParser) {
		intent.setClass(this, YKControlAirActivity.class);
		// Unlike the other two screens, the air screen gets the MAC string under GizWifiDevice,
		// plus the database id of currentEntry, which must already be set.
		intent.putExtra("GizWifiDevice", device.getMacAddress());
		intent.putExtra("MyRemoteControlEntry", currentEntry.getId());
		LogUtil2.logError("id " + currentEntry.getId());
		startActivity(intent);
	}

	/**
	 * Returns true when the activity has been finished and onCreate must stop, either because no
	 * MAC extra came in or because no SDK device has that MAC. On success it builds the
	 * DeviceController, requests hardware info and reads brand and device type (-1 when absent)
	 * and the type name.
	 */
	private boolean loadDevice() {
		String did;
		did = getIntent().getStringExtra("GizWifiDevice");
		if (did == null) {
			finish();
			return true;
		}
		if (GizWifiSDK.sharedInstance().getDeviceList() != null) {
			if (GizWifiSDK.sharedInstance().getDeviceList().size() > 0) {
				// Linear search by MAC address; the first match is kept.
				for (int i = 0; i < GizWifiSDK.sharedInstance().getDeviceList()
						.size(); i++) {
					if (did.equals(GizWifiSDK.sharedInstance().getDeviceList()
							.get(i).getMacAddress())) {
						this.device = GizWifiSDK.sharedInstance()
								.getDeviceList().get(i);
						break;
					}
				}
			}
		}
		if (device == null) {
			// 设备不存在
			LogUtil2.logError("device == null");
			ToastUtils.show(getString(AppResources.StringResources.yk_little_apple_not_exist));
			finish();
			return true;
		}
		this.deviceController = new DeviceController(this.getApplicationContext(), device, this);
		this.deviceController.getDevice().getHardwareInfo();
		mac = device.getMacAddress();
		brand = getIntent().getIntExtra("currBrand", -1);
		deviceType = getIntent().getIntExtra("currDeviceType", -1);
		typeName = getIntent().getStringExtra("type_name");

		return false;
	}

	private void startTvControl(Intent intent, JsonParser jsonParser) {
		intent.setClass(this, YKControlTvActivity.class);
		// The TV screen receives the device object itself together with the saved entry's id.
		intent.putExtra("GizWifiDevice", device);
		intent.putExtra("MyRemoteControlEntry", currentEntry.getId());
		startActivity(intent);
	}

	/**
	 * Background worker whose type picks the request: 3 fetches candidates for brand and device
	 * type, and 4 fetches full details for selectedControl. Results arrive through
	 * YKanHttpListener callbacks and are forwarded to the handler or to runOnUiThread.
	 */
	class MatchThread extends Thread {
		/**
		 * Used only for the log lines.
		 */
		String result = "";
		private int type;

		public MatchThread(int type) {
			this.type = type;
		}

		@Override
		public void run() {
			progressDialog.sendMessage(1);
			// Obtained up front and filled in by whichever success callback runs; each path sends
			// it at most once.
			final Message msg = handler.obtainMessage();
			switch (type) {
			case 3:
				// 用品牌获取匹配数据
				irInterface.getRemoteMatched(mac, brand, deviceType,
						new YKanHttpListener() {
							@Override
							public void onSuccess(BaseResult baseResult) {
								MatchRemoteControlResult mrcr = (MatchRemoteControlResult) baseResult;
								// The server list replaces the candidates, and message 3 then
								// resets the counter on the main thread.
								matchResults = mrcr.getRs();
								result = mrcr.toString();
								msg.what = 3;
								Log.d(logTag, " getMatchedDataByBrand result:"
										+ result);
								handler.sendMessage(msg);
							}

							@Override
							public void onFail(YKError error) {
								// Failure only shows a toast; the candidate list is left unchanged
								// and no counter reset is sent.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										ToastUtils.show(getString(AppResources.StringResources.yk_get_data_failed));
									}
								});
							}
						});
				break;
			case 4:
				/**
				 * 获取红外遥控详情
				 */
				if (!Utility.isEmpty(selectedControl)) {
					// 单对单 用rid获取 红外遥控详情的数据
					irInterface.getRemoteDetails(mac, selectedControl.getRid(),
							new YKanHttpListener() {
								@Override
								public void onSuccess(BaseResult baseResult) {
									Log.e("-----------",
											new Gson().toJson(baseResult));
									if (baseResult != null) {
										// The full remote is cached as JSON keyed by rid before
										// any MyRemoteControlEntry is written; the entry is
										// created only when the cache insert returns a positive
										// row id.
										remoteControl = (RemoteControl) baseResult;
										try {
											RemoteDetailsEntry rde = new RemoteDetailsEntry(
													remoteControl.getRid(),
													new JsonParser().toJson(remoteControl));
											long id = DaoSessionManager
													.getInstance(
															getBaseContext())
													.getDaoSession()
													.getRemoteDetailsEntryDao().insertOrReplace(rde);
											if (id > 0) {
												MyRemoteControlEntry wcde = new MyRemoteControlEntry();
												wcde.name = remoteControl
														.getName();
												wcde.mac = mac;
												wcde.rid = remoteControl
														.getRid();
												wcde.setType(remoteControl
														.gettId());
												currentEntry = wcde;
												DaoSessionManager.getInstance(getBaseContext()).getDaoSession().getMyRemoteControlEntryDao()
												 		.insertOrReplace(wcde);
											}
										} catch (Exception e) {
											// A save failure is only printed; message 4 is sent
											// below only when the entry was created.
											e.printStackTrace();
										}
										if (currentEntry != null) {
											// The remote's own server name becomes the add extra
											// of the control page.
											msg.obj = remoteControl.getName();
											msg.what = 4;
											handler.sendMessage(msg);
										}
									}
								}

								@Override
								public void onFail(final YKError error) {
									// The error dialog must be shown on the UI thread, and
									// dismissing it closes the whole stack.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											showErrorDialog(error);
										}
									});
								}
							});
				} else {
					// Without a selected candidate no request is made; only this text is logged.
					result = "请调用匹配数据接口";
				}
				Log.d(logTag, " getDetailByRCID result:" + result);
				break;
			}
			progressDialog.sendMessage(0);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.LayoutResources.yk_act_match);
		// irInterface must exist before MatchThread(3) starts; if loadDevice has finished the
		// activity, the views and the fetch are skipped.
		irInterface = new YkanIRInterfaceImpl(getApplicationContext());
		if (loadDevice()) {
			return;
		}

		initViews();
		new MatchThread(3).start();
	}

	@Override
	public void onClick(View v) {
		// 发消息 给 匹配上一个按钮 下一个按钮，匹配分布中的按钮
		Message msg = handler.obtainMessage();
		// Previous wraps from index 0 or -1 to the last candidate; with 5 candidates, pressing it
		// at -1 gives index 4 and shows 5/5.
		if (v.getId() == AppResources.IdResources.btn_prev && !matchResults.isEmpty()) {
			currentIndex--;
			if (currentIndex <= -1) {
				currentIndex = matchResults.size() - 1;
			}
			countText.setText(currentIndex + 1 + "/" + matchResults.size());
			typeNameText.setText(matchResults.get(currentIndex).getName()
					+ "-" + matchResults.get(currentIndex).getRmodel());
			msg.what = 2;
			handler.sendMessage(msg);
		} else if (v.getId() == AppResources.IdResources.btn_next) {
			// Next past the last candidate resets to -1 and asks the user to try again instead of
			// wrapping; with 5 candidates, pressing it at index 4 shows 0/5. With an empty list,
			// -1 >= -1 holds, so it shows 0/0.
			if (currentIndex >= matchResults.size() - 1) {
				currentIndex = -1;
				countText.setText(currentIndex + 1 + "/" + matchResults.size());
				ToastUtils.show(getString(AppResources.StringResources.yk_try_again));
			} else {
				currentIndex++;
				countText.setText(currentIndex + 1 + "/" + matchResults.size());
				typeNameText.setText(matchResults.get(currentIndex).getName()
						+ "-" + matchResults.get(currentIndex).getRmodel());
				msg.what = 2;
				handler.sendMessage(msg);
			}
		} else if (v.getId() == AppResources.IdResources.btn_yes) {
			// -1 means no candidate has been tried, so there is nothing to confirm.
			if (currentIndex == -1) {
				Toast.makeText(getBaseContext(), AppResources.StringResources.yk_match_failed_try_again,
						Toast.LENGTH_LONG).show();
			} else {
				// 包含了数据库的查询，所以应该放到线程中
				new Thread(new Runnable() {
					@Override
					public void run() {
						// 首先 根据Rid（selectedControl.getRid()）
						// 去获取本地缓存的 RemoteDetailsEntry
						RemoteDetailsEntry rde = DaoSessionManager
								.getInstance(getBaseContext()).getDaoSession()
								.getRemoteDetailsEntryDao().load(selectedControl.getRid());
						// With no cached details, MatchThread(4) downloads them, saves them and
						// sends message 4.
						if (rde == null) {
							new MatchThread(4).start();
						} else {
							Message msg = handler.obtainMessage();
							String remoteTxt = rde.getJson();
							// Cached JSON is parsed back to a RemoteControl and saved as a new
							// entry named by a timestamp rather than by the remote's own name; the
							// row id is copied into the entry so the control screens can pass it
							// on.
							if (remoteTxt != null && remoteTxt.length() > 0) {
								remoteControl = (RemoteControl) new JsonParser()
										.parseObjecta(rde.getJson(),
												RemoteControl.class);
								MyRemoteControlEntry wcde = new MyRemoteControlEntry();
								wcde.name = getString(AppResources.StringResources.yk_yaokongqi) + YkUtils.getTimeStamp();
								wcde.mac = mac;
								wcde.setRemoteControl(remoteControl);
								wcde.rid = remoteControl.getRid();
								wcde.setType(remoteControl.gettId());
								currentEntry = wcde;
								long id = DaoSessionManager
										.getInstance(getBaseContext())
										.getDaoSession().getMyRemoteControlEntryDao()
										.insertOrReplace(wcde);
								LogUtil2.logError("add ok " + id);
								wcde.setId(id);
								currentEntry = wcde;
								msg.obj = wcde.name;
								msg.what = 4;
								handler.sendMessage(msg);
							} else {
								// An empty cached JSON string is treated like a missing cache
								// entry.
								new MatchThread(4).start();
							}
						}
					}
				}).start();
			}
		}
	}

	/**
	 * 设备状态更新代理方法
	 *
	 * @param device
	 *            状态变化的设备
	 * @param netStatus
	 *            当前设备状态
	 */
	@Override
	public void didUpdateNetStatus(GizWifiDevice device,
			GizWifiDeviceNetStatus netStatus) {
		switch (device.getNetStatus()) {
		default:
			break;
		}
	}

	/**
	 * 获取硬件信息代理方法
	 *
	 * @param result
	 *            返回错误码，成功则返回GIZ_SDK_SUCCESS
	 * @param device
	 *            返回调用结果的设备实例
	 * @param hardwareInfo
	 *            设备硬件信息的集合
	 */
	@Override
	public void didGetHardwareInfo(GizWifiErrorCode result,
			GizWifiDevice device,
			ConcurrentHashMap<String, String> hardwareInfo) {
		if (GizWifiErrorCode.GIZ_SDK_SUCCESS == result) {
		}
	}

	/**
	 * 用户设置别名回调
	 *
	 * @param result
	 *            返回错误码，设置别名成功则返回GIZ_SDK_SUCCESS
	 * @param device
	 *            返回调用结果的设备实例
	 */
	@Override
	public void didSetCustomInfo(GizWifiErrorCode result, GizWifiDevice device) {
		if (GizWifiErrorCode.GIZ_SDK_SUCCESS == result) {
		}
	}
}
