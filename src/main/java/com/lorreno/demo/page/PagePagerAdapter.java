/*
 * Shows a list of BasePage objects in a PagerAdapter, where each position uses that page's
 * prebuilt contentView, added to the container on instantiate and removed on destroy.
 */
package com.lorreno.demo.page;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class PagePagerAdapter extends PagerAdapter{

    private ArrayList<BasePage> pages;
    public PagePagerAdapter(ArrayList<BasePage> pages) {
        this.pages = pages;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(pages.get(position).contentView);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the key, so a plain identity check matches
        // each view to its page.
        return view == object;
    }



    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BasePage page = pages.get(position);
        container.addView(page.contentView);
        return page.contentView;
    }


}
