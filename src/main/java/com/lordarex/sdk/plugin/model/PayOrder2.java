/*
 * Order details parsed from JSON, which PayManager reads to build the create-order request.
 * fromJson fills the fields in place and returns the same object, so it can chain straight after
 * the constructor.
 */
package com.lordarex.sdk.plugin.model;

import com.lordarex.sdk.plugin.constant.PayChannel;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 支付订单
 */
public class PayOrder2 implements Serializable {
    private String productDesc;
    private String productId;
    private String productName;
    private String roleId;
    private String vip;
    private String token;
    private String extra;
    private String notifyUrl;
    private int orderPrice;
    private int payType;
    private int orderType;
    private int orderSource;

    public int getOrderType() {
        return orderType;
    }

    /**
     * Missing keys default to "" for text, 0 for numbers and ALIPAY's ordinal for payType. On a
     * parse error the exception is printed and swallowed. Fields assigned before the error keep
     * their values; the rest stay null or 0.
     */
    public PayOrder2 fromJson(String payOrderjson) {
        try {
            JSONObject json = new JSONObject(payOrderjson);
            orderPrice = json.optInt("orderPrice");
            productId = json.optString("productId", "");
            productName = json.optString("productName", "");
            productDesc = json.optString("productDesc", "");
            roleId = json.optString("roleId", "");
            vip = json.optString("vip", "");
            extra = json.optString("extra", "");
            notifyUrl = json.optString("notifyUrl", "");
            // The default ties an absent payType to the enum's declaration order, so reordering
            // the PayChannel constants changes what it means.
            payType = json.optInt("payType", PayChannel.ALIPAY.ordinal());
            token = json.optString("token", "");
            orderSource = json.optInt("orderSource");

            // CHECKSTYLE:OFF
        } catch (Exception e) {
            // CHECKSTYLE:ON
            e.printStackTrace();
        }
        return this;
    }

    public void setOrderSource(int orderSource) {
        this.orderSource = orderSource;
    }

    public String getExtra() {
        return extra;
    }

    public int getOrderSource() {
        return orderSource;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public int getPayType() {
        return payType;
    }

    public int getOrderPrice() {
        return orderPrice;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getToken() {
        return token;
    }

    public String getVip() {
        return vip;
    }
}
