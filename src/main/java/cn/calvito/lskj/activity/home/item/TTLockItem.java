/*
 * Shows the lock row, which has no counts. It offers one entry point that behaves differently
 * depending on whether an account key is stored. With a non-empty key, the icon is coloured and a
 * tap opens a lock activity, loaded by class name at run time. Without one, the icon is grey and a
 * tap calls HomeActivity.showLockLogin. The icon and the row both use onItemClick.
 */
package cn.calvito.lskj.activity.home.item;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.activity.home.HomeActivity;
import cn.calvito.lskj.base.HomeListBean;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.ui.PreferenceHelper;

public class TTLockItem extends HomeListItem {

    private final HomeActivity homeActivity;

    /**
     * The class is looked up by name with Class.forName only when the row is tapped. If it is
     * missing, the tap prints the error and opens nothing.
     */
    private String TTLOCK_CLASS_NAME = "cn.calvito.ttlock.activity.TTLockActivity";

    public TTLockItem(Context context) {
        super(context);
        listBean = new HomeListBean();
        listBean.setTitle(getString(R.string.tt_lock_txt));
        setIconResIds(new int[]{
                R.drawable.ic_tt_lock_128px,
                R.drawable.ic_tt_lock_grey_128px
        });

        homeActivity = (HomeActivity) mContext;

    }

    public TTLockItem(Context context, String mItemName) {
        this(context);
        setItemName(mItemName);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        bindData(listBean);
        // Hidden after bindData because refreshViews makes both count texts visible again, and
        // this row has no counts to show.
        viewHolder.deviceCountText.setVisibility(View.GONE);
        viewHolder.onlineCountText.setVisibility(View.GONE);
        // position is final so the listener can capture it, and a tap on the icon behaves the same
        // as a tap on the row.
        viewHolder.iconImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(position);
            }
        });

        // A null or empty account key gives the grey icon at index 1.
        if (MyApplication.instance.getAccountKey() != null && !MyApplication.instance.getAccountKey().equals("")) {
            viewHolder.iconImg.setImageResource(iconResIds[0]);
        } else {
            viewHolder.iconImg.setImageResource(iconResIds[1]);
        }
        return super.getView(position, convertView, parent);
    }

    @Override
    public boolean isShouldRemoveFromPage() {
        return !isShowInDevicePage();
    }

    @Override
    public boolean isShowInDevicePage() {
        // Unlike the other rows, no device list is involved here: the row needs both
        // ttLockSdkFound and the device_lock preference to be true.
        return MyApplication.ttLockSdkFound && (boolean)PreferenceHelper.getInstance().getValue("device_lock", "Boolean");
    }

    @Override
    public void notifyDataChange() {
    }

    @Override
    public void onItemClick(int position) {
        // Uses the same key test as the icon, so the coloured icon always goes with opening the
        // lock screen and the grey icon with the login prompt.
        if (MyApplication.instance.getAccountKey() != null && !MyApplication.instance.getAccountKey().equals("")) {
            try {
                Class activityCls = Class.forName(TTLOCK_CLASS_NAME);
                Intent intent = new Intent(mContext, activityCls);
                homeActivity.startActivity(intent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

        } else {
            homeActivity.showLockLogin();
        }
    }
}
