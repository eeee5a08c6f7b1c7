/*
 * Keeps only resultStatus from the result map; a null map gives a null status.
 */
package com.lordarex.sdk.plugin.pay.alipay;

import java.util.Map;

/** Alipay's answer to payV2; resultStatus "9000" means paid. */
public class PayResult {
    private final String resultStatus;

    public PayResult(Map<String, String> result) {
        this.resultStatus = result == null ? null : result.get("resultStatus");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
