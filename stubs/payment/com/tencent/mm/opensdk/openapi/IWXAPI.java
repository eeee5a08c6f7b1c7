// Stand-in for WeChat's open SDK API (a payment service these machines lack): the members the SDK calls.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelpay.PayReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    /** Hands the request to the WeChat app; true when it was handed on. */
    boolean sendReq(PayReq req);
}
