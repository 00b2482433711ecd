/*
 * Fills one list row per key with the user name, a status label looked up from the server's status
 * code, and either a permanent label or the start and end dates.
 */
package cn.calvito.ttlock.activity.keymange;

import android.content.Context;
import android.view.View;

import com.huayilighting.smart.R;
import cn.calvito.ttlock.adapter.BaseListAdapter;
import cn.calvito.ttlock.adapter.ViewHolder;
import cn.calvito.ttlock.model.KeyAllBean;
import cn.calvito.ttlock.util.DateFormatter;

import java.util.HashMap;
import java.util.List;

public class KeyListAdapter extends BaseListAdapter<KeyAllBean.ListBean> {

    /**
     * Maps the server's status code strings to string resources; codes not in the map show a fixed
     * fallback text.
     */
    private HashMap<String, Integer> statusTexts = new HashMap<String, Integer>();

    public KeyListAdapter(Context context, List<KeyAllBean.ListBean> data) {
        super(context, data, R.layout.item_key);
        statusTexts.put("110401", R.string.key_available);
        statusTexts.put("110402", R.string.key_receive);
        statusTexts.put("110405", R.string.key_frozen);
        statusTexts.put("110408", R.string.key_deleted);
        statusTexts.put("110410", R.string.key_reset);
        statusTexts.put("110411", R.string.key_modifying);
    }

    @Override
    public void convert(ViewHolder holder, KeyAllBean.ListBean item) {
        String name = item.getUsername();
        // Every "leshi_" in the name is removed, so "leshi_abc" shows as "abc".
        name = name.replace("leshi_","");
        holder.findTextView(R.id.tv_key_user_name).setText(name);

        Integer integer = statusTexts.get(item.getKeyStatus());
        if (integer != null) {
            holder.findTextView(R.id.tv_key_type).setText(integer);
        } else {
            holder.findTextView(R.id.tv_key_type).setText("UnKnown Status");
        }

        // Both dates 0 marks a permanent key, shown as one label with the end row hidden.
        if (item.getStartDate() == 0 && item.getEndDate() == 0) {
            holder.findTextView(R.id.tv_key_start_time).setText(R.string.tt_permanent);
            holder.findTextView(R.id.tv_key_end_time).setVisibility(View.GONE);
        } else {
            // Made visible again because the permanent case hides this view and a reused row would
            // otherwise keep it hidden.
            holder.findTextView(R.id.tv_key_end_time).setVisibility(View.VISIBLE);
            // Only the date part is shown here, whereas KeyDateDialog shows date and time.
            holder.findTextView(R.id.tv_key_start_time).setText(context.getString(R.string.tt_take_effect) + DateFormatter.formatDate(item.getStartDate()));
            holder.findTextView(R.id.tv_key_end_time).setText(context.getString(R.string.tt_end) + DateFormatter.formatDate(item.getEndDate()));
        }
    }
}
