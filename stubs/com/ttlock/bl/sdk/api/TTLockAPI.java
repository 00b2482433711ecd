// Stand-in for the TTLock Bluetooth SDK v2, which can't be had here. A lock is a device: the run
// places locks within reach of the phone (placeLock: a factory-fresh lock in setting mode, as it
// comes out of the box; takeLockAway), and this class plays their side of the Bluetooth link.
// A scan reports every lock in reach and not connected, once a second. connect() opens a link and
// answers onDeviceConnected (posted, so the caller may set up its operation right after calling
// connect); each command is checked against what the lock handed out when its administrator was
// added and answered through its callback; the lock drops an idle link after LINK_IDLE_MS
// (onDeviceDisconnected). A lock out of reach answers nothing, and the connect gives up after
// CONNECT_TIMEOUT_MS with onDeviceDisconnected. All callbacks run on the main thread.
package com.ttlock.bl.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ttlock.bl.sdk.callback.TTLockCallback;
import com.ttlock.bl.sdk.entity.Error;
import com.ttlock.bl.sdk.scanner.ExtendedBluetoothDevice;

import java.security.SecureRandom;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Plays the locks' side in memory rather than over a Bluetooth radio. Every lock lives in one
 * static map keyed by address, shared by all instances, and a lock's link field names the instance
 * that holds it. A later connect from another instance takes the lock over, and the first
 * instance's pending idle timer then drops nothing. Each command finds the linked lock, compares
 * the credentials it is given with those this class generated in addAdministrator, changes the
 * lock's fields and posts the answer on the main looper.
 */
public class TTLockAPI {
    public static final long SCAN_INTERVAL_MS = 1000;
    public static final long LINK_IDLE_MS = 2000;
    public static final long CONNECT_TIMEOUT_MS = 5000;

    private static final Map<String, Lock> locksInReach = new LinkedHashMap<>();
    private static final SecureRandom random = new SecureRandom();

    private final TTLockCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean scanning;

    private final Runnable scanTick = new Runnable() {
        @Override
        public void run() {
            if (!scanning) {
                return;
            }
            for (Lock lock : locksInReach.values().toArray(new Lock[0])) {
                if (lock.link == null) {
                    callback.onFoundDevice(lock.device());
                }
            }
            handler.postDelayed(this, SCAN_INTERVAL_MS);
        }
    };

    /**
     * The context is neither kept nor used, so no Bluetooth adapter is ever reached, unlike the
     * SDK, which works the phone's Bluetooth through it.
     */
    public TTLockAPI(Context context, TTLockCallback callback) {
        this.callback = callback;
    }

    // ---- the run's side: locks coming into and out of reach

    /**
     * A new lock, in setting mode and without administrator, comes within reach.
     */
    public static synchronized ExtendedBluetoothDevice placeLock(String address, String name) {
        // Only this stub has a way to make a lock appear; the SDK learns of locks from the radio.
        // Placing a lock at an address already in reach replaces the earlier lock and all its
        // state.
        Lock lock = new Lock(address, name);
        locksInReach.put(address, lock);
        return lock.device();
    }

    public static synchronized void takeLockAway(String address) {
        Lock lock = locksInReach.remove(address);
        if (lock != null && lock.link != null) {
            lock.link.dropLink(lock);
        }
    }

    public static synchronized void takeAllLocksAway() {
        for (String address : locksInReach.keySet().toArray(new String[0])) {
            takeLockAway(address);
        }
    }

    // ---- scanning and connecting

    public void startBTDeviceScan() {
        if (!scanning) {
            scanning = true;
            handler.post(scanTick);
        }
    }

    public void stopBTDeviceScan() {
        scanning = false;
        handler.removeCallbacks(scanTick);
    }

    public void connect(ExtendedBluetoothDevice device) {
        connect(device.getAddress());
    }

    public void connect(final String address) {
        final Lock lock = locksInReach.get(address);
        if (lock == null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.onDeviceDisconnected(new ExtendedBluetoothDevice(null, address, false));
                }
            }, CONNECT_TIMEOUT_MS);
            return;
        }
        // An open link is reported as connected again.
        lock.link = this;
        keepAlive(lock);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (lock.link == TTLockAPI.this) {
                    callback.onDeviceConnected(lock.device());
                }
            }
        });
    }

    private void keepAlive(final Lock lock) {
        handler.removeCallbacks(lock.idle);
        lock.idle = new Runnable() {
            @Override
            public void run() {
                dropLink(lock);
            }
        };
        handler.postDelayed(lock.idle, LINK_IDLE_MS);
    }

    private void dropLink(Lock lock) {
        handler.removeCallbacks(lock.idle);
        if (lock.link == this) {
            lock.link = null;
            callback.onDeviceDisconnected(lock.device());
        }
    }

    /**
     * The lock at the other end of this phone's link, or null when there is none.
     */
    private Lock linked(ExtendedBluetoothDevice device) {
        Lock lock = locksInReach.get(device.getAddress());
        if (lock == null || lock.link != this) {
            return null;
        }
        keepAlive(lock);
        return lock;
    }

    private void answer(Runnable r) {
        handler.post(r);
    }

    // ---- commands

    public void addAdministrator(ExtendedBluetoothDevice device) {
        final Lock lock = linked(device);
        if (lock == null) {
            return;
        }
        if (!lock.settingMode) {
            answer(new Runnable() {
                @Override
                public void run() {
                    callback.onAddAdministrator(lock.device(), null, null, null, null, null, null, 0, null, 0, null, null, null, Error.LOCK_IS_IN_NO_SETTING_MODE);
                }
            });
            return;
        }
        lock.settingMode = false;
        // The credentials are random strings made here. The version, model and revisions sent back
        // below are the fixed values of Lock, and battery stays at 90, where a real lock reports
        // its own.
        lock.adminPs = hex(16);
        lock.unlockKey = hex(16);
        lock.aesKeyStr = aesKey();
        lock.adminKeyboardPwd = digits(7);
        lock.deletePwd = digits(7);
        lock.pwdInfo = hex(32);
        lock.timestamp = System.currentTimeMillis();
        lock.lockFlagPos = 0;
        answer(new Runnable() {
            @Override
            public void run() {
                callback.onAddAdministrator(lock.device(), lock.lockVersion, lock.adminPs, lock.unlockKey, lock.adminKeyboardPwd, lock.deletePwd,
                        lock.pwdInfo, lock.timestamp, lock.aesKeyStr, lock.specialValue, lock.modelNumber, lock.hardwareRevision, lock.firmwareRevision, Error.SUCCESS);
            }
        });
    }

    public void unlockByAdministrator(ExtendedBluetoothDevice device, final int uid, String lockVersion, String adminPs, String unlockKey, int lockFlagPos, long timestamp, String aesKeyStr, long timezoneOffset) {
        final Lock lock = linked(device);
        if (lock == null) {
            return;
        }
        final Error error = lock.checkAdmin(adminPs, unlockKey, aesKeyStr);
        final long now = System.currentTimeMillis();
        if (error == Error.SUCCESS) {
            lock.record(1, uid, now);
        }
        answer(new Runnable() {
            @Override
            public void run() {
                callback.onUnlock(lock.device(), uid, 0, now, error);
            }
        });
    }

    public void unlockByUser(ExtendedBluetoothDevice device, final int uid, String lockVersion, long startDate, long endDate, String unlockKey, int lockFlagPos, String aesKeyStr, long timezoneOffset) {
        final Lock lock = linked(device);
        if (lock == null) {
            return;
        }
        final Error error = lock.checkUser(unlockKey, aesKeyStr, lockFlagPos, startDate, endDate);
        final long now = System.currentTimeMillis();
        if (error == Error.SUCCESS) {
            lock.record(1, uid, now);
        }
        answer(new Runnable() {
            @Override
            public void run() {
                callback.onUnlock(lock.device(), uid, 0, now, error);
            }
        });
    }

    public void lockByAdministrator(ExtendedBluetoothDevice device, final int uid, String lockVersion, String adminPs, String unlockKey, int lockFlagPos, String aesKeyStr) {
        final Lock lock = linked(device);
        if (lock == null) {
            return;
        }
        final Error error = lock.checkAdmin(adminPs, unlockKey, aesKeyStr);
        answerLock(lock, uid, error);
    }

    public void lockByUser(ExtendedBluetoothDevice device, final int uid, String lockVersion, long startDate, long endDate, String unlockKey, int lockFlagPos, String aesKeyStr, long timezoneOffset) {
        final Lock lock = linked(device);
        if (lock == null) {
            return;
        }
        final Error error = lock.checkUser(unlockKey, aesKeyStr, lockFlagPos, startDate, endDate);
        answerLock(lock, uid, error);
    }

    private void answerLock(final Lock lock, final int uid, final Error error) {
        final long now = System.currentTimeMillis();
        if (error == Error.SUCCESS) {
            lock.record(26, uid, now);
        }
        answer(new Runnable() {
            @Override
            public void run() {
                callback.onLock(lock.device(), lock.battery, uid, 0, now, error);
            }
        });
    }

    public void deleteAllKeyboardPassword(ExtendedBluetoothDevice device, int uid, String lockVersion, String adminPs, String unlockKey, int lockFlagPos, String aesKeyStr) {
        final Lock lock = linked(device);
        if (lock == null) {
            return;
        }
        // Only the admin check is made: the stub stores no passcodes, so nothing is removed.
        final Error error = lock.checkAdmin(adminPs, unlockKey, aesKeyStr);
        answer(new Runnable() {
            @Override
            public void run() {
                callback.onDeleteAllKeyboardPassword(lock.device(), error);
            }
        });
    }

    public void setAdminKeyboardPassword(ExtendedBluetoothDevice device, int uid, String lockVersion, String adminPs, String unlockKey, int lockFlagPos, String aesKeyStr, final String password) {
        final Lock lock = linked(device);
        if (lock == null) {
            return;
        }
        final Error error = lock.checkAdmin(adminPs, unlockKey, aesKeyStr);
        if (error == Error.SUCCESS) {
            lock.adminKeyboardPwd = password;
        }
        answer(new Runnable() {
            @Override
            public void run() {
                callback.onSetAdminKeyboardPassword(lock.device(), password, error);
            }
        });
    }

    public void setDeletePassword(ExtendedBluetoothDevice device, int uid, String lockVersion, String adminPs, String unlockKey, int lockFlagPos, String aesKeyStr, final String password) {
        final Lock lock = linked(device);
        if (lock == null) {
            return;
        }
        final Error error = lock.checkAdmin(adminPs, unlockKey, aesKeyStr);
        if (error == Error.SUCCESS) {
            lock.deletePwd = password;
        }
        answer(new Runnable() {
            @Override
            public void run() {
                callback.onSetDeletePassword(lock.device(), password, error);
            }
        });
    }

    public void setLockTime(ExtendedBluetoothDevice device, int uid, String lockVersion, String unlockKey, long date, int lockFlagPos, String aesKeyStr, long timezoneOffset) {
        final Lock lock = linked(device);
        if (lock == null) {
            return;
        }
        final Error error = lock.checkAes(aesKeyStr);
        if (error == Error.SUCCESS) {
            lock.clockOffset = date - System.currentTimeMillis();
        }
        answer(new Runnable() {
            @Override
            public void run() {
                callback.onSetLockTime(lock.device(), error);
            }
        });
    }

    public void getLockTime(ExtendedBluetoothDevice device, String lockVersion, String aesKeyStr, long timezoneOffset) {
        final Lock lock = linked(device);
        if (lock == null) {
            return;
        }
        final Error error = lock.checkAes(aesKeyStr);
        answer(new Runnable() {
            @Override
            public void run() {
                callback.onGetLockTime(lock.device(), System.currentTimeMillis() + lock.clockOffset, error);
            }
        });
    }

    public void resetKeyboardPassword(ExtendedBluetoothDevice device, int uid, String lockVersion, String adminPs, String unlockKey, int lockFlagPos, String aesKeyStr) {
        final Lock lock = linked(device);
        if (lock == null) {
            return;
        }
        final Error error = lock.checkAdmin(adminPs, unlockKey, aesKeyStr);
        if (error == Error.SUCCESS) {
            lock.pwdInfo = hex(32);
            lock.timestamp = System.currentTimeMillis();
        }
        answer(new Runnable() {
            @Override
            public void run() {
                callback.onResetKeyboardPassword(lock.device(), error == Error.SUCCESS ? lock.pwdInfo : null, lock.timestamp, error);
            }
        });
    }

    public void resetEKey(ExtendedBluetoothDevice device, int uid, String lockVersion, String adminPs, final int lockFlagPos, String aesKeyStr) {
        final Lock lock = linked(device);
        if (lock == null) {
            return;
        }
        final Error error = lock.checkAdmin(adminPs, lock.unlockKey, aesKeyStr);
        if (error == Error.SUCCESS) {
            lock.lockFlagPos = lockFlagPos;
        }
        answer(new Runnable() {
            @Override
            public void run() {
                callback.onResetEKey(lock.device(), lock.battery, error);
            }
        });
    }

    public void resetLock(ExtendedBluetoothDevice device, int uid, String lockVersion, String adminPs, String unlockKey, int lockFlagPos, String aesKeyStr) {
        final Lock lock = linked(device);
        if (lock == null) {
            return;
        }
        final Error error = lock.checkAdmin(adminPs, unlockKey, aesKeyStr);
        if (error == Error.SUCCESS) {
            lock.factoryReset();
        }
        answer(new Runnable() {
            @Override
            public void run() {
                callback.onResetLock(lock.device(), error);
            }
        });
    }

    public void searchDeviceFeature(ExtendedBluetoothDevice device, int uid, String lockVersion, String adminPs, String unlockKey, int lockFlagPos, String aesKeyStr) {
        final Lock lock = linked(device);
        if (lock == null) {
            return;
        }
        final Error error = lock.checkAes(aesKeyStr);
        answer(new Runnable() {
            @Override
            public void run() {
                callback.onSearchDeviceFeature(lock.device(), lock.battery, lock.specialValue, error);
            }
        });
    }

    /**
     * Hands over the records the lock kept since the last read, as a JSON array ("[]" for none).
     */
    public void getOperateLog(ExtendedBluetoothDevice device, String lockVersion, String aesKeyStr, long timezoneOffset) {
        final Lock lock = linked(device);
        if (lock == null) {
            return;
        }
        final Error error = lock.checkAes(aesKeyStr);
        final String records = error == Error.SUCCESS ? lock.records.toString() : "[]";
        if (error == Error.SUCCESS) {
            lock.records = new JsonArray();
        }
        answer(new Runnable() {
            @Override
            public void run() {
                callback.onGetOperateLog(lock.device(), records, error);
            }
        });
    }

    public void deleteOneKeyboardPassword(ExtendedBluetoothDevice device, int uid, String lockVersion, String adminPs, String unlockKey, int lockFlagPos, int keyboardPwdType, final String password, String aesKeyStr) {
        final Lock lock = linked(device);
        if (lock == null) {
            return;
        }
        // Once the admin check passes, this succeeds for any password, since no passcodes are
        // stored and none is removed.
        final Error error = lock.checkAdmin(adminPs, unlockKey, aesKeyStr);
        answer(new Runnable() {
            @Override
            public void run() {
                callback.onDeleteOneKeyboardPassword(lock.device(), lock.battery, password, error);
            }
        });
    }

    public void addFingerPrint(ExtendedBluetoothDevice device, int uid, String lockVersion, String adminPs, String unlockKey, int lockFlagPos, String aesKeyStr) {
        final Lock lock = linked(device);
        if (lock == null) {
            return;
        }
        final Error error = lock.checkAdmin(adminPs, unlockKey, aesKeyStr);
        // Enrols a random six-digit number at once and answers with progress 4. There are no
        // onFingerPrintCollection calls, where the SDK reports the collection steps while the
        // finger is placed on the lock.
        final long number = error == Error.SUCCESS ? lock.enroll(lock.fingerprints) : 0;
        answer(new Runnable() {
            @Override
            public void run() {
                callback.onAddFingerPrint(lock.device(), lock.battery, 4, number, error);
            }
        });
    }

    public void modifyFingerPrintPeriod(ExtendedBluetoothDevice device, int uid, String lockVersion, String adminPs, String unlockKey, int lockFlagPos, final long fingerPrintNumber, final long startDate, final long endDate, String aesKeyStr, int timezoneOffset) {
        final Lock lock = linked(device);
        if (lock == null) {
            return;
        }
        // Only checks that the fingerprint exists. The new period is echoed in the answer but
        // never stored on the lock.
        final Error error = lock.checkEntry(adminPs, unlockKey, aesKeyStr, lock.fingerprints, fingerPrintNumber, Error.LOCK_FINGERPRINT_NOT_EXIST);
        answer(new Runnable() {
            @Override
            public void run() {
                callback.onModifyFingerPrintPeriod(lock.device(), lock.battery, fingerPrintNumber, startDate, endDate, error);
            }
        });
    }

    public void deleteFingerPrint(ExtendedBluetoothDevice device, int uid, String lockVersion, String adminPs, String unlockKey, int lockFlagPos, final long fingerPrintNumber, String aesKeyStr) {
        final Lock lock = linked(device);
        if (lock == null) {
            return;
        }
        final Error error = lock.checkEntry(adminPs, unlockKey, aesKeyStr, lock.fingerprints, fingerPrintNumber, Error.LOCK_FINGERPRINT_NOT_EXIST);
        if (error == Error.SUCCESS) {
            lock.fingerprints.remove(fingerPrintNumber);
        }
        answer(new Runnable() {
            @Override
            public void run() {
                callback.onDeleteFingerPrint(lock.device(), lock.battery, fingerPrintNumber, error);
            }
        });
    }

    public void clearFingerPrint(ExtendedBluetoothDevice device, int uid, String lockVersion, String adminPs, String unlockKey, int lockFlagPos, String aesKeyStr) {
        final Lock lock = linked(device);
        if (lock == null) {
            return;
        }
        final Error error = lock.checkAdmin(adminPs, unlockKey, aesKeyStr);
        if (error == Error.SUCCESS) {
            lock.fingerprints.clear();
        }
        answer(new Runnable() {
            @Override
            public void run() {
                callback.onClearFingerPrint(lock.device(), lock.battery, error);
            }
        });
    }

    public void addICCard(ExtendedBluetoothDevice device, int uid, String lockVersion, String adminPs, String unlockKey, int lockFlagPos, String aesKeyStr) {
        final Lock lock = linked(device);
        if (lock == null) {
            return;
        }
        final Error error = lock.checkAdmin(adminPs, unlockKey, aesKeyStr);
        // Enrols a random six-digit number at once, with progress 1. Nothing waits for a card to
        // be held to the lock, as a real enrolment does.
        final long number = error == Error.SUCCESS ? lock.enroll(lock.cards) : 0;
        answer(new Runnable() {
            @Override
            public void run() {
                callback.onAddICCard(lock.device(), lock.battery, 1, number, error);
            }
        });
    }

    public void modifyICPeriod(ExtendedBluetoothDevice device, int uid, String lockVersion, String adminPs, String unlockKey, int lockFlagPos, final long cardNumber, final long startDate, final long endDate, String aesKeyStr, int timezoneOffset) {
        final Lock lock = linked(device);
        if (lock == null) {
            return;
        }
        // Only checks that the card exists. The dates are echoed back but not stored, so a card's
        // period has no effect here.
        final Error error = lock.checkEntry(adminPs, unlockKey, aesKeyStr, lock.cards, cardNumber, Error.LOCK_IC_CARD_NOT_EXIST);
        answer(new Runnable() {
            @Override
            public void run() {
                callback.onModifyICCardPeriod(lock.device(), lock.battery, cardNumber, startDate, endDate, error);
            }
        });
    }

    public void deleteICCard(ExtendedBluetoothDevice device, int uid, String lockVersion, String adminPs, String unlockKey, int lockFlagPos, final long cardNumber, String aesKeyStr) {
        final Lock lock = linked(device);
        if (lock == null) {
            return;
        }
        final Error error = lock.checkEntry(adminPs, unlockKey, aesKeyStr, lock.cards, cardNumber, Error.LOCK_IC_CARD_NOT_EXIST);
        if (error == Error.SUCCESS) {
            lock.cards.remove(cardNumber);
        }
        answer(new Runnable() {
            @Override
            public void run() {
                callback.onDeleteICCard(lock.device(), lock.battery, cardNumber, error);
            }
        });
    }

    public void clearICCard(ExtendedBluetoothDevice device, int uid, String lockVersion, String adminPs, String unlockKey, int lockFlagPos, String aesKeyStr) {
        final Lock lock = linked(device);
        if (lock == null) {
            return;
        }
        final Error error = lock.checkAdmin(adminPs, unlockKey, aesKeyStr);
        if (error == Error.SUCCESS) {
            lock.cards.clear();
        }
        answer(new Runnable() {
            @Override
            public void run() {
                callback.onClearICCard(lock.device(), lock.battery, error);
            }
        });
    }

    // ---- helpers

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static String aesKey() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(sb.length() == 0 ? "" : ",").append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    /**
     * One lock and what it keeps: whether it takes an administrator, the credentials it handed out
     * to the one it has, the eKey generation (lockFlagPos), its records not yet read out, its
     * enrolled fingerprints and cards.
     */
    private static class Lock {
        final String address;
        final String name;
        boolean settingMode = true;
        int battery = 90;
        String lockVersion = "{\"protocolType\":5,\"protocolVersion\":3,\"scene\":2,\"groupId\":1,\"orgId\":1}";
        int specialValue = 0x0e;
        String modelNumber = "TT-BLE";
        String hardwareRevision = "1.0";
        String firmwareRevision = "1.0.0";
        String adminPs;
        String unlockKey;
        String aesKeyStr;
        String adminKeyboardPwd;
        String deletePwd;
        String pwdInfo;
        long timestamp;
        int lockFlagPos;
        long clockOffset;
        JsonArray records = new JsonArray();
        int nextRecordId = 1;
        Set<Long> fingerprints = new HashSet<>();
        Set<Long> cards = new HashSet<>();
        TTLockAPI link;
        Runnable idle;

        Lock(String address, String name) {
            this.address = address;
            this.name = name;
        }

        ExtendedBluetoothDevice device() {
            return new ExtendedBluetoothDevice(name, address, settingMode);
        }

        void factoryReset() {
            settingMode = true;
            adminPs = unlockKey = aesKeyStr = adminKeyboardPwd = deletePwd = pwdInfo = null;
            lockFlagPos = 0;
            records = new JsonArray();
            fingerprints.clear();
            cards.clear();
        }

        Error checkAes(String aes) {
            return aesKeyStr != null && aesKeyStr.equals(aes) ? Error.SUCCESS : Error.LOCK_NO_PERMISSION;
        }

        Error checkAdmin(String ps, String key, String aes) {
            if (checkAes(aes) != Error.SUCCESS) {
                return Error.LOCK_NO_PERMISSION;
            }
            return adminPs.equals(ps) && unlockKey.equals(key) ? Error.SUCCESS : Error.LOCK_ADMIN_CHECK_ERROR;
        }

        /**
         * An eKey opens when it carries the lock's keys, is of the current generation or newer,
         * and its validity (both 0: permanent) holds now.
         */
        Error checkUser(String key, String aes, int flagPos, long startDate, long endDate) {
            if (checkAes(aes) != Error.SUCCESS || !unlockKey.equals(key)) {
                return Error.LOCK_NO_PERMISSION;
            }
            if (flagPos < lockFlagPos) {
                return Error.LOCK_KEY_FLAG_INVALID;
            }
            long now = System.currentTimeMillis() + clockOffset;
            if (startDate != 0 && now < startDate) {
                return Error.LOCK_USER_TIME_INEFFECTIVE;
            }
            if (endDate != 0 && now > endDate) {
                return Error.LOCK_USER_TIME_EXPIRED;
            }
            return Error.SUCCESS;
        }

        Error checkEntry(String ps, String key, String aes, Set<Long> entries, long number, Error missing) {
            Error error = checkAdmin(ps, key, aes);
            return error == Error.SUCCESS && !entries.contains(number) ? missing : error;
        }

        long enroll(Set<Long> entries) {
            long number;
            do {
                number = 100000 + random.nextInt(900000);
            } while (!entries.add(number));
            return number;
        }

        void record(int recordType, int uid, long time) {
            JsonObject r = new JsonObject();
            r.addProperty("recordId", nextRecordId++);
            r.addProperty("recordType", recordType);
            r.addProperty("uid", uid);
            r.addProperty("operateDate", time + clockOffset);
            r.addProperty("electricQuantity", battery);
            records.add(r);
        }
    }
}
