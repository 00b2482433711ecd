/*
 * Keeps the user's session in static fields and calls the server with HTTP GETs for user info,
 * phone login, SMS or direct binding, and device bind and unbind. setCredentialsAndLogin stores
 * phone and token, reads the user type from preferences and calls loginByPhone, and reloginSaved
 * repeats that login from the stored fields, so it needs them set first. Login and binding calls
 * run on a new thread and report by posting named LCnotifyMessage statuses through LCobservable,
 * updating loggedIn as they go. fetchUserInfo blocks its caller, and loadChannels gets its result
 * through a Handler.
 */
package com.lorreno.demo;

import android.os.Handler;
import android.os.Message;

import cn.calvito.le_android_sdk.common.ServerConfig;
import com.google.gson.Gson;
import com.lorreno.demo.business.ChannelRepository;
import com.lorreno.demo.business.entity.ChannelInfo;
import com.lorreno.demo.old.HttpUrlUtils;
import com.lorreno.demo.old.LCnotifyMessage;
import com.lorreno.demo.old.LCobservable;
import com.lorreno.demo.old.ResultData_lc;
import com.calvito.lskj_base.event.EventDispatcher;
import com.calvito.lskj_base.event.KeyValueEntry;
import com.calvito.lskj_base.ui.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class UserSession {
    /**
     * 用户会话数据保存在这里，登录后设置。
     */
    public static ArrayList<ChannelInfo> channels=new ArrayList<ChannelInfo>();
    /**
     * Set only by setCredentialsAndLogin and sent as the token query parameter; the token the
     * server returns on login goes to ChannelRepository, not here.
     */
    public static String token;
    public static String phone;
    /**
     * Written from the worker threads of loginByPhone, verifyBindCode and bindPhoneWithoutSms, and
     * set back to false on every failure path of those three.
     */
    public static boolean loggedIn = false; //false- need bind;true- bind success aready
    /**
     * Filled by setCredentialsAndLogin from the stored preference integer, e.g. 2 becomes "2", and
     * sent as the usertype parameter.
     */
    public static String userType="";

    public static String serverUrl = "http://203.0.113.10";

    /**
     * Runs the GET on the calling thread, unlike the methods below that start their own thread,
     * and returns the body as HttpUrlUtils gives it; the current time in milliseconds is appended
     * so each call has a distinct URL.
     */
    public static String fetchUserInfo(String devToken)
    {
        String result="";
        String url = ServerConfig.baseUrl + "IOTServer/user/info?token="+devToken+"&format=json&timestamp="+System.currentTimeMillis();
        result=HttpUrlUtils.httpClientGetJson(url);
        return result;
    }

    /**
     * The anonymous Handler uses the no-argument constructor, which binds it to the calling
     * thread's Looper, so this must be called from a thread with a Looper, and handleMessage runs
     * on that thread.
     */
    public static void loadChannels(){
        // Each call fills its own list, so two overlapping loads do not mix their results;
        // whichever answers last sets channels.
        final ArrayList<ChannelInfo> channelList=new ArrayList<ChannelInfo>();
        ChannelRepository.getInstance().fetchChannels(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ChannelRepository.BusinessResult result = (ChannelRepository.BusinessResult) msg.obj;
                // A what of 0 marks success; any other value shows the result's errorMessage as an
                // error and leaves channels as it was.
                if (msg.what == 0) {
                    channelList.addAll((List) result.channels);

                    if (channelList != null && channelList.size() > 0) {
                    }
                    // The static reference is replaced rather than mutated, so code still holding
                    // the old list keeps the old contents.
                    channels = channelList;

                    //update view.
                    LCobservable.getInstance().postStatus(new LCnotifyMessage("updete", ""));
                } else {
                    EventDispatcher.getInstance()
                            .post(new KeyValueEntry("showError", result.errorMessage));
                }
            }
        });
    }

    /**
     * Call this before reloginSaved, which reuses the phone, token and user type stored here.
     */
    public static void setCredentialsAndLogin(String aPhone, String aToken) {
        phone = aPhone;
        token = aToken;

        int type = PreferenceHelper.getInstance().getInt("le_camera_user_type");
        userType = String.valueOf(type);

        loginByPhone(token, phone, userType);
    }

    public static void loginByPhone(String devToken, final String loginphone, String usertype)
    {
        // A null phone, or one not exactly 11 characters long, fails at once on the caller's
        // thread with no request; a 10-character number posts UserLoginFail and leaves loggedIn
        // unchanged.
        if (loginphone == null || loginphone.length() != 11) {
            LCobservable.getInstance().postStatus(new LCnotifyMessage("UserLoginFail",null));
            return ;
        }

        final String url = ServerConfig.baseUrl + "IOTServer/third/lechen/usertoken?token="+devToken+"&phone="+loginphone+"&usertype="+usertype;


        new Thread(new Runnable() {
            public void run() {
                try
                {
                    String result = HttpUrlUtils.httpClientGetJson(url);

                    // Gson gives null for an empty body, which falls to the final else; a
                    // malformed body throws and ends in the catch.
                    ResultData_lc resultData = new Gson().fromJson(result, ResultData_lc.class);
                    if (resultData != null && resultData.getCode()==0) {
                        // Code 0 alone is not success: the result must also be a non-empty string,
                        // which becomes ChannelRepository's token before success is posted.
                        if(resultData.getResult()!=null && resultData.getResult().length()>0) {
                            ChannelRepository.getInstance().setToken(resultData.getResult());

                            LCobservable.getInstance().postStatus(new LCnotifyMessage("UserLoginSuccess",null));
                            loggedIn=true;
                        }else{
                            LCobservable.getInstance().postStatus(new LCnotifyMessage("UserLoginFail",null));
                            loggedIn=false;
                        }
                    }else if(resultData!=null && resultData.getCode() == 1){
                        // Code 1 and unknown codes fail without a message; only code -1 below also
                        // shows the server's result text as an error.
                        loggedIn=false;
                        LCobservable.getInstance().postStatus(new LCnotifyMessage("UserLoginFail",null));
                    }else if(resultData!=null && resultData.getCode() == -1) {
                        EventDispatcher.getInstance()
                                .post(new KeyValueEntry("showError", resultData.getResult()));
                        loggedIn=false;
                        LCobservable.getInstance().postStatus(new LCnotifyMessage("UserLoginFail",null));
                    }else{
                        loggedIn=false;
                        LCobservable.getInstance().postStatus(new LCnotifyMessage("UserLoginFail",null));
                    }
                }
                catch (Exception ex)
                {
                    // Network and parsing errors end like any other failure, with loggedIn false
                    // and UserLoginFail posted.
                    ex.printStackTrace();
                    loggedIn=false;
                    LCobservable.getInstance().postStatus(new LCnotifyMessage("UserLoginFail",null));
                }
            }
        }).start();
    }

    /**
     * Code 0 posts "bind" with true and sets loggedIn; any other code or an exception posts false
     * and clears it. The token and phone parameters shadow the static fields.
     */
    public static void verifyBindCode(String token,String phone, final String usertype, String code){

        final String url = ServerConfig.baseUrl + "IOTServer/third/lechen/userbind?token="+token+"&phone="+phone+"&code="+code+"&usertype="+usertype;

        new Thread(new Runnable() {
            public void run() {
                try
                {
                    String result = HttpUrlUtils.httpClientGetJson(url);
                    ResultData_lc resultData = new Gson().fromJson(result, ResultData_lc.class);
                    if (resultData != null && resultData.getCode()==0) {
                        LCobservable.getInstance().postStatus(new LCnotifyMessage("bind",true));
                        loggedIn=true;

                    }
                    else{
                        LCobservable.getInstance().postStatus(new LCnotifyMessage("bind",false));
                        loggedIn=false;
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    LCobservable.getInstance().postStatus(new LCnotifyMessage("bind",false));
                    loggedIn=false;
                }
            }
        }).start();
    }

    /**
     * Without a prior setCredentialsAndLogin, phone is still null, so this fails immediately
     * through the 11-character check.
     */
    public static void reloginSaved(){
        loginByPhone(token, phone, userType);
    }

    /**
     * Posts "SMS" with true only on code 0 and false otherwise or on an exception; loggedIn is not
     * touched.
     */
    public static void requestBindSms(String token, String phone,final String userType){

        final String url = ServerConfig.baseUrl + "IOTServer/third/lechen/bindsms?token="+token+"&phone="+phone+"&usertype="+userType;

        new Thread(new Runnable() {
            public void run() {
                try
                {
                    String result = HttpUrlUtils.httpClientGetJson(url);

                    ResultData_lc resultData = new Gson().fromJson(result, ResultData_lc.class);
                    if (resultData != null && resultData.getCode()==0) {
                        LCobservable.getInstance().postStatus(new LCnotifyMessage("SMS",true));
                    }
                    else{
                        LCobservable.getInstance().postStatus(new LCnotifyMessage("SMS",false));
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    LCobservable.getInstance().postStatus(new LCnotifyMessage("SMS",false));
                }
            }
        }).start();

    }

    /**
     * Reports no outcome: no status is posted and loggedIn is not changed, whatever the server
     * answers; exceptions are only printed.
     */
    public static void bindDevice(String token, String phone, String usertype,String deviceId){


        // The phone goes into the username parameter here, not the phone parameter used by the
        // login and SMS calls.
        final String url = ServerConfig.baseUrl + "IOTServer/third/lechen/binddevice?token="+token+"&username="+phone+"&deviceid="+deviceId+"&usertype="+usertype;

        new Thread(new Runnable() {
            public void run() {
                try
                {
                    String result = HttpUrlUtils.httpClientGetJson(url);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();

                }
            }
        }).start();
    }

    /**
     * Uses the same bindsms endpoint as requestBindSms with needsms=0, but reports like
     * verifyBindCode: "bind" true and loggedIn set on code 0, false and cleared otherwise.
     */
    public static void bindPhoneWithoutSms(String token, String phone,final String usertype){

        final String url = ServerConfig.baseUrl + "IOTServer/third/lechen/bindsms?token="+token+"&phone="+phone+"&usertype="+usertype+"&needsms=0";

        new Thread(new Runnable() {
            public void run() {
                try
                {
                    String result = HttpUrlUtils.httpClientGetJson(url);
                    ResultData_lc resultData = new Gson().fromJson(result, ResultData_lc.class);
                    if (resultData != null && resultData.getCode()==0) {
                        LCobservable.getInstance().postStatus(new LCnotifyMessage("bind",true));
                        loggedIn=true;

                    }
                    else{
                        LCobservable.getInstance().postStatus(new LCnotifyMessage("bind",false));
                        loggedIn=false;
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    LCobservable.getInstance().postStatus(new LCnotifyMessage("bind",false));
                    loggedIn=false;
                }
            }
        }).start();

    }

    /**
     * Mirrors bindDevice on the unbinddevice endpoint, with the same username and deviceid
     * parameters and no reported outcome.
     */
    public static void unbindDevice(String token, String phone, String usertype,String deviceId){

        final String url = ServerConfig.baseUrl + "IOTServer/third/lechen/unbinddevice?token="+token+"&username="+phone+"&deviceid="+deviceId+"&usertype="+usertype;

        new Thread(new Runnable() {
            public void run() {
                try
                {
                    String result = HttpUrlUtils.httpClientGetJson(url);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();

                }
            }
        }).start();
    }
}
