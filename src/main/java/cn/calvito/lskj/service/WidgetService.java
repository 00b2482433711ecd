/*
 * Supplies the home-screen widget's scene grid through a RemoteViewsService and keeps the widget's
 * shared state in static fields. That state is the gateway list, the scene list, the selected
 * index currenPos and a map from scene number to on/off status. The service hands out one
 * SceneRemoteViewsFactory, which snapshots netSceneList and draws each scene with its status icon.
 * Start intents either schedule a delayed scene reload for the selected gateway, or record a
 * scene's new status and refresh the widget only when that status changed. Every access to
 * statusMap holds the WidgetService.class lock.
 */
package cn.calvito.lskj.service;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.command.LogUtil2;
import cn.calvito.le_android_sdk.entity.GatewayInfo;
import cn.calvito.le_android_sdk.entity.SceneInfo;
import cn.calvito.lskj.receiver.MyAppWidgetProvider;
import cn.calvito.lskj.utils.WidgetDataUtils;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.ui.DeviceIconUtils;
import com.calvito.lskj_base.ui.PreferenceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WidgetService extends RemoteViewsService {

    public static final String UPDATA_SCENE = "updata_scene";

    public static List<GatewayInfo> netGatewayList;

    public static List<SceneInfo> netSceneList;
    /**
     * Keyed by SceneInfo.getNum(); a missing key is read as off.
     */
    public static HashMap<String, Boolean> statusMap;

    /**
     * Index into netGatewayList of the selected gateway; -1 means none is selected.
     */
    public static int currenPos = -1;

    /**
     * Created once per service instance and reused by later onGetViewFactory calls and status
     * updates.
     */
    private SceneRemoteViewsFactory sceneRemoteViewsFactory;

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil2.logError("WidgetService:onBind:" + intent.toString());
        return super.onBind(intent);
    }

    @Override
    public void onDestroy() {
        LogUtil2.logError("WidgetService:onDestroy");
        super.onDestroy();
    }

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        LogUtil2.logError("WidgetService:onGetViewFactory");
        if (SdkApplication.getInstance().currentGateway == null) {
            MyAppWidgetProvider.updateWidget();
        }

        if (netSceneList == null) {
            netSceneList = new ArrayList<>();
        }
        // The factory gets a copy, so later changes to netSceneList reach the widget only through
        // onDataSetChanged.
        final ArrayList<SceneInfo> sceneInfos = new ArrayList<>();
        sceneInfos.addAll(netSceneList);

        synchronized (WidgetService.class) {
            if (statusMap == null) {
                statusMap = new HashMap<>();
            }
        }
        if (sceneRemoteViewsFactory == null) {
            // Constructing the factory replaces statusMap with a fresh map, so any statuses
            // recorded earlier are lost at this point.
            sceneRemoteViewsFactory = new SceneRemoteViewsFactory(getApplicationContext(), sceneInfos);
        }
        return sceneRemoteViewsFactory;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        LogUtil2.logError("WidgetService:onStartCommand");
        if (intent != null) {
            String isupdata = intent.getStringExtra(UPDATA_SCENE);
            if (isupdata != null && isupdata.equals(UPDATA_SCENE)) {
                LogUtil2.logError("WidgetService:onStartCommand:updata_scene");
                // The reload runs on its own thread after a 3.5 second pause, and only when
                // currenPos points inside a non-empty gateway list. The command returns at once
                // without touching statusMap.
                new Thread() {
                    public void run() {
                        try {
                            sleep(3500);
                            if (netGatewayList != null && netGatewayList.size() > 0 && currenPos > -1 && currenPos < netGatewayList.size()) {
                                WidgetDataUtils.refreshGatewayScenes(netGatewayList.get(currenPos));
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
                return START_STICKY;
            }
        }


        if (netSceneList == null) {
            netSceneList = new ArrayList<>();
        }

        if (intent != null) {
            String updateSenceNum = intent.getStringExtra("updateScnen");
            if (updateSenceNum != null) {
                boolean status = intent.getBooleanExtra("updateScnenStatus", false);


                // The factory is created before the status is stored because its constructor
                // resets statusMap; in the other order the new status would be wiped out.
                if (sceneRemoteViewsFactory == null) {
                    final ArrayList<SceneInfo> sceneInfos = new ArrayList<>();
                    sceneInfos.addAll(netSceneList);
                    sceneRemoteViewsFactory = new SceneRemoteViewsFactory(getApplicationContext(), sceneInfos);
                }

                synchronized (WidgetService.class) {
                    if (statusMap == null) {
                        statusMap = new HashMap<>();
                    }
                    // The widget is refreshed only for a new or changed status. For example, with
                    // "3" recorded as off, an intent for "3" with true stores true and refreshes,
                    // while a repeat of the same intent does nothing.
                    if (statusMap.get(updateSenceNum) == null) {
                        statusMap.put(updateSenceNum, status);
                        MyAppWidgetProvider.updateWidget();
                    } else if (statusMap.get(updateSenceNum) != status) {
                        statusMap.put(updateSenceNum, status);
                        MyAppWidgetProvider.updateWidget();
                    }
                }
            }
        }
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil2.logError("WidgetService:onUnbind");
        return super.onUnbind(intent);
    }

    /**
     * Returns null when there is no list or currenPos is out of range, for example at -1.
     */
    public static GatewayInfo getCurrenGateway() {
        if (netGatewayList != null && currenPos > -1 && currenPos < netGatewayList.size()) {
            return netGatewayList.get(currenPos);
        }
        return null;
    }

    /**
     * Maps the gateway id saved by the picker back to an index. With ids [a, b], a saved b gives
     * 1, and an id no longer in the list gives 0. It gives -1 when there are no gateways or the
     * stored value is "unKown".
     */
    public static int getOldWidgetGateway() {

        if (netGatewayList == null || netGatewayList.size() == 0) {
            LogUtil2.logError("getOldWidgetGateway:无网关");
        } else {
            String oldgateway = PreferenceHelper.getInstance().getString("widget_old_gateway_id");
            if (!oldgateway.equals("unKown")) {
                for (int i = 0; i < netGatewayList.size(); i++) {
                    if (netGatewayList.get(i).getId().equals(oldgateway)) {
                        return i;
                    }
                }
                return 0;
            }
        }
        return -1;
    }

    static class SceneRemoteViewsFactory implements RemoteViewsFactory {

        private Context context;
        private ArrayList<SceneInfo> scenes;

        /**
         * Id of the gateway the status map was last filled for; a change of selected gateway
         * clears the map.
         */
        private String lastGatewayId = "";

        public SceneRemoteViewsFactory(Context context, ArrayList<SceneInfo> scenes) {
            this.context = context;
            this.scenes = scenes;
            synchronized (WidgetService.class) {
                statusMap = new HashMap<>();
                for (int i = 0; i < scenes.size(); i++) {
                    if (statusMap.get(scenes.get(i).getNum()) == null) {
                        statusMap.put(scenes.get(i).getNum(), false);
                    }
                }
            }
        }

        @Override
        public void onCreate() {
            LogUtil2.logError("WidgetService:onCreate");

        }


        @Override
        public void onDataSetChanged() {

            LogUtil2.logError("WidgetService:onDataSetChanged");
            if (netSceneList == null) {
                netSceneList = new ArrayList<>();
            }
            final ArrayList<SceneInfo> sceneInfos = new ArrayList<>();
            sceneInfos.addAll(netSceneList);
            // The old list object is emptied before the reference is switched to the new snapshot.
            scenes.clear();
            scenes = sceneInfos;

            synchronized (WidgetService.class) {
                // Reset the scene states when another gateway has been selected
                if (WidgetService.currenPos >= 0 && netGatewayList != null && netGatewayList.size() > WidgetService.currenPos &&
                        !lastGatewayId.equals(netGatewayList.get(WidgetService.currenPos).getId())) {
                    lastGatewayId = WidgetService.netGatewayList.get(WidgetService.currenPos).getId();
                    statusMap.clear();
                }
                // Scenes not yet in the map start as off; statuses already recorded for the same
                // gateway are kept.
                for (int i = 0; i < scenes.size(); i++) {
                    if (statusMap.get(scenes.get(i).getNum()) == null) {
                        statusMap.put(scenes.get(i).getNum(), false);
                    }
                }
            }
        }

        @Override
        public void onDestroy() {
            LogUtil2.logError("WidgetService onDestroy");
            scenes.clear();
            synchronized (WidgetService.class) {
                statusMap.clear();
            }
        }

        @Override
        public int getCount() {
            return (scenes == null) ? 0 : scenes.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            RemoteViews remoteView = new RemoteViews(context.getPackageName(),
                    R.layout.item_widget_gridview);
            // A position past the end of the current snapshot draws a cell with the text "错误"
            // instead of throwing.
            if (position < scenes.size()) {
                SceneInfo info = scenes.get(position);
                remoteView.setTextViewText(R.id.tv_gridview_name, info.getName());

                int[] icons = DeviceIconUtils.getSceneIcons(info.getName());
                Boolean tagon;
                synchronized (WidgetService.class) {
                    // A scene missing from the map is drawn as off and recorded as off, so later
                    // reads agree.
                    tagon = statusMap.get(info.getNum());
                    if (tagon == null) {
                        tagon = false;
                        statusMap.put(info.getNum(), tagon);
                    }
                }
                // icons[0] is drawn when the scene is on and icons[1] when it is off.
                remoteView.setImageViewResource(R.id.iv_gridview_icon, (tagon) ? icons[0] : icons[1]);

                Intent clickIntent = new Intent();
                // On click the fill-in intent is merged with the widget's pending-intent template.
                // It carries the scene number and the status shown, so the handler knows which
                // scene was tapped and what state it was in.
                clickIntent.putExtra("SenceNum", info.getNum());

                clickIntent.putExtra("turnOnOff", tagon);
                remoteView.setOnClickFillInIntent(R.id.ll_gridview_bg, clickIntent);
            } else {
                remoteView.setTextViewText(R.id.tv_gridview_name, "错误");
            }

            return remoteView;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Shown by the host while getViewAt results are still pending.
            return new RemoteViews(context.getPackageName(),
                    R.layout.item_widget_gridview_null);
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }


    }

}
