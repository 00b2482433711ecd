/*
 * Each public method builds a fresh parameter map (deviceId, and channelId where a channel is
 * meant, plus its own fields) and passes it to call with a Reply that says how to read a
 * successful answer's data. call adds the shared token on the caller's thread, then runs the
 * blocking cloud request on a new thread. It fills a BusinessResult and sends exactly one Message
 * to the caller's Handler, whose thread then reads it. The token is the only state shared between
 * calls; a call reads it when it starts, so calls started before setToken keep the old token.
 */
package com.lorreno.demo.business;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorreno.demo.business.entity.ChannelInfo;
import com.lorreno.demo.business.entity.ChannelPTZInfo;
import com.lorreno.opensdk.api.LCOpenSDK_Api;
import com.lorreno.opensdk.api.bean.CheckDeviceBindOrNot;
import com.lorreno.opensdk.api.bean.DeviceAlarmPlan;
import com.lorreno.opensdk.api.bean.DeviceOnline;
import com.lorreno.opensdk.api.client.BaseResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The camera cloud for the screens. Each call runs on its own thread and ends with one Message to
 * the given Handler: what 0 ok, -1000 no answer (retry), 2 function not supported (status light),
 * 1 any other error; obj is a BusinessResult.
 */
public class ChannelRepository {
    /**
     * A failing answer with this code is sent as what 2; any other code that is not "0" is sent as
     * what 1.
     */
    private static final String NOT_SUPPORTED = "DV1030";

    /**
     * Created on the first getInstance; that method is synchronized, so two threads asking at once
     * still get one shared instance.
     */
    private static ChannelRepository instance;
    /**
     * One Gson parses the answers of every worker thread started by call.
     */
    private final Gson gson = new Gson();
    /**
     * The camera-cloud token of the signed-in phone, set after the IOTServer login.
     */
    private String token = "";

    /**
     * Built new inside each call's worker thread and handed over as msg.obj. On code "0" it gets
     * response, desc, errorMessage and whatever the Reply fills; on another code the same without
     * the Reply's fields; on an exception only desc and errorMessage, and response stays null if
     * the request itself threw.
     */
    public static class BusinessResult {
        public List<ChannelInfo> channels;
        public String errorMessage;
        /**
         * Error code and text, e.g. "DV1007:设备离线"; empty on success.
         */
        public String desc;
        /**
         * The answer's data as the call's bean (or its plain JSON values).
         */
        public Object resp;
        public BaseResponse response;

        /**
         * Lets a result be logged or shown as its error code and text.
         */
        @Override
        public String toString() {
            return desc;
        }
    }

    /**
     * Per-call reader of a successful answer, run on the worker thread only when the code is "0"
     * and before the message is sent, so it may set result fields and msg.arg1.
     */
    private interface Reply {
        void fill(BusinessResult result, JsonObject data, Message msg);
    }

    public static synchronized ChannelRepository getInstance() {
        if (instance == null) {
            instance = new ChannelRepository();
        }
        return instance;
    }

    public String getToken() {
        return token;
    }

    /**
     * Calls started after this send the new token; calls already started keep the token put into
     * their own map.
     */
    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Forgets the signed-in account: the token becomes the given one ("" on logout).
     */
    public void clearCache(String token) {
        this.token = token;
    }

    /**
     * params must be a mutable map, because the token is put into it; handler must not be null, as
     * every path sends through it.
     */
    private void call(final String method, final Map<String, Object> params, final Handler handler, final Reply reply) {
        // Done before the thread starts, so the request carries the token of this moment, and it
        // replaces any "token" entry the caller made.
        params.put("token", token);
        new Thread(new Runnable() {
            @Override
            public void run() {
                BusinessResult result = new BusinessResult();
                Message msg = handler.obtainMessage();
                try {
                    // Blocking network request, which is why it runs on this worker thread and
                    // never on the caller's.
                    BaseResponse response = LCOpenSDK_Api.request(method, params);
                    result.response = response;
                    result.desc = response.getDesc();
                    // errorMessage always holds the same text as desc.
                    result.errorMessage = response.getDesc();
                    // The answer code is compared as the string "0".
                    if ("0".equals(response.getCode())) {
                        msg.what = 0;
                        // A body without a result object throws here, so even a "0" answer with an
                        // unexpected shape ends as what -1000.
                        JsonObject data = gson.fromJson(response.getBody(), JsonObject.class)
                                .getAsJsonObject("result").getAsJsonObject("data");
                        // Calls that only need the outcome pass no Reply; the raw body is still
                        // reachable through result.response, which getWifiInfo depends on.
                        if (reply != null) {
                            reply.fill(result, data, msg);
                        }
                    } else {
                        msg.what = NOT_SUPPORTED.equals(response.getCode()) ? 2 : 1;
                    }
                } catch (Exception e) {
                    // Covers a failed request and any parse error in the body or the Reply alike.
                    msg.what = -1000;
                    // String.valueOf turns a null exception message into "null", so desc is never
                    // null here and screens can call desc.contains safely.
                    result.desc = String.valueOf(e.getMessage());
                    result.errorMessage = result.desc;
                }
                // Every path, success, error code or exception, reaches these two lines, so each
                // call sends one message.
                msg.obj = result;
                msg.sendToTarget();
            }
        }).start();
    }

    /**
     * A new map per call, since call writes the token into it.
     */
    private Map<String, Object> device(String deviceCode) {
        Map<String, Object> params = new HashMap<>();
        params.put("deviceId", deviceCode);
        return params;
    }

    /**
     * The channel index travels as a string, e.g. channel("ABC", "0") gives {deviceId=ABC,
     * channelId=0}.
     */
    private Map<String, Object> channel(String deviceCode, String index) {
        Map<String, Object> params = device(deviceCode);
        params.put("channelId", index);
        return params;
    }

    /**
     * With a type, data is wrapped as {"data": data} first, because the bean classes are read from
     * an object whose data member holds the payload; e.g. {"x":1} becomes {"data":{"x":1}}. With
     * null, data becomes a plain Map, e.g. {"direction":"normal"} gives {direction=normal}.
     */
    private Reply dataAs(final Class<?> type) {
        return new Reply() {
            @Override
            public void fill(BusinessResult result, JsonObject data, Message msg) {
                JsonObject wrapped = new JsonObject();
                wrapped.add("data", data);
                result.resp = type == null ? gson.fromJson(data, Map.class) : gson.fromJson(wrapped, type);
            }
        };
    }

    /**
     * All channels of the account's cameras, in BusinessResult.channels.
     */
    public void fetchChannels(Handler handler) {
        // The device list needs no parameters besides the token.
        call("deviceList", new HashMap<String, Object>(), handler, new Reply() {
            @Override
            public void fill(BusinessResult result, JsonObject data, Message msg) {
                result.channels = new ArrayList<>();
                // Flattens devices into their channels; a device with an empty channel array adds
                // nothing, while a missing array or any missing field below throws and turns the
                // whole list into what -1000.
                for (com.google.gson.JsonElement d : data.getAsJsonArray("devices")) {
                    JsonObject device = d.getAsJsonObject();
                    for (com.google.gson.JsonElement c : device.getAsJsonArray("channels")) {
                        JsonObject ch = c.getAsJsonObject();
                        ChannelInfo info = new ChannelInfo();
                        info.setDeviceCode(device.get("deviceId").getAsString());
                        info.setIndex(ch.get("channelId").getAsInt());
                        // E.g. device "ABC" channel 1 gives "ABC$1"; screens match their UUID
                        // extra against this, and sendPtzCommand splits it again.
                        info.setUuid(info.getDeviceCode() + "$" + info.getIndex());
                        info.setName(ch.get("channelName").getAsString());
                        info.setAbility(ch.get("channelAbility").getAsInt());
                        // channelOnline is read as a JSON boolean.
                        info.setState(ch.get("channelOnline").getAsBoolean()
                                ? ChannelInfo.ChannelState.Online : ChannelInfo.ChannelState.Offline);
                        info.setBackgroudImgURL(ch.get("channelPicUrl").getAsString());
                        result.channels.add(info);
                    }
                }
            }
        });
    }

    public void checkDeviceOnline(String sn, Handler handler) {
        call("deviceOnline", device(sn), handler, dataAs(DeviceOnline.Response.class));
    }

    public void checkBindOrNot(String sn, Handler handler) {
        call("checkDeviceBindOrNot", device(sn), handler, dataAs(CheckDeviceBindOrNot.Response.class));
    }

    public void bindDevice(String sn, String code, Handler handler) {
        Map<String, Object> params = device(sn);
        params.put("code", code);
        call("bindDevice", params, handler, null);
    }

    public void deleteDevice(String deviceCode, Handler handler) {
        call("unBindDevice", device(deviceCode), handler, null);
    }

    /**
     * Note the order: index first, then name, then device code.
     */
    public void renameDevice(String index, String name, String deviceCode, Handler handler) {
        Map<String, Object> params = channel(deviceCode, index);
        params.put("name", name);
        call("modifyDeviceName", params, handler, null);
    }

    /**
     * The motion-detect (alarm) plan of a channel; a rule with enable true means detection is on.
     */
    public void getMotionDetect(String deviceCode, String index, Handler handler) {
        call("deviceAlarmPlan", channel(deviceCode, index), handler, dataAs(DeviceAlarmPlan.Response.class));
    }

    public void setMotionDetect(boolean enable, String deviceCode, String index, Handler handler) {
        Map<String, Object> params = channel(deviceCode, index);
        // Sent as a Boolean value, not as a string.
        params.put("enable", enable);
        call("modifyDeviceAlarmStatus", params, handler, null);
    }

    public void setAlarmPlan(String deviceCode, String index, List<DeviceAlarmPlan.ResponseData.RulesElement> rules, Handler handler) {
        Map<String, Object> params = channel(deviceCode, index);
        params.put("rules", rules);
        // The answer is read into the same bean type as getMotionDetect.
        call("modifyDeviceAlarmPlan", params, handler, dataAs(DeviceAlarmPlan.Response.class));
    }

    /**
     * Picture direction: resp {"direction": "normal" | "reverse"}.
     */
    public void getImageReverse(String deviceCode, String index, Handler handler) {
        call("frameReverseStatus", channel(deviceCode, index), handler, dataAs(null));
    }

    public void setImageReverse(boolean reverse, String deviceCode, String index, Handler handler) {
        Map<String, Object> params = channel(deviceCode, index);
        // true sends "reverse", false "normal", the two values getImageReverse reports.
        params.put("direction", reverse ? "reverse" : "normal");
        call("modifyFrameReverseStatus", params, handler, null);
    }

    /**
     * Status light: resp {"status": "on" | "off"}; what 2 when the camera has none.
     */
    public void getLedStatus(String deviceCode, Handler handler) {
        call("breathingLightStatus", device(deviceCode), handler, dataAs(null));
    }

    public void setLed(String status, String deviceCode, Handler handler) {
        Map<String, Object> params = device(deviceCode);
        // The value is sent as given, e.g. "on" or "off" as getLedStatus reports it.
        params.put("status", status);
        call("modifyBreathingLight", params, handler, null);
    }

    /**
     * The Wi-Fi the camera is on, in the body of BusinessResult.response.
     */
    public void getWifiInfo(String deviceCode, Handler handler) {
        call("currentDeviceWifi", device(deviceCode), handler, null);
    }

    /**
     * Local (SD card) records of a channel between two "yyyy-MM-dd HH:mm:ss" times. Type
     * "queryRecordNum" answers the count in arg1; any other type the records in resp
     * (maps with beginTime, endTime).
     */
    public void queryRecords(ChannelInfo channelInfo, String beginTime, String endTime, String type, Handler handler) {
        // The int index of the ChannelInfo becomes the string channelId.
        Map<String, Object> params = channel(channelInfo.getDeviceCode(), String.valueOf(channelInfo.getIndex()));
        params.put("beginTime", beginTime);
        params.put("endTime", endTime);
        // Exactly "queryRecordNum" picks the count; any other type, including null, picks the
        // record list.
        if ("queryRecordNum".equals(type)) {
            call("queryLocalRecordNum", params, handler, new Reply() {
                @Override
                public void fill(BusinessResult result, JsonObject data, Message msg) {
                    // Only arg1 is set; resp stays null on this path.
                    msg.arg1 = data.get("recordNum").getAsInt();
                }
            });
        } else {
            call("queryLocalRecords", params, handler, new Reply() {
                @Override
                public void fill(BusinessResult result, JsonObject data, Message msg) {
                    // Gson reads each record object into a Map, with JSON numbers as Double.
                    result.resp = gson.fromJson(data.get("records"), List.class);
                }
            });
        }
    }

    /**
     * Alarm messages of a channel, in resp (maps with time, name).
     */
    public void getAlarmMessages(String deviceCode, String index, Handler handler) {
        call("getAlarmMessage", channel(deviceCode, index), handler, new Reply() {
            @Override
            public void fill(BusinessResult result, JsonObject data, Message msg) {
                // Each alarm becomes a Map, as Gson reads untyped JSON objects.
                result.resp = gson.fromJson(data.get("alarms"), List.class);
            }
        });
    }

    public void formatSdcard(String deviceCode, String index, Handler handler) {
        call("recoverSDCard", channel(deviceCode, index), handler, null);
    }

    /**
     * uuid is deviceCode + "$" + channel index.
     */
    public void sendPtzCommand(String uuid, ChannelPTZInfo ptzInfo, Handler handler) {
        // The "$" is escaped because split takes a regular expression; "ABC$1" gives ["ABC", "1"].
        String[] parts = uuid.split("\\$");
        // A uuid without "$" sends the whole string as deviceId and channel "0".
        Map<String, Object> params = channel(parts[0], parts.length > 1 ? parts[1] : "0");
        params.put("operation", ptzInfo.getOperation().name());
        // A command without a direction, as for Stop, sends an empty direction.
        params.put("direction", ptzInfo.getDirection() == null ? "" : ptzInfo.getDirection().name());
        // Enum names go out as they are, e.g. "Move", "Up", "Short".
        params.put("duration", ptzInfo.getDuration().name());
        call("controlPTZ", params, handler, null);
    }
}
