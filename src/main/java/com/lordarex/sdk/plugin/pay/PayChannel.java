/*
 * The single entry point each payment channel implements to start payment for a server-issued
 * order.
 */
package com.lordarex.sdk.plugin.pay;

import android.app.Activity;

public interface PayChannel {
    void pay(Activity activity, String orderInfo, String payment);
}
