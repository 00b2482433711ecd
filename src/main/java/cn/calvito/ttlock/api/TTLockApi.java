package cn.calvito.ttlock.api;

import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.common.ServerConfig;
import cn.calvito.ttlock.model.Key;
import cn.calvito.ttlock.prefs.PrefUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the lock cloud, which the app's server carries under "ttlock/" (ServerConfig.baseUrl).
 * Every call is a form POST with the access token kept in PrefUtils, runs on the caller's thread
 * (callers use AsyncTask or a worker thread) and returns the reply as text. The cloud answers
 * {"errcode":0,"errmsg":"none error message",...} for a plain success, a list as {"list":[...]},
 * and any refusal with a nonzero errcode and a description. A request that fails on the way is
 * returned in the same refusal form, with errcode -1.
 */
public class TTLockApi {
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    private static String accessToken() {
        return PrefUtils.getString(SdkApplication.getInstance(), PrefUtils.accessTokenKey);
    }

    /**
     * params are name/value pairs; a null value is left out.
     */
    private static String postAs(String token, String path, Object... params) {
        FormBody.Builder form = new FormBody.Builder();
        if (token != null) {
            form.add("accessToken", token);
        }
        form.add("date", String.valueOf(System.currentTimeMillis()));
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (params[i + 1] != null) {
                form.add(String.valueOf(params[i]), String.valueOf(params[i + 1]));
            }
        }
        Request request = new Request.Builder().url(ServerConfig.baseUrl + "ttlock/" + path).post(form.build()).build();
        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        } catch (IOException e) {
            try {
                return new JSONObject().put("errcode", -1).put("errmsg", "network error")
                        .put("description", String.valueOf(e.getMessage())).toString();
            } catch (JSONException never) {
                return "{\"errcode\":-1}";
            }
        }
    }

    private static String post(String path, Object... params) {
        return postAs(accessToken(), path, params);
    }

    /**
     * Signs the app's account in to the lock cloud: {"access_token":..,"uid":..}.
     */
    public static String getAccessToken(String accountKey) {
        return postAs(null, "oauth2/token", "accountKey", accountKey);
    }

    /**
     * All eKeys of the signed-in user, each with what unlocking needs: {"list":[...]}.
     */
    public static String listUserKeys() {
        return post("v3/key/list");
    }

    /**
     * Registers a lock just added as administrator; the reply carries the new lockId and keyId.
     */
    public static String initLock(Key key) {
        return postAs(key.getAccessToken(), "v3/lock/initialize",
                "lockName", key.getLockName(),
                "lockAlias", key.getLockName(),
                "lockMac", key.getLockMac(),
                "lockVersion", key.getLockVersion(),
                "adminPs", key.getAdminPs(),
                "unlockKey", key.getUnlockKey(),
                "adminKeyboardPwd", key.getAdminKeyboardPwd(),
                "deletePwd", key.getDeletePwd(),
                "pwdInfo", key.getPwdInfo(),
                "timestamp", key.getTimestamp(),
                "aesKeystr", key.getAesKeystr(),
                "specialValue", key.getSpecialValue(),
                "timezoneRawOffset", key.getTimezoneRawOffset(),
                "modelNumber", key.getModelNumber(),
                "hardwareRevision", key.getHardwareRevision(),
                "firmwareRevision", key.getFirmwareRevision());
    }

    /**
     * Stores the passcode data the lock made when all its passcodes were reset.
     */
    public static String resetKeyboardPwd(Key key) {
        return post("v3/lock/resetKeyboardPwd", "lockId", key.getLockId(), "pwdInfo", key.getPwdInfo(), "timestamp", key.getTimestamp());
    }

    public static String updateElectricQuantity(int lockId, int electricQuantity) {
        return post("v3/lock/updateElectricQuantity", "lockId", lockId, "electricQuantity", electricQuantity);
    }

    /**
     * records is the JSON array the lock SDK read out of the lock.
     */
    public static String uploadRecords(int lockId, String records) {
        return post("v3/lockRecord/upload", "lockId", lockId, "records", records);
    }

    /**
     * One app unlock (recordType 1) by this user, as a record of the same form the lock keeps.
     */
    public static String uploadUnlockRecord(int lockId, boolean success, long unlockTime, int battery) {
        String uid = PrefUtils.getString(SdkApplication.getInstance(), PrefUtils.uidKey);
        JSONArray records = new JSONArray();
        try {
            records.put(new JSONObject().put("recordType", 1).put("uid", uid).put("success", success ? 1 : 0)
                    .put("operateDate", unlockTime).put("electricQuantity", battery));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return uploadRecords(lockId, records.toString());
    }

    /**
     * Records uploaded for a lock, newest first: {"list":[...]}.
     */
    public static String listRecords(int lockId, int pageNo, int pageSize) {
        return post("v3/lockRecord/list", "lockId", lockId, "pageNo", pageNo, "pageSize", pageSize);
    }

    public static String addFingerprint(int lockId, String fingerprintNumber, String fingerprintName, long startDate, long endDate) {
        return post("v3/fingerprint/add", "lockId", lockId, "fingerprintNumber", fingerprintNumber,
                "fingerprintName", fingerprintName, "startDate", startDate, "endDate", endDate);
    }

    public static String deleteFingerprint(int lockId, int fingerprintId) {
        return post("v3/fingerprint/delete", "lockId", lockId, "fingerprintId", fingerprintId);
    }

    public static String addIdentityCard(int lockId, String cardNumber, String cardName, long startDate, long endDate) {
        return post("v3/identityCard/add", "lockId", lockId, "cardNumber", cardNumber,
                "cardName", cardName, "startDate", startDate, "endDate", endDate);
    }

    public static String deleteIdentityCard(int lockId, int cardId) {
        return post("v3/identityCard/delete", "lockId", lockId, "cardId", cardId);
    }

    /**
     * Deleting the administrator's key deletes the lock with all its keys and passcodes.
     */
    public static String deleteKey(int keyId) {
        return post("v3/key/delete", "keyId", keyId);
    }

    public static String freezeKey(int keyId) {
        return post("v3/key/freeze", "keyId", keyId);
    }

    public static String unfreezeKey(int keyId) {
        return post("v3/key/unfreeze", "keyId", keyId);
    }

    /**
     * startDate and endDate both 0 make the key permanent.
     */
    public static String changeKeyPeriod(int keyId, long startDate, long endDate) {
        return post("v3/key/changePeriod", "keyId", keyId, "startDate", startDate, "endDate", endDate);
    }

    /**
     * Deletes every eKey of the lock except the administrator's.
     */
    public static String deleteAllKeys(int lockId) {
        return post("v3/lock/deleteAllKey", "lockId", lockId);
    }

    /**
     * Invalidates the eKeys sent so far; lockFlagPos is the lock's new key generation.
     */
    public static String resetLockKey(int lockId, int lockFlagPos) {
        return post("v3/lock/resetKey", "lockId", lockId, "lockFlagPos", lockFlagPos);
    }

    /**
     * Sends an eKey of the lock to another account; startDate and endDate both 0 mean permanent.
     */
    public static String sendKey(int lockId, String receiverUsername, long startDate, long endDate) {
        return post("v3/key/send", "lockId", lockId, "receiverUsername", receiverUsername, "startDate", startDate, "endDate", endDate);
    }

    public static String listKeys(int lockId, int pageNo, int pageSize) {
        return post("v3/lock/listKey", "lockId", lockId, "pageNo", pageNo, "pageSize", pageSize);
    }

    public static String listKeyboardPwd(int lockId, int pageNo, int pageSize) {
        return post("v3/lock/listKeyboardPwd", "lockId", lockId, "pageNo", pageNo, "pageSize", pageSize);
    }

    /**
     * Has the cloud make a passcode of the given type for the lock: {"keyboardPwd":..}.
     */
    public static String getKeyboardPwd(int lockId, int keyboardPwdVersion, int keyboardPwdType, long startDate, long endDate) {
        return post("v3/keyboardPwd/get", "lockId", lockId, "keyboardPwdVersion", keyboardPwdVersion,
                "keyboardPwdType", keyboardPwdType, "startDate", startDate, "endDate", endDate);
    }

    /**
     * deleteType 1: the passcode was already deleted on the lock over Bluetooth.
     */
    public static String deleteKeyboardPwd(int lockId, int keyboardPwdId, int deleteType) {
        return post("v3/keyboardPwd/delete", "lockId", lockId, "keyboardPwdId", keyboardPwdId, "deleteType", deleteType);
    }

    /**
     * Stores the lock's new administrator keypad passcode (already set on the lock).
     */
    public static String resetPassword(int lockId, String password) {
        return post("v3/lock/changeAdminKeyboardPwd", "lockId", lockId, "password", password);
    }

    /**
     * Renames the lock (its alias).
     */
    public static String registerUser(int lockId, String lockAlias) {
        return post("v3/lock/rename", "lockId", lockId, "lockAlias", lockAlias);
    }
}
