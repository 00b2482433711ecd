/*
 * Renders each Key as a row with its alias, battery percentage, admin or non-admin label, and
 * validity period.
 */
package cn.calvito.ttlock.adapter;

import android.content.Context;

import com.huayilighting.smart.R;
import cn.calvito.ttlock.model.Key;
import cn.calvito.ttlock.util.DateFormatter;

import java.util.List;

public class KeyAdapter extends BaseListAdapter<Key> {
    public KeyAdapter(Context context, List<Key> items) {
        super(context, items, R.layout.item_lock);
    }

    @Override
    public void convert(ViewHolder viewHolder, Key obj) {
        viewHolder.findTextView(R.id.tv_lock_name).setText(obj.getLockAlias());
        // Shows the number followed by a percent sign, so a battery of 80 appears as "80%".
        viewHolder.findTextView(R.id.tv_lock_battery).setText(obj.getBattery() + "%");
        viewHolder.findTextView(R.id.tv_lock_admin).setText(obj.isAdmin() ? context.getString(R.string.admin_txt) : context.getString(R.string.not_admin_txt));
        // 起止时间都为0表示永久
        if (obj.getStartDate() == 0 && obj.getEndDate() == 0) {
            // Only when both dates are zero does the row show as permanent; a zero on just one
            // side is still formatted through DateFormatter.
            viewHolder.findTextView(R.id.tv_lock_time).setText(R.string.forever_txt);
        } else {
            // Start and end dates joined with a dash.
            viewHolder.findTextView(R.id.tv_lock_time).setText(DateFormatter.formatDate(obj.getStartDate()) + "-" + DateFormatter.formatDate(obj.getEndDate()));
        }
    }
}
