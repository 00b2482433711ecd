package cn.calvito.le_android_sdk.LAN;

import android.content.Context;
import android.content.Intent;

import cn.calvito.le_android_sdk.LAN.callback.BaseCallback;
import cn.calvito.le_android_sdk.LAN.helper.LanHelper;
import cn.calvito.le_android_sdk.entity.GatewayInfo;

public class MainServiceHelper {
	private static MainServiceHelper instance;
	private Context context;

	public MainServiceHelper(Context context) {
		this.context = context;
	}

	public static MainServiceHelper getInstance(Context context) {
		if (instance == null) {
			instance = new MainServiceHelper(context);
		}
		return instance;
	}

	public void sendIdle() {
		Intent intent = new Intent(context, MainService.class);
		intent.putExtra("CMD", "NO");
		context.startService(intent);
	}

	public void registerListener(BaseCallback mLanCallback) {
		LanHelper.getInstance(context).addCallback(mLanCallback);
	}

	public void sendHeartbeat(GatewayInfo gatewayInfo) {
		Intent intent = new Intent(context, MainService.class);
		intent.putExtra("heartbeat", gatewayInfo);
		context.startService(intent);
	}

	public void unregisterListener(BaseCallback mLanCallback) {

		LanHelper.getInstance(context).removeCallback(mLanCallback);

	}

}
