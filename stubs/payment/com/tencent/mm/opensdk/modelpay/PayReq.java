// Stand-in for WeChat's open SDK pay request (a payment service these machines lack): the fields
// the SDK sets.
package com.tencent.mm.opensdk.modelpay;

public class PayReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
