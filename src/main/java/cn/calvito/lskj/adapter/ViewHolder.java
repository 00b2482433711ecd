/*
 * Generic row holder for list adapters: get either inflates a new row, which stores its holder in
 * the root view's tag, or takes the holder from a recycled row and updates its position. The find
 * methods look a child up by id once and then answer from a SparseArray cache, casting to the
 * requested type.
 */
package cn.calvito.lskj.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
    private SparseArray<View> views;
    private View convertView;
    private int position;

    public ViewHolder(Context context, ViewGroup parent, int layoutId, int pos) {
        this.position = pos;
        this.views = new SparseArray<View>();
        position = pos;
        // Inflated against parent for layout params but not attached, since the list attaches the
        // row itself.
        convertView = LayoutInflater.from(context).inflate(layoutId,
                parent, false);
        convertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView,
                                 ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId, position);
        }
        // convertView must have come from this class; any other tag fails the cast.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.position = position;
        return holder;
    }

    public View getRootView() {
        return convertView;
    }

    public <T extends View> T findView(int viewId) {
        // A cached entry is returned directly; a miss searches the row once and stores what it
        // found.
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        // Unchecked cast: a type mismatch surfaces as ClassCastException where the caller assigns
        // the result.
        return (T) view;
    }

    public TextView findTextView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (TextView) view;
    }

    public CheckBox findCheckBox(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (CheckBox) view;
    }

    public Button findButton(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (Button) view;
    }

    public ImageView findImageView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (ImageView) view;
    }
}
