/*
 * Builds, posts and cancels a custom status-bar notification that holds six control buttons for
 * the current gateway. pushWidgetNotification loads that gateway's configured button items from
 * the database. buildWidgetViews fills six text and image slots from those items and colours them
 * from the shared static buttonStates flags. createButtonIntent gives each slot a PendingIntent
 * that starts ChangeStateService. Because the views are built only at push time, a change to
 * buttonStates appears only after pushWidgetNotification runs again.
 */
package cn.calvito.lskj.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.base.NotifyWidgetItemBean;
import cn.calvito.lskj.gen.NotifyWidgetItemBeanDao;
import cn.calvito.lskj.service.ChangeStateService;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.ui.NotificationHelper;
import com.calvito.lskj_base.ui.PreferenceHelper;

import java.util.List;

public class ButtonStateCache {

    /**
     * One flag per button, indexed 0 to 5 like the slots: true paints a configured slot blue,
     * false paints it light grey.
     */
    public static boolean[] buttonStates = {true, true, true, true, true, true};

    private static PendingIntent createButtonIntent(int index, boolean hasTarget) {
        Intent intent = new Intent(SdkApplication.getInstance(), ChangeStateService.class);
        intent.putExtra("isNotify", true);
        intent.putExtra("TargetId", index + "");
        intent.putExtra("isHas", hasTarget);
        // The request code index + 1 gives each slot its own PendingIntent. With
        // FLAG_UPDATE_CURRENT, slots sharing one code would overwrite each other's extras, so
        // every button would carry the last slot's TargetId.
        return PendingIntent.getService(SdkApplication.getInstance(), index + 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static RemoteViews buildWidgetViews(Context context, List<NotifyWidgetItemBean> configuredButtons) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_test);
        int[] textViewIds = {R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5, R.id.tv_6};
        int[] imageViewIds = {R.id.iv_1, R.id.iv_2, R.id.iv_3, R.id.iv_4, R.id.iv_5, R.id.iv_6};
        // Each slot is first reset to the grey placeholder with an isHas=false intent, then
        // overwritten by any item whose buttonId equals the slot index. If several items share an
        // index, the last one in the list wins.
        for (int i = 0; i < textViewIds.length; i++) {
            remoteViews.setTextViewText(textViewIds[i], "未设置");
            remoteViews.setImageViewResource(imageViewIds[i], R.drawable.shape_control_color_grey);
            remoteViews.setOnClickPendingIntent(textViewIds[i], createButtonIntent(i, false));
            for (NotifyWidgetItemBean item : configuredButtons) {
                if (item.getButtonId() == i) {
                    if (buttonStates[i]) {
                        remoteViews.setImageViewResource(imageViewIds[i], R.drawable.shape_control_color_blue);
                    } else {
                        remoteViews.setImageViewResource(imageViewIds[i], R.drawable.shape_control_color_grey_light);
                    }
                    remoteViews.setTextViewText(textViewIds[i], item.getTitle());
                    remoteViews.setOnClickPendingIntent(textViewIds[i], createButtonIntent(i, true));
                }
            }
        }
        return remoteViews;
    }

    public static void pushWidgetNotification() {
        if (SdkApplication.getInstance().currentGateway != null) {
            // With no current gateway, nothing is saved or posted.
            PreferenceHelper.getInstance().putValue("notify_curren_widget", (Object) SdkApplication.getInstance().currentGateway.getId());
            NotificationHelper helper = new NotificationHelper(SdkApplication.getInstance(), 6);
            List<NotifyWidgetItemBean> list = MyApplication.getMyApplication().getDaoSession().getNotifyWidgetItemBeanDao().queryBuilder().where(NotifyWidgetItemBeanDao.Properties.gatewayId.eq(SdkApplication.getInstance().currentGateway.getId())).list();
            RemoteViews remoteViews = buildWidgetViews(SdkApplication.getInstance(), list);
            helper.showCustomNotification(remoteViews, null, R.mipmap.ic_launcher, "状态栏控件已启动", false, false, false);
        }
    }

    public static void cancelWidgetNotification() {
        NotificationHelper helper = new NotificationHelper(SdkApplication.getInstance(), 6);
        helper.cancelAll();
    }
}
