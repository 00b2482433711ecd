/*
 * Shows each Goods in an item_dialog_phone_goods row through BaseItemAdapter's convert hook, with
 * the price followed by " 元" and then the description. A tap on the package layout passes that
 * row's Goods to the listener set by setClickListener; until one is set, taps do nothing.
 */
package cn.calvito.lskj.adapter;

import android.content.Context;
import android.view.View;

import cn.calvito.lskj.base.Goods;

import com.huayilighting.smart.R;

import java.util.List;

public class GoodsAdapter extends BaseItemAdapter<Goods> {


    private OnGoodsClickListener clickListener;

    public GoodsAdapter(Context context, List<Goods> list) {
        super(context, list, R.layout.item_dialog_phone_goods);
    }

    public void setClickListener(OnGoodsClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void convert(ViewHolder holder, final Goods item) {
        holder.findTextView(R.id.tv_phone_good_price).setText(item.getPrice() + " 元");
        holder.findTextView(R.id.tv_phone_good_desc).setText(item.getDescription());
        // item is final, so the anonymous listener reports the Goods bound in this call.
        holder.findView(R.id.llayout_package_good).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(item);
                }
            }
        });
    }

    public interface OnGoodsClickListener {
        void onClick(Goods item);
    }
}
