/*
 * Builds gateway command strings and sends them either over the local network as encrypted packets
 * or, for gateways in mode 2, through a remote server, whose successful replies are fed back into
 * CommandDispatcher. It also downloads and checks two firmware packages per type into a private
 * app directory, and records whether they are ready as the boolean preference named type + "bin".
 * The shared singleton keeps a Handler that receives numeric error messages and a ControlCallback
 * told about remote-mode commands, so setHandler and setControlCallback must be called before
 * sending for those notices to arrive.
 */
package cn.calvito.le_android_sdk.LAN;

import android.content.Context;
import android.os.Handler;

import cn.calvito.le_android_sdk.NET.http.callback.HttpCallback2;
import cn.calvito.le_android_sdk.NET.http.entity.AppException;
import cn.calvito.le_android_sdk.listener.GatewayListener;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.common.ServerConfig;
import cn.calvito.le_android_sdk.command.CommandDispatcher;
import cn.calvito.le_android_sdk.command.ConnectionManager;
import cn.calvito.le_android_sdk.command.DeviceUtils;
import cn.calvito.le_android_sdk.command.FirmwareCache;
import cn.calvito.le_android_sdk.command.LogUtil2;
import cn.calvito.le_android_sdk.command.Md5Util;
import cn.calvito.le_android_sdk.command.UpgradeClient;
import cn.calvito.le_android_sdk.entity.GatewayInfo;
import cn.calvito.le_android_sdk.gateway.GatewayManager;
import cn.calvito.sdk.MyAES.AesPacketHelper;
import cn.calvito.sdk.MyAES.HttpUtil;

import com.google.gson.Gson;
import com.quanofen.domain.ResponseMessage;
import com.quanofen.service.gateway.IoteGatewayApi;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class DeviceController2 {

	/**
	 * Creates the shared instance on the first call and returns that same object afterwards.
	 */
	public static DeviceController2 getInstance() {
		if (instance == null) {
			instance = new DeviceController2();
		}
		return instance;
	}

	public static DeviceController2 instance;
	private Handler handler;

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Only forwards the listener and busy flag to GatewayManager.start.
	 */
	public void sendMessage(GatewayListener mGatewayListener, boolean isBussy) {

		GatewayManager.getInstance().start(mGatewayListener, isBussy);
	}

	public void queryStatus(GatewayInfo gatewayInfo) {
		sendCommand(gatewayInfo, "/C150/6");
	}

	public void sendScene(GatewayInfo gatewayInfo, String sn) {
		sendCommand(gatewayInfo, "/C106/" + sn);
	}

	/**
	 * The callback fires as soon as sendCommand returns, so on the remote path it runs before the
	 * server has answered the request made on another thread.
	 */
	public void controlDevice(GatewayInfo gatewayInfo, String sn, String cmd) {
		sendCommand(gatewayInfo, "/C005/" + sn + "-0-" + cmd);
		if (gatewayInfo != null && isRemoteMode(gatewayInfo)
				&&callback!=null) {
			callback.onChanged();
		}

	}

	/**
	 * Fetches ServerConfig.fileBaseUrl + path and saves it as the file ser in the private
	 * directory named type, returning that file or null on any failure, including a non-200 status
	 * or a short body.
	 */
	private File downloadFile(String path, String ser, int iota, String type) {
		URL url = null;
		InputStream in = null;
		OutputStream out = null;
		String apiUrl = ServerConfig.fileBaseUrl;
		try {

			url = new URL(apiUrl + path);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setConnectTimeout(3 * 1000);
			connection.setReadTimeout(5 * 1000);
			connection.setDoInput(true);
			connection.setRequestMethod("GET");
			connection.connect();
			// getContentLength returns -1 when the server sends no length, and the size check
			// further down is skipped in that case.
			int fileSize = connection.getContentLength();// 根据响应获取文件大小
			int responseCode = connection.getResponseCode();
			if (responseCode != HttpURLConnection.HTTP_OK) {
				throw new Exception("responseCode!=200" + responseCode);
			}

			in = new BufferedInputStream(connection.getInputStream());
			File dir = SdkApplication.instance
					.getDir(type, Context.MODE_PRIVATE);
			if (!dir.exists()) {
				dir.mkdir();
			}
			File file = new File(dir, ser);
			out = new BufferedOutputStream(new FileOutputStream(file));
			byte[] buf = new byte[2048];
			int len;
			int downloadedSize = 0;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
				downloadedSize += len;
			}

			// A body shorter or longer than the declared length deletes the partial file, so
			// callers never get a truncated package.
			if (fileSize >= 0 && downloadedSize != fileSize) {
				file.delete();
				throw new Exception("下载失败");
			}
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}

				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns true only when the file reads, is at least 64 bytes, and its stored hex digest
	 * equals the MD5 of everything after the 64-byte header; a 1000-byte file, for example, hashes
	 * its last 936 bytes.
	 */
	private boolean verifyPackage(String path, String type) {
		byte[] data;
		try {
			data = FirmwareCache.readFileBytes(path);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		if (data.length < 64) {
			return false;
		}
		// bytes 32..63 hold the MD5 hex of the payload that starts at byte 64
		byte[] md5 = new byte[32];
		byte[] dataCheck = new byte[data.length - 64];
		System.arraycopy(data, 32, md5, 0, 32);
		System.arraycopy(data, 64, dataCheck, 0, data.length - 64);
		String md5Check = Md5Util.md5Hex(dataCheck);
		// On a mismatch the ready flag for the type is cleared, and a caller can rely on that flag
		// alone.
		if (!new String(md5).equals(md5Check)) {
			SdkApplication.instance.sharedPreferences.edit()
					.putBoolean(type + "bin", false).commit();
			return false;
		}
		return true;
	}

	/**
	 * Runs on a new thread: first it checks the cached pair of packages, then asks the server for
	 * a newer version and, if one exists, replaces the cache.
	 */
	public void syncFiles(final String version, final String type) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				File dir = SdkApplication.instance.getDir(type,
						Context.MODE_PRIVATE);
				int lastVersion = 0;
				// A missing directory means nothing is cached, so lastVersion stays 0 and any
				// server version counts as newer.
				if ((!dir.exists())) {
					dir.mkdir();
					SdkApplication.instance.sharedPreferences.edit()
							.putBoolean(type + "bin", false).commit();
				} else {
					File[] files = dir.listFiles();
					// A valid cache is exactly two files; any other count wipes the directory and
					// leaves the flag false.
					if (files != null && files.length == 2) {
						int success = 0;
						boolean isFailed = false;
						SdkApplication.instance.sharedPreferences.edit()
								.putBoolean(type + "bin", false).commit();
						// A file whose name lacks the type, or whose check fails, marks the whole
						// set as failed, and the set is then deleted.
						for (File file : files) {
							String name = file.getName();
							if (name.contains(type)) {

								if (!verifyPackage(file.getPath(), type)) {
									isFailed = true;
									SdkApplication.instance.sharedPreferences
											.edit()
											.putBoolean(type + "bin", false)
											.commit();
									break;
								} else {
									success++;
									// The version is read from characters 6 to 11 of the file
									// name, so lastVersion ends up as the version of the last file
									// that passed the check.
									lastVersion = Integer.parseInt(name
											.substring(6, 12));
									SdkApplication.instance.sharedPreferences.edit().putBoolean(type + "bin",true).commit();
								}
							} else {
								SdkApplication.instance.sharedPreferences
										.edit().putBoolean(type + "bin", false)
										.commit();
								isFailed = true;
							}
						}
						// The flag is true only when both files passed; otherwise the flag is
						// cleared and both files are removed so that the next run starts clean.
						if (isFailed || success != 2) {
							SdkApplication.instance.sharedPreferences.edit()
									.putBoolean(type + "bin", false).commit();
							for (File file : files) {
								file.delete();
							}
						}
					} else {
						SdkApplication.instance.sharedPreferences.edit()
								.putBoolean(type + "bin", false).commit();
						if (files != null) {
							for (File file : files) {
								file.delete();
							}
						}
					}
				}

				try {
					JSONObject obj = UpgradeClient.queryVersion(version
							+ "_deviceA", type);
					// A response that contains "{}" is treated as having no version to offer, so
					// the existing cache is kept.
					if (!obj.toString().contains("{}")) {
						// The server version uses the same six characters, from 6 to 11, as the
						// file names, so the two numbers can be compared directly.
						int upadateA = Integer.parseInt(obj.getString(
								ServerConfig.versionKey).substring(6, 12));
						if (upadateA > lastVersion) {
							// The flag is cleared and the old files are deleted before
							// downloading, so a failed download never leaves an old package marked
							// ready.
							SdkApplication.instance.sharedPreferences.edit()
									.putBoolean(type + "bin", false).commit();
							File[] files = dir.listFiles();
							if (files != null) {
								for (File file : files) {
									file.delete();
								}
							}

							String deviceA = obj.getString(ServerConfig.urlKey);
							String info = obj.getString(ServerConfig.descriptionKey);
							if (info == null) {
								SdkApplication.instance.sharedPreferences
										.edit().putString(type + "txt", "")
										.commit();
							} else {
								SdkApplication.instance.sharedPreferences
										.edit().putString(type + "txt", info)
										.commit();
							}
							// Backslashes are stripped from the URL, and the last path segment
							// becomes the local file name.
							String path = deviceA.replace("\\", "");
							String[] pathArr = path.split("/");
							String ser = pathArr[pathArr.length - 1];
							File deviceAFile = downloadFile(path, ser, 0, type);
							obj = UpgradeClient.queryVersion(version
											+ "_deviceB", type);
							String B = obj.getString(ServerConfig.urlKey).replace(
									"\\", "");
							String[] pathArrB = B.split("/");
							String serB = pathArrB[pathArrB.length - 1];
							File deviceBFile = downloadFile(B, serB, 1, type);
							// The flag becomes true only if both downloads returned a file and
							// both pass verifyPackage.
							SdkApplication.instance.sharedPreferences.edit().putBoolean(type + "bin", deviceAFile != null && deviceBFile != null && verifyPackage(deviceAFile.getPath(), type) && verifyPackage(deviceBFile.getPath(), type)).commit();

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil2.logError("syncFiles:" + e.getMessage());
				}
			}
		}).start();
	}

	/**
	 * Every public send method goes through here; a null gateway only posts message 1000 to the
	 * handler.
	 */
	private void sendCommand(GatewayInfo gatewayInfo, String content) {
		if (gatewayInfo == null) {
			if (handler != null) {
				handler.sendEmptyMessage(1000);
			}
			return;
		}
		// Apart from C005, C008 and C009 commands, which keep their case, the content is
		// upper-cased before sending.
		if (content != null && !content.contains("/C005/")
				&& !content.contains("/C008/") && !content.contains("/C009/")) {
			content = content.toUpperCase();
		}
		// Only mode 2 takes the remote path, while isRemoteMode accepts any mode of 2 or above;
		// every other mode is sent over the LAN.
		if (gatewayInfo.getMode() == 2) {
			// A gateway whose status is not "1" posts 799 and sends nothing.
			if (!gatewayInfo.getStatus().equals("1")) {
				if (handler != null) {
					handler.sendEmptyMessage(799);
				}
				return;
			}

			String token = SdkApplication.instance.getAccountKey();
			if (token != null && token.length() != 0) {
				String data = null;
				try {
					// The encoded form is used only in the query string of the HTTP branch; an
					// encoding failure posts 797.
					data = URLEncoder.encode(content, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					if (handler != null) {
						handler.sendEmptyMessage(797);
					}
					return;
				}
				if (SdkApplication.useIoteServer) {
					final String finalContent = content;
					IoteGatewayApi.publishGatewayData(gatewayInfo.getId(),
							content, SdkApplication.getInstance()
							.getAccountKey(), new HttpCallback2() {
						@Override
						public void onError(AppException appException) {
							LogUtil2.logError("controlDevice 2:" + appException.getMessage());
						}

						@Override
						public void onSuccess(String result) {
							LogUtil2.logError("controlDevice 1:" + result);
							ResponseMessage responseMessage = new Gson().fromJson(result, ResponseMessage.class);
							if (responseMessage.isSuccess()) {
								LogUtil2.logError("controlDevice 1-1:" + responseMessage.toString());
								// For C005 commands the gateway id is appended after a "-", so the
								// dispatcher can tell which gateway the device belongs to.
								if (finalContent != null && finalContent.contains("C005")) {
									CommandDispatcher.getInstance().handleCommand(finalContent + "-" + gatewayInfo.getId());
								} else {
									CommandDispatcher.getInstance().handleCommand(finalContent);
								}
							}
						}
					});

				} else {
					// 远程通用
					final String url = ServerConfig.baseUrl
							+ "/sensors/control?"
							+ "token="
							+ token
							+ "&format=json"
							+ "&timestamp="
							+ System.currentTimeMillis()
							+ "&device_id="
							+ gatewayInfo.getId()
							+ "&control_data"
							+ "={\"value\":\""
							+ data
							+ "\"}";
					final String finalContent = content;
					new Thread(new Runnable() {
						@Override
						public void run() {
							// HttpUtil.get blocks, which is why it runs on its own thread; the
							// reply counts as success if it contains "true" and a current gateway
							// is set.
							if (HttpUtil.get(url).contains("true")
									&& SdkApplication.getInstance().currentGateway != null) {
								if (finalContent.contains("C005")) {
									CommandDispatcher.getInstance().handleCommand(finalContent + "-" + gatewayInfo.getId());
								} else {
									CommandDispatcher.getInstance().handleCommand(finalContent);
								}
							}
						}
					}).start();
				}
			} else {
				// A missing or empty account key posts 798.
				if (handler != null) {
					handler.sendEmptyMessage(798);
				}
			}
		} else {
			// Commands beginning "/C005/0-0", such as those built by sendCode, go through
			// GatewayManager; all other LAN commands go through ConnectionManager, and both send
			// an AES packet to the gateway's IP.
			if (content.contains("/C005/0-0")) {
				GatewayManager.getInstance().sendData(
						AesPacketHelper.buildPacket(gatewayInfo, content),
						gatewayInfo.getIp());
			} else {
				ConnectionManager.getInstance().sendData(
						AesPacketHelper.buildPacket(gatewayInfo, content),
						gatewayInfo.getIp());
			}
		}
	}

	public interface ControlCallback {
		void onChanged();

		void onAuthOn(String sn);

		void onAuthOff(String sn);
	}

	/**
	 * Stays null until setControlCallback is called; the send methods check for null before
	 * notifying.
	 */
	private ControlCallback callback;// 事件被执行后回调

	public void setControlCallback(ControlCallback callback) {
		this.callback = callback;
	}

	public void sendCode(GatewayInfo gatewayInfo, String cmd) {
		sendCommand(gatewayInfo, "/C005/0-0-" + cmd);
	}

	public void sendSetting(GatewayInfo gatewayInfo, String type, String val) {
		sendCommand(gatewayInfo, "/C003/" + type + "-0-" + val);
	}

	public boolean isRemoteMode(GatewayInfo gatewayInfo) {
		return gatewayInfo.getMode() >= 2;
	}

	public void sendCommandC008(GatewayInfo gatewayInfo, String sn) {
		sendCommand(gatewayInfo, "/C008/" + sn);
		if (gatewayInfo != null && isRemoteMode(gatewayInfo)
				&&callback!=null) {
			callback.onChanged();
		}
	}

	public void sendCommandC004(GatewayInfo gatewayInfo, String sn, String datas) {
		sendCommand(gatewayInfo, "/C004/" + sn + "-0-"
				+ datas);
	}

	public void sendCommandC009(GatewayInfo gatewayInfo, String sn) {
		sendCommand(gatewayInfo, "/C009/" + sn);
		if (gatewayInfo != null && isRemoteMode(gatewayInfo)
				&&callback!=null) {
			callback.onChanged();
		}
	}

	public void sendCommandC006(GatewayInfo gatewayInfo, String sn) {
		sendCommand(gatewayInfo, "/C006/" + sn + "-0-1");
		if (gatewayInfo != null && isRemoteMode(gatewayInfo)
				&&callback!=null) {
			callback.onChanged();
		}
	}

	public void sendAuthOn(GatewayInfo gatewayInfo, String sn) {
		// On and off differ only in the two characters after "-0-", followed by 30 characters from
		// DeviceUtils.repeatX.
		sendCommand(gatewayInfo, "/C002/" + sn + "-0-02" + DeviceUtils.repeatX(30));
		if (gatewayInfo != null && isRemoteMode(gatewayInfo)
				&&callback!=null) {
			callback.onAuthOn(sn);
		}
	}

	public void sendAuthOff(GatewayInfo gatewayInfo, String sn) {
		sendCommand(gatewayInfo, "/C002/" + sn + "-0-01" + DeviceUtils.repeatX(30));
		if (gatewayInfo != null && isRemoteMode(gatewayInfo)
				&&callback!=null) {
			callback.onAuthOff(sn);
		}
	}

	public void sendAuthPlaceholderOn(GatewayInfo gatewayInfo, String sn) {
		// The same layout as sendAuthOn, but with 30 literal X characters, and no callback is
		// notified.
		sendCommand(gatewayInfo, "/C002/" + sn + "-0-02XXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
	}

	public void sendAuthPlaceholderOff(GatewayInfo gatewayInfo, String sn) {
		sendCommand(gatewayInfo, "/C002/" + sn + "-0-01XXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
	}
}
