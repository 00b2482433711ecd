package cn.calvito.lskj.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.base.Goods;
import cn.calvito.lskj.base.WeiXinPay;
import cn.calvito.lskj.constants.ServerUrls;
import cn.calvito.lskj.utils.api.GoodsListParser;
import cn.calvito.lskj.utils.api.GsonParser;
import cn.calvito.lskj.utils.api.ParsedCallback;
import cn.calvito.lskj.weixin.WeiXinHelper;

import com.calvito.lskj_base.ui.ToastUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

public class PayUtils {

    /**
     * On success, posts what 4 with the goods list under "goods" in the message data. On failure,
     * posts an empty what 5.
     */
    public static void fetchGoods(final Handler _handler) {
        okhttp3.OkHttpClient ok = new okhttp3.OkHttpClient();
        GoodsListParser parser = new GoodsListParser();
        String url = ServerUrls.findGoodsInfoUrl() + TokenUtils.getTokenQuery();
        cn.calvito.le_android_sdk.NET.http.entity.Request request = new cn.calvito.le_android_sdk.NET.http.entity.Request.Builder().url(url).build();
        ok.newCall(request).enqueue(new ParsedCallback<List<Goods>>(parser) {
            @Override
            public void handleSuccess(List<Goods> goods) {
                Message msg = Message.obtain();
                Bundle b = new Bundle();
                b.putSerializable("goods", (Serializable) goods);
                msg.setData(b);
                msg.what = 4;
                _handler.sendMessage(msg);
            }

            @Override
            public void handleError(IOException e) {
                _handler.sendEmptyMessage(5);
            }
        });
    }

    public static void requestPayOrder(Goods info, Handler _handler) {
        // The quantity is always 1. The price is taken from the goods item as given.
        String param = TokenUtils.getTokenQuery() + "&goodsn=" + info.getGoodSn() + "&price=" + info.getPrice() + "&num=1";
        String url = ServerUrls.wechatOrderUrl() + param;

        fetchWxPayOrder(url, _handler);
    }

    /**
     * Copies the order fields from the server response unchanged into the payment request.
     */
    public static void launchWxPay(WeiXinPay payInfo) {
        IWXAPI api = WeiXinHelper.getApi(MyApplication.instance);
        WeiXinPay.ObjBean obj = payInfo.getObj();
        PayReq req = new PayReq();
        req.appId = obj.getAppid();
        req.partnerId = obj.getPartnerid();
        req.prepayId = obj.getPrepayid();
        // Fixed package value expected by the WeChat app payment request.
        req.packageValue = "Sign=WXPay";
        req.nonceStr = obj.getNoncestr();
        req.timeStamp = obj.getTimestamp();
        req.sign = obj.getSign();
        api.sendReq(req);
    }

    /**
     * On success, nothing is sent to the handler. Payment launches only when the status contains
     * "success"; otherwise a toast is shown. A network error shows a toast and sends an empty what
     * 3.
     */
    public static void fetchWxPayOrder(String url, final Handler _handler) {
        okhttp3.OkHttpClient ok = new okhttp3.OkHttpClient();
        GsonParser<WeiXinPay> parser = new GsonParser<>(WeiXinPay.class);
        cn.calvito.le_android_sdk.NET.http.entity.Request request = new cn.calvito.le_android_sdk.NET.http.entity.Request.Builder().url(url).build();
        ok.newCall(request).enqueue(new ParsedCallback<WeiXinPay>(parser) {
            @Override
            public void handleSuccess(WeiXinPay weiXinPay) {
                if (weiXinPay.getStatus().contains("success")) {
                    PayUtils.launchWxPay(weiXinPay);
                } else {
                    ToastUtils.showToast("获取失败,请再试一次");
                }
            }

            @Override
            public void handleError(IOException e) {
                if (e.getMessage() != null) {
                    ToastUtils.showToast("获取失败,请再试一次" + e.getMessage());
                } else {
                    ToastUtils.showToast("获取失败(0x023),请再试一次");
                }
                _handler.sendEmptyMessage(3);
            }
        });
    }
}
