/*
 * Coordinates Bluetooth lock work through the TTLock SDK as a single shared hub: a caller picks an
 * Operation and a target lock address in bleSession and sets curKey, scan results arrive in
 * onFoundDevice, and a matching device is connected. onDeviceConnected then sends the SDK command
 * for the pending operation, using credentials from the stored Key. The result callbacks update
 * curKey, persist it through KeyStore, push changes to the server through TTLockApi on AsyncTasks,
 * and report to OperationCallBack or AddAmindCallBack. For an admin key, the flags isHasGetLog and
 * isHasGetBattery drive a chain after each connection: fetch and upload the operation log, then
 * read the battery. init must run before any SDK or database use.
 */
package cn.calvito.ttlock;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;

import cn.calvito.le_android_sdk.command.LogUtil2;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.ttlock.api.TTLockApi;
import cn.calvito.ttlock.callback.AddAmindCallBack;
import cn.calvito.ttlock.callback.OperationCallBack;
import cn.calvito.ttlock.enumtype.Operation;
import cn.calvito.ttlock.keydb.KeyStore;
import cn.calvito.ttlock.model.BleSession;
import cn.calvito.ttlock.model.DaoMaster;
import cn.calvito.ttlock.model.DaoSession;
import cn.calvito.ttlock.model.FingerPrintAllBean;
import cn.calvito.ttlock.model.IcCardAllBean;
import cn.calvito.ttlock.model.Key;
import cn.calvito.ttlock.model.KeyDao;
import cn.calvito.ttlock.prefs.PrefUtils;
import cn.calvito.ttlock.util.CacheKeys;

import com.calvito.lskj_base.ui.PreferenceHelper;
import com.huayilighting.smart.R;
import com.ttlock.bl.sdk.api.TTLockAPI;
import com.ttlock.bl.sdk.callback.TTLockCallback;
import com.ttlock.bl.sdk.entity.Error;
import com.ttlock.bl.sdk.scanner.ExtendedBluetoothDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance, reached through getInstance. The SDK callback object, the AsyncTask results and
 * the public methods all read and write the same fields, so a pending operation set by a caller is
 * what the next connection acts on.
 */
public class TTLockSDKManger {
    /**
     * Receives the outcome of adding an administrator in onAddAdministrator; while it is null
     * those outcomes are dropped.
     */
    private AddAmindCallBack addAmindCallBack;
    /**
     * Holds the pending Operation plus the data that operation needs: target lock address,
     * password, validity dates, nickname, fingerprint or card bean and a list of ids. It starts as
     * IDLE, so a found device triggers nothing until an operation is set.
     */
    public BleSession bleSession = BleSession.getInstance(Operation.IDLE, null);
    /**
     * Key of the lock being worked on. Most result callbacks and every upload task read it, so it
     * has to be set before such an operation starts; deleteCurKey sets it back to null after the
     * server delete succeeds.
     */
    public Key curKey;
    private DaoSession daoSession;
    /**
     * True from the moment a newly added fingerprint needs a period write until
     * onModifyFingerPrintPeriod answers. While set, a disconnect does not reset the session, and
     * the period result is reported as ADD_FINGER_PRINT instead of MODIFY_FR_PERIOD.
     */
    private boolean isAddFingerPaint;
    /**
     * Same role as isAddFingerPaint for IC cards: it spans the reconnect between adding a card and
     * writing its period, and selects ADD_IC_CARD as the reported operation.
     */
    private boolean isAddIcCard;
    private boolean isAutoUnLock = true;
    /**
     * Set by onSearchDeviceFeature once a battery reading arrived; while false, the log and
     * disconnect handlers steer the session to SEARCH_DEVICE_FEATURE.
     */
    private boolean isHasGetBattery = false;
    /**
     * Set as soon as any operation log reply arrives, success or not; while false, an idle admin
     * lock that is found again gets a GET_OPERATE_LOG connection.
     */
    private boolean isHasGetLog = false;
    /**
     * One-shot switch: when set, an empty log read is reported as a failure with a text resource,
     * and the switch is cleared so the message shows once.
     */
    private boolean isShouldShowToast = false;
    public KeyDao keyDao;
    /**
     * Starts empty in init.
     */
    public List<Key> keys;
    /**
     * Application context taken in init; used for string resources, preferences and broadcasts, so
     * init must run before any callback fires.
     */
    public Context mContext;
    /**
     * Created in initTTLock bound to mTTLockCallback, so every SDK event of this API lands in the
     * handler below.
     */
    public TTLockAPI mTTLockAPI;
    /**
     * Handles every SDK event for this hub. Events with an empty body are ignored; the rest report
     * to the callbacks, persist key changes or start the next step of a chained operation.
     */
    private TTLockCallback mTTLockCallback = new TTLockCallback() {
        @Override
        public void onUnlock(ExtendedBluetoothDevice extendedBluetoothDevice, int uid, int uniqueId, long unlockTime, Error error) {
            // Kept so the unlock record can carry the outcome after the report has been sent.
            boolean success;
            if (error == Error.SUCCESS) {
                success = true;
                TTLockSDKManger.this.success(Operation.UNLOCK);
            } else {
                success = false;
                TTLockSDKManger.this.failed(Operation.UNLOCK, error.getErrorMsg());
            }
            // Only a nonzero stored battery value leads to the unlock record upload, which then
            // sends that stored value together with the lock's unlock time and the outcome.
            if (TTLockSDKManger.this.curKey.getBattery() != 0) {
                TTLockSDKManger.this.uploadUnlockLog(success, unlockTime, TTLockSDKManger.this.curKey.getBattery());
            }
        }

        @Override
        public void onLock(ExtendedBluetoothDevice extendedBluetoothDevice, int battery, int uid, int uniqueId, long lockTime, Error error) {
        }

        @Override
        public void onResetKeyboardPassword(ExtendedBluetoothDevice extendedBluetoothDevice, final String pwdInfo, final long timestamp, final Error error) {
            if (error == Error.SUCCESS) {
                // The new password data is stored locally before the server call. Success is
                // reported once the background work ends and the server accepted the data;
                // otherwise the string built in doInBackground is reported as the failure.
                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... voids) {
                        // The new password data goes into curKey and the local store on the worker
                        // thread before the server call, so the local copy holds the lock's new
                        // state even when the server rejects it.
                        TTLockSDKManger.this.curKey.setPwdInfo(pwdInfo);
                        TTLockSDKManger.this.curKey.setTimestamp(timestamp);
                        KeyStore.update(TTLockSDKManger.this.curKey);
                        String errMsg = error.getErrorMsg();
                        if (error == Error.SUCCESS) {
                            try {
                                // The server reply is JSON whose errmsg field decides the result.
                                // For example {"errmsg":"none error message"} becomes null and
                                // reports success, while {"errmsg":"some text"} reports "some
                                // text" as the failure.
                                String serverMsg = new JSONObject(TTLockApi.resetKeyboardPwd(TTLockSDKManger.this.curKey)).getString("errmsg");
                                errMsg = serverMsg.contains("none error message") ? null : serverMsg;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // String.valueOf turns a null exception message into the text
                                // "null", so a parse failure is never mistaken for the null that
                                // means success.
                                errMsg = String.valueOf(e.getMessage());
                            }
                        }
                        return errMsg;
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        super.onPostExecute(result);
                        if (result == null) {
                            TTLockSDKManger.this.success(Operation.RESET_KEYBOARD_PASSWORD);
                        } else {
                            TTLockSDKManger.this.failed(Operation.RESET_KEYBOARD_PASSWORD, result);
                        }
                    }
                }.execute(new Void[0]);
            } else {
                // On an SDK error nothing is stored and the SDK message is reported.
                TTLockSDKManger.this.failed(Operation.RESET_KEYBOARD_PASSWORD, error.getErrorMsg());
            }
        }

        @Override
        public void onResetKeyboardPasswordProgress(ExtendedBluetoothDevice extendedBluetoothDevice, int step, Error error) {
        }

        @Override
        public void onResetLock(ExtendedBluetoothDevice extendedBluetoothDevice, Error error) {
            // Only a lock that was reset loses its key: deleteCurKey then removes it on the
            // server and locally and reports RESET_LOCK.
            if (error == Error.SUCCESS) {
                TTLockSDKManger.this.deleteCurKey();
            } else {
                TTLockSDKManger.this.failed(Operation.RESET_LOCK, error.getErrorMsg());
            }
        }

        @Override
        public void onSetLockName(ExtendedBluetoothDevice extendedBluetoothDevice, String name, Error error) {
        }

        @Override
        public void onResetEKey(ExtendedBluetoothDevice extendedBluetoothDevice, int electricQuantity, Error error) {
        }

        @Override
        public void onGetLockVersion(ExtendedBluetoothDevice extendedBluetoothDevice, int protocolType, int protocolVersion, int scene, int groupId, int org, Error error) {
        }

        @Override
        public void onSetAdminKeyboardPassword(ExtendedBluetoothDevice extendedBluetoothDevice, String password, Error error) {
            if (error == Error.SUCCESS) {
                // The lock accepted the new admin keyboard password, so it is saved in curKey and
                // in the local store before success is reported.
                TTLockSDKManger.this.curKey.setAdminKeyboardPwd(password);
                KeyStore.update(TTLockSDKManger.this.curKey);
                TTLockSDKManger.this.success(Operation.SET_ADMIN_KEYBOARD_PASSWORD);
                return;
            }
            TTLockSDKManger.this.failed(Operation.SET_ADMIN_KEYBOARD_PASSWORD, error.getErrorMsg());
        }

        @Override
        public void onDeleteAllKeyboardPassword(ExtendedBluetoothDevice extendedBluetoothDevice, Error error) {
            if (error == Error.SUCCESS) {
                TTLockSDKManger.this.success(Operation.DELETE_ALL_PWD);
            } else {
                TTLockSDKManger.this.failed(Operation.DELETE_ALL_PWD, error.getErrorMsg());
            }
        }

        @Override
        public void onGetOperateLog(ExtendedBluetoothDevice extendedBluetoothDevice, String record, Error error) {
            // Marked before the outcome is checked, so neither a failed read nor an empty log
            // leads to another log request when the lock is found again while idle.
            TTLockSDKManger.this.isHasGetLog = true;
            if (error == Error.SUCCESS) {
                // A record of two characters or fewer is treated as holding no entries and is not
                // uploaded.
                if (record.length() > 2) {
                    // uploadOperateLog reports GET_OPERATE_LOG success and moves on to the battery
                    // read once its upload returns.
                    TTLockSDKManger.this.uploadOperateLog(record);
                } else if (TTLockSDKManger.this.operationCallBack != null && TTLockSDKManger.this.isShouldShowToast) {
                    TTLockSDKManger.this.isShouldShowToast = false;
                    TTLockSDKManger.this.operationCallBack.onOperationFailed(Operation.GET_OPERATE_LOG, TTLockSDKManger.this.mContext.getString(R.string.tt_no_log_to_sync));
                }
            } else if (TTLockSDKManger.this.operationCallBack != null) {
                TTLockSDKManger.this.operationCallBack.onOperationFailed(Operation.GET_OPERATE_LOG, error.getErrorMsg());
            }
            // This runs after every outcome of the log read. If the battery has not been read yet,
            // the session switches to SEARCH_DEVICE_FEATURE and reconnects by address, so
            // onDeviceConnected issues searchDeviceFeature.
            if (!TTLockSDKManger.this.isHasGetBattery) {
                TTLockSDKManger.this.bleSession.setOperation(Operation.SEARCH_DEVICE_FEATURE);
                TTLockSDKManger.getInstance().mTTLockAPI.connect(TTLockSDKManger.this.curKey.getLockMac());
            }
        }

        @Override
        public void onSetMaxNumberOfKeyboardPassword(ExtendedBluetoothDevice extendedBluetoothDevice, int maxNumber, Error error) {
        }

        @Override
        public void onClearICCard(ExtendedBluetoothDevice extendedBluetoothDevice, int battery, Error error) {
            // The battery value from the reply is stored and uploaded before the error is checked,
            // so it is recorded even for a failed clear.
            TTLockSDKManger.this.curKey.setBattery(battery);
            TTLockSDKManger.this.uploadElectrivQuantity(battery);
            if (error == Error.SUCCESS) {
                // Each id in the session's operation list gets its own server delete task. Success
                // is reported right after the tasks are started, without waiting for them, and
                // their replies are ignored.
                for (final Integer intValue : TTLockSDKManger.this.bleSession.getOperationList()) {
                    new AsyncTask<Integer, Void, String>() {
                        @Override
                        protected String doInBackground(Integer... params) {
                            // The id comes from the loop variable captured by the task, not from
                            // the task parameters.
                            return TTLockApi.deleteIdentityCard(TTLockSDKManger.this.curKey.getLockId(), intValue.intValue());
                        }

                        @Override
                        protected void onPostExecute(String result) {
                        }
                    }.execute(new Integer[0]);
                }
                TTLockSDKManger.this.success(Operation.CLEAR_IC_CARD);
                return;
            }
            TTLockSDKManger.this.failed(Operation.CLEAR_IC_CARD, error.getErrorMsg());
        }

        @Override
        public void onAddFingerPrint(ExtendedBluetoothDevice extendedBluetoothDevice, int battery, int progress, long fingerPrintNumber, Error error) {
            // The battery is recorded on every progress call, including those before the
            // fingerprint number is known.
            TTLockSDKManger.this.curKey.setBattery(battery);
            TTLockSDKManger.this.uploadElectrivQuantity(battery);
            // A zero fingerprint number without an error is ignored, so only a call carrying a
            // nonzero number or an error finishes the add.
            if (fingerPrintNumber != 0 || error != Error.SUCCESS) {
                if (error == Error.SUCCESS) {
                    // With no period, meaning either session date is 0, the fingerprint is
                    // uploaded straight away as ADD_FINGER_PRINT, and the server receives those
                    // zero dates.
                    if (TTLockSDKManger.this.bleSession.getStartDate() == 0 || TTLockSDKManger.this.bleSession.getEndDate() == 0) {
                        TTLockSDKManger.this.uploadFingerPaint(Operation.ADD_FINGER_PRINT, fingerPrintNumber);
                        return;
                    }
                    // With a period, a second connection writes it first. The number is kept as
                    // text in the session bean and parsed back with Long.valueOf in
                    // onDeviceConnected; for example 12345 is stored as "12345" and sent to
                    // modifyFingerPrintPeriod as 12345 with the session dates.
                    TTLockSDKManger.this.bleSession.setOperation(Operation.MODIFY_FR_PERIOD);
                    FingerPrintAllBean.ListBean listBean = new FingerPrintAllBean.ListBean();
                    listBean.setFingerprintNumber(fingerPrintNumber + "");
                    TTLockSDKManger.this.bleSession.setFingerPrintBean(listBean);
                    // The flag is set before connect, so the disconnect between the two
                    // connections neither resets the session nor cancels the dialog, and
                    // onModifyFingerPrintPeriod knows to report an add.
                    TTLockSDKManger.this.isAddFingerPaint = true;
                    TTLockSDKManger.this.mTTLockAPI.connect(TTLockSDKManger.this.curKey.getLockMac());
                    return;
                }
                // Reports the SDK error text for the failed add.
                TTLockSDKManger.this.failed(Operation.ADD_FINGER_PRINT, error.getErrorMsg());
            }
        }

        @Override
        public void onAddICCard(ExtendedBluetoothDevice extendedBluetoothDevice, int battery, int progress, long cardNumber, Error error) {
            // As with fingerprints, a zero card number without an error ends nothing. Only a call
            // with a nonzero number or an error leads to an upload, a period write or a failure report.
            if (cardNumber != 0 || error != Error.SUCCESS) {
                if (error == Error.SUCCESS) {
                    if (TTLockSDKManger.this.bleSession.getStartDate() == 0 || TTLockSDKManger.this.bleSession.getEndDate() == 0) {
                        // Same rule as for fingerprints: a missing start or end date sends the
                        // card to the server at once with the session's dates.
                        TTLockSDKManger.this.uploadIcCard(Operation.ADD_IC_CARD, cardNumber);
                        return;
                    }
                    // With a period, the card number travels as text in the session's card bean to
                    // the MODIFY_IC_PERIOD connection, and isAddIcCard makes onModifyICCardPeriod
                    // report the result as an add.
                    TTLockSDKManger.this.bleSession.setOperation(Operation.MODIFY_IC_PERIOD);
                    IcCardAllBean.ListBean listBean = new IcCardAllBean.ListBean();
                    listBean.setCardNumber(cardNumber + "");
                    TTLockSDKManger.this.bleSession.setIcCardBean(listBean);
                    TTLockSDKManger.this.isAddIcCard = true;
                    TTLockSDKManger.this.mTTLockAPI.connect(TTLockSDKManger.this.curKey.getLockMac());
                    return;
                }
                // A failed card add reports a fixed text resource rather than the SDK error
                // message.
                TTLockSDKManger.this.failed(Operation.ADD_IC_CARD, TTLockSDKManger.this.mContext.getString(R.string.add_fail_try_again));
            }
        }

        @Override
        public void onDeleteFingerPrint(ExtendedBluetoothDevice extendedBluetoothDevice, int battery, long fingerPrintNumber, Error error) {
            TTLockSDKManger.this.curKey.setBattery(battery);
            TTLockSDKManger.this.uploadElectrivQuantity(battery);
            if (error == Error.SUCCESS) {
                // The lock is addressed by fingerprint number, but the server delete uses the
                // fingerprint id from the session bean, so both must be filled in before
                // DELETE_FINGER_PRINT starts.
                TTLockSDKManger.this.deleteFingerPrint(TTLockSDKManger.this.curKey.getLockId(), TTLockSDKManger.this.bleSession.getFingerPrintBean().getFingerprintId());
            } else {
                TTLockSDKManger.this.failed(Operation.DELETE_FINGER_PRINT, error.getErrorMsg());
            }
        }

        @Override
        public void onDeleteICCard(ExtendedBluetoothDevice extendedBluetoothDevice, int battery, long cardNumber, Error error) {
            TTLockSDKManger.this.curKey.setBattery(battery);
            TTLockSDKManger.this.uploadElectrivQuantity(battery);
            if (error == Error.SUCCESS) {
                // As with fingerprints, the server delete takes the card id kept in the session
                // bean, not the card number the lock reported.
                TTLockSDKManger.this.onDeleteIcCard(TTLockSDKManger.this.curKey.getLockId(), TTLockSDKManger.this.bleSession.getIcCardBean().getCardId());
            } else {
                TTLockSDKManger.this.failed(Operation.DELETE_IC_CARD, error.getErrorMsg());
            }
        }

        @Override
        public void onModifyICCardPeriod(ExtendedBluetoothDevice extendedBluetoothDevice, int battery, long cardNumber, long startDate, long endDate, Error error) {
            if (error == Error.SUCCESS) {
                // The flag picks ADD_IC_CARD or MODIFY_IC_PERIOD for the upload, and it is cleared
                // on success and on failure, so a later period change on its own reports
                // MODIFY_IC_PERIOD.
                if (TTLockSDKManger.this.isAddIcCard) {
                    TTLockSDKManger.this.isAddIcCard = false;
                    TTLockSDKManger.this.uploadIcCard(Operation.ADD_IC_CARD, cardNumber);
                } else {
                    TTLockSDKManger.this.uploadIcCard(Operation.MODIFY_IC_PERIOD, cardNumber);
                }
            } else if (TTLockSDKManger.this.isAddIcCard) {
                TTLockSDKManger.this.isAddIcCard = false;
                TTLockSDKManger.this.failed(Operation.ADD_IC_CARD, error.getErrorMsg());
            } else {
                TTLockSDKManger.this.failed(Operation.MODIFY_IC_PERIOD, error.getErrorMsg());
            }
        }

        @Override
        public void onSetLockTime(ExtendedBluetoothDevice extendedBluetoothDevice, Error error) {
        }

        @Override
        public void onGetLockTime(ExtendedBluetoothDevice extendedBluetoothDevice, long timestamp, Error error) {
        }

        @Override
        public void onSetDeletePassword(ExtendedBluetoothDevice extendedBluetoothDevice, String password, Error error) {
            if (error == Error.SUCCESS) {
                // The new delete password is kept in curKey and the local store before success is
                // reported.
                TTLockSDKManger.this.curKey.setDeletePwd(password);
                KeyStore.update(TTLockSDKManger.this.curKey);
                TTLockSDKManger.this.success(Operation.SET_DELETE_PASSWORD);
                return;
            }
            TTLockSDKManger.this.failed(Operation.SET_DELETE_PASSWORD, error.getErrorMsg());
        }

        @Override
        public void onAddAdministrator(ExtendedBluetoothDevice extendedBluetoothDevice, String lockVersion, String adminPs, String unlockKey, String adminKeyboardPwd, String deletePwd, String pwdInfo, long timestamp, String aesKeyStr, int specialValue, String modelNumber, String hardwareRevision, String firmwareRevision, Error error) {
            if (error == Error.SUCCESS) {
                final Key key = new Key();
                key.setAccessToken(PrefUtils.getString(TTLockSDKManger.this.mContext, PrefUtils.accessTokenKey));
                key.setAdmin(true);
                key.setLockVersion(lockVersion);
                key.setLockName(extendedBluetoothDevice.getName());
                key.setLockMac(extendedBluetoothDevice.getAddress());
                key.setAdminPs(adminPs);
                key.setUnlockKey(unlockKey);
                key.setAdminKeyboardPwd(adminKeyboardPwd);
                key.setDeletePwd(deletePwd);
                key.setPwdInfo(pwdInfo);
                key.setTimestamp(timestamp);
                key.setAesKeystr(aesKeyStr);
                key.setSpecialValue(specialValue);
                key.setTimezoneRawOffset(TimeZone.getDefault().getOffset(System.currentTimeMillis()));
                key.setModelNumber(modelNumber);
                key.setHardwareRevision(hardwareRevision);
                key.setFirmwareRevision(firmwareRevision);
                // The key is only sent to the server here; it is not written to KeyStore in this
                // method. The result is true only when the reply JSON has no errcode field, and a
                // reply that does not parse leaves it false.
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... voids) {
                        Boolean result = false;
                        try {
                            JSONObject jsonObject = new JSONObject(TTLockApi.initLock(key));
                            if (!jsonObject.has("errcode")) {
                                result = true;
                            } else {
                                jsonObject.getString("description");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return result;
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        // The AsyncTask result is never null here, since doInBackground starts
                        // from false and only ever sets true.
                        if (result.booleanValue()) {
                            if (TTLockSDKManger.this.addAmindCallBack != null) {
                                TTLockSDKManger.this.addAmindCallBack.addSuccess();
                            }
                        } else if (TTLockSDKManger.this.addAmindCallBack != null) {
                            TTLockSDKManger.this.addAmindCallBack.addFailed(TTLockSDKManger.this.mContext.getString(R.string.add_fail_try_again));
                        }
                    }
                }.execute(new Void[0]);
                return;
            }
            // SDK failure: the SDK message goes to the add-admin callback if one is set.
            if (TTLockSDKManger.this.addAmindCallBack != null) {
                TTLockSDKManger.this.addAmindCallBack.addFailed(error.getErrorMsg());
            }
        }

        @Override
        public void onDeleteOneKeyboardPassword(ExtendedBluetoothDevice extendedBluetoothDevice, int battery, String password, Error error) {
            if (error == Error.SUCCESS) {
                TTLockSDKManger.this.success(Operation.DELETE_ONE_KEYBOARDPASSWORD);
            } else {
                TTLockSDKManger.this.failed(Operation.DELETE_ONE_KEYBOARDPASSWORD, error.getErrorMsg());
            }
        }

        @Override
        public void onDeviceDisconnected(ExtendedBluetoothDevice extendedBluetoothDevice) {
            // During a fingerprint or card add, the disconnect before the period write keeps the
            // session state and the dialog open; only the broadcast goes out.
            if (!TTLockSDKManger.this.isAddFingerPaint && !TTLockSDKManger.this.isAddIcCard) {
                // For an admin key the next operation comes from the sync flags: battery unread
                // gives SEARCH_DEVICE_FEATURE; battery read and log fetched gives IDLE; battery
                // read but log not fetched gives GET_OPERATE_LOG. Without a key, or for a user
                // key, the session goes idle.
                if (TTLockSDKManger.this.curKey != null && TTLockSDKManger.this.curKey.isAdmin()) {
                    BleSession session = TTLockSDKManger.this.bleSession;
                    Operation operation = Operation.GET_OPERATE_LOG;
                    if (!TTLockSDKManger.this.isHasGetBattery) {
                        operation = Operation.SEARCH_DEVICE_FEATURE;
                    } else if (TTLockSDKManger.this.isHasGetLog) {
                        operation = Operation.IDLE;
                    }
                    session.setOperation(operation);
                } else {
                    TTLockSDKManger.this.bleSession.setOperation(Operation.IDLE);
                }
                if (TTLockSDKManger.this.operationCallBack != null) {
                    TTLockSDKManger.this.operationCallBack.cancelDialog();
                }
            }
            // Sent for every disconnect, with the device as a parcelable extra under "DEVICE".
            TTLockSDKManger.this.broadcastUpdate("com.example.ttlock.ACTION_BLE_DISCONNECTED", "DEVICE", extendedBluetoothDevice);
        }

        @Override
        public void onSetWristbandKeyToLock(ExtendedBluetoothDevice extendedBluetoothDevice, int electricQuantity, Error error) {
        }

        @Override
        public void onDeviceConnected(ExtendedBluetoothDevice extendedBluetoothDevice) {
            LogUtil2.logError("------------------bleSession.getOperation():" + TTLockSDKManger.this.bleSession.getOperation());
            // The key is looked up again by access token and device address, so it can differ from
            // curKey. Some cases below use this stored copy and others use curKey, which must then
            // refer to the same lock.
            Key keyTemp = KeyStore.findKey(PrefUtils.getString(TTLockSDKManger.this.mContext, PrefUtils.accessTokenKey), extendedBluetoothDevice.getAddress());
            // The SDK's uid is the user's id on the lock cloud, stored by the hub before any
            // connection completes. Integer.valueOf throws on null or non-numeric text.
            int lockId = Integer.valueOf(PrefUtils.getString(TTLockSDKManger.this.mContext, PrefUtils.uidKey)).intValue();
            // Each case sends exactly one SDK command and returns; the matching result arrives in
            // one of the callbacks above.
            switch (TTLockSDKManger.this.bleSession.getOperation()) {
                case UNLOCK:
                case CLICK_UNLOCK:
                    // An unlock for a device without a stored key ends here without any command,
                    // leaving the connection unused.
                    if (keyTemp != null) {
                        if (keyTemp.isAdmin()) {
                            // An admin unlock sends the current time, while a user unlock sends
                            // the key's start and end dates instead.
                            TTLockSDKManger.this.mTTLockAPI.unlockByAdministrator(extendedBluetoothDevice, lockId, keyTemp.getLockVersion(), keyTemp.getAdminPs(), keyTemp.getUnlockKey(), keyTemp.getLockFlagPos(), System.currentTimeMillis(), keyTemp.getAesKeystr(), keyTemp.getTimezoneRawOffset());
                        } else {
                            TTLockSDKManger.this.mTTLockAPI.unlockByUser(extendedBluetoothDevice, lockId, keyTemp.getLockVersion(), keyTemp.getStartDate(), keyTemp.getEndDate(), keyTemp.getUnlockKey(), keyTemp.getLockFlagPos(), keyTemp.getAesKeystr(), keyTemp.getTimezoneRawOffset());
                        }
                        return;
                    }
                    return;
                case ADD_ADMIN:
                    // Adding an admin needs no stored credentials; the lock returns them in
                    // onAddAdministrator.
                    TTLockSDKManger.this.mTTLockAPI.addAdministrator(extendedBluetoothDevice);
                    return;
                case DELETE_ALL_PWD:
                    TTLockSDKManger.this.mTTLockAPI.deleteAllKeyboardPassword(extendedBluetoothDevice, lockId, TTLockSDKManger.this.curKey.getLockVersion(), TTLockSDKManger.this.curKey.getAdminPs(), TTLockSDKManger.this.curKey.getUnlockKey(), TTLockSDKManger.this.curKey.getLockFlagPos(), TTLockSDKManger.this.curKey.getAesKeystr());
                    return;
                case SET_ADMIN_KEYBOARD_PASSWORD:
                    // The password to set comes from the session, and onSetAdminKeyboardPassword
                    // saves the same value into curKey when the lock confirms.
                    TTLockSDKManger.this.mTTLockAPI.setAdminKeyboardPassword(extendedBluetoothDevice, lockId, TTLockSDKManger.this.curKey.getLockVersion(), TTLockSDKManger.this.curKey.getAdminPs(), TTLockSDKManger.this.curKey.getUnlockKey(), TTLockSDKManger.this.curKey.getLockFlagPos(), TTLockSDKManger.this.curKey.getAesKeystr(), TTLockSDKManger.this.bleSession.getPassword());
                    return;
                case SET_DELETE_PASSWORD:
                    TTLockSDKManger.this.mTTLockAPI.setDeletePassword(extendedBluetoothDevice, lockId, TTLockSDKManger.this.curKey.getLockVersion(), TTLockSDKManger.this.curKey.getAdminPs(), TTLockSDKManger.this.curKey.getUnlockKey(), TTLockSDKManger.this.curKey.getLockFlagPos(), TTLockSDKManger.this.curKey.getAesKeystr(), TTLockSDKManger.this.bleSession.getPassword());
                    return;
                case SET_LOCK_TIME:
                    TTLockSDKManger.this.mTTLockAPI.setLockTime(extendedBluetoothDevice, lockId, TTLockSDKManger.this.curKey.getLockVersion(), TTLockSDKManger.this.curKey.getUnlockKey(), System.currentTimeMillis(), TTLockSDKManger.this.curKey.getLockFlagPos(), TTLockSDKManger.this.curKey.getAesKeystr(), keyTemp.getTimezoneRawOffset());
                    return;
                case RESET_KEYBOARD_PASSWORD:
                    TTLockSDKManger.this.mTTLockAPI.resetKeyboardPassword(extendedBluetoothDevice, lockId, TTLockSDKManger.this.curKey.getLockVersion(), TTLockSDKManger.this.curKey.getAdminPs(), TTLockSDKManger.this.curKey.getUnlockKey(), TTLockSDKManger.this.curKey.getLockFlagPos(), TTLockSDKManger.this.curKey.getAesKeystr());
                    return;
                case RESET_EKEY:
                    TTLockSDKManger.this.mTTLockAPI.resetEKey(extendedBluetoothDevice, lockId, TTLockSDKManger.this.curKey.getLockVersion(), TTLockSDKManger.this.curKey.getAdminPs(), TTLockSDKManger.this.curKey.getLockFlagPos() + 1, TTLockSDKManger.this.curKey.getAesKeystr());
                    return;
                case RESET_LOCK:
                    TTLockSDKManger.this.mTTLockAPI.resetLock(extendedBluetoothDevice, lockId, TTLockSDKManger.this.curKey.getLockVersion(), TTLockSDKManger.this.curKey.getAdminPs(), TTLockSDKManger.this.curKey.getUnlockKey(), TTLockSDKManger.this.curKey.getLockFlagPos() + 1, TTLockSDKManger.this.curKey.getAesKeystr());
                    return;
                case GET_LOCK_TIME:
                    TTLockSDKManger.this.mTTLockAPI.getLockTime(extendedBluetoothDevice, TTLockSDKManger.this.curKey.getLockVersion(), TTLockSDKManger.this.curKey.getAesKeystr(), keyTemp.getTimezoneRawOffset());
                    return;
                case MODIFY_FR_PERIOD:
                    // The fingerprint number is parsed back from the text stored in the session
                    // bean, and the period is the session's start and end dates.
                    TTLockSDKManger.this.mTTLockAPI.modifyFingerPrintPeriod(extendedBluetoothDevice, lockId, keyTemp.getLockVersion(), keyTemp.getAdminPs(), keyTemp.getUnlockKey(), keyTemp.getLockFlagPos(), Long.valueOf(TTLockSDKManger.this.bleSession.getFingerPrintBean().getFingerprintNumber()).longValue(), TTLockSDKManger.this.bleSession.getStartDate(), TTLockSDKManger.this.bleSession.getEndDate(), keyTemp.getAesKeystr(), -1);
                    return;
                case MODIFY_IC_PERIOD:
                    // Same as the fingerprint period write, but with the card number from the
                    // session's card bean.
                    TTLockSDKManger.this.mTTLockAPI.modifyICPeriod(extendedBluetoothDevice, lockId, keyTemp.getLockVersion(), keyTemp.getAdminPs(), keyTemp.getUnlockKey(), keyTemp.getLockFlagPos(), Long.valueOf(TTLockSDKManger.this.bleSession.getIcCardBean().getCardNumber()).longValue(), TTLockSDKManger.this.bleSession.getStartDate(), TTLockSDKManger.this.bleSession.getEndDate(), keyTemp.getAesKeystr(), -1);
                    return;
                case SEARCH_DEVICE_FEATURE:
                    // Used by the admin sync chain; the reply stores the battery and ends the
                    // chain in onSearchDeviceFeature.
                    TTLockSDKManger.this.mTTLockAPI.searchDeviceFeature(extendedBluetoothDevice, lockId, keyTemp.getLockVersion(), keyTemp.getAdminPs(), keyTemp.getUnlockKey(), keyTemp.getLockFlagPos(), keyTemp.getAesKeystr());
                    return;
                case GET_OPERATE_LOG:
                    // Log reads pass curKey's version and AES key with the stored key's time zone
                    // offset.
                    TTLockSDKManger.this.mTTLockAPI.getOperateLog(extendedBluetoothDevice, TTLockSDKManger.this.curKey.getLockVersion(), TTLockSDKManger.this.curKey.getAesKeystr(), keyTemp.getTimezoneRawOffset());
                    return;
                case LOCKCAR_UP:
                    if (keyTemp.isAdmin()) {
                        TTLockSDKManger.this.mTTLockAPI.lockByAdministrator(extendedBluetoothDevice, 0, keyTemp.getLockVersion(), keyTemp.getAdminPs(), keyTemp.getUnlockKey(), keyTemp.getLockFlagPos(), keyTemp.getAesKeystr());
                    } else {
                        TTLockSDKManger.this.mTTLockAPI.lockByUser(extendedBluetoothDevice, 0, keyTemp.getLockVersion(), keyTemp.getStartDate(), keyTemp.getEndDate(), keyTemp.getUnlockKey(), keyTemp.getLockFlagPos(), keyTemp.getAesKeystr(), keyTemp.getTimezoneRawOffset());
                    }
                    return;
                // Lowering goes through the same unlock commands as UNLOCK, with the admin or user
                // form chosen by the stored key.
                case LOCKCAR_DOWN:
                    if (keyTemp.isAdmin()) {
                        TTLockSDKManger.this.mTTLockAPI.unlockByAdministrator(extendedBluetoothDevice, lockId, keyTemp.getLockVersion(), keyTemp.getAdminPs(), keyTemp.getUnlockKey(), keyTemp.getLockFlagPos(), System.currentTimeMillis(), keyTemp.getAesKeystr(), keyTemp.getTimezoneRawOffset());
                    } else {
                        TTLockSDKManger.this.mTTLockAPI.unlockByUser(extendedBluetoothDevice, lockId, keyTemp.getLockVersion(), keyTemp.getStartDate(), keyTemp.getEndDate(), keyTemp.getUnlockKey(), keyTemp.getLockFlagPos(), keyTemp.getAesKeystr(), keyTemp.getTimezoneRawOffset());
                    }
                    return;
                case DELETE_ONE_KEYBOARDPASSWORD:
                    // The password to remove comes from the session.
                    TTLockSDKManger.this.mTTLockAPI.deleteOneKeyboardPassword(extendedBluetoothDevice, lockId, keyTemp.getLockVersion(), keyTemp.getAdminPs(), keyTemp.getUnlockKey(), keyTemp.getLockFlagPos(), 0, TTLockSDKManger.this.bleSession.getPassword(), keyTemp.getAesKeystr());
                    return;
                case ADD_FINGER_PRINT:
                    TTLockSDKManger.this.mTTLockAPI.addFingerPrint(extendedBluetoothDevice, lockId, keyTemp.getLockVersion(), keyTemp.getAdminPs(), keyTemp.getUnlockKey(), keyTemp.getLockFlagPos(), keyTemp.getAesKeystr());
                    return;
                case DELETE_FINGER_PRINT:
                    TTLockSDKManger.this.mTTLockAPI.deleteFingerPrint(extendedBluetoothDevice, lockId, keyTemp.getLockVersion(), keyTemp.getAdminPs(), keyTemp.getUnlockKey(), keyTemp.getLockFlagPos(), Long.valueOf(TTLockSDKManger.this.bleSession.getFingerPrintBean().getFingerprintNumber()).longValue(), keyTemp.getAesKeystr());
                    return;
                case CLEAR_FINGER_PRINT:
                    TTLockSDKManger.this.mTTLockAPI.clearFingerPrint(extendedBluetoothDevice, lockId, keyTemp.getLockVersion(), keyTemp.getAdminPs(), keyTemp.getUnlockKey(), keyTemp.getLockFlagPos(), keyTemp.getAesKeystr());
                    return;
                case ADD_IC_CARD:
                    TTLockSDKManger.this.mTTLockAPI.addICCard(extendedBluetoothDevice, lockId, keyTemp.getLockVersion(), keyTemp.getAdminPs(), keyTemp.getUnlockKey(), keyTemp.getLockFlagPos(), keyTemp.getAesKeystr());
                    return;
                case DELETE_IC_CARD:
                    TTLockSDKManger.this.mTTLockAPI.deleteICCard(extendedBluetoothDevice, lockId, keyTemp.getLockVersion(), keyTemp.getAdminPs(), keyTemp.getUnlockKey(), keyTemp.getLockFlagPos(), Long.valueOf(TTLockSDKManger.this.bleSession.getIcCardBean().getCardNumber()).longValue(), keyTemp.getAesKeystr());
                    return;
                case CLEAR_IC_CARD:
                    TTLockSDKManger.this.mTTLockAPI.clearICCard(extendedBluetoothDevice, lockId, keyTemp.getLockVersion(), keyTemp.getAdminPs(), keyTemp.getUnlockKey(), keyTemp.getLockFlagPos(), keyTemp.getAesKeystr());
                    return;
                // IDLE and CLICK_UNLOCK, among other operations, fall here with no command sent.
                default:
                    return;
            }
        }

        @Override
        public void onReadDeviceInfo(ExtendedBluetoothDevice extendedBluetoothDevice, String modelNumber, String hardwareRevision, String firmwareRevision, String nbNodeId, String nbCardNumber) {
        }

        @Override
        public void onClearFingerPrint(ExtendedBluetoothDevice extendedBluetoothDevice, int battery, Error error) {
            // Clearing fingerprints works like clearing IC cards: battery first, then one server
            // delete per id in the session list, started without waiting for the replies.
            TTLockSDKManger.this.curKey.setBattery(battery);
            TTLockSDKManger.this.uploadElectrivQuantity(battery);
            if (error == Error.SUCCESS) {
                for (final Integer intValue : TTLockSDKManger.this.bleSession.getOperationList()) {
                    new AsyncTask<Void, Void, String>() {
                        @Override
                        protected String doInBackground(Void... params) {
                            return TTLockApi.deleteFingerprint(TTLockSDKManger.this.curKey.getLockId(), intValue.intValue());
                        }

                        @Override
                        protected void onPostExecute(String s) {
                        }
                    }.execute(new Void[0]);
                }
                TTLockSDKManger.this.success(Operation.CLEAR_FINGER_PRINT);
                return;
            }
            TTLockSDKManger.this.failed(Operation.CLEAR_FINGER_PRINT, error.getErrorMsg());
        }

        @Override
        public void onScreenPasscodeOperate(ExtendedBluetoothDevice extendedBluetoothDevice, int operateType, int specialValue, Error error) {
        }

        @Override
        public void onAddKeyboardPassword(ExtendedBluetoothDevice extendedBluetoothDevice, int battery, String password, long addDate, long endDate, Error error) {
        }

        @Override
        public void onFingerPrintCollection(ExtendedBluetoothDevice extendedBluetoothDevice, int progress, Error error) {
        }

        @Override
        public void onModifyFingerPrintPeriod(ExtendedBluetoothDevice extendedBluetoothDevice, int battery, long fingerPrintNumber, long startDate, long endDate, Error error) {
            // The battery is recorded before the error check, as for the other fingerprint
            // replies.
            TTLockSDKManger.this.curKey.setBattery(battery);
            TTLockSDKManger.this.uploadElectrivQuantity(battery);
            if (error == Error.SUCCESS) {
                // The flag picks which operation the upload reports and is cleared on both
                // outcomes.
                if (TTLockSDKManger.this.isAddFingerPaint) {
                    TTLockSDKManger.this.isAddFingerPaint = false;
                    TTLockSDKManger.this.uploadFingerPaint(Operation.ADD_FINGER_PRINT, fingerPrintNumber);
                } else {
                    TTLockSDKManger.this.uploadFingerPaint(Operation.MODIFY_FR_PERIOD, fingerPrintNumber);
                }
            } else if (TTLockSDKManger.this.isAddFingerPaint) {
                TTLockSDKManger.this.isAddFingerPaint = false;
                TTLockSDKManger.this.failed(Operation.ADD_FINGER_PRINT, error.getErrorMsg());
            } else {
                TTLockSDKManger.this.failed(Operation.MODIFY_FR_PERIOD, error.getErrorMsg());
            }
        }

        @Override
        public void onModifyKeyboardPassword(ExtendedBluetoothDevice extendedBluetoothDevice, int battery, String oldPassword, String newPassword, Error error) {
        }

        @Override
        public void onSetWristbandKeyToDev(Error error) {
        }

        @Override
        public void onSetWristbandKeyRssi(Error error) {
        }

        @Override
        public void onModifyAutoLockTime(ExtendedBluetoothDevice extendedBluetoothDevice, int battery, int second, Error error) {
        }

        @Override
        public void onSearchAutoLockTime(ExtendedBluetoothDevice extendedBluetoothDevice, int battery, int currentTime, int second, int minSecond, Error error) {
        }

        @Override
        public void onLock(ExtendedBluetoothDevice extendedBluetoothDevice, int battery, Error error) {
        }

        @Override
        public void onSearchBicycleStatus(ExtendedBluetoothDevice extendedBluetoothDevice, int battery, int status, Error error) {
        }

        @Override
        public void onRecoveryData(ExtendedBluetoothDevice extendedBluetoothDevice, int type, Error error) {
        }

        @Override
        public void onSearchDeviceFeature(ExtendedBluetoothDevice extendedBluetoothDevice, int battery, int deviceFeature, Error error) {
            // The battery reply closes the admin sync chain: the value is stored and uploaded, the
            // flag is set and the session goes idle, whatever error came with it.
            TTLockSDKManger.this.curKey.setBattery(battery);
            TTLockSDKManger.this.uploadElectrivQuantity(battery);
            TTLockSDKManger.this.isHasGetBattery = true;
            TTLockSDKManger.this.bleSession.setOperation(Operation.IDLE);
        }

        @Override
        public void onEnterDFUMode(ExtendedBluetoothDevice extendedBluetoothDevice, Error error) {
        }

        @Override
        public void onFoundDevice(ExtendedBluetoothDevice extendedBluetoothDevice) {
            // Every found device is broadcast first; only devices with a stored key for the
            // current access token go on to the switch.
            LogUtil2.logError("------------------onFoundDevice:" + TTLockSDKManger.this.bleSession.getOperation());
            TTLockSDKManger.this.broadcastUpdate("com.example.ttlock.ACTION_BLE_DEVICE", "DEVICE", extendedBluetoothDevice);
            String accessToken = PrefUtils.getString(TTLockSDKManger.this.mContext, PrefUtils.accessTokenKey);
            try {
                Key keyTemp = KeyStore.findKey(accessToken, extendedBluetoothDevice.getAddress());
                if (keyTemp != null) {
                    switch (TTLockSDKManger.this.bleSession.getOperation()) {
                        case IDLE:
                            // An admin that has not synced the operation log yet fetches it first
                            if (!TTLockSDKManger.this.isHasGetLog && TTLockSDKManger.this.curKey != null && TTLockSDKManger.this.curKey.isAdmin() && extendedBluetoothDevice.getAddress().equals(TTLockSDKManger.this.curKey.getLockMac())) {
                                TTLockSDKManger.this.bleSession.setOperation(Operation.GET_OPERATE_LOG);
                                TTLockSDKManger.this.mTTLockAPI.connect(extendedBluetoothDevice);
                                // The address is stored after connecting, so any later scan
                                // results seen while the session is in GET_OPERATE_LOG match this
                                // lock in the case group below.
                                TTLockSDKManger.this.bleSession.setLockmac(TTLockSDKManger.this.curKey.getLockMac());
                            }
                            break;
                        case UNLOCK:
                            // An unlock connects to any keyed device that is found, without
                            // comparing its address to the session's lock address.
                            TTLockSDKManger.this.mTTLockAPI.connect(extendedBluetoothDevice);
                            break;
                        case ADD_ADMIN:
                        case DELETE_ALL_PWD:
                        case SET_ADMIN_KEYBOARD_PASSWORD:
                        case SET_DELETE_PASSWORD:
                        case SET_LOCK_TIME:
                        case RESET_KEYBOARD_PASSWORD:
                        case RESET_EKEY:
                        case RESET_LOCK:
                        case GET_LOCK_TIME:
                        case MODIFY_FR_PERIOD:
                        case MODIFY_IC_PERIOD:
                        case SEARCH_DEVICE_FEATURE:
                        case GET_OPERATE_LOG:
                            // These operations connect only to the lock whose address was stored
                            // in the session, so that address must be set before scanning.
                            if (extendedBluetoothDevice.getAddress().equals(TTLockSDKManger.this.bleSession.getLockmac())) {
                                TTLockSDKManger.this.mTTLockAPI.connect(extendedBluetoothDevice);
                            }
                            break;
                        // Operations not listed, for example CLICK_UNLOCK or ADD_FINGER_PRINT, do
                        // not connect from here.
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Receives success and failure reports and cancelDialog; while it is null, those reports are
     * dropped.
     */
    private OperationCallBack operationCallBack;

    /**
     * Private so that the only instance is the one held by SingletonHolder.
     */
    private TTLockSDKManger() {
    }

    /**
     * With a non-null key, the parcelable is put in a bundle under that key, which is cast to
     * String, so callers pass a String. With a null key, the intent carries no extras.
     */
    private <K, V extends Parcelable> void broadcastUpdate(String action, K key, V parcelable) {
        Intent intent = new Intent(action);
        if (key != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable((String) key, parcelable);
            intent.putExtras(bundle);
        }
        this.mContext.sendBroadcast(intent);
    }

    /**
     * Failure reports are dropped when no operation callback is set.
     */
    private void failed(Operation operation, String des) {
        if (this.operationCallBack != null) {
            this.operationCallBack.onOperationFailed(operation, des);
        }
    }

    /**
     * Returns the holder's instance; the JVM creates it once, the first time the holder class is
     * used.
     */
    public static final TTLockSDKManger getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private void initGreenDao() {
        // Opens the writable "ttlock.db" database through the DevOpenHelper, using the SDK
        // application instance as context, and takes the key DAO from a new session.
        this.daoSession = new DaoMaster(new DaoMaster.DevOpenHelper(SdkApplication.getInstance(), "ttlock.db", null).getWritableDb()).newSession();
        this.keyDao = this.daoSession.getKeyDao();
    }

    private void initTTLock() {
        // Needs mContext, which is why init sets the context before calling this.
        this.mTTLockAPI = new TTLockAPI(this.mContext, this.mTTLockCallback);
    }

    private void success(Operation operation) {
        if (this.operationCallBack != null) {
            this.operationCallBack.onOperationSuccess(operation);
        }
    }

    /**
     * Battery values below 5 are not uploaded: for example 3 is skipped while 80 starts a
     * background update. The second log line runs as soon as the task is started, before the
     * server answers.
     */
    private void uploadElectrivQuantity(final int quantity) {
        if (quantity >= 5) {
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... voids) {
                    return TTLockApi.updateElectricQuantity(TTLockSDKManger.this.curKey.getLockId(), quantity);
                }

                @Override
                protected void onPostExecute(String result) {
                    LogUtil2.logError("---------上传结果:" + result);
                }
            }.execute(new Void[0]);
            LogUtil2.logError("上传电量：" + quantity);
        }
    }

    /**
     * The fingerprint number arrives as the task parameter; the nickname and both dates are read
     * from the session when the task runs.
     */
    private void uploadFingerPaint(final Operation operation, long fingerId) {
        new AsyncTask<Long, Void, String>() {
            @Override
            protected String doInBackground(Long... params) {
                return TTLockApi.addFingerprint(TTLockSDKManger.this.curKey.getLockId(), params[0] + "", TTLockSDKManger.this.bleSession.getNikename(), TTLockSDKManger.this.bleSession.getStartDate(), TTLockSDKManger.this.bleSession.getEndDate());
            }

            @Override
            protected void onPostExecute(String result) {
                // A reply containing the text fingerprintId counts as success. When it also parses
                // as JSON, the nickname is cached under the key built from the lock id and the
                // returned id, for example fingerprintId 7 on lock 42 gives
                // CacheKeys.fingerprintKey(42, 7). A parse error still reports success.
                if (result.contains("fingerprintId")) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.has("fingerprintId")) {
                            PreferenceHelper.getInstance().putValue(CacheKeys.fingerprintKey(TTLockSDKManger.this.curKey.getLockId(), jsonObject.getInt("fingerprintId")), (Object) TTLockSDKManger.this.bleSession.getNikename());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    TTLockSDKManger.this.success(operation);
                    return;
                }
                // Any other reply is reported as a failed add with a fixed text resource, under
                // whichever operation the caller passed.
                TTLockSDKManger.this.failed(operation, TTLockSDKManger.this.mContext.getString(R.string.add_fail_try_again));
            }
        }.execute(new Long[]{Long.valueOf(fingerId)});
    }

    /**
     * Mirrors uploadFingerPaint for IC cards: the card number is the task parameter, and success
     * depends on the text cardId appearing in the reply.
     */
    private void uploadIcCard(final Operation operation, long cardNumber) {
        new AsyncTask<Long, Void, String>() {
            @Override
            protected String doInBackground(Long... params) {
                return TTLockApi.addIdentityCard(TTLockSDKManger.this.curKey.getLockId(), params[0] + "", TTLockSDKManger.this.bleSession.getNikename(), TTLockSDKManger.this.bleSession.getStartDate(), TTLockSDKManger.this.bleSession.getEndDate());
            }

            @Override
            protected void onPostExecute(String result) {
                // When the reply parses, the card's nickname is cached under CacheKeys.icCardKey
                // with the lock id and returned card id; a parse error still leads to success.
                if (result.contains("cardId")) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.has("cardId")) {
                            PreferenceHelper.getInstance().putValue(CacheKeys.icCardKey(TTLockSDKManger.this.curKey.getLockId(), jsonObject.getInt("cardId")), (Object) TTLockSDKManger.this.bleSession.getNikename());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    TTLockSDKManger.this.success(operation);
                    return;
                }
                TTLockSDKManger.this.failed(operation, TTLockSDKManger.this.mContext.getString(R.string.add_fail_try_again));
            }
        }.execute(new Long[]{Long.valueOf(cardNumber)});
    }

    /**
     * The upload result is not checked: after the server call, the session always moves to
     * SEARCH_DEVICE_FEATURE, reconnects to curKey's lock and reports GET_OPERATE_LOG success.
     */
    private void uploadOperateLog(final String log) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                LogUtil2.logError("---------上传:" + log);
                return TTLockApi.uploadRecords(TTLockSDKManger.this.curKey.getLockId(), log);
            }

            @Override
            protected void onPostExecute(String result) {
                TTLockSDKManger.this.bleSession.setOperation(Operation.SEARCH_DEVICE_FEATURE);
                TTLockSDKManger.getInstance().mTTLockAPI.connect(TTLockSDKManger.this.curKey.getLockMac());
                if (TTLockSDKManger.this.operationCallBack != null) {
                    TTLockSDKManger.this.operationCallBack.onOperationSuccess(Operation.GET_OPERATE_LOG);
                }
            }
        }.execute(new Void[0]);
    }

    /**
     * Sends the unlock outcome, time and battery to the server; the reply is ignored.
     */
    private void uploadUnlockLog(final boolean success, final long unlockTime, final int battery) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return TTLockApi.uploadUnlockRecord(TTLockSDKManger.this.curKey.getLockId(), success, unlockTime, battery);
            }

            @Override
            protected void onPostExecute(String result) {
            }
        }.execute(new Void[0]);
    }

    /**
     * Removes curKey on the server by its key id. Only a reply containing "none error message"
     * deletes it locally, clears curKey and reports RESET_LOCK success. Afterwards curKey is null,
     * so a new key must be set before any callback that reads it.
     */
    public void deleteCurKey() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return TTLockApi.deleteKey(TTLockSDKManger.this.curKey.getKeyId());
            }

            @Override
            protected void onPostExecute(String s) {
                if (s.contains("none error message")) {
                    KeyStore.delete(TTLockSDKManger.this.curKey);
                    TTLockSDKManger.this.curKey = null;
                    TTLockSDKManger.this.success(Operation.RESET_LOCK);
                    return;
                }
                TTLockSDKManger.this.failed(Operation.RESET_LOCK, TTLockSDKManger.this.mContext.getString(R.string.delete_failed_try_again));
            }
        }.execute(new Void[0]);
    }

    /**
     * The server delete for one fingerprint; success depends on the reply containing "none error
     * message", and any other reply is reported with a fixed text resource.
     */
    public void deleteFingerPrint(final int lockId, final int fingerPrintId) {
        new AsyncTask<Integer, Void, String>() {
            @Override
            protected String doInBackground(Integer... params) {
                return TTLockApi.deleteFingerprint(lockId, fingerPrintId);
            }

            @Override
            protected void onPostExecute(String s) {
                if (s.contains("none error message")) {
                    TTLockSDKManger.this.success(Operation.DELETE_FINGER_PRINT);
                    return;
                }
                TTLockSDKManger.this.failed(Operation.DELETE_FINGER_PRINT, TTLockSDKManger.this.mContext.getString(R.string.delete_failed_try_again));
            }
        }.execute(new Integer[0]);
    }

    public AddAmindCallBack getAddAmindCallBack() {
        return this.addAmindCallBack;
    }

    public DaoSession getDaoSession() {
        return this.daoSession;
    }

    public OperationCallBack getOperationCallBack() {
        return this.operationCallBack;
    }

    /**
     * The order matters: the context has to exist before the SDK API is created. The database is
     * opened from the application instance, and auto-unlock ends up off after every init.
     */
    public void init() {
        this.mContext = SdkApplication.getInstance().getApplicationContext();
        this.keys = new ArrayList<>();
        initTTLock();
        initGreenDao();
        stopAutoUnLock();
    }

    public boolean isHasGetBattery() {
        return this.isHasGetBattery;
    }

    public boolean isHasGetLog() {
        return this.isHasGetLog;
    }

    public boolean isShouldShowToast() {
        return this.isShouldShowToast;
    }

    /**
     * The server delete for one IC card, judged by the same "none error message" text as the other
     * deletes.
     */
    public void onDeleteIcCard(final int lockId, final int cardId) {
        new AsyncTask<Integer, Void, String>() {
            @Override
            protected String doInBackground(Integer... params) {
                return TTLockApi.deleteIdentityCard(lockId, cardId);
            }

            @Override
            protected void onPostExecute(String s) {
                if (s.contains("none error message")) {
                    TTLockSDKManger.this.success(Operation.DELETE_IC_CARD);
                    return;
                }
                TTLockSDKManger.this.failed(Operation.DELETE_IC_CARD, TTLockSDKManger.this.mContext.getString(R.string.delete_failed_try_again));
            }
        }.execute(new Integer[0]);
    }

    /**
     * Only the two callbacks are dropped; the SDK API, session, current key and flags stay as they
     * are.
     */
    public void release() {
        this.addAmindCallBack = null;
        this.operationCallBack = null;
    }

    public void setAddAmindCallBack(AddAmindCallBack addAmindCallBack2) {
        this.addAmindCallBack = addAmindCallBack2;
    }

    /**
     * Lets callers restart the admin sync: with both flags false, the next idle scan of the admin
     * lock fetches the log and then reads the battery.
     */
    public void setHasGetBattery(boolean hasGetBattery) {
        this.isHasGetBattery = hasGetBattery;
    }

    public void setHasGetLog(boolean hasGetLog) {
        this.isHasGetLog = hasGetLog;
    }

    public void setOperationCallBack(OperationCallBack operationCallBack2) {
        this.operationCallBack = operationCallBack2;
    }

    /**
     * Arms the one-time failure report for an empty operation log.
     */
    public void setShouldShowToast(boolean shouldShowToast) {
        this.isShouldShowToast = shouldShowToast;
    }

    public void startAutoUnLock() {
        this.isAutoUnLock = true;
    }

    public void stopAutoUnLock() {
        this.isAutoUnLock = false;
    }

    /**
     * Holds the single instance, so it is created only when getInstance is first called.
     */
    private static class SingletonHolder {
        private static final TTLockSDKManger INSTANCE = new TTLockSDKManger();
    }
}
