/*
 * Drives the home-screen widget by building one RemoteViews layout with the selected gateway's
 * title, a grid filled through WidgetService, and click targets that start BroadcastService,
 * WidgetGatewayService or ChangeStateService. The gateway list, scene list and selected index
 * currenPos are static fields of WidgetService shared with those services, and this class repairs
 * currenPos before reading it. updateWidget clears or refreshes that shared state according to
 * login status, then broadcasts UPDATE_WIDGET to this provider. onReceive then pushes new views
 * and, after a delay, tells the grid its data changed. onEnabled and onDisabled keep the
 * notify_widget_enable preference in step with whether any widget is placed.
 */
package cn.calvito.lskj.receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.RemoteViews;

import cn.calvito.le_android_sdk.NET.http.callback.HttpCallback;
import cn.calvito.le_android_sdk.command.LogUtil2;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.lskj.service.BroadcastService;
import cn.calvito.lskj.service.ChangeStateService;
import cn.calvito.lskj.service.WidgetGatewayService;
import cn.calvito.lskj.service.WidgetService;
import cn.calvito.lskj.utils.GatewayDataUtils;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.ui.PreferenceHelper;

/*
  自定义AppWidgetProvider
  需要继承AppWidgetProvider(它集成了广播功能)
 */
public class MyAppWidgetProvider extends AppWidgetProvider {

    /**
     * Custom action that updateWidget broadcasts to this provider; onReceive matches it with
     * equals, so the string must stay identical at both ends.
     */
    public static String UPDATE_WIDGET = "cn.calvito.lskj.action.APPWIDGET_UPDATE";
    /**
     * Second custom action; onReceive does nothing with it beyond logging.
     */
    public static String RESET_WIDGET = "cn.calvito.lskj.action.APPWIDGET_RESET";

    /*按按钮动作创建启动处理服务的PendingIntent
        action_gateway: 交给WidgetGatewayService
        其他: 交给BroadcastService
    * */
    private PendingIntent getPendingIntent(Context context, String buttonId) {
        // Both branches put the button id under the "action" extra, which the started service
        // reads to choose its work.
        PendingIntent pendingIntent;
        if (buttonId.equals("action_gateway")) {
            Intent intent = new Intent();
            intent.setClass(context, WidgetGatewayService.class);
            intent.putExtra("action", buttonId);
            // Request code 0 is enough for the single gateway button; FLAG_UPDATE_CURRENT replaces
            // the extras of a matching PendingIntent that already exists.
            pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            Intent intent = new Intent();
            intent.setClass(context, BroadcastService.class);
            intent.putExtra("action", buttonId);
            // Extras do not count when PendingIntents are matched, so buttonId.hashCode() as
            // request code keeps action_refresh and action_change_next apart. With one shared
            // code, FLAG_UPDATE_CURRENT would overwrite the extra and both buttons would send the
            // same action.
            pendingIntent = PendingIntent.getService(context, buttonId.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        return pendingIntent;
    }

    /**
     * 获取widget的视图
     */
    @NonNull
    private RemoteViews getRemoteViews(Context context) {
        LogUtil2.logError("MyAppWidgetProvider:getRemoteViews");
        // A new RemoteViews is built and fully set up on every call (adapter, title and every
        // click target), because updateAppWidget replaces the whole view.
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_view);
        /*设置gridview的适配器*/
        rv.setRemoteAdapter(R.id.gv_widget_content, new Intent(context, WidgetService.class));
        /*更新网关的名称*/
        if (WidgetService.netGatewayList != null && WidgetService.netGatewayList.size() > 0) {
            /*获取最后选中的网关*/
            if (WidgetService.currenPos == -1 || WidgetService.currenPos >= WidgetService.netGatewayList.size()) {
                // currenPos -1 or out of range means no usable gateway is chosen: restore the saved
                // widget gateway, and use index 0 when nothing valid was saved.
                WidgetService.currenPos = WidgetService.getOldWidgetGateway();
                // Example: a saved index of 3 with a two-gateway list fails the size check, so
                // currenPos becomes 0 and the title comes from gateway 0.
                if (WidgetService.currenPos == -1 || WidgetService.currenPos >= WidgetService.netGatewayList.size()) {
                    WidgetService.currenPos = 0;
                }
            }
            // Title of the selected gateway; tapping it sends action_change_next, which moves the
            // selection to the next gateway.
            rv.setTextViewText(R.id.tv_widget_name_2, WidgetService.netGatewayList.get(WidgetService.currenPos).getTitle());
        } else {
            /*没有网关时，从网络获取网关*/
            GatewayDataUtils.loadNetGateways((HttpCallback) null);
            // The gateway load is started without a callback, so this pass shows the default
            // title; a gateway title appears only on a later rebuild once the list is filled.
            rv.setTextViewText(R.id.tv_widget_name_2, context.getString(R.string.activity_home_bar_title));
        }
        /*刷新按钮点击ID*/
        rv.setOnClickPendingIntent(R.id.tv_widget_refresh, getPendingIntent(context, "action_refresh"));
        /*切换网关按钮的点击ID*/
        rv.setOnClickPendingIntent(R.id.tv_widget_name_2, getPendingIntent(context, "action_change_next"));
        /*选择网关按钮的点击ID*/
        rv.setOnClickPendingIntent(R.id.iv_widget_gateway, getPendingIntent(context, "action_gateway"));
        /*设置gridview条目点击的模板*/
        rv.setPendingIntentTemplate(R.id.gv_widget_content, PendingIntent.getService(context, 0,
                new Intent(context, ChangeStateService.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
        // The grid template targets ChangeStateService with FLAG_MUTABLE so each cell's fill-in
        // intent can add its own extras, while the buttons use FLAG_IMMUTABLE because their extras
        // are fixed.
        return rv;
    }

    /**
     * 发送刷新数据
     */
    public static void updateWidget() {
        // Reads the saved user name to choose between clearing and refreshing the shared widget
        // state, then always ends by broadcasting UPDATE_WIDGET.
        LogUtil2.logError("MyAppWidgetProvider:updateWidget 1");
        String name = PreferenceHelper.getInstance().getString("login_user_name");
        /*没登录过，清除数据*/
        if (TextUtils.isEmpty(name) || name.equals("unKown")) {
            // A missing name or the placeholder "unKown" counts as logged out. The account key and
            // stored token are dropped and both shared lists are emptied, so the next rebuild
            // shows the default title.
            LogUtil2.logError("被我return了 getNetGateway");
            SdkApplication.getInstance().setAccountKey("");
            PreferenceHelper.getInstance().remove2("login_token");
            if (WidgetService.netGatewayList != null) {
                WidgetService.netGatewayList.clear();
            }
            if (WidgetService.netSceneList != null) {
                WidgetService.netSceneList.clear();
            }
        } else {
            /*登录过，刷新情景列表*/
            if (WidgetService.netSceneList == null || WidgetService.netSceneList.size() == 0) {
                // Scenes are fetched only when the scene list is empty and a current gateway
                // exists; a filled list is left as it is.
                if (WidgetService.getCurrenGateway() != null) {
                    GatewayDataUtils.loadNetScenes(WidgetService.getCurrenGateway(), true);
                }
            }
        }
        LogUtil2.logError("MyAppWidgetProvider:updateWidget 2");
        /*发送广播给自身，触发onReceive更新widget*/
        Intent intent = new Intent(SdkApplication.getInstance(), MyAppWidgetProvider.class);
        // The explicit component makes this broadcast reach only this provider, whose onReceive
        // handles UPDATE_WIDGET.
        intent.setAction(MyAppWidgetProvider.UPDATE_WIDGET);
        SdkApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * 最后一个widget被移除时
     */
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        LogUtil2.logError("MyAppWidgetProvider：onDisabled");
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Ids are looked up again, and the enabled flag is cleared only when none remain.
        int[] ids = manager.getAppWidgetIds(
                new ComponentName(context.getPackageName(),
                        MyAppWidgetProvider.class.getName()));
        if (ids.length == 0) {
            //将widget是否被开启的状态保存
            PreferenceHelper.getInstance().putValue("notify_widget_enable", false);
        }
    }

    /**
     * 第一个widget被添加时，保存widget已开启的状态
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        PreferenceHelper.getInstance().putValue("notify_widget_enable", true);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        /*刷新接收*/
        if (intent != null) {
            if (intent.getAction() != null) {
                if (intent.getAction().equals(UPDATE_WIDGET)) {
                    LogUtil2.logError("MyAppWidgetProvider：onReceive UPDATE_WIDGET");
                    // If the saved widget gateway index differs from currenPos, that index is
                    // adopted and its scenes are loaded, so the saved choice wins over the
                    // in-memory one.
                    int temp = WidgetService.getOldWidgetGateway();
                    if (temp != -1 && temp != WidgetService.currenPos) {
                        WidgetService.currenPos = temp;
                        // The size check guards the get against a saved index past the end of the
                        // list.
                        if (temp < WidgetService.netGatewayList.size()) {
                            GatewayDataUtils.loadNetScenes(WidgetService.netGatewayList.get(temp));
                        }
                    }
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    ComponentName componentName=new ComponentName(context,MyAppWidgetProvider.class);
                    final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
                    // Views are built even when no widget is placed, since getRemoteViews also
                    // starts a gateway load when the list is empty.
                    RemoteViews remoteViews=getRemoteViews(context);
                    if (appWidgetIds.length>0){
                        // Updating through componentName applies the same views to every placed
                        // instance.
                        appWidgetManager.updateAppWidget(componentName,remoteViews);
                        // After 500 ms the grid is told its data changed, so its adapter behind
                        // WidgetService reloads from the shared lists; new Handler() posts to the
                        // current thread's looper.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LogUtil2.logError("MyAppWidgetProvider:onReceive:refresh");
                                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds,R.id.gv_widget_content);
                            }
                        },500);
                    }
                } else if (intent.getAction().equals(RESET_WIDGET)) {
                    // RESET_WIDGET changes nothing beyond this log line.
                    LogUtil2.logError("MyAppWidgetProvider：onReceive RESET_WIDGET");
                }
            }
        }

        // Custom actions are handled first; super.onReceive still dispatches the standard widget
        // broadcasts to onUpdate, onEnabled and onDisabled.
        super.onReceive(context, intent);
    }

    /**
     * 每次appwidget更新时调用
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        LogUtil2.logError("MyAppWidgetProvider:onUpdate 0");
        for (int i = 0; i < appWidgetIds.length; i++) { //支持多个widget实例
            // Each id gets its own freshly built views, and every getRemoteViews pass may adjust
            // currenPos or start a gateway load.
            LogUtil2.logError("MyAppWidgetProvider:onUpdate 1");
            /*获取widget的视图*/
            RemoteViews rv = getRemoteViews(context);
            appWidgetManager.updateAppWidget(appWidgetIds[i], rv);
        }
    }

    /** The form WidgetLogger.updateWidgetIfPresent looks up by name. */
    public static void updateWidget(Context context) {
        // The context argument is ignored; the no-argument form uses the application instance
        // instead.
        updateWidget();
    }
}
