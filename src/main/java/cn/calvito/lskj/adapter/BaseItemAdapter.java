/*
 * Base for list adapters that show one item per row from a List<T> with a single layout id.
 * getView gets a ViewHolder from ViewHolder.get for that layout and position, passes it with the
 * item at that position to the subclass's convert, and returns the holder's root view.
 */
package cn.calvito.lskj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 任何 item都可以调这个 传集合和Layout Xml 实现
 */
public abstract class BaseItemAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<T> items;
    protected LayoutInflater inflater;
    protected int layoutId;

    public BaseItemAdapter(Context context, List<T> items, int layoutId) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Subclasses bind the item's data into the holder's views here; getView calls it once per row
     * it returns.
     */
    public abstract void convert(ViewHolder holder, T item);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    /**
     * Keeps the given list itself and redraws; getCount then reads that list's size directly.
     */
    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(context, convertView, parent, layoutId, position);
        convert(holder, getItem(position));
        return holder.getRootView();
    }


}
