// Stand-in for Alipay's pay SDK (a payment service these machines lack): only the members the SDK
// calls. It pays nothing: payV2 answers resultStatus "6001" (not paid) unless a test's own call
// to setNextResultStatus says otherwise for the next payment.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static final String NOT_PAID = "6001";
    private static String nextResultStatus = NOT_PAID;

    public PayTask(Activity activity) {
    }

    /** For tests only: the resultStatus of the next payV2. */
    public static synchronized void setNextResultStatus(String resultStatus) {
        nextResultStatus = resultStatus;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        synchronized (PayTask.class) {
            result.put("resultStatus", nextResultStatus);
            nextResultStatus = NOT_PAID;
        }
        result.put("result", "");
        result.put("memo", "");
        return result;
    }
}
