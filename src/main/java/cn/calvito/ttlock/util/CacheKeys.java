package cn.calvito.ttlock.util;

/**
 * Keys under which nicknames of fingerprints and IC cards are kept in PreferenceHelper. A name is
 * stored under the server's id and copied under the number the lock reports, which is also what
 * a record of type 7 (IC card) or 8 (fingerprint) shows.
 */
public class CacheKeys {

    public static String fingerprintKey(int lockId, int fingerprintId) {
        return "ttlock_fp_" + lockId + "_id_" + fingerprintId;
    }

    public static String fingerprintKey(int lockId, String fingerprintNumber) {
        return "ttlock_fp_" + lockId + "_no_" + fingerprintNumber;
    }

    public static String icCardKey(int lockId, int cardId) {
        return "ttlock_ic_" + lockId + "_id_" + cardId;
    }

    public static String icCardKey(int lockId, String cardNumber) {
        return "ttlock_ic_" + lockId + "_no_" + cardNumber;
    }
}
