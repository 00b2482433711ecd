/*
 * Shows a fixed entry row with its own icon and title and no counts. It does not use listBean or
 * bindData, and notifyDataChange has nothing to recompute. Its contents are set once in
 * initViewHolder. Tapping the row starts an activity found by class name at run time, and nothing
 * happens if that class is absent. The row shows only when ykanSdkFound is set and the device_yk
 * preference is true.
 */
package cn.calvito.lskj.activity.home.item;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.calvito.lskj.MyApplication;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.ui.PreferenceHelper;

public class YkItem extends HomeListItem {
    public YkItem(Context context, String mItemName) {
        super(context, mItemName);
        setItemName(mItemName);
    }
    @Override
    public int getViewLayoutId() {
        return R.layout.item_devcies_listview;
    }

    @Override
    public void initViewHolder(View view) {
        // The base initViewHolder runs first so that viewHolder and its widgets exist before they
        // are changed. Because bindData is never called, these settings are not overwritten.
        super.initViewHolder(view);
        viewHolder.iconImg.setImageResource(R.drawable.ic_item_yk_icon);
        viewHolder.deviceCountText.setVisibility(View.GONE);
        viewHolder.onlineCountText.setVisibility(View.GONE);
        viewHolder.nameText.setText(R.string.activity_setting_yk_manage);
    }

    @Override
    public boolean isShouldRemoveFromPage() {
        return !isShowInDevicePage();
    }

    @Override
    public boolean isShowInDevicePage() {
        // The cast to Boolean unboxes the stored preference, so a missing value throws
        // NullPointerException instead of reading as false.
        return MyApplication.ykanSdkFound && (Boolean)PreferenceHelper.getInstance().getValue("device_yk", "Boolean");
    }

    @Override
    public void notifyDataChange() {

    }

    @Override
    public void onItemClick(int position) {
        // Class.forName resolves the target at run time. A ClassNotFoundException is swallowed, so
        // the tap just does nothing.
        try {
            Class mlibsdkClas = Class.forName("com.zalsatec.sdk.lskj.act.YKInfoListActivity");
            Intent i = new Intent(mContext, mlibsdkClas);
            mContext.startActivity(i);
        } catch (ClassNotFoundException ignored) {

        }
    }
}
