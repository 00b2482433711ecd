/*
 * Generic ListView adapter base where subclasses only fill rows. getView gets a recycled or
 * freshly inflated ViewHolder for the single layoutId, runs convert and then convertWithPosition
 * on it, and returns its root view. The adapter reads the list it was given directly, so getCount
 * and getItem always reflect that list as it stands; setItems swaps the list and asks the list to
 * redraw.
 */
package com.calvito.lskj_base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 基于BaseAdapter的封装，简化编码
 *
 * @param <T> 适配器数据
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<T> items;
    protected int layoutId;
    protected LayoutInflater inflater;

    public BaseListAdapter(Context context, List<T> items, int layoutId) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
        inflater = LayoutInflater.from(context);
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * Called for every row before convertWithPosition, with the item taken from getItem for that
     * row.
     */
    public abstract void convert(ViewHolder holder, T item);
    /**
     * Optional hook with an empty default, run after convert for the same row, for subclasses that
     * also need the row index.
     */
    public void convertWithPosition(ViewHolder holder, T item, int pos) {
    }


    public void setItems(List<T> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The list must be non-null, since its size is read with no check.
        return items.size();
    }

    @Override
    public T getItem(int position) {
        // A position at or past the end yields null instead of throwing; negative positions are
        // not guarded.
        return position >= items.size() ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(context, convertView, parent, layoutId, position);
        convert(holder, getItem(position));
        convertWithPosition(holder, getItem(position), position);
        return holder.getConvertView();
    }

}
