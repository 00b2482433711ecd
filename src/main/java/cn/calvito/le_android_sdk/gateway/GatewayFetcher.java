/*
 * Loads the account's gateways from one of two HTTP sources and folds each one into the shared
 * gateway lists held by SdkApplication. fetchGateways picks the cloud task when
 * SdkApplication.useIoteServer is set and the local API task otherwise, and only queues it on the
 * given executor. Both tasks end in mergeGateway, which adds or updates the entry in gatewayList.
 * It also drops any equal entry from localGatewayList, copying it into gatewayList with its stored
 * key when one exists. The cloud path also writes each gateway's key and IV to GatewayKeyDao
 * before merging.
 */
package cn.calvito.le_android_sdk.gateway;

import cn.calvito.le_android_sdk.NET.GatewayApi;
import cn.calvito.le_android_sdk.NET.http.callback.HttpCallback2;
import cn.calvito.le_android_sdk.NET.http.callback.JsonCallback;
import cn.calvito.le_android_sdk.NET.http.entity.AppException;
import cn.calvito.le_android_sdk.command.LogUtil2;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.entity.GatewayInfo;
import cn.calvito.sdk.MyAES.AESInfo;
import cn.calvito.sdk.MyAES.GatewayKey;
import cn.calvito.sdk.MyAES.GatewayKeyDao;

import com.google.gson.Gson;
import com.quanofen.domain.ResponseGatewayList;
import com.quanofen.service.gateway.IoteGatewayApi;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.bouncycastle.util.encoders.Hex;

// Handles fetching known gateways from the cloud account or the gateway API
public class GatewayFetcher {
    /**
     * Returns at once; the lists change later on an executor thread.
     */
    public static void fetchGateways(ExecutorService executor) {
        if (SdkApplication.useIoteServer) {
            executor.execute(new CloudFetchTask());
        } else {
            executor.execute(new LocalFetchTask());
        }
    }

    private static void mergeGateway(GatewayInfo newInfo) {
        final ArrayList<GatewayInfo> remoteList = SdkApplication.instance.gatewayList;
        final ArrayList<GatewayInfo> localList = SdkApplication.instance.localGatewayList;

        // When gatewayList is empty or lacks the gateway, the gateway gets mode 2, is marked bound
        // and is appended. The lookup uses indexOf and therefore GatewayInfo.equals.
        if (remoteList.isEmpty()) {
            newInfo.setMode(2);
            newInfo.isBind = true;
            remoteList.add(newInfo);
        } else {
            int index = remoteList.indexOf(newInfo);
            if (index != -1) {
                // An existing entry keeps mode 2 if it already has it and otherwise becomes mode
                // 3. Its right flag is refreshed and it is marked bound.
                if (remoteList.get(index).getMode() != 2) {
                    remoteList.get(index).setMode(3);
                }
                remoteList.get(index).setRight_flag(newInfo.getRight_flag());
                remoteList.get(index).isBind = true;
            } else {
                newInfo.setMode(2);
                newInfo.isBind = true;
                remoteList.add(newInfo);
            }
        }

        // Each pass looks newInfo up again and removes the match, so the list shrinks as i grows.
        // For local [A, B] with newInfo equal to A, i 0 removes A, and at i 1 the size of 1 ends
        // the loop.
        for (int i = 0; i < localList.size(); i++) {
            int index = localList.indexOf(newInfo);
            if (index != -1) {
                GatewayKey gModel = GatewayKeyDao
                        .getInstance(SdkApplication.getInstance())
                        .queryById(newInfo.getId().substring(8));
                if (gModel != null) {
                    GatewayInfo gInfo = localList.get(index);
                    gInfo.setMode(3);
                    gInfo.isBind = true;
                    gInfo.newKey = gModel.getKey();
                    gInfo.newIv = gModel.getIv();

                    // The local entry, now carrying the stored key and mode 3, replaces an equal
                    // entry in gatewayList or is appended to it.
                    final int pos = SdkApplication.instance.gatewayList.indexOf(gInfo);
                    if (pos != -1) {
                        SdkApplication.instance.gatewayList.set(pos, gInfo);
                    } else {
                        SdkApplication.instance.gatewayList.add(gInfo);
                    }
                }
                localList.remove(index);
            }
        }
    }

    private static class CloudFetchTask implements Runnable {
        @Override
        public void run() {
            String userKey = SdkApplication.getInstance().getAccountKey();
            // A null, empty or "unKown" account key ends the task without making a request.
            if (userKey == null || userKey.equals("") || userKey.equals("unKown")) {
                return;
            }

            IoteGatewayApi.getGatewayList(SdkApplication.getInstance().getAccountKey(), new HttpCallback2() {
                @Override
                public void onSuccess(String result) {
                    LogUtil2.logError("获取到数据 getGateWayList：" + result.length());

                    Gson gson = new Gson();
                    ResponseGatewayList respGList = gson.fromJson(result, ResponseGatewayList.class);
                    if (respGList.isSuccess()) {
                        List<ResponseGatewayList.ResultBean> gatewayList = respGList.getResult();
                        for (int i = 0; i < gatewayList.size(); i++) {
                            GatewayInfo info = new GatewayInfo();
                            info.setId(gatewayList.get(i).getId());
                            info.setVer(gatewayList.get(i).getVersion());
                            info.setTitle(gatewayList.get(i).getName());
                            // Right type 1 maps to right_flag "0" and any other type to "1";
                            // online maps to status "1" and offline to "2".
                            info.setRight_flag(gatewayList.get(i).getRightType() == 1 ? "0" : "1");
                            info.setIp(gatewayList.get(i).getIp());
                            info.setBind(true);
                            info.setStatus(gatewayList.get(i).getIsOnline() ? "1" : "2");
                            // The key is the local key's bytes in the default charset. The IV is
                            // the hex-decoded defaultIv, which is the same for every entry in the
                            // loop.
                            info.setNewKey(gatewayList.get(i).getLocalKey().getBytes());
                            info.setNewIv(Hex.decode(AESInfo.getInstance().defaultIv));

                            // Save to database
                            final GatewayKey gModel = new GatewayKey(
                                    info.getId(), info.getNewKey(), info.getNewIv()
                            );
                            // The key is written on every fetch, so the stored-key lookups in
                            // GatewayManager and GatewayNotifier see it.
                            GatewayKeyDao.getInstance(SdkApplication.getInstance()).save(gModel);

                            info.setMode(2);
                            GatewayFetcher.mergeGateway(info);
                        }
                    }
                }

                @Override
                public void onError(AppException err) {
                    // Failures are only logged, and the lists stay as they were.
                    LogUtil2.logError("获取到数据 getGateWayList：" + err.getMessage());
                }
            });
        }
    }

    private static class LocalFetchTask implements Runnable {
        @Override
        public void run() {
            GatewayApi.getGatewayList(new JsonCallback<ArrayList<GatewayInfo>>() {
                @Override
                public void onError(AppException err) {
                    err.printStackTrace();
                }

                @Override
                public void onSuccess(ArrayList<GatewayInfo> result) {
                    LogUtil2.logError("net " + result.size());
                    // GatewayManager's stored-key pass works on the same lists from its pool.
                    synchronized (SdkApplication.instance.localGatewayList) {
                        for (GatewayInfo info : result) {
                            GatewayFetcher.mergeGateway(info);
                        }
                    }
                }
            });
        }
    }
}
