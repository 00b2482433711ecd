/*
 * Chooses the control screen for a device. createForActivity sends types "0E" and "12" to their
 * own activities, started for result with request code 5400, and returns null. Otherwise it
 * returns a GroupControlDialog when MyApplication.flagAd is set, and dispatches on the device type
 * when it is not. createForContext also returns a GroupControlDialog under flagAd, and otherwise
 * dispatches on the single type left after duplicates are removed from the comma-separated types
 * string. createByType maps each type code to a dialog class and its flags, falling back to
 * SingleSubDialog.
 */
package cn.calvito.lskj.activity.device_control.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.calvito.le_android_sdk.LAN.LanCommander;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.activity.device_control.other.BedroomLamp.MusicLampActivity;
import cn.calvito.lskj.activity.device_control.ui.FanActivity;
import cn.calvito.lskj.control.GroupControlDialog;
import cn.calvito.lskj.utils.DeviceUtils2;

import java.util.Arrays;
import java.util.HashSet;

public class DialogFactory {
	public static DeviceDialog createForActivity(Activity activity,
			LanCommander lanCommander, DeviceInfo deviceInfo) {
		// Callers must handle a null result, which means an activity was started instead of a
		// dialog being built.
		if (deviceInfo.getType().equals("0E")) {
			Intent intent = new Intent(activity, MusicLampActivity.class);
			intent.putExtra("current_lamp",
					deviceInfo);
			activity.startActivityForResult(intent,
					5400);
			return null;
		} else if (deviceInfo.getType().equals("12")) {
			Intent intent = new Intent(activity, FanActivity.class);
			intent.putExtra("current",
					deviceInfo);
			activity.startActivityForResult(intent,
					5400);
			return null;
		} else if (MyApplication.flagAd) {
			return new GroupControlDialog(activity, deviceInfo);
		} else {
			return createByType(activity, lanCommander,
					deviceInfo, null, deviceInfo.getType());
		}

	}

	public static DeviceDialog createForContext(Context context,
			LanCommander lanCommander, DeviceInfo deviceInfo) {
		if(MyApplication.flagAd){	
	
			// A serial equal to "FF" selects the whole SDK device list; any other serial has its
			// commas removed before lookup, so "A1,B2" is looked up as "A1B2".
			if (deviceInfo.getSn().equals("FF")) {
				 return new GroupControlDialog(
						context, SdkApplication.getInstance().deviceList);
			} else {
			 	
				 return new GroupControlDialog(
						context, DeviceUtils2.getDevicesBySn(deviceInfo.getSn().replaceAll(",", "")));
			}
		}else{
			
			// For "07,07" the set holds one entry and type "07" gives an RgbModeDialog; for
			// "07,08" it holds two and a plain SingleSubDialog is used. An empty types string
			// splits into one empty entry and so reaches the default case.
			String[] types = deviceInfo.getTypesStr().split(",");
			HashSet distinctTypes = new HashSet();
			distinctTypes.addAll(Arrays.asList(types));
			if (distinctTypes.size() == 1) {
				
				String type = types[0];

				return createByType(
						context, lanCommander, deviceInfo,
						null, type);
				
			} else {
				 return new SingleSubDialog(context,
						lanCommander, deviceInfo);
			}
			 
		}
		 
	}

	private static DeviceDialog createByType(final Context context,
			LanCommander lanCommander, DeviceInfo deviceInfo,
			DeviceDialog fallback, final String type) {
		switch (type) {
		
		default: {
			return new SingleSubDialog(context, lanCommander, deviceInfo);
		}
		case "05":
			return new SingleSubDialog(context, lanCommander, deviceInfo,
					false, false);
		case "06":
			return new SingleSubDialog(context, lanCommander, deviceInfo,
					true, true);

		case "07":
			return new RgbModeDialog(context, lanCommander, deviceInfo,
					false, true);

		case "08":
			return new RgbModeDialog(context, lanCommander, deviceInfo,
					false, false, true);

		case "0B":
			return new SingleSubDialog(context, lanCommander, deviceInfo,
					true, false);

		case "0C":
			return new SecurityLightDialog(context, lanCommander,
					deviceInfo);

		case "09":
			return new RgbModeDialog(context, lanCommander, deviceInfo,
					true, true);

		case "11":
			return new InfraredSubDialog(context, lanCommander,
					deviceInfo);

			// 风扇
		case "12":
			// Opens the activity without a request code. fallback is returned as passed, and
			// both callers pass null.
			if (deviceInfo.getType().equals("12")) {
				Intent intent = new Intent(context, FanActivity.class);
				intent.putExtra("current", deviceInfo);
				context.startActivity(intent);
				fallback = null;
			}
			return fallback;
		case "0A":
			return new RgbBreatheMusicDialog(context, lanCommander,
					deviceInfo, false, true, false);
		case "04":
			// Type "04" is the only code here that uses the RgbModeDialog constructor without
			// flags.
			return new RgbModeDialog(context, lanCommander, deviceInfo);
		}

	}

}
