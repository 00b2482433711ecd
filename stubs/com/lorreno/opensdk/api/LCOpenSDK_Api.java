// Stand-in for the camera SDK's open-API client (the com.lorreno.opensdk SDK can't be had here). The
// real one sends each call to the camera maker's cloud at the host set with setHost; this one keeps
// the host only and answers from the cameras and accounts a run gave CameraStandIn, in-process.
// Every call takes the camera-cloud token ("token") and answers {"result":{"code","msg","data"}}.
// Error codes it answers: TK1002 unknown token, OP1009 unknown device, DV1002 device of another
// account, DV1003 already bound to this account, DV1010 bound to another account, DV1016 wrong device
// code, DV1007 device offline, DV1030 function not supported, OP1001 unknown call.
package com.lorreno.opensdk.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorreno.opensdk.CameraStandIn;
import com.lorreno.opensdk.api.client.BaseResponse;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LCOpenSDK_Api {
    private static String host;
    private static final Gson gson = new Gson();

    public static void setHost(String aHost) {
        host = aHost;
    }

    public static String getHost() {
        return host;
    }

    private static class Failure extends Exception {
        final String code;

        Failure(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One open-API call: method name and its parameters. */
    public static BaseResponse request(String method, Map<String, Object> params) {
        synchronized (CameraStandIn.class) {
            return answerAll(method, params);
        }
    }

    private static BaseResponse answerAll(String method, Map<String, Object> params) {
        Map<String, Object> result = new LinkedHashMap<>();
        try {
            Object data = answer(method, params);
            result.put("code", "0");
            result.put("msg", "操作成功");
            result.put("data", data);
        } catch (Failure f) {
            result.put("code", f.code);
            result.put("msg", f.getMessage());
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("result", result);
        String code = (String) result.get("code");
        return new BaseResponse(code, "0".equals(code) ? "" : code + ":" + result.get("msg"), gson.toJson(body));
    }

    private static Object answer(String method, Map<String, Object> p) throws Failure {
        String phone = CameraStandIn.phoneOf((String) p.get("token"));
        if (phone == null) {
            throw new Failure("TK1002", "token无效");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        if ("deviceList".equals(method)) {
            List<Object> devices = new ArrayList<>();
            for (CameraStandIn.Camera c : CameraStandIn.camerasOf(phone)) {
                Map<String, Object> channel = new LinkedHashMap<>();
                channel.put("channelId", "0");
                channel.put("channelName", c.name);
                channel.put("channelOnline", c.online);
                channel.put("channelPicUrl", "");
                channel.put("channelAbility", c.ability);
                List<Object> channels = new ArrayList<>();
                channels.add(channel);
                Map<String, Object> device = new LinkedHashMap<>();
                device.put("deviceId", c.sn);
                device.put("status", c.online ? "online" : "offline");
                device.put("channels", channels);
                devices.add(device);
            }
            data.put("devices", devices);
            return data;
        }
        CameraStandIn.Camera c = CameraStandIn.camera((String) p.get("deviceId"));
        if (c == null) {
            throw new Failure("OP1009", "设备不存在");
        }
        switch (method) {
            case "deviceOnline":
                data.put("deviceId", c.sn);
                data.put("onLine", c.online ? "1" : "0");
                return data;
            case "checkDeviceBindOrNot":
                data.put("isBind", c.owner != null);
                data.put("isMine", phone.equals(c.owner));
                return data;
            case "bindDevice":
                if (phone.equals(c.owner)) {
                    throw new Failure("DV1003", "设备已绑定到当前账号");
                }
                if (c.owner != null) {
                    throw new Failure("DV1010", "设备已被其他账号绑定");
                }
                if (!c.online) {
                    throw new Failure("DV1007", "设备离线");
                }
                if (!c.code.equals(p.get("code"))) {
                    throw new Failure("DV1016", "设备验证码错误");
                }
                c.owner = phone;
                return data;
            default:
                break;
        }
        if (!phone.equals(c.owner)) {
            throw new Failure("DV1002", "不是当前账号的设备");
        }
        switch (method) {
            case "unBindDevice":
                c.owner = null;
                return data;
            case "modifyDeviceName":
                c.name = (String) p.get("name");
                return data;
            case "deviceAlarmPlan":
                data.put("channelId", "0");
                data.put("rules", c.alarmRules);
                return data;
            case "modifyDeviceAlarmPlan":
                c.alarmRules.clear();
                c.alarmRules.addAll(gson.<List<Map<String, Object>>>fromJson(gson.toJson(p.get("rules")),
                        new TypeToken<List<Map<String, Object>>>() {
                        }.getType()));
                data.put("channelId", "0");
                data.put("rules", c.alarmRules);
                return data;
            case "modifyDeviceAlarmStatus":
                for (Map<String, Object> rule : c.alarmRules) {
                    rule.put("enable", p.get("enable"));
                }
                return data;
            case "frameReverseStatus":
                data.put("direction", c.direction);
                return data;
            case "modifyFrameReverseStatus":
                c.direction = (String) p.get("direction");
                return data;
            case "breathingLightStatus":
            case "modifyBreathingLight":
                if (c.led == null) {
                    throw new Failure("DV1030", "设备不支持该功能");
                }
                if ("modifyBreathingLight".equals(method)) {
                    c.led = (String) p.get("status");
                }
                data.put("status", c.led);
                return data;
            default:
                break;
        }
        if (!c.online) {
            throw new Failure("DV1007", "设备离线");
        }
        switch (method) {
            case "currentDeviceWifi":
                data.put("ssid", c.wifiSsid);
                return data;
            case "queryLocalRecordNum":
            case "queryLocalRecords":
                List<Map<String, Object>> found = new ArrayList<>();
                for (Map<String, Object> r : c.records) {
                    if (((String) r.get("beginTime")).compareTo((String) p.get("beginTime")) >= 0
                            && ((String) r.get("endTime")).compareTo((String) p.get("endTime")) <= 0) {
                        found.add(r);
                    }
                }
                if ("queryLocalRecordNum".equals(method)) {
                    data.put("recordNum", found.size());
                } else {
                    data.put("records", found);
                }
                return data;
            case "getAlarmMessage":
                data.put("alarms", c.alarms);
                return data;
            case "recoverSDCard":
                c.records.clear();
                return data;
            case "controlPTZ":
                c.ptz.add(p.get("operation") + " " + p.get("direction") + " " + p.get("duration"));
                return data;
            default:
                throw new Failure("OP1001", "不支持的接口");
        }
    }
}
