/*
 * Builds the gateway's slash-delimited command strings and sends them to the current gateway,
 * either over the LAN or through a remote server. Each public method formats a command such as
 * "/C002/<sn>-<type>-<payload>" and passes it to send, or posts a gateway-level "/C007/" command
 * directly. send reads the shared SdkApplication state (current gateway, its mode and status,
 * account key) to choose the route. Failures are reported as integer codes on the optional Handler
 * rather than thrown. Remote replies arrive asynchronously, and successful ones are handed to
 * CommandDispatcher.
 */
package cn.calvito.le_android_sdk.LAN;

import android.os.Handler;

import cn.calvito.le_android_sdk.NET.http.callback.HttpCallback2;
import cn.calvito.le_android_sdk.NET.http.entity.AppException;
import cn.calvito.le_android_sdk.command.CommandDispatcher;
import cn.calvito.le_android_sdk.command.ConnectionManager;
import cn.calvito.le_android_sdk.command.DeviceUtils;
import cn.calvito.le_android_sdk.command.LogUtil2;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.common.ServerConfig;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.le_android_sdk.entity.GatewayInfo;
import cn.calvito.sdk.MyAES.AesPacketHelper;
import cn.calvito.sdk.MyAES.HttpUtil;

import com.google.gson.Gson;
import com.quanofen.domain.ResponseMessage;
import com.quanofen.service.gateway.IoteGatewayApi;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LanCommander {
   /**
    * Public so MainService can null it on teardown; the next getInstance then builds a fresh
    * commander with no handler until setHandler is called again.
    */
   public static LanCommander instance;
   /**
    * Receives integer codes: 1000 when there is no current gateway, 799 when it is not online, 798
    * when the account key is empty, 797 on an encoding failure.
    */
   private Handler handler;

   private LanCommander() {
   }

   /**
    * Lazy singleton with no synchronization; creation is expected from a single thread.
    */
   public static LanCommander getInstance() {
      if(instance == null) {
         instance = new LanCommander();
      }

      return instance;
   }

   // Sends a command through the remote gateway (mode 2) or over the LAN; returns a short status
   private String send(DeviceInfo device, String command) {
      String result;
      if(SdkApplication.instance.currentGateway == null) {
         if(this.handler != null) {
            this.handler.sendEmptyMessage(1000);
         }
         result = "";
      } else {
         // Everything but /C005/ commands is uppercased, so a name sent by sendSetName keeps its
         // case. A null command skips this step.
         if(command != null && !command.contains("/C005/")) {
            command = command.toUpperCase();
         }

         // Mode 2 routes through the remote server; any other mode goes straight to the gateway
         // over the LAN.
         if(SdkApplication.instance.currentGateway != null && SdkApplication.instance.currentGateway.getMode() == 2) {
            // Only status "1" counts as online; any other value returns "offline" without sending.
            if(!SdkApplication.instance.currentGateway.getStatus().equals("1")) {
               if(this.handler != null) {
                  this.handler.sendEmptyMessage(799);
               }

               result = "offline";
            } else {
               String token = SdkApplication.instance.getAccountKey();
               if(token != null && token.length() != 0) {
                  try {
                     // The encoded form is used only in the HTTP URL; the IOTE publish receives
                     // the raw command.
                     String encodedCommand = URLEncoder.encode(command, "UTF-8");
                     if(SdkApplication.useIoteServer) {
                        // A copy is needed because command is reassigned above, so it is not
                        // effectively final and the anonymous callback cannot capture it.
                        String payload = command;
                        IoteGatewayApi.publishGatewayData(SdkApplication.instance.currentGateway.getId(), command, SdkApplication.getInstance().getAccountKey(), new HttpCallback2() {
                           @Override
                           public void onError(AppException exception) {
                              LogUtil2.logError("controlDevice 2:" + exception.getMessage());
                           }

                           @Override
                           public void onSuccess(String response) {
                              LogUtil2.logError("controlDevice 1:" + response);
                              ResponseMessage message = (new Gson()).fromJson(response, ResponseMessage.class);
                              // Only a successful reply reaches CommandDispatcher; an error is
                              // just logged, so the caller never learns of it.
                              if(message.isSuccess()) {
                                 LogUtil2.logError("controlDevice 1-1:" + message.toString());
                                 CommandDispatcher.getInstance().handleCommand(payload);
                              }
                           }
                        });
                     } else {
                        // Only the command inside control_data is URL-encoded; token, gateway id,
                        // type and MAC are appended as they are. For example, "/C002/..." becomes
                        // "%2FC002%2F...".
                        String url = ServerConfig.baseUrl + "/sensors/control?token=" + token + "&format=json&timestamp=" + System.currentTimeMillis() + "&device_id=" + SdkApplication.instance.currentGateway.getId() + "&sensor_type=" + device.getType() + "&sensor_id=" + device.getMac() + "&control_data={\"value\":\"" + encodedCommand + "\"}";
                        String sentCommand = command;
                        (new Thread(new Runnable() {
                           @Override
                           public void run() {
                              String response = HttpUtil.request(url);
                              // Any response containing the text "true" is treated as success.
                              if(response.contains("true")) {
                                 CommandDispatcher.getInstance().handleCommand(sentCommand);
                              }

                           }
                        })).start();
                     }
                  } catch (UnsupportedEncodingException exception) {
                     if(this.handler != null) {
                        this.handler.sendEmptyMessage(797);
                     }

                     return "";
                  }

                  // Both remote paths return "" at once; the outcome arrives later on another
                  // thread.
                  result = "";
               } else {
                  if(this.handler != null) {
                     this.handler.sendEmptyMessage(798);
                  }

                  result = "token";
               }
            }
         } else {
            // "ok" means the AES packet built for the current gateway was handed to
            // ConnectionManager for its IP, not that the gateway acknowledged it.
            ConnectionManager.getInstance().sendData(AesPacketHelper.buildPacket(SdkApplication.instance.currentGateway, command), SdkApplication.instance.currentGateway.getIp());
            result = "ok";
         }
      }

      return result;
   }

   public String queryStatus(DeviceInfo device) {
      String sub = device.getSub();
      String subBits = DeviceUtils.toBinary8(sub);
      String marker;
      String target;
      // Flagged sub address: subtract 64 and mark the query with 00
      if(subBits.substring(1, 2).equals("1")) {
         sub = DeviceUtils.toHexByte(DeviceUtils.parseHex(sub) - 64);
         marker = "00";
      } else {
         marker = "XX";
      }

      // Type B2 is addressed with FF instead of its own sub address.
      if(device.getType().equals("B2")) {
         target = "FF";
      } else {
         target = sub;
      }

      // Layout is "02", filler, the target address, filler, the marker, filler. For example, a B2
      // device with a flagged sub gets target FF and marker 00.
      String payload = "02" + DeviceUtils.repeatX(8) + target + DeviceUtils.repeatX(6) + marker + DeviceUtils.repeatX(12);
      // Result strings are those of send: "", "offline", "token" or "ok".
      return this.send(device, "/C002/" + device.getSn() + "-" + device.getType() + "-" + payload);
   }

   /**
    * Uses the same /C003/ prefix as sendTimeOn, but with any caller-supplied value.
    */
   public String sendPrefixed(DeviceInfo device, String value) {
      String prefix = "/C003/" + device.getSn() + "-" + device.getType() + "-";
      return this.send(device, prefix + value);
   }

   public void setHandler(Handler handler) {
      this.handler = handler;
   }

   /**
    * Sends gateway command "/C007/0-0-0" along the same routes as send, but returns nothing.
    * Outcomes appear only as handler codes and log lines.
    */
   public void sendReset(final GatewayInfo gateway) {
      if(SdkApplication.instance.currentGateway == null) {
         if(this.handler != null) {
            this.handler.sendEmptyMessage(1000);
         }
      } else if(gateway != null) {
         // The route follows the mode of the gateway argument, while the online check reads
         // currentGateway.
         if(gateway != null && gateway.getMode() == 2) {
            if(!SdkApplication.instance.currentGateway.getStatus().equals("1")) {
               if(this.handler != null) {
                  this.handler.sendEmptyMessage(799);
               }
            } else {
               String token = SdkApplication.instance.getAccountKey();
               if(token != null && token.length() != 0) {
                  if(SdkApplication.useIoteServer) {
                     IoteGatewayApi.publishGatewayData(gateway.getId(), "/C007/0-0-0", SdkApplication.getInstance().getAccountKey(), new HttpCallback2() {
                        @Override
                        public void onError(AppException exception) {
                           LogUtil2.logError("controlDevice 2:" + exception.getMessage());
                        }

                        @Override
                        public void onSuccess(String response) {
                           LogUtil2.logError("controlDevice 1:" + response);
                           ResponseMessage message = (new Gson()).fromJson(response, ResponseMessage.class);
                           if(message.isSuccess()) {
                              LogUtil2.logError("controlDevice 1-1:" + message.toString());
                              CommandDispatcher.getInstance().handleCommand("/C007/0-0-0");
                           }
                        }
                     });
                  } else {
                     // Unlike send, this HTTP path has no sensor parameters, leaves the value
                     // unencoded, ignores the response and dispatches nothing.
                     final String url = ServerConfig.baseUrl + "/sensors/control?token=" + token + "&format=json&timestamp=" + System.currentTimeMillis() + "&device_id=" + gateway.getId() + "&control_data={\"value\":\"" + "/C007/0-0-0" + "\"}";
                     (new Thread(new Runnable() {
                        @Override
                        public void run() {
                           HttpUtil.request(url);
                        }
                     })).start();
                  }
               } else if(this.handler != null) {
                  this.handler.sendEmptyMessage(798);
               }
            }
         } else if(gateway != null) {
            // The packet is built with the argument gateway and sent to its IP, rather than to
            // currentGateway.
            ConnectionManager.getInstance().sendData(AesPacketHelper.buildPacket(gateway, "/C007/0-0-0"), gateway.getIp());
         }
      }

   }

   /**
    * Sends "/C150/1", packed for the current gateway, to the given IP rather than the gateway's
    * stored one. currentGateway must be non-null here.
    */
   public void notifyGateway(String ip) {
      // The waiting flag is raised only when the gateway reports no lamps.
      if(SdkApplication.instance.currentGateway.getLampNum() == 0) {
         SdkApplication.instance.waitingForResponse = true;
      }

      ConnectionManager.getInstance().sendData(AesPacketHelper.buildPacket(SdkApplication.instance.currentGateway, "/C150/1"), ip);
   }

   public String querySensor(DeviceInfo device) {
      String type = device.getType();
      String payload;
      // Types 0C and 12 use XX in both address slots; all other types use 00.
      if(type.equals("0C") || type.equals("12")) {
         payload = "01" + DeviceUtils.repeatX(8) + "XX" + DeviceUtils.repeatX(6) + DeviceUtils.repeatX(2) + "XX" + DeviceUtils.repeatX(10);
      } else {
         payload = "01" + DeviceUtils.repeatX(8) + "00" + DeviceUtils.repeatX(6) + "00" + DeviceUtils.repeatX(12);
      }

      return this.send(device, "/C002/" + device.getSn() + "-" + device.getType() + "-" + payload);
   }

   public String sendData(DeviceInfo device, String value) {
      return this.send(device, "/C002/" + device.getSn() + "-" + device.getType() + "-" + value);
   }

   /**
    * sendData for the room device (switch panel) with this sn; null when there is none.
    */
   public String sendData(String sn, String value) {
      // Linear scan; the first device with a matching sn wins.
      for(DeviceInfo device : SdkApplication.instance.roomDeviceList) {
         if(device.getSn().equals(sn)) {
            return this.sendData(device, value);
         }
      }
      return null;
   }

   /**
    * Identical to sendReset except the command is "/C007/0-0-1".
    */
   public void sendSafeReset(final GatewayInfo gateway) {
      if(SdkApplication.instance.currentGateway == null) {
         if(this.handler != null) {
            this.handler.sendEmptyMessage(1000);
         }
      } else if(gateway != null) {
         if(gateway != null && gateway.getMode() == 2) {
            if(!SdkApplication.instance.currentGateway.getStatus().equals("1")) {
               if(this.handler != null) {
                  this.handler.sendEmptyMessage(799);
               }
            } else {
               String token = SdkApplication.instance.getAccountKey();
               if(token != null && token.length() != 0) {
                  if(SdkApplication.useIoteServer) {
                     IoteGatewayApi.publishGatewayData(gateway.getId(), "/C007/0-0-1", SdkApplication.getInstance().getAccountKey(), new HttpCallback2() {
                        @Override
                        public void onError(AppException exception) {
                           LogUtil2.logError("controlDevice 2:" + exception.getMessage());
                        }

                        @Override
                        public void onSuccess(String response) {
                           LogUtil2.logError("controlDevice 1:" + response);
                           ResponseMessage message = (new Gson()).fromJson(response, ResponseMessage.class);
                           if(message.isSuccess()) {
                              LogUtil2.logError("controlDevice 1-1:" + message.toString());
                              CommandDispatcher.getInstance().handleCommand("/C007/0-0-1");
                           }
                        }
                     });
                  } else {
                     final String url = ServerConfig.baseUrl + "/sensors/control?token=" + token + "&format=json&timestamp=" + System.currentTimeMillis() + "&device_id=" + gateway.getId() + "&control_data={\"value\":\"" + "/C007/0-0-1" + "\"}";
                     (new Thread(new Runnable() {
                        @Override
                        public void run() {
                           HttpUtil.request(url);
                        }
                     })).start();
                  }
               } else if(this.handler != null) {
                  this.handler.sendEmptyMessage(798);
               }
            }
         } else if(gateway != null) {
            ConnectionManager.getInstance().sendData(AesPacketHelper.buildPacket(gateway, "/C007/0-0-1"), gateway.getIp());
         }
      }

   }

   public String sendEnable(DeviceInfo device) {
      return this.send(device, "/C006/" + device.getSn() + "-" + device.getType() + "-1");
   }

   /**
    * The name goes out unchanged because send skips uppercasing for /C005/.
    */
   public String sendSetName(DeviceInfo device) {
      return this.send(device, "/C005/" + device.getSn() + "-" + device.getType() + "-" + device.getName());
   }

   public String sendTimeOn(DeviceInfo device) {
      return this.send(device, "/C003/" + device.getSn() + "-" + device.getType() + "-" + device.getTimeON());
   }

   /**
    * Logs the full command before sending it.
    */
   public String sendTimeOff(DeviceInfo device) {
      String command = "/C004/" + device.getSn() + "-" + device.getType() + "-" + device.getTimeOFF();
      LogUtil2.logError("发送控制指令:" + command);
      return this.send(device, command);
   }

   /**
    * These setters all send /C002/ with a value precomputed by a DeviceInfo getter.
    */
   public String sendDate(DeviceInfo device) {
      return this.send(device, "/C002/" + device.getSn() + "-" + device.getType() + "-" + device.getDateValue());
   }

   public String sendCct(DeviceInfo device) {
      return this.send(device, "/C002/" + device.getSn() + "-" + device.getType() + "-" + device.getSendCctValue());
   }

   public String sendBrightness(DeviceInfo device) {
      return this.send(device, "/C002/" + device.getSn() + "-" + device.getType() + "-" + device.getSendBrightnessValue());
   }

   public String sendRgb(DeviceInfo device) {
      return this.send(device, "/C002/" + device.getSn() + "-" + device.getType() + "-" + device.getSendRgbValue());
   }
}
