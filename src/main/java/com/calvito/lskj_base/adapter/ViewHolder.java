/*
 * Caches a list row's inflated view and the child views found in it, so a recycled row skips
 * inflation and repeated findViewById calls. get builds a new holder when no view is offered for
 * reuse; otherwise it takes the holder stored in that view's tag and updates its position. Child
 * lookups by id are memoized in a SparseArray keyed by view id, and the typed getters cast the
 * cached view.
 */
package com.calvito.lskj_base.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 优化列表控件，用对象对控件引用缓存
 */
public class ViewHolder {
    private int position;
    private SparseArray<View> views;
    private View convertView;

    public ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.position = position;
        this.views = new SparseArray<>();
        this.position = position;
        this.convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // Storing the holder in the tag is what lets get recover it later from a recycled
        // convertView.
        this.convertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder(context, parent, layoutId, position);
        } else {
            // Any reused view must come from this class, or the cast of its tag fails.
            holder = (ViewHolder) convertView.getTag();
            holder.position = position;
        }
        return holder;
    }

    public View getConvertView() {
        return convertView;
    }

    public TextView getTextView(int id) {
        View v = views.get(id);
        if (v == null) {
            v = convertView.findViewById(id);
            views.put(id, v);
        }
        return (TextView) v;
    }

    public ImageView getImageView(int id) {
        View v = views.get(id);
        if (v == null) {
            v = convertView.findViewById(id);
            views.put(id, v);
        }
        return (ImageView) v;
    }

}
