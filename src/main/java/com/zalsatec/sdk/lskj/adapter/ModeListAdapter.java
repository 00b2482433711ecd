package com.zalsatec.sdk.lskj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsatec.sdk.lskj.AppResources;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Grid adapter for air-conditioner mode names plus a trailing add entry. setModes copies the key
 * set of a map, in that map's iteration order, and resets the add flag. The next
 * notifyDataSetChanged then appends the localized add label once. getView chooses an icon by
 * comparing each name with four localized mode strings; an unmatched last row gets the add icon
 * and any other unmatched row gets the work icon.
 */
public class ModeListAdapter extends BaseAdapter {

    /**
     * Package-private and replaced, not cleared, by setModes, so references to the old list keep
     * their contents.
     */
    List<String> mModes = new ArrayList<String>();

    private Context context;

    /**
     * True once the add label has been appended to the current mModes. It stops repeated
     * notifyDataSetChanged calls from adding it again.
     */
    private boolean mAddAppended = false;

    public ModeListAdapter(Context context) {
        this.context = context;
    }

    public String getModeName(int i) {
        return mModes.get(i);
    }

    public void setModes(Map modes) {
        // A null map leaves both the list and the flag as they were.
        if (modes != null) {
            mModes = new ArrayList<String>(modes.keySet());
            mAddAppended = false;
        }
    }

    @Override
    public int getCount() {
        return mModes.size();
    }

    @Override
    public Object getItem(int i) {
        return getModeName(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ModeListAdapter.ModeViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(AppResources.LayoutResources.yk_add_type_item_no_bg, viewGroup, false);
            holder = new ModeListAdapter.ModeViewHolder();
            holder.name = (TextView) view.findViewById(AppResources.IdResources.tv_yk_name);
            holder.icon = (ImageView) view.findViewById(AppResources.IdResources.img_type);
            view.setTag(holder);
        } else {
            holder = (ModeListAdapter.ModeViewHolder) view.getTag();
        }
        if (mModes.get(i).equals(context.getString(AppResources.StringResources.yk_air_mode_cool))) {
            holder.icon.setImageResource(AppResources.DrawableResources.yk_air_scen_cool);
        } else if (mModes.get(i).equals(context.getString(AppResources.StringResources.yk_air_mode_health))) {
            holder.icon.setImageResource(AppResources.DrawableResources.yk_air_scen_healthy);
        } else if (mModes.get(i).equals(context.getString(AppResources.StringResources.yk_air_mode_work))) {
            holder.icon.setImageResource(AppResources.DrawableResources.yk_air_scen_work);
        } else if (mModes.get(i).equals(context.getString(AppResources.StringResources.yk_air_mode_save_power))) {
            holder.icon.setImageResource(AppResources.DrawableResources.yk_air_scen__power);
        } else {
            // Relies on the add label being the last element. If notifyDataSetChanged has not run
            // since setModes, the last real mode gets the add icon instead. For example, with
            // modes [cool, custom] plus the add label, "custom" shows the work icon and the add
            // label shows the add icon.
            if (i == getCount() - 1) {
                holder.icon.setImageResource(AppResources.DrawableResources.yk_btn_add);
            } else {
                holder.icon.setImageResource(AppResources.DrawableResources.yk_air_scen_work);
            }
        }
        holder.name.setText(mModes.get(i));
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        // The add entry is appended once per list given to setModes.
        if (!mAddAppended) {
            mModes.add(context.getString(AppResources.StringResources.yk_add));
            mAddAppended = true;
        }
        super.notifyDataSetChanged();
    }

    private class ModeViewHolder {
        ImageView icon = null;
        TextView name = null;
    }

}
