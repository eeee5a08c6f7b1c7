/*
 * Coordinates one payment from start to finish. parseIntent loads the SDK configuration and the
 * order from an Activity's Intent extras. A pay* entry point then posts a create-order request on
 * a worker thread, and the reply comes back as code 110 to the caller's Handler.
 * handleOrderResponse takes that OrderResponse and, on server status 200, either reports success
 * at once for XCOIN or hands the returned order info to a lazily built channel object. Handler,
 * token, current order id and config live in one shared instance, so the config must be set before
 * any request and a pay* call must come before any notify* call or order query.
 */
package com.lordarex.sdk.plugin.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lordarex.sdk.core.http.HttpClient;
import com.lordarex.sdk.core.http.IHttpClientListener;
import com.lordarex.sdk.core.log.Log;
import com.lordarex.sdk.core.utils.GUtils;
import com.lordarex.sdk.core.utils.ResourceUtils;
import com.lordarex.sdk.plugin.constant.PayChannel;
import com.lordarex.sdk.plugin.model.OrderResponse;
import com.lordarex.sdk.plugin.model.OrderStatusInfo;
import com.lordarex.sdk.plugin.model.PayOrder2;
import com.lordarex.sdk.plugin.model.SdkConfig;
import com.lordarex.sdk.plugin.pay.alipay.AlipayChannel;
import com.lordarex.sdk.plugin.pay.weixin.WeixinH5Payment;
import com.lordarex.sdk.plugin.pay.weixin.WeixinSdkPayment;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayManager {
    /**
     * Created on the first getInstance call and then kept in this static field.
     */
    private static PayManager instance = null;
    /**
     * Cache filled on demand by getChannel, so each channel object is reused across payments.
     */
    private Map<PayChannel, com.lordarex.sdk.plugin.pay.PayChannel> channels = new HashMap<>();
    /**
     * Set by startPay. Every notify* method and the order query dereference it, so one of the pay*
     * methods must have run first.
     */
    private Handler handler;
    /**
     * Token of the last create-order request, reused to authorise the order query.
     */
    private String token;
    /**
     * Order id from the last successful create-order reply. queryOrderState answers 115 while it
     * is empty.
     */
    private String currentOrderId;

    private SdkConfig sdkConfig;

    public static PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    /**
     * The config is stored as a side effect, so later order URLs come from the same launch Intent
     * as the returned order. Both parsers catch their own JSON errors and return partly filled
     * objects.
     */
    public PayOrder2 parseIntent(Activity activity) {
        Intent intent = activity.getIntent();

        String sdkConfigJson = intent.getStringExtra("sdkConfig");
        setSdkConfig(new SdkConfig().fromJson(sdkConfigJson));

        String payOrderJson = intent.getStringExtra("payData");
        return new PayOrder2().fromJson(payOrderJson);
    }

    /**
     * A channel is built and cached the first time its type is asked for. Types with no case here,
     * such as XCOIN, are never stored, so the method returns null for them.
     */
    public com.lordarex.sdk.plugin.pay.PayChannel getChannel(PayChannel channel) {
        if (channels.get(channel) == null) {
            switch (channel) {
                case ALIPAY:
                    channels.put(PayChannel.ALIPAY, new AlipayChannel());
                    break;
                case WEIXIN_H5:
                    channels.put(PayChannel.WEIXIN_H5, new WeixinH5Payment());
                    break;
                case WEIXIN:
                    channels.put(PayChannel.WEIXIN, new WeixinSdkPayment());
                    break;
                default:
                    break;
            }
        }

        return channels.get(channel);
    }

    public void notifyProcessing() {
        Message mes = new Message();
        mes.what = 113;
        handler.sendMessage(mes);
    }

    /**
     * Failure, success and abort all use code 111 and differ only by the payload: status here, 0
     * in notifySuccess and 4 in notifyAborted.
     */
    public void notifyFailure(int statusCode) {
        Message msg = new Message();
        msg.what = 111;
        msg.obj = statusCode;
        handler.sendMessage(msg);
    }

    /**
     * The handler is stored before leaving the calling thread so the HTTP callback and later
     * notify calls reach the same target. Any exception while building or sending the request
     * becomes code 111 with status 1.
     */
    private void startPay(final Context context, final PayChannel channel, final int orderType, final PayOrder2 payOrder, final Handler handler) {

        this.handler = handler;

        GUtils.runInThread(new Runnable() {
            @Override
            public void run() {
                try {
                    requestOrder(channel, orderType, payOrder, handler);
                    // CHECKSTYLE:OFF
                } catch (Exception e) {
                    // CHECKSTYLE:ON
                    notifyFailure(1);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Whatever the server replies is wrapped with the channel in an OrderResponse and sent as code
     * 110. Only a transport failure yields status 1 here; judging the reply is left to
     * handleOrderResponse.
     */
    private void requestOrder(PayChannel channel, int orderType, PayOrder2 payOrder, final Handler handler) {
        token = payOrder.getToken();

        // pay type: 1.Alipay, 6. H5 weixin, 0. others.
        int payType;
        switch (channel) {
            case ALIPAY:
                payType = 1;
                break;

            case WEIXIN_H5:
                payType = 6;
                break;

            // WEIXIN and XCOIN both land here. For example, payAlipay sends payType "1", while
            // payXcoin sends "0" with orderType "1".
            default:
                payType = 0;
                break;
        }

        // LinkedHashMap keeps the parameters in the order they are put.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("extra", payOrder.getExtra());
        // Numbers become strings through concatenation with "", so a price of 600 is sent as
        // "600".
        params.put("payType", "" + payType);
        params.put("orderType", "" + orderType);
        params.put("orderPrice", "" + payOrder.getOrderPrice());
        params.put("notifyUrl", payOrder.getNotifyUrl());
        params.put("productId", payOrder.getProductId());
        params.put("productName", payOrder.getProductName());
        params.put("productDesc", payOrder.getProductDesc());
        params.put("roleId", payOrder.getRoleId());
        params.put("vip", payOrder.getVip());

        // The config must be set first. The URL is the configured base URL plus a fixed
        // create-order path.
        String url = sdkConfig.getCreateOrderUrl();
        Log.d("ESDK", "order url:" + url);
        // Only whether a token is present is logged, never its value.
        Log.d("ESDK", "reqOrderInfo: token:" + (TextUtils.isEmpty(token) ? "" : "***"));
        HttpClient.getInstance().post(url, token, params, new IHttpClientListener() {

            @Override
            public void onFail() {
                Log.e("ESDK", "get order failed.");
                notifyFailure(1);
            }

            @Override
            public void onSuccess(String result) {
                Log.d("ESDK", "get order result:" + result);

                Message msg = handler.obtainMessage();
                // Capturing the channel lets handleOrderResponse later pick the matching
                // implementation from this reply.
                OrderResponse body = new OrderResponse(result, channel);
                msg.what = 110;
                msg.obj = body;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Receivers must tell success from failure by the payload 0, since the code is the shared 111.
     */
    public void notifySuccess(String message) {
        Message msg = new Message();
        msg.what = 111;
        msg.obj = 0;
        handler.sendMessage(msg);
    }

    /**
     * Each pay* entry point fixes the channel. Callers choose orderType here and in payAlipay,
     * while payXcoin always uses 1.
     */
    public void payWeixinH5(Context context, PayOrder2 payOrder, int orderType, Handler handler) {
        startPay(context, PayChannel.WEIXIN_H5, orderType, payOrder, handler);
    }

    public void payAlipay(Context context, PayOrder2 payOrder, int orderType, Handler handler) {
        startPay(context, PayChannel.ALIPAY, orderType, payOrder, handler);
    }

    public SdkConfig getSdkConfig() {
        return sdkConfig;
    }

    public void setSdkConfig(SdkConfig config) {
        sdkConfig = config;
    }

    /**
     * A missing status counts as -1, so anything other than 200 reports status 1, and status 2
     * also shows a token-invalid tip. JSON errors, a missing data object or a null channel all end
     * in the catch and report status 1.
     */
    public void handleOrderResponse(Activity activity, OrderResponse orderResponse) {
        try {
            com.lordarex.sdk.plugin.pay.PayChannel payChannel = getChannel(orderResponse.getPayType());
            String orderResult = orderResponse.getBody();

            Log.d("ESDK", "get order returned:" + orderResult);

            JSONObject json = new JSONObject(orderResult);
            int status = -1;
            if (json.has("status")) {
                status = json.getInt("status");
            }

            if (status == 200) {
                // XCOIN needs no client-side payment step: server status 200 alone is reported as
                // success.
                if (orderResponse.getPayType() == PayChannel.XCOIN) {
                    notifySuccess("pay success");
                } else {
                    JSONObject data = json.getJSONObject("data");
                    // The order id is kept before the hand-off so queryCurrentOrder can check this
                    // order afterwards.
                    currentOrderId = data.getString("orderId");
                    // optString returns "" when orderExtra is absent, so the channel never
                    // receives null for it.
                    payChannel.pay(activity, data.getString("orderInfo"), data.optString("orderExtra"));
                }
            } else {
                Log.e("ESDK", "pay failed.<<get order failed.code:" + status);

                notifyFailure(1);

                if (status == 2) {
                    ResourceUtils.showTip(activity, "R.string.x_p_pay_token_invalid");
                }
            }

        } catch (Exception e) {
            Log.e("ESDK", e.getMessage());
            notifyFailure(1);
            e.printStackTrace();
        }
    }

    public void payXcoin(Context context, PayOrder2 payOrder, Handler handler) {
        startPay(context, PayChannel.XCOIN, 1, payOrder, handler);
    }

    public void notifyAborted() {
        Message msg = new Message();
        msg.what = 111;
        msg.obj = 4;
        handler.sendMessage(msg);
    }

    /**
     * Runs the query off the calling thread. Any exception there becomes code 115 with no payload.
     */
    public void queryCurrentOrder() {
        GUtils.runInThread(new Runnable() {
            @Override
            public void run() {
                try {
                    queryOrderState();
                    // CHECKSTYLE:OFF
                } catch (Exception e) {
                    // CHECKSTYLE:ON
                    handler.sendEmptyMessage(115);
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Uses the order id and token from the last payment. Success sends an OrderStatusInfo as code
     * 114. Every other outcome (no order id, transport failure, status not 200, missing data
     * fields) sends 115.
     */
    private void queryOrderState() {
        if (TextUtils.isEmpty(currentOrderId)) {
            Log.d("ESDK", "queryCurrOrderState failed. currOrderID is null");
            handler.sendEmptyMessage(115);
            return;
        }

        Map<String, String> params = new LinkedHashMap<>();
        params.put("orderId", currentOrderId);

        String url = sdkConfig.getQueryOrderUrl();
        Log.d("ESDK", "order query url:" + url);

        HttpClient.getInstance().post(url, token, params, new IHttpClientListener() {
            @Override
            public void onFail() {
                Log.e("ESDK", "query order state failed.");
                handler.sendEmptyMessage(115);
            }

            @Override
            public void onSuccess(String result) {
                Log.d("ESDK", "query order result:" + result);
                try {
                    JSONObject json = new JSONObject(result);
                    // The -1 default makes a reply without status fall through to 115.
                    if (json.optInt("status", -1) == 200) {
                        JSONObject data = json.getJSONObject("data");
                        OrderStatusInfo info = new OrderStatusInfo();
                        info.setOrderId(data.getString("orderId"));
                        info.setTransId(data.getString("transid"));
                        info.setStatus(data.getInt("orderStatus"));

                        Message msg = handler.obtainMessage();
                        msg.what = 114;
                        msg.obj = info;
                        handler.sendMessage(msg);
                        // Returning here skips the shared 115 at the end, so each reply produces
                        // exactly one message.
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(115);
            }
        });
    }
}
