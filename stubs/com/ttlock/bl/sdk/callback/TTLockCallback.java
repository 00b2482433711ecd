// Stand-in for the TTLock Bluetooth SDK v2, which can't be had here: the callbacks through which
// TTLockAPI reports what the lock did. error is Error.SUCCESS or the lock's refusal.
package com.ttlock.bl.sdk.callback;

import com.ttlock.bl.sdk.entity.Error;
import com.ttlock.bl.sdk.scanner.ExtendedBluetoothDevice;

/**
 * Declares every answer the lock side can give, but the TTLockAPI stub beside it calls only some
 * of them. It never calls onFingerPrintCollection, onResetKeyboardPasswordProgress,
 * onReadDeviceInfo, onGetLockVersion, onAddKeyboardPassword, onModifyKeyboardPassword, the
 * three-argument onLock, or the wristband, auto-lock, bicycle, recovery and DFU callbacks. Code in
 * those methods is therefore never run by the stub.
 */
public interface TTLockCallback {

    void onUnlock(ExtendedBluetoothDevice extendedBluetoothDevice, int uid, int uniqueId, long unlockTime, Error error);

    void onLock(ExtendedBluetoothDevice extendedBluetoothDevice, int battery, int uid, int uniqueId, long lockTime, Error error);

    void onResetKeyboardPassword(ExtendedBluetoothDevice extendedBluetoothDevice, String pwdInfo, long timestamp, Error error);

    void onResetKeyboardPasswordProgress(ExtendedBluetoothDevice extendedBluetoothDevice, int step, Error error);

    void onResetLock(ExtendedBluetoothDevice extendedBluetoothDevice, Error error);

    void onSetLockName(ExtendedBluetoothDevice extendedBluetoothDevice, String name, Error error);

    void onResetEKey(ExtendedBluetoothDevice extendedBluetoothDevice, int electricQuantity, Error error);

    void onGetLockVersion(ExtendedBluetoothDevice extendedBluetoothDevice, int protocolType, int protocolVersion, int scene, int groupId, int org, Error error);

    void onSetAdminKeyboardPassword(ExtendedBluetoothDevice extendedBluetoothDevice, String password, Error error);

    void onDeleteAllKeyboardPassword(ExtendedBluetoothDevice extendedBluetoothDevice, Error error);

    void onGetOperateLog(ExtendedBluetoothDevice extendedBluetoothDevice, String record, Error error);

    void onSetMaxNumberOfKeyboardPassword(ExtendedBluetoothDevice extendedBluetoothDevice, int maxNumber, Error error);

    void onClearICCard(ExtendedBluetoothDevice extendedBluetoothDevice, int battery, Error error);

    void onAddFingerPrint(ExtendedBluetoothDevice extendedBluetoothDevice, int battery, int progress, long fingerPrintNumber, Error error);

    void onAddICCard(ExtendedBluetoothDevice extendedBluetoothDevice, int battery, int progress, long cardNumber, Error error);

    void onDeleteFingerPrint(ExtendedBluetoothDevice extendedBluetoothDevice, int battery, long fingerPrintNumber, Error error);

    void onDeleteICCard(ExtendedBluetoothDevice extendedBluetoothDevice, int battery, long cardNumber, Error error);

    void onModifyICCardPeriod(ExtendedBluetoothDevice extendedBluetoothDevice, int battery, long cardNumber, long startDate, long endDate, Error error);

    void onSetLockTime(ExtendedBluetoothDevice extendedBluetoothDevice, Error error);

    void onGetLockTime(ExtendedBluetoothDevice extendedBluetoothDevice, long timestamp, Error error);

    void onSetDeletePassword(ExtendedBluetoothDevice extendedBluetoothDevice, String password, Error error);

    void onAddAdministrator(ExtendedBluetoothDevice extendedBluetoothDevice, String lockVersion, String adminPs, String unlockKey, String adminKeyboardPwd, String deletePwd, String pwdInfo, long timestamp, String aesKeyStr, int specialValue, String modelNumber, String hardwareRevision, String firmwareRevision, Error error);

    void onDeleteOneKeyboardPassword(ExtendedBluetoothDevice extendedBluetoothDevice, int battery, String password, Error error);

    void onDeviceDisconnected(ExtendedBluetoothDevice extendedBluetoothDevice);

    void onSetWristbandKeyToLock(ExtendedBluetoothDevice extendedBluetoothDevice, int electricQuantity, Error error);

    void onDeviceConnected(ExtendedBluetoothDevice extendedBluetoothDevice);

    void onReadDeviceInfo(ExtendedBluetoothDevice extendedBluetoothDevice, String modelNumber, String hardwareRevision, String firmwareRevision, String nbNodeId, String nbCardNumber);

    void onClearFingerPrint(ExtendedBluetoothDevice extendedBluetoothDevice, int battery, Error error);

    void onScreenPasscodeOperate(ExtendedBluetoothDevice extendedBluetoothDevice, int operateType, int specialValue, Error error);

    void onAddKeyboardPassword(ExtendedBluetoothDevice extendedBluetoothDevice, int battery, String password, long addDate, long endDate, Error error);

    void onFingerPrintCollection(ExtendedBluetoothDevice extendedBluetoothDevice, int progress, Error error);

    void onModifyFingerPrintPeriod(ExtendedBluetoothDevice extendedBluetoothDevice, int battery, long fingerPrintNumber, long startDate, long endDate, Error error);

    void onModifyKeyboardPassword(ExtendedBluetoothDevice extendedBluetoothDevice, int battery, String oldPassword, String newPassword, Error error);

    void onSetWristbandKeyToDev(Error error);

    void onSetWristbandKeyRssi(Error error);

    void onModifyAutoLockTime(ExtendedBluetoothDevice extendedBluetoothDevice, int battery, int second, Error error);

    void onSearchAutoLockTime(ExtendedBluetoothDevice extendedBluetoothDevice, int battery, int currentTime, int second, int minSecond, Error error);

    void onLock(ExtendedBluetoothDevice extendedBluetoothDevice, int battery, Error error);

    void onSearchBicycleStatus(ExtendedBluetoothDevice extendedBluetoothDevice, int battery, int status, Error error);

    void onRecoveryData(ExtendedBluetoothDevice extendedBluetoothDevice, int type, Error error);

    void onSearchDeviceFeature(ExtendedBluetoothDevice extendedBluetoothDevice, int battery, int deviceFeature, Error error);

    void onEnterDFUMode(ExtendedBluetoothDevice extendedBluetoothDevice, Error error);

    void onFoundDevice(ExtendedBluetoothDevice extendedBluetoothDevice);
}
