/*
 * Caches a row view and its child views, so each ListView row is inflated once and each child is
 * looked up once. When no view is recycled, obtain inflates a new holder and stores it as the
 * view's tag. Otherwise it takes the holder back from the tag and updates its position. findView
 * and findTextView keep the children they find in a SparseArray keyed by id.
 */
package cn.calvito.ttlock.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
    private SparseArray<View> views;
    private View convertView;
    private int position;

    public ViewHolder(Context context, ViewGroup parent, int layoutRes, int position) {
        this.position = position;
        this.views = new SparseArray<View>();
        this.position = position;
        this.convertView = LayoutInflater.from(context)
                .inflate(layoutRes, parent, false);
        this.convertView.setTag(this);
    }

    public static ViewHolder obtain(Context context, View convertView,
                                    ViewGroup parent, int layoutRes, int position) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutRes, position);
        } else {
            // Relies on each recycled view having been created by this class, which sets the
            // holder as the tag.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.position = position;
            return holder;
        }
    }

    public View getConvertView() {
        return convertView;
    }

    public <T extends View> T findView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = convertView.findViewById(id);
            // An id that is not found stores null, so later lookups for it search the view again.
            views.put(id, view);
        }
        return (T) view;
    }

    public TextView findTextView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = convertView.findViewById(id);
            views.put(id, view);
        }
        return (TextView) view;
    }

    public ImageView findImageView(int id) {
        return findView(id);
    }

}
