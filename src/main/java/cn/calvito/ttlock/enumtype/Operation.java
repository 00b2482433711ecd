package cn.calvito.ttlock.enumtype;

/**
 * What the next lock connection is for. TTLockSDKManger's bleSession holds one of these, and
 * onDeviceConnected makes the SDK call that belongs to it.
 */
public enum Operation {
    IDLE,
    UNLOCK,
    CLICK_UNLOCK,
    LOCKCAR_UP,
    LOCKCAR_DOWN,
    ADD_ADMIN,
    SET_ADMIN_KEYBOARD_PASSWORD,
    SET_DELETE_PASSWORD,
    SET_LOCK_TIME,
    GET_LOCK_TIME,
    RESET_KEYBOARD_PASSWORD,
    DELETE_ONE_KEYBOARDPASSWORD,
    DELETE_ALL_PWD,
    RESET_EKEY,
    RESET_LOCK,
    GET_OPERATE_LOG,
    SEARCH_DEVICE_FEATURE,
    ADD_FINGER_PRINT,
    MODIFY_FR_PERIOD,
    DELETE_FINGER_PRINT,
    CLEAR_FINGER_PRINT,
    ADD_IC_CARD,
    MODIFY_IC_PERIOD,
    DELETE_IC_CARD,
    CLEAR_IC_CARD
}
