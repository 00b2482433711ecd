/*
 * Uses each page's mRootView as the page object instead of fragment transactions: instantiateItem
 * adds that view to the pager and returns it as the key, isViewFromObject matches keys by
 * identity, and destroyItem removes the same view again.
 */
package cn.calvito.lskj.adapter.pager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.calvito.lskj.fragment.BaseFragment;

import java.util.List;

/**
 * Shows the BaseFragment pages in a ViewPager; each page's view is built once by the page.
 */
public class HomePagerAdapter extends PagerAdapter {

    private List<? extends BaseFragment> fragments;

    public HomePagerAdapter(List<? extends BaseFragment> fragments) {
        this.fragments = fragments;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(fragments.get(position).mRootView);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BaseFragment fragment = fragments.get(position);
        // A view can have only one parent, so a root view must be removed by destroyItem before it
        // can be added again.
        container.addView(fragment.mRootView);
        return fragment.mRootView;
    }
}
