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
	public static DeviceDialog createForActivity(Activity paramActivity,
			LanCommander paramLanCommander, DeviceInfo paramDeviceInfo) {
		// Types "0E" and "12" open an activity with request code 5400 and return null, so callers
		// must handle a null dialog.
		if (paramDeviceInfo.getType().equals("0E")) {
			Intent intent = new Intent(paramActivity, MusicLampActivity.class);
			intent.putExtra("current_lamp",
					paramDeviceInfo);
			paramActivity.startActivityForResult(intent,
					5400);
			return null;
		} else if (paramDeviceInfo.getType().equals("12")) {
			Intent intent = new Intent(paramActivity, FanActivity.class);
			intent.putExtra("current",
					paramDeviceInfo);
			paramActivity.startActivityForResult(intent,
					5400);
			return null;
		} else if (MyApplication.flagAd) {
			return new GroupControlDialog(paramActivity, paramDeviceInfo);
		} else {
			return createByType(paramActivity, paramLanCommander,
					paramDeviceInfo, null, paramDeviceInfo.getType());
		}

	}

	public static DeviceDialog createForContext(Context paramContext,
			LanCommander paramLanCommander, DeviceInfo paramDeviceInfo) {
		 DeviceDialog localObject2;
		if(MyApplication.flagAd){	
	
			GroupControlDialog localObject;
			// Serial "FF" targets the whole device list. Otherwise the commas are stripped from
			// the serial before matching devices.
			if (paramDeviceInfo.getSn().equals("FF")) {
				 localObject = new GroupControlDialog(
						paramContext, SdkApplication.getInstance().deviceList);
			} else {
			 	
				 localObject = new GroupControlDialog(
						paramContext, DeviceUtils2.getDevicesBySn(paramDeviceInfo.getSn().replaceAll(",", "")));
			}
			return localObject;
		}else{
			
			// If every listed type is the same, a dialog for that type is built; mixed types fall
			// back to SingleSubDialog. An empty string splits to one "" entry, which reaches the
			// default branch.
			String[] arrayOfString = paramDeviceInfo.getTypesStr().split(",");
			HashSet localHashSet = new HashSet();
			localHashSet.addAll(Arrays.asList(arrayOfString));
			if (localHashSet.size() == 1) {
				
				String str = arrayOfString[0];
				localObject2 = null;

				DeviceDialog localObject = createByType(
						paramContext, paramLanCommander, paramDeviceInfo,
						localObject2, str);
				
				return localObject;
				
			} else {
				 localObject2 = new SingleSubDialog(paramContext,
						paramLanCommander, paramDeviceInfo);
				return localObject2;
			}
			 
		}
		 
	}

	private static DeviceDialog createByType(final Context paramContext,
			LanCommander paramLanCommander, DeviceInfo Device,
			DeviceDialog paramObject, final String type) {
		// Unknown types fall to SingleSubDialog. The boolean arguments choose the dialog variant
		// per type.
		switch (type) {
		
		default: {
			return new SingleSubDialog(paramContext, paramLanCommander, Device);
		}
		case "05":
			return new SingleSubDialog(paramContext, paramLanCommander, Device,
					false, false);
		case "06":
			return new SingleSubDialog(paramContext, paramLanCommander, Device,
					true, true);

		case "07":
			return new RgbModeDialog(paramContext, paramLanCommander, Device,
					false, true);

		case "08":
			return new RgbModeDialog(paramContext, paramLanCommander, Device,
					false, false, true);

		case "0B":
			return new SingleSubDialog(paramContext, paramLanCommander, Device,
					true, false);

		case "0C":
			return new SecurityLightDialog(paramContext, paramLanCommander,
					Device);

		case "09":
			return new RgbModeDialog(paramContext, paramLanCommander, Device,
					true, true);

		case "11":
			return new InfraredSubDialog(paramContext, paramLanCommander,
					Device);

			// 风扇
		case "12":
			// Opens the activity without a request code. paramObject is returned as passed, and
			// both callers pass null.
			if (Device.getType().equals("12")) {
				Intent localIntent = new Intent(paramContext, FanActivity.class);
				localIntent.putExtra("current", Device);
				paramContext.startActivity(localIntent);
				paramObject = null;
			}
			return paramObject;
		case "0A":
			return new RgbBreatheMusicDialog(paramContext, paramLanCommander,
					Device, false, true, false);
		case "04":
			return new RgbModeDialog(paramContext, paramLanCommander, Device);
		}

	}

}
