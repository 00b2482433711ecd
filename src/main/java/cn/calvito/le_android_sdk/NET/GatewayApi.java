/*
 * Fetches the account's gateway list, one gateway's status and a gateway's scenes. Each public
 * method returns without calling the callback when the session has no account key. When
 * SdkApplication.useIoteServer is set, the list and scene calls go through IoteGatewayApi, and
 * their anonymous HttpCallback2 handlers turn its JSON into the SDK's own GatewayInfo and
 * SceneInfoNet objects. Otherwise, and for status in every case, a token-signed GET URL is built
 * from ServerConfig.baseUrl and handed to RequestManager through sendGetRequest, and the passed
 * callback parses the reply. Listing gateways on the Iote path also stores each gateway's key and
 * IV through GatewayKeyDao.
 */
package cn.calvito.le_android_sdk.NET;

import cn.calvito.le_android_sdk.NET.http.RequestManager;
import cn.calvito.le_android_sdk.NET.http.callback.HttpCallback;
import cn.calvito.le_android_sdk.NET.http.callback.HttpCallback2;
import cn.calvito.le_android_sdk.NET.http.callback.JsonCallback;
import cn.calvito.le_android_sdk.NET.http.entity.AppException;
import cn.calvito.le_android_sdk.NET.http.entity.Request;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.command.LogUtil2;
import cn.calvito.le_android_sdk.common.ServerConfig;
import cn.calvito.le_android_sdk.entity.GatewayInfo;
import cn.calvito.le_android_sdk.entity.GatewayStatusInfo;
import cn.calvito.le_android_sdk.entity.SceneInfoNet;
import cn.calvito.sdk.MyAES.AESInfo;
import cn.calvito.sdk.MyAES.GatewayKey;
import cn.calvito.sdk.MyAES.GatewayKeyDao;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanofen.domain.ResponseGatewayList;
import com.quanofen.domain.ResponseMessage;
import com.quanofen.service.bean.NetSceneBean;
import com.quanofen.service.gateway.IoteGatewayApi;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.util.encoders.Hex;

public class GatewayApi {

    public static void getGatewayList(final JsonCallback<ArrayList<GatewayInfo>> callback){
        String key = SdkApplication.session.getAccountKey();
        if (key == null || key.length() == 0)
            return;
        if (SdkApplication.useIoteServer){
            // The account key is read from the session a second time here rather than reusing the
            // checked local value.
            IoteGatewayApi.getGatewayList(SdkApplication.session.getAccountKey(), new HttpCallback2() {
                @Override
                public void onError(AppException exception) {
                    LogUtil2.logError("获取到数据 getGateWayList："+exception.getMessage());
                    callback.onError(exception);
                }

                @Override
                public void onSuccess(String js) {
                    LogUtil2.logError("获取到数据 getGateWayList："+js.length());
                    Gson gson = new Gson();
                    ArrayList<GatewayInfo> response_data = new ArrayList<>();

                    // The whole reply is parsed into a ResponseGatewayList, and its success flag
                    // decides between building the list and reporting an error.
                    ResponseGatewayList responseGatewayList=gson.fromJson(js, ResponseGatewayList.class);
                    if(responseGatewayList.isSuccess()){
                        List<ResponseGatewayList.ResultBean> result = responseGatewayList.getResult();
                        // Each result entry becomes one GatewayInfo, marked as bound and set to
                        // mode 2, in the server's order.
                        for (int i = 0; i < result.size(); i++) {
                            //入库
                            GatewayInfo gate=new GatewayInfo();
                            gate.setId(result.get(i).getId());
                            gate.setVer(result.get(i).getVersion());
                            gate.setTitle(result.get(i).getName());
                            // A rightType of 1 maps to right_flag "0" and any other value maps to
                            // "1". For status, an online gateway gets "1" and an offline one gets
                            // "2".
                            gate.setRight_flag(result.get(i).getRightType()==1?"0":"1");
                            gate.setIp(result.get(i).getIp());
                            gate.setBind(true);
                            gate.setStatus(result.get(i).getIsOnline()?"1":"2");

                            // The key is the raw bytes of the localKey string, taken with the
                            // platform default charset. The IV is hex-decoded from AESInfo's
                            // defaultIv, so every gateway built here gets the same IV.
                            gate.setNewKey(result.get(i).getLocalKey().getBytes());
                            byte[] iv = Hex.decode(AESInfo.getInstance().defaultIv);
                            gate.setNewIv(iv);

                            // The key pair is saved before the callback runs, so the stored key
                            // for each listed gateway already exists when the caller receives the
                            // list.
                            GatewayKey gatewayKey=new GatewayKey(gate.getId(),gate.getNewKey(),gate.getNewIv());
                            GatewayKeyDao.getInstance(SdkApplication.getInstance()).save(gatewayKey);
                            gate.setMode(2);

                            response_data.add(gate);
                        }
                        // The callback is called once, after the loop, with the full list. An
                        // empty result gives an empty list.
                        callback.onSuccess(response_data);
                    } else {
                        // On a failure flag, the raw reply text becomes the message of a SERVER
                        // error.
                        callback.onError(new AppException(AppException.ErrorType.SERVER, js));
                    }
                }
            });
        }else {
            // On the legacy path, the millisecond timestamp changes on every call, which makes
            // each URL unique. The callback is cast to HttpCallback so that RequestTask can parse
            // the response through it.
            String url = ServerConfig.baseUrl + "/devices/list?token="
                    + key + "&format=json"
                    + "&timestamp="
                    + System.currentTimeMillis();
            sendGetRequest(url, (HttpCallback<?>) callback);
        }
    }

    /**
     * Wraps the URL in a GET Request, attaches the callback and submits it. RequestManager starts
     * the asynchronous task and tracks the request until it is answered.
     */
    private static void sendGetRequest(String url, HttpCallback<?> callback) {
        Request request = new Request(url,
                Request.RequestMethod.GET);
        request.setCallback(callback);
        RequestManager.getInstance().submit(request);
    }


    /**
     * Status has no Iote branch and is requested from ServerConfig.baseUrl whatever useIoteServer
     * says.
     */
    public static void getGatewayStatus(String gatewayId, JsonCallback<GatewayStatusInfo> callback) {
        String key = SdkApplication.session.getAccountKey();
        if (key == null || key.length() == 0)
            return;

        String url = ServerConfig.baseUrl + "/devices/status?token="
                + key + "&format=json"
                + "&timestamp="
                + System.currentTimeMillis() + "&device_id=" + gatewayId;
        sendGetRequest(url, (HttpCallback<?>) callback);

    }

    public static void getSceneList(final String mGatewayId, final JsonCallback<ArrayList<SceneInfoNet>> callback) {
        String key = SdkApplication.session.getAccountKey();
        if (key == null || key.length() == 0)
            return;
        if (SdkApplication.useIoteServer) {
            IoteGatewayApi.listScenes(mGatewayId, SdkApplication.session.getAccountKey(), new HttpCallback2() {
                @Override
                public void onError(AppException exception) {
                    LogUtil2.logError("获取情景失败："+exception.getMessage());
                    callback.onError(exception);
                }

                @Override
                public void onSuccess(String js) {
                    LogUtil2.logError("获取情景成功："+js);
                    {
                        try {
                            ArrayList<SceneInfoNet> response_data = new ArrayList<>();
                            Gson gson = new Gson();
                            // The reply is first read as a generic ResponseMessage envelope. Its
                            // result is turned back into text with toString and parsed a second
                            // time as a list of NetSceneBean.ResultBean.
                            ResponseMessage result = gson.fromJson(js, ResponseMessage.class);
                            if (result.isSuccess()) {
                                Type listType = new TypeToken<ArrayList<NetSceneBean.ResultBean>>() {
                                }.getType();
                                ArrayList<NetSceneBean.ResultBean> resultBeans = gson.fromJson(result.getResult().toString(), listType);
                                for (NetSceneBean.ResultBean bean : resultBeans) {
                                    LogUtil2.logError("情景："+bean.getData());
                                    SceneInfoNet mSceneInfo = new SceneInfoNet();
                                    String data = bean.getData();
                                    // For example, data "3-1-0-1-0" gives scene_id "3" and area
                                    // data "1-0-1-0". Any parts after the fifth are dropped.
                                    String[] da = data.split("-");
                                    // 设置编号
                                    mSceneInfo.setScene_id(da[0]);
                                    // 设置情景中的分区情况
                                    mSceneInfo.setScene_area_data(da[1] + "-" + da[2] + "-" + da[3]+"-"+da[4]);
                                    // 把情景存进list
                                    response_data.add(mSceneInfo);
                                }
                                callback.onSuccess(response_data);
                            } else {
                                callback.onError(new AppException(AppException.ErrorType.SERVER, result.getErrorMsg()));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onError(new AppException(AppException.ErrorType.JSON, e.getMessage()));
                        }
                    }
                }
            });


        } else {
            // On the legacy path, the server returns scenes through its scene area list endpoint,
            // keyed by device_id.
            String url = ServerConfig.baseUrl + "/devices/scene_area_list?token="
                    + key + "&format=json"
                    + "&timestamp="
                    + System.currentTimeMillis() + "&device_id=" + mGatewayId;
            sendGetRequest(url, (HttpCallback<?>) callback);
        }
    }


}
