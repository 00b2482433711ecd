/*
 * Wraps account actions on the email flow. Each method fills a RequestMessage with an API name,
 * version "1.0" and a params map, then hands it to RequestSender.postRequest, which adds device
 * fields and sends it. Passwords are MD5-hashed before they go into the map. verifyEmail instead
 * goes through the gateway list call and turns its JSON reply into a plain success or error on the
 * caller's callback.
 */
package com.quanofen.service.user;

import cn.calvito.le_android_sdk.NET.http.callback.HttpCallback;
import cn.calvito.le_android_sdk.NET.http.callback.HttpCallback2;
import cn.calvito.le_android_sdk.NET.http.entity.AppException;

import com.google.gson.Gson;
import com.quanofen.domain.RequestMessage;
import com.quanofen.domain.ResponseMessage;
import com.quanofen.net.Md5Util;
import com.quanofen.net.RequestSender;
import com.quanofen.service.gateway.IoteGatewayApi;

import java.util.HashMap;
import java.util.Map;

public class UserService {


    /**
     * 发送注册验证码
     */
    public static void sendRegisterCode(String email, HttpCallback callback) {
        // 生成请求体
        RequestMessage requestMessage = new RequestMessage();

        // The same API name serves reset codes; only messageType tells them apart, "0" here and
        // "2" in sendResetCode.
        requestMessage.setApi("iote.m.user.email.code.send");
        requestMessage.setApiVersion("1.0");

        Map<String, String> map = new HashMap<String, String>();
        // Country code is fixed at "86" in every call of this class.
        map.put("countryCode", "86");
        map.put("email", email);
        map.put("messageType", "0");
        requestMessage.setParams(map);

        // 发出请求
        RequestSender.postRequest(requestMessage, callback);

    }

    /**
     * 根据邮箱登录
     */
    public static void loginByEmail(String email, String password, HttpCallback callback) {
        // 生成请求体
        RequestMessage requestMessage = new RequestMessage();

        requestMessage.setApi("iote.app.user.email.password.login");
        requestMessage.setApiVersion("1.0");

        Map<String, String> map = new HashMap<String, String>();
        map.put("countryCode", "86");
        map.put("email", email);
        // The password goes out as the 32-character lowercase hex MD5 of its default-charset
        // bytes, never in plain text; a null password would throw inside Md5Util.
        map.put("password", Md5Util.md5(password));
        requestMessage.setParams(map);

        // 发出请求
        RequestSender.postRequest(requestMessage, callback);

    }

    /**
     * 根据邮箱注册账号
     */
    public static void registerByEmail(String email, String password, String code, HttpCallback callback) {
        // 生成请求体
        RequestMessage requestMessage = new RequestMessage();

        requestMessage.setApi("iote.app.user.email.register");
        requestMessage.setApiVersion("1.0");

        Map<String, String> map = new HashMap<String, String>();
        map.put("countryCode", "86");
        map.put("email", email);
        map.put("password", Md5Util.md5(password));
        // The code received through sendRegisterCode is passed through exactly as given.
        map.put("code", code);
        requestMessage.setParams(map);

        // 发出请求
        RequestSender.postRequest(requestMessage, callback);

    }

    /**
     * 发送修改密码重置收到
     */
    public static void sendResetCode(String email, HttpCallback callback) {
        // 生成请求体
        RequestMessage requestMessage = new RequestMessage();

        requestMessage.setApi("iote.m.user.email.code.send");
        requestMessage.setApiVersion("1.0");

        Map<String, String> map = new HashMap<String, String>();
        map.put("countryCode", "86");
        map.put("email", email);
        // Value "2" selects the reset message on the shared send-code API.
        map.put("messageType", "2");
        requestMessage.setParams(map);

        // 发出请求
        RequestSender.postRequest(requestMessage, callback);

    }

    /**
     * 重置密码 邮箱
     */
    public static void resetPasswordByEmail(String email, String newPassword, String code, HttpCallback callback) {
        // 生成请求体
        RequestMessage requestMessage = new RequestMessage();

        requestMessage.setApi("iote.app.user.email.code.reset");
        requestMessage.setApiVersion("1.0");

        Map<String, String> map = new HashMap<String, String>();
        map.put("countryCode", "86");
        map.put("email", email);
        // Hashed the same way as in registerByEmail and loginByEmail, so a later login with the
        // new password sends a matching value.
        map.put("newPassword", Md5Util.md5(newPassword));
        map.put("code", code);
        requestMessage.setParams(map);

        // 发出请求
        RequestSender.postRequest(requestMessage, callback);
    }

    /**
     * 验证EMAIl
     */
    public static void verifyEmail(String email, final HttpCallback callback) {

        // With a null callback no request is made at all.
        if (callback != null) {

            IoteGatewayApi.getGatewayList(email, new HttpCallback2() {
                @Override
                public void onSuccess(String data) {
                    // The gateway reply is parsed as a ResponseMessage, and isSuccess, not the
                    // transport result alone, decides the outcome.
                    ResponseMessage responseMessage = new Gson().fromJson(data, ResponseMessage.class);
                    if (responseMessage.isSuccess()) {
                        callback.onSuccess("");
                    } else {
                        // A server-side failure arrives as onError with a null exception, so
                        // callers must check it before dereferencing.
                        callback.onError(null);
                    }
                }

                @Override
                public void onError(AppException e) {
                    // Transport errors from the gateway call are passed through unchanged.
                    callback.onError(e);
                }
            });
        }
    }

}
