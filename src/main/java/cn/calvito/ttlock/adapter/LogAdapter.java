/*
 * Renders lock log entries with who acted, the record type name and the time. The name is the
 * username with "leshi_" removed; without a username it is the keypad password, and without either
 * the name is hidden. For record types 7 and 8, an alias saved in PreferenceHelper under a
 * CacheKeys key for the current lock replaces the name. The original name then moves into the
 * description in brackets.
 */
package cn.calvito.ttlock.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.huayilighting.smart.R;
import cn.calvito.ttlock.TTLockSDKManger;
import cn.calvito.ttlock.model.LogAllBean;

import cn.calvito.ttlock.util.CacheKeys;

import com.calvito.lskj_base.ui.PreferenceHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LogAdapter extends BaseListAdapter<LogAllBean.ListBean> {
    private final SimpleDateFormat dateFormat;
    /**
     * Indexed by record type minus one, so type 1 maps to the first entry of the log_type array.
     */
    private final String[] typeNames;

    public LogAdapter(Context context, List<LogAllBean.ListBean> items) {
        super(context, items, R.layout.item_log);
        typeNames = context.getResources().getStringArray(R.array.log_type);
        // One formatter per adapter; lockDate is passed to Date, which reads it as milliseconds
        // since the epoch.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    @Override
    public void convert(ViewHolder viewHolder, LogAllBean.ListBean obj) {
        // 名字
        String username = obj.getUsername();
        TextView name = viewHolder.findTextView(R.id.tv_log_user_name);
        if (TextUtils.isEmpty(username)) {
            String password = obj.getKeyboardPwd();
            if (!TextUtils.isEmpty(password)) {
                name.setVisibility(View.VISIBLE);
                name.setText(password);
            } else {
                name.setVisibility(View.GONE);
            }
        } else {
            name.setVisibility(View.VISIBLE);
            name.setText(username.replace("leshi_", ""));
        }
        // 有保存的别名时显示别名，原名放到描述里
        viewHolder.findTextView(R.id.tv_log_user_desc).setText("");
        String nickKey;
        switch (obj.getRecordType()) {
            case 7:
                // The key is built from the current lock's id and the name text set just above.
                nickKey = CacheKeys.icCardKey(TTLockSDKManger.getInstance().curKey.getLockId(), name.getText().toString());
                if (PreferenceHelper.getInstance().contains(nickKey)) {
                    // The raw name moves into the description before the alias overwrites it;
                    // reversing the order would show the alias in both places.
                    viewHolder.findTextView(R.id.tv_log_user_desc).setText("[" + name.getText() + "]");
                    name.setText(PreferenceHelper.getInstance().getString(nickKey));
                }
                break;
            case 8:
                nickKey = CacheKeys.fingerprintKey(TTLockSDKManger.getInstance().curKey.getLockId(), name.getText().toString());
                if (PreferenceHelper.getInstance().contains(nickKey)) {
                    viewHolder.findTextView(R.id.tv_log_user_desc).setText("[" + name.getText() + "]");
                    name.setText(PreferenceHelper.getInstance().getString(nickKey));
                }
                break;
        }


        // 记录类型
        viewHolder.findTextView(R.id.tv_log_type).setText(typeNames[obj.getRecordType() - 1]);
        // 时间
        viewHolder.findTextView(R.id.tv_log_time).setText(dateFormat.format(new Date(obj.getLockDate())));
    }
}
