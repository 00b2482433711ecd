/*
 * Android Service that shares one Handler with the SDK singletons, so every status code they post
 * is forwarded to LanHelper. Start intents carry either a gateway under "heartbeat", which selects
 * the remote or LAN route, or a CMD string such as PAUSE, NO, STOP or BIN. For a remote gateway, a
 * DeviceSyncThread is started or retargeted. onDestroy stops that thread, releases the
 * GatewayManager and nulls the singletons, so later getInstance calls build fresh ones.
 */
package cn.calvito.le_android_sdk.LAN;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import cn.calvito.le_android_sdk.LAN.helper.LanHelper;
import cn.calvito.le_android_sdk.LAN.thread.DeviceSyncThread;
import cn.calvito.le_android_sdk.command.CommandDispatcher;
import cn.calvito.le_android_sdk.command.ConnectionManager;
import cn.calvito.le_android_sdk.command.DeviceManager;
import cn.calvito.le_android_sdk.command.LogUtil2;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.entity.GatewayInfo;
import cn.calvito.le_android_sdk.gateway.GatewayManager;

public class MainService extends Service {
   /**
    * Static and set in onCreate; the handler relies on it being assigned before any message
    * arrives.
    */
   private static LanHelper lanHelper;
   private DeviceSyncThread heartbeatThread;

   private Handler handler = new Handler() {
      @Override
      public void handleMessage(Message message) {
         // Codes above 100 are passed as what; lower codes pass arg1 instead.
         if(message.what > 100) {
            lanHelper.dispatch(message.obj, message.what);
         } else {
            lanHelper.dispatch(message.obj, message.arg1);
         }

         if(message.what == 995) {
            // 995 cancels any pending 996.
            this.removeMessages(996);
         }

         if(message.what == 999) {
            // 999 also stops the LAN connection, passing false.
            ConnectionManager.getInstance().stopConnection(false);
         }

      }
   };

   private void handleGateway(GatewayInfo gateway) {
      // Remote gateway: drop the LAN link and old device lists, make this the current gateway,
      // then post 995.
      if(gateway.getMode() == 2) {
         ConnectionManager.getInstance().stopConnection(true);
         SdkApplication.instance.clearDeviceLists();
         SdkApplication.instance.currentGateway = gateway;
         this.handler.sendEmptyMessage(995);
         // The thread is created once and later only pointed at the new gateway id.
         if(this.heartbeatThread == null) {
            this.heartbeatThread = new DeviceSyncThread(SdkApplication.instance.getAccountKey(), gateway.getId(), this.handler);
            this.heartbeatThread.start();
         } else {
            this.heartbeatThread.startSync(gateway.getId());
         }

      } else {
         // LAN gateway: connect directly and clear the devices known to DeviceManager.
         ConnectionManager.getInstance().connect(gateway);
         DeviceManager.getInstance().clearAll();
      }
   }

   private void releaseResources() {
      if(this.handler != null) {
         // A null token removes every pending callback and message.
         this.handler.removeCallbacksAndMessages(null);
      }

      if(ConnectionManager.instance != null) {
         ConnectionManager.instance.stopConnection(true);
      }

      // Nulling the singletons makes the next getInstance create new objects without this handler.
      GatewayManager.instance = null;
      LanCommander.instance = null;
      CommandDispatcher.instance = null;
      DeviceManager.instance = null;
      DeviceController2.instance = null;
      SdkApplication.instance.resetState();
   }

   public void pause() {
      this.stopMain(false);
   }

   public void stopMain(boolean stop) {
      if(stop) {
         LogUtil2.logError("stop main");
         GatewayManager.release();
      }

   }

   @Override
   public IBinder onBind(Intent intent) {
      return null;
   }

   @Override
   public void onCreate() {
      // Each singleton gets this handler so its sendEmptyMessage codes reach LanHelper.
      lanHelper = LanHelper.getInstance(this.getApplicationContext());
      GatewayManager.getInstance().setHandler(this.handler);
      LanCommander.getInstance().setHandler(this.handler);
      CommandDispatcher.getInstance().setHandler(this.handler);
      ConnectionManager.getInstance().setHandler(this.handler);
      DeviceManager.getInstance().setHandler(this.handler);
      DeviceController2.getInstance().setHandler(this.handler);
      super.onCreate();
   }

   @Override
   public void onDestroy() {
      LogUtil2.logError("main ondes");
      // The sync thread is stopped before anything else is released.
      if(this.heartbeatThread != null) {
         this.heartbeatThread.stopSync();
         this.heartbeatThread = null;
      }

      GatewayManager.release();
      this.releaseResources();
      super.onDestroy();
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      // The intent is null when the system restarts the service, which the default sticky return
      // allows.
      if(intent != null) {
         GatewayInfo gateway = (GatewayInfo)intent.getSerializableExtra("heartbeat");
         String cmd = intent.getStringExtra("CMD");
         // The gateway is handled first; the CMD checks that follow are independent of each other.
         if(gateway != null) {
            this.handleGateway(gateway);
         }

         if(cmd != null && cmd.equals("PAUSE")) {
            this.pause();
         }

         if(cmd != null && cmd.equals("NO")) {
            ConnectionManager.getInstance().stopConnection(false);
         }

         if(cmd != null && cmd.equals("STOP")) {
            // The GatewayManager is released here and again in onDestroy, which stopSelf triggers.
            this.stopMain(true);
            this.stopSelf();
         }

         if(cmd != null && cmd.equals("BIN")) {
            String appName = intent.getStringExtra("appName");
            String type = intent.getStringExtra("type");
            // Passes the "appName" and "type" extras to DeviceController2.syncFiles.
            DeviceController2.getInstance().syncFiles(appName, type);
         }
      }

      return super.onStartCommand(intent, flags, startId);
   }
}
