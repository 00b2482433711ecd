/*
 * A generic ListView adapter over a List with one fixed row layout. getView obtains a recycled or
 * new ViewHolder and passes it, along with the item, to the subclass's convert. The list is held
 * by reference, so code that changes it must call notifyDataSetChanged; setItems does this itself.
 */
package cn.calvito.ttlock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<T> items;
    protected LayoutInflater inflater;
    protected int layoutRes;

    public BaseListAdapter(Context context, List<T> items, int layoutRes) {
        this.context = context;
        this.items = items;
        this.layoutRes = layoutRes;
        inflater = LayoutInflater.from(context);
    }

    /**
     * convert方法來把bean綁定到item的View
     *
     * @param viewHolder view的Holder類
     * @param t          bean對象
     */
    public abstract void convert(ViewHolder viewHolder, T t);

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids do not stay stable when the list changes.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is reused whenever it is non-null, so convert must set every view property
        // it touches on each branch, or a stale value from another row remains.
        ViewHolder holder = ViewHolder.obtain(context, convertView, parent, layoutRes, position);
        convert(holder, getItem(position));
        return holder.getConvertView();
    }
}
