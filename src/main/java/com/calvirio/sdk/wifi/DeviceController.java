/*
 * Connects an app to one GizWifi device to send infrared and pass-through commands and to learn
 * infrared codes. Every outgoing command ends in sendJson, which wraps the bytes under "cmd_key"
 * and writes them to the current device. Frames from the device come in through
 * gizWifiDeviceListener.didReceiveData and go to WifiHandler.didReceiveData. That method finishes
 * an active learning session and forwards pass-through frames. startLearn starts a session, and
 * WifiHandler polls every 10 ms until a frame arrives or 10 seconds pass. connStatus is 1 for
 * online or controlled and 0 for offline or unavailable.
 */
package com.calvirio.sdk.wifi;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiDeviceListener;
import com.calvirio.sdk.ir.OnTrunkReceiveListener;
import com.calvirio.sdk.model.DeviceDataStatus;
import com.calvirio.sdk.utils.Logger;
import com.calvirio.sdk.utils.Utility;
import com.calvirio.sdk.wifi.listener.IDeviceControllerListener;
import com.calvirio.sdk.wifi.listener.LearnCodeListener;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceController {
	private Context ctx;
	private static String TAG = DeviceController.class.getSimpleName();
	
	/**
	 * Shares isStarted and startLearningTime between the message loop, which runs the timeout, and
	 * didReceiveData, which ends a session when a frame arrives.
	 */
	class WifiHandler extends Handler {
	       
        /**
         * Learning timeout in milliseconds; a session with no usable frame after this long is
         * reported as DATA_LEARNING_FAILED.
         */
        private int  learningTime = 10000;
        	      
		private boolean isStarted = false;
        private long startLearningTime = 0;
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A repeated LEARN_START during an active session is ignored, so the start time is not
			// reset.
			case Status.LEARN_START:
				Logger.e(TAG, "正在发送设备的红外数据");
				if (!isStarted) {
					startLearningTime = System.currentTimeMillis();
					isStarted = true;
					sendEmptyMessageDelayed(Status.LEARNNING,10 );
				}
				break;

			case Status.LEARNNING:
				if (!Utility.isEmpty(mDevice)) {
					// A session started at t reports failure on the first poll after t+10000 ms.
					// Polling stops only while mDevice is empty, and isStarted then stays true.
					if ((System.currentTimeMillis() - startLearningTime) > learningTime) {
						isStarted = false;
						if (learnCodeListener != null) {
							byte[] datastring = new byte[0];
							String callDataStr = new String(datastring);
							learnCodeListener.didReceiveData(
									DeviceDataStatus.DATA_LEARNING_FAILED,
									callDataStr);
						} else {
							Logger.d(TAG, "");
						}
						removeMessages(Status.LEARNNING);
						return;
					}
					
					// isStarted is checked again because didReceiveData may already have ended the
					// session; in that case this poll does not reschedule itself.
					if(isStarted){
						sendEmptyMessageDelayed(Status.LEARNNING,10);
					}
				}
				break;
			case Status.LEARN_STOP:
				Logger.e(TAG, "");
				removeMessages(Status.LEARNNING);
				break;
			// Marks the device offline and notifies the controller listener, but only while
			// ASK_SUCCESSED is false.
			case Status.LISNTER_TIMER:
				if(!ASK_SUCCESSED){
					setConnStatus(0);
					iDeviceControllerListener.didUpdateNetStatus(mDevice, GizWifiDeviceNetStatus.GizDeviceOffline);
				}
				break;
			default:
				super.handleMessage(msg);
			}
		};

		/**
		 * While learning, each frame is passed to the learn listener with DATA_LEARNING_SUCCESS,
		 * DATA_SEND_OK or DATA_LEARNING_FAILED. A success or a failure ends the session.
		 * Pass-through frames are handled whether or not learning is active.
		 */
		public void didReceiveData(byte[] src) {
			DeviceDataStatus status = DeviceDataStatus.DATA_SEND_OK;
			String callDataStr = "";
			if (isStarted) {
				
				// Any frame longer than 10 bytes that starts with 0x59 0x4b counts as a learned
				// code whatever its third byte. The 0x15 branch is only reached for frames of 4 to
				// 10 bytes.
				if (src.length > 10 && src[0] == 0x59 && src[1] == 0x4b) {
					byte[]zipData = new byte[src.length-4];
					// For a 12-byte frame, zipData is 8 bytes: 2, src[3], then src[5..10]. src[2],
					// src[4] and src[11] are left out.
					System.arraycopy(src, 5, zipData, 2, src.length-6);
					zipData[0] = 2;
					zipData[1] = src[3];
					
					String jiema = Utility.bytesToHexString(zipData);
					
					Logger.v(TAG, "origin: "+jiema);
					// The hex text is AES-encrypted and prefixed with "02", the same form sendCMD2
					// builds from plain text.
					callDataStr = "02" + crypt.aesEncrypt(jiema);
					Logger.v(TAG, "aes: "+callDataStr);
					status = DeviceDataStatus.DATA_LEARNING_SUCCESS;
					
					removeMessages(Status.LEARNNING);
					isStarted = !isStarted;
				} else if (src.length > 3 && src[0] == 0x59
						&& src[1] == 0x4b && src[2] == 0x15) {
					callDataStr = "";
				}else {
					status = DeviceDataStatus.DATA_LEARNING_FAILED;
					removeMessages(Status.LEARNNING);
					isStarted = !isStarted;
				}

				// For the 0x15 and failure cases, the listener receives the raw frame decoded as a
				// String.
				if (Utility.isEmpty(callDataStr)) {
					callDataStr = new String(src);
				}
				
				if (callDataStr != null && callDataStr.contains("")) {
					ASK_SUCCESSED = true;
				}

				Logger.v(TAG, "didReceiveData callDataStr:" + callDataStr);
				if (learnCodeListener != null) {
					learnCodeListener.didReceiveData(status, callDataStr);
				} else {
					Logger.d(TAG, "");
				}
			}
			
			/*
			 * 以 0x59 0x4b 0x1f 开头的是透传数据
			 */
			Logger.v("DDDDDD", "origin: "+Utility.bytesToHexString(src));
			// A frame can match here as well as the learned-code branch. Only the three prefix
			// bytes are stripped before the payload goes to the trunk listener.
			if (src.length >= 3 && src[0] == 0x59 && src[1] == 0x4b && src[2] == 0x1f) {
				byte[]trunkArray = new byte[src.length-3];
				System.arraycopy(src, 3, trunkArray, 0, src.length-3);
				if(onTrunkReceiveListener!=null){
					onTrunkReceiveListener.onTrunkReceive(trunkArray);
				}
			}
		}
	}

	/**
	 * What codes for the handler's messages; LEARN_SUCCESS and LEARN_FAIL are not handled by
	 * handleMessage.
	 */
	class Status {
		static final int LEARN_START = 1000;
		static final int LEARN_STOP = 1001;
		static final int LEARN_SUCCESS = 1002;
		static final int LEARN_FAIL = 1003;
		static final int LEARNNING = 1004;
		static final int LISNTER_TIMER = 1005;
	}

	public int connStatus = 0;
	/**
	 * Starts true, so LISNTER_TIMER has no effect unless the flag is false.
	 */
	private boolean ASK_SUCCESSED = true;
	private LearnCodeListener learnCodeListener;
	private IDeviceControllerListener iDeviceControllerListener;
	private GizWifiDevice mDevice;
	private OnTrunkReceiveListener onTrunkReceiveListener;
	private NativeCrypt crypt = new NativeCrypt();
	private WifiHandler mHandler = new WifiHandler();

	private DeviceController() {

	}

	public DeviceController(Context ctx) {
		this();
		this.ctx = ctx;
	}

	public DeviceController(Context ctx, GizWifiDevice mDevice,
			IDeviceControllerListener iDeviceControllerListener) {
		this(ctx);
		setDevice(mDevice);
		this.iDeviceControllerListener = iDeviceControllerListener;
	}

	public boolean bCanUse() {
		return true;
	}

	/**
	 * Forces the status to 0 when no device is set, whatever was stored before.
	 */
	public int getConnStatus() {
		if (mDevice == null) {
			connStatus = 0;
			return connStatus;
		} else {
			return connStatus;
		}
	}

	public GizWifiDevice getDevice() {
		return mDevice;
	}

	public IDeviceControllerListener getiDeviceControllerListener() {
		return iDeviceControllerListener;
	}

	public void initLearn(LearnCodeListener LearnCodeListener) {
		this.learnCodeListener = LearnCodeListener;
	}

	/**
	 * Sends an empty byte command only; no LEARN_STOP message is posted, so the handler session
	 * ends through a received frame or the timeout.
	 */
	public void learnStop() {
		byte[] datastring = new byte[0];
		sendCMD(datastring);
	}

	/**
	 * Packs several codes into one frame of three header bytes (time high, time low, speed)
	 * followed by the concatenated code bodies. getZipOne is used only if every code starts with
	 * "01"; otherwise getZipTwo applies the interval.
	 */
	public void sendCMD(List<String> list, int interval) {
		boolean bSupport8k = true;
		for (int i = 0; i < list.size(); i++) {
			if (!list.get(i).startsWith("01")) {
				bSupport8k = false;
			}
		}
		// Fixed 897-byte buffer; the whole buffer is sent, with any unused tail left zero.
		byte[] zip = new byte[897];
		byte speed = 0;
		int pos = 3;
		byte[] zipData;
		byte[] zip2;
		for (int i = 0; i < list.size(); i++) {
			if (bSupport8k) {
				// The flag is true only for the last element of the list.
				zipData = crypt.getZipOne(list.get(i), (i >= list.size() - 1));
				zip2 = new byte[zipData.length - 1];
				System.arraycopy(zipData, 1, zip2, 0, zipData.length - 1);
			} else {
				zipData = crypt.getZipTwo(list.get(i), (i >= list.size() - 1),
						interval);

				// For getZipTwo the first result loses one leading byte and later results lose
				// two; with getZipOne each loses one.
				if (i == 0) {
					zip2 = new byte[zipData.length - 1];
					System.arraycopy(zipData, 1, zip2, 0, zip2.length);
				} else {
					zip2 = new byte[zipData.length - 2];
					System.arraycopy(zipData, 2, zip2, 0, zip2.length);
				}
			}
			// The speed byte is overwritten on each pass, so the header carries the last code's
			// value.
			speed = zipData[0];
			if (pos + zip2.length < zip.length - 1) {
				System.arraycopy(zip2, 0, zip, pos, zip2.length);
				pos += zip2.length;
			}
		}
		// With speed 50 and interval 200, time = 50*200*100/1000 = 1000. It is capped at 21000.
		int time = (int) speed * interval * 100 / 1000;
		if (time > 21000) {
			time = 21000;
		}
		// Big-endian split: 1000 becomes 3 and 232.
		zip[0] = (byte) (time / 256);
		zip[1] = (byte) (time % 256);
		zip[2] = speed;
		sendCMD(crypt.getCmdBytes(zip));
	}

	/**
	 * Converts the string to bytes with crypt.getCmdBytes and sends it directly; the result is
	 * always true, whether or not a device is set.
	 */
	public boolean sendCMD(String sourceValue) {
		Logger.v(TAG, " sendValue1" + sourceValue);
		byte[] sendValue = crypt.getCmdBytes(sourceValue);
		Logger.v(TAG, " sendValue2" + Utility.bytesToHexString(sendValue));
		Logger.v(TAG, " sendValue3" + new String(sendValue));
		sendJson(sendValue);

		return true;
	}

	/**
	 * AES 加密后加上 02 前缀并发送
	 */
	public boolean sendCMD2(String sourceValue) {
		String temp = "02" + crypt.aesEncrypt(sourceValue);
		byte[] sendValue = crypt.getCmdBytes(temp);
		Logger.v(TAG, " sendValue" + Utility.bytesToHexString(sendValue));
		Logger.v(TAG, " sendValue" + new String(sendValue));
		sendJson(sendValue);

		return true;
	}

	/**
	 * All byte commands pass through here, and it logs them as comma-separated signed decimals.
	 */
	private boolean sendCMD(byte[] value) {
		Log.d("SEND_CMD", DeviceController.byte2Str(value));
		if (bCanUse()) {
			sendJson(value);
		}
		return true;
	}

	public void sendNightLight() {
		byte[] datastring = new byte[0];
		sendJson(datastring);
	}

	/**
	 * Frames the payload as 'Y','K',31 (0x59 0x4b 0x1f) plus a two-byte big-endian length. A
	 * 300-byte payload gives length bytes 1 and 44.
	 */
	public void sendTrunk(byte[] data) {
		if (data.length > 844) {
			Logger.e(TAG, "数组长度不能大于844");
			return;
		}

		byte[] trunk = new byte[5 + data.length];
		System.arraycopy(data, 0, trunk, 5, data.length);
		trunk[0] = 'Y';
		trunk[1] = 'K';
		trunk[2] = 31;
		trunk[3] = (byte) (data.length / 256);
		trunk[4] = (byte) (data.length % 256);

		this.sendCMD(trunk);
	}

	/**
	 * Joins signed byte values with commas; {1,-2,3} gives "1,-2,3" and an empty array gives "".
	 */
	public static String byte2Str(byte[] value) {

		String arrayStr = "";
		for (int i = 0; i < value.length; i++) {
			if (arrayStr.equals("")) {
				arrayStr = value[i] + "";
			} else {
				arrayStr = arrayStr + "," + value[i];
			}
		}
		return arrayStr;
	}

	/**
	 * Drops the command with a log line when no device is set. It subscribes before writing, and
	 * writes with serial number 0.
	 */
	private void sendJson(Object value) {
		if (mDevice == null) {
			Logger.e(TAG, "GizWifiDevice is null");
			return;
		}
		// Locking on the device makes concurrent writes to the same device object run one at a
		// time.
		synchronized (mDevice) {
			ConcurrentHashMap<String, Object> cmd = new ConcurrentHashMap<String, Object>();
			cmd.put("cmd_key", value);// value是要发送的数据

			if (!mDevice.isSubscribed()) {
				mDevice.setSubscribe(true);
			}

			mDevice.write(cmd, 0);
		}
	}

	public void setConnStatus(int connStatus) {
		this.connStatus = connStatus;
	}

	/**
	 * Registers this controller's listener, subscribes, and sets connStatus from the device's
	 * current net status; other states leave it unchanged.
	 */
	public void setDevice(GizWifiDevice mDevice) {
		this.mDevice = mDevice;
		this.mDevice.setListener(gizWifiDeviceListener);
		if (!this.mDevice.isSubscribed()) {
			this.mDevice.setSubscribe(true);
		}

		if (this.mDevice != null) {
			GizWifiDeviceNetStatus status = this.mDevice.getNetStatus();
			switch (status) {
			case GizDeviceOnline:
				setConnStatus(1);
				break;
			case GizDeviceOffline:
				setConnStatus(0);
				break;
			case GizDeviceControlled:
				setConnStatus(1);
				break;
			case GizDeviceUnavailable:
				setConnStatus(0);
				break;
			default:
				break;
			}
		}
	}

	public void setOnTrunkReceiveListener(
			OnTrunkReceiveListener onTrunkReceiveListener) {
		this.onTrunkReceiveListener = onTrunkReceiveListener;
	}

	public void setiDeviceControllerListener(
			IDeviceControllerListener iDeviceControllerListener) {
		this.iDeviceControllerListener = iDeviceControllerListener;
	}

	/**
	 * Does nothing without a learn listener; otherwise it sends an empty command and posts
	 * LEARN_START, which begins the 10-second timeout polling.
	 */
	public void startLearn() {
		if (learnCodeListener != null) {
			byte[] datastring = new byte[0];
			sendCMD(datastring);
			mHandler.sendEmptyMessage(Status.LEARN_START);
		} else {
			Logger.d(TAG, "LearnCodeListener is null1 ,请设置学习监听");
		}
	}

	/**
	 * Sends data frames to the handler and forwards hardware-info, custom-info and net-status
	 * callbacks to the controller listener.
	 */
	private GizWifiDeviceListener gizWifiDeviceListener = new GizWifiDeviceListener() {
		private int toastOffline = 0, toastOnline = 0;

		@Override
		public void didGetHardwareInfo(GizWifiErrorCode result,
				GizWifiDevice device,
				ConcurrentHashMap<String, String> hardwareInfo) {
			Logger.d(TAG, "didGetHardwareInfo");
			if (iDeviceControllerListener != null) {
				iDeviceControllerListener.didGetHardwareInfo(result, device,
						hardwareInfo);
			} else {
				Logger.d(TAG, "");
			}
		}

		@Override
		public void didReceiveData(GizWifiErrorCode result,
				GizWifiDevice device,
				ConcurrentHashMap<String, Object> dataMap, int sn) {
			Logger.d(TAG, "didReceiveData  didReceiveData "
					+ mHandler.isStarted);
			if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
				// Only successful callbacks with a non-null "binary" entry reach the handler.
				if (!dataMap.isEmpty() && null != dataMap.get("binary")) {
					Logger.i(TAG, "binary:" + dataMap.get("binary").toString());
					byte[] src = (byte[]) dataMap.get("binary");
					if (null != mHandler) {
						mHandler.didReceiveData(src);
					}

				}
			}
		}

		@Override
		public void didSetCustomInfo(GizWifiErrorCode result,
				GizWifiDevice device) {
			Logger.d(TAG, "didSetCustomInfo");
			if (iDeviceControllerListener != null) {
				iDeviceControllerListener.didSetCustomInfo(result, device);
			} else {
				Logger.d(TAG, "");
			}
		}

		@Override
		public void didSetSubscribe(GizWifiErrorCode result,
				GizWifiDevice device, boolean isSubscribed) {
			Logger.d(TAG, "didSetSubscribe result:" + result.getResult());
			// A successful subscription replaces mDevice with the device from the callback.
			if (GizWifiErrorCode.GIZ_SDK_SUCCESS == result) {
				mDevice = device;
			}
		}

		@Override
		public void didUpdateNetStatus(GizWifiDevice device,
				GizWifiDeviceNetStatus netStatus) {
			Logger.d(TAG, "didUpdateNetStatus :" + device.getMacAddress()
					+ " status:" + netStatus);
			// Events for other devices are ignored. The switch reads device.getNetStatus(), while
			// the listener is passed the netStatus argument.
			if (device.getMacAddress().equals(mDevice.getMacAddress())) {
				switch (device.getNetStatus()) {
				case GizDeviceOnline:
					if (toastOnline < 1) {
						setConnStatus(1);
					}
					break;
				case GizDeviceControlled:
					toastOnline = 0;
					toastOffline = 0;
					break;
				case GizDeviceOffline:
				case GizDeviceUnavailable:
					// Offline sets connStatus to 0 only the first time, until a Controlled status
					// resets toastOffline.
					if (toastOffline < 1) {
						setConnStatus(0);
						toastOffline++;
					}
					break;
				default:
					break;
				}
				if (iDeviceControllerListener != null) {
					iDeviceControllerListener
							.didUpdateNetStatus(device, netStatus);
				}
			}
		}

	};
}
