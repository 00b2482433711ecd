/*
 * Resets seven static flags on MyApplication to fixed values and builds a list of three drawable
 * resource ids. The two static methods share no state and can be called in any order.
 */
package cn.calvito.lskj.utils;

import cn.calvito.lskj.MyApplication;

import com.huayilighting.smart.R;

import java.util.ArrayList;

public class AppDefaults {
    public static void resetFlags() {
        MyApplication.flagR = false;
        MyApplication.flagX = true;
        MyApplication.flagY = true;
        MyApplication.flagZ = true;
        MyApplication.flagAa = true;
        MyApplication.flagAc = false;
        MyApplication.flagAd = true;
    }

    public static ArrayList<Integer> getIconList() {
        ArrayList<Integer> iconList = new ArrayList<>();
        // Each call builds a new list in the order ic_1, ic_2, ic_3, so a caller can change it
        // without affecting other callers.
        Integer iconResId = null;


        iconResId = R.drawable.ic_1;
        iconList.add(iconResId);

        iconResId = R.drawable.ic_2;
        iconList.add(iconResId);

        iconResId = R.drawable.ic_3;
        iconList.add(iconResId);

        return iconList;
    }
}
