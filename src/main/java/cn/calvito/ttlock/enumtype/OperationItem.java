package cn.calvito.ttlock.enumtype;

import com.huayilighting.smart.R;

/**
 * The actions the lock hub offers for the chosen lock, each with its icon and name.
 */
public enum OperationItem {
    UNLOCK(R.drawable.ic_tt_lock_128px, R.string.tt_op_unlock),
    EKEY(R.drawable.ic_people_white_128px, R.string.tt_op_ekey),
    PASSCODE(R.drawable.ic_pen, R.string.tt_op_passcode),
    RECORD(R.drawable.ic_finish, R.string.tt_op_record),
    LINK(R.drawable.tt_ic_lock_link_1, R.string.tt_link_txt),
    SETTING(R.drawable.btn_manager, R.string.tt_setting);

    private final int iconRes;
    private final int name;

    OperationItem(int iconRes, int name) {
        this.iconRes = iconRes;
        this.name = name;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getName() {
        return name;
    }
}
