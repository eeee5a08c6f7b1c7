/*
 * Pairs a raw create-order reply body with the channel that requested it, so handleOrderResponse
 * can route the reply to the matching implementation.
 */
package com.lordarex.sdk.plugin.model;

import com.lordarex.sdk.plugin.constant.PayChannel;

public class OrderResponse {
    private String body;
    private PayChannel payType;

    public OrderResponse() {
    }

    public OrderResponse(String body, PayChannel payType) {
        this.body = body;
        this.payType = payType;
    }

    public String getBody() {
        return body;
    }

    public PayChannel getPayType() {
        return payType;
    }
}
