/*
 * Base for items that each own one view, inflated once from getViewLayoutId during construction
 * and handed to initViewHolder. The same root view is returned from getView for any position. Item
 * identity rests on itemName: hashCode and equals both derive from it, so two items with the same
 * name count as equal. Subclasses override onItemClick, isShowInDevicePage and
 * isShouldRemoveFromPage to change the defaults of doing nothing, showing, and not removing.
 */
package cn.calvito.lskj.base.adapter;

import android.content.Context;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseDeviceTypeItem implements IDeviceType {

    protected Context mContext;
    private View mRootView;
    private String itemName = "";

    /**
     * Resolves the string resource first, then delegates, so the name is set before the view is
     * inflated.
     */
    public BaseDeviceTypeItem(Context context, @StringRes int resId) {
        this(context, context.getString(resId));
    }

    public BaseDeviceTypeItem(Context mContext, String itemName) {
        this.mContext = mContext;
        // getViewLayoutId and initViewHolder run inside this constructor, before a subclass's own
        // field initialisers, so their overrides must not rely on subclass fields.
        mRootView = View.inflate(mContext, getViewLayoutId(), null);
        this.itemName = itemName;
        initViewHolder(mRootView);
    }

    /**
     * itemName keeps its initial value here unless setItemName is called later.
     */
    public BaseDeviceTypeItem(Context context) {
        this.mContext = context;
        mRootView = View.inflate(mContext, getViewLayoutId(), null);
        initViewHolder(mRootView);
    }

    /**
     * Equal hash codes decide equality, so items with the same itemName match whatever their
     * class; a null argument throws NullPointerException.
     */
    @Override
    public boolean equals(Object obj) {
        return hashCode() == obj.hashCode();
    }

    @Override
    public int hashCode() {
        return itemName.hashCode();
    }

    /**
     * position and convertView are ignored; every call returns the single view built in the
     * constructor.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        return mRootView;
    }


    public void onItemClick(int position) {

    }

    public boolean isShowInDevicePage() {
        return true;
    }

    public boolean isShouldRemoveFromPage() {
        return false;
    }

    public String getItemName() {
        return itemName;
    }


    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public View getmRootView() {
        return mRootView;
    }

    /**
     * Returns "" instead of throwing when no context was given.
     */
    public String getString(int resId) {
        if (mContext != null)
            return mContext.getString(resId);
        else return "";
    }

}
