package com.lordarex.sdk.plugin.model;

/**
 * Carries the status of a queried order to the handler that receives code 114.
 */
public class OrderStatusInfo {
    private int status;

    public int getStatus() {
        return status;
    }

    public void setOrderId(String orderId) {
    }

    public void setTransId(String transId) {
    }


    public void setStatus(int status) {
        this.status = status;
    }
}
