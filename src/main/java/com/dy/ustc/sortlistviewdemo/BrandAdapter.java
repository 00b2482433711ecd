/*
 * Backs a letter-grouped list view with a list of BrandItem. getView asks the SectionIndexer
 * methods whether a row is the first of its letter, and shows the letter heading only then.
 * setBrandItems and updateListView swap in a new list and tell the view to refresh. A null list is
 * held as an empty one, so getCount never sees null.
 */
package com.dy.ustc.sortlistviewdemo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zalsatec.sdk.lskj.AppResources;

import java.util.ArrayList;
import java.util.List;

/**
 * The brand list: one row per brand, with the letter heading above the first row of each letter.
 */
public class BrandAdapter extends BaseAdapter implements SectionIndexer {

    private final Context context;
    private List<BrandItem> items;

    public BrandAdapter(Context context, List<BrandItem> items) {
        this.context = context;
        this.items = items == null ? new ArrayList<BrandItem>() : items;
    }

    public void setBrandItems(List<BrandItem> items) {
        this.items = items == null ? new ArrayList<BrandItem>() : items;
        notifyDataSetChanged();
    }

    /** Shows the filtered rows. */
    public void updateListView(List<BrandItem> items) {
        setBrandItems(items);
    }

    public BrandItem getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The row is inflated only when no recycled view is given; its two text views are
            // cached in a ViewHolder stored as the view's tag, so later calls skip findViewById.
            convertView = LayoutInflater.from(context).inflate(AppResources.LayoutResources.yk_brand_list_item, parent, false);
            holder = new ViewHolder();
            holder.letter = (TextView) convertView.findViewById(AppResources.IdResources.catalog);
            holder.name = (TextView) convertView.findViewById(AppResources.IdResources.tv_brand_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BrandItem item = items.get(position);
        // For rows sorted "A", "A", "B", position 1 has section 'A', whose first position is 0, so
        // its heading is hidden; position 2 is the first 'B' and shows "B".
        if (position == getPositionForSection(getSectionForPosition(position))) {
            holder.letter.setVisibility(View.VISIBLE);
            holder.letter.setText(item.getSortLetters());
        } else {
            holder.letter.setVisibility(View.GONE);
        }
        holder.name.setText(item.getName());
        return convertView;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /** The first row sorted under the letter (a char), or -1. */
    @Override
    public int getPositionForSection(int section) {
        // This is a linear scan that returns the first row whose upper-cased first sort letter has
        // the char code given as the section.
        for (int i = 0; i < items.size(); i++) {
            String letters = items.get(i).getSortLetters();
            if (letters != null && letters.length() > 0 && Character.toUpperCase(letters.charAt(0)) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The section is the char code of the row's first sort letter, so "B" gives 66. This
        // assumes the sort letters are non-null and non-empty.
        return items.get(position).getSortLetters().charAt(0);
    }

    private static class ViewHolder {
        TextView letter;
        TextView name;
    }
}
