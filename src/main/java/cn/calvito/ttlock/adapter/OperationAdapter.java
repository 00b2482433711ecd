/*
 * Shows each OperationItem as a row in the item_operation layout, with its icon resource in the
 * image view and its name in the text view.
 */
package cn.calvito.ttlock.adapter;

import android.content.Context;

import com.huayilighting.smart.R;
import cn.calvito.ttlock.enumtype.OperationItem;

import java.util.List;

public class OperationAdapter extends BaseListAdapter<OperationItem> {
    public OperationAdapter(Context context, List<OperationItem> items) {
        super(context, items, R.layout.item_operation);
    }

    @Override
    public void convert(ViewHolder viewHolder, OperationItem obj) {
        viewHolder.findImageView(R.id.iv_operation_icon).setImageResource(obj.getIconRes());
        viewHolder.findTextView(R.id.tv_operation_name).setText(obj.getName());
    }
}
