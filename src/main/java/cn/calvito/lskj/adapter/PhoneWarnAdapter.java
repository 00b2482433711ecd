/*
 * Adapts a list of strings to item_phone_warn_list rows.
 */
package cn.calvito.lskj.adapter;

import android.content.Context;

import com.huayilighting.smart.R;

import java.util.List;

public class PhoneWarnAdapter extends BaseItemAdapter<String> {

    public PhoneWarnAdapter(Context context, List<String> items) {
        super(context, items, R.layout.item_phone_warn_list);
    }

    @Override
    public void convert(ViewHolder helper, String item) {
    }
}
